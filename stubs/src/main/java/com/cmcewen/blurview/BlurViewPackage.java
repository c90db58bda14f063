package com.cmcewen.blurview;

/** Stand-in for the third-party React Native package BlurViewPackage: registers nothing. */
public class BlurViewPackage extends stubs.EmptyReactPackage {
}
