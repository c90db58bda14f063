package com.RNFetchBlob;

/** Stand-in for the third-party React Native package RNFetchBlobPackage: registers nothing. */
public class RNFetchBlobPackage extends stubs.EmptyReactPackage {
}
