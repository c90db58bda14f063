package com.github.yamill.orientation;

/** Stand-in for the third-party React Native package OrientationPackage: registers nothing. */
public class OrientationPackage extends stubs.EmptyReactPackage {
}
