package com.BV.LinearGradient;

/** Stand-in for the third-party React Native package LinearGradientPackage: registers nothing. */
public class LinearGradientPackage extends stubs.EmptyReactPackage {
}
