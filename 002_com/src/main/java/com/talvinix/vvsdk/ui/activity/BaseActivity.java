package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvinix.vvsdk.core2.AppContextHolder;

/** The SDK's screens: each becomes the current activity the SDK shows its dialogs over (and gives the SDK its application, when one opens first). */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.setAppContext(this);
        AppContextHolder.setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContextHolder.setContext(this);
    }
}
