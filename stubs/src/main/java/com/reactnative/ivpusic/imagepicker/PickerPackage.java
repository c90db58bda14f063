package com.reactnative.ivpusic.imagepicker;

/** Stand-in for the third-party React Native package PickerPackage: registers nothing. */
public class PickerPackage extends stubs.EmptyReactPackage {
}
