package com.swmansion.gesturehandler.react;

/** Stand-in for the third-party React Native package RNGestureHandlerPackage: registers nothing. */
public class RNGestureHandlerPackage extends stubs.EmptyReactPackage {
}
