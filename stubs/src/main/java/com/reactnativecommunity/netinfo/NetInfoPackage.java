package com.reactnativecommunity.netinfo;

/** Stand-in for the third-party React Native package NetInfoPackage: registers nothing. */
public class NetInfoPackage extends stubs.EmptyReactPackage {
}
