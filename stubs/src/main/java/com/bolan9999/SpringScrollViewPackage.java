package com.bolan9999;

/** Stand-in for the third-party React Native package SpringScrollViewPackage: registers nothing. */
public class SpringScrollViewPackage extends stubs.EmptyReactPackage {
}
