package com.reactnativecommunity.webview;

/** Stand-in for the third-party React Native package RNCWebViewPackage: registers nothing. */
public class RNCWebViewPackage extends stubs.EmptyReactPackage {
}
