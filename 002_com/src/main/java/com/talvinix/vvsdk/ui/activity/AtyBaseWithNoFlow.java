package com.talvinix.vvsdk.ui.activity;

/** An SDK screen shown as a window over the game, without the floating ball. */
public class AtyBaseWithNoFlow extends BaseActivity {
}
