package com.imagepicker;

/** Stand-in for the third-party React Native package ImagePickerPackage: registers nothing. */
public class ImagePickerPackage extends stubs.EmptyReactPackage {
}
