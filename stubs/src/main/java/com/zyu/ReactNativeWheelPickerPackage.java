package com.zyu;

/** Stand-in for the third-party React Native package ReactNativeWheelPickerPackage: registers nothing. */
public class ReactNativeWheelPickerPackage extends stubs.EmptyReactPackage {
}
