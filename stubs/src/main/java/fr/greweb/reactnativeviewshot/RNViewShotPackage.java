package fr.greweb.reactnativeviewshot;

/** Stand-in for the third-party React Native package RNViewShotPackage: registers nothing. */
public class RNViewShotPackage extends stubs.EmptyReactPackage {
}
