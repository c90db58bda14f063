package com.reactnativecommunity.asyncstorage;

/** Stand-in for the third-party React Native package AsyncStoragePackage: registers nothing. */
public class AsyncStoragePackage extends stubs.EmptyReactPackage {
}
