package com.remobile.zip;

/** Stand-in for the third-party React Native package RCTZipPackage: registers nothing. */
public class RCTZipPackage extends stubs.EmptyReactPackage {
}
