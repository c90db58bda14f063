package org.reactnative.camera;

/** Stand-in for the third-party React Native package RNCameraPackage: registers nothing. */
public class RNCameraPackage extends stubs.EmptyReactPackage {
}
