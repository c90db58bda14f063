package com.learnium.RNDeviceInfo;

/** Stand-in for the third-party React Native package RNDeviceInfo: registers nothing. */
public class RNDeviceInfo extends stubs.EmptyReactPackage {
}
