package com.brentvatne.react;

/** Stand-in for the third-party React Native package ReactVideoPackage: registers nothing. */
public class ReactVideoPackage extends stubs.EmptyReactPackage {
}
