package com.talvinix.vvsdk.open;

/** The game's screen orientation. */
public enum VVOrientation {
    LANDSCAPE, PORTRAIT
}
