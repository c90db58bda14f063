package com.remobile.filetransfer;

/** Stand-in for the third-party React Native package RCTFileTransferPackage: registers nothing. */
public class RCTFileTransferPackage extends stubs.EmptyReactPackage {
}
