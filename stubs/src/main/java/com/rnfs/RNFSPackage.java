package com.rnfs;

/** Stand-in for the third-party React Native package RNFSPackage: registers nothing. */
public class RNFSPackage extends stubs.EmptyReactPackage {
}
