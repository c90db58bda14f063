package com.tormevex.app.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.reactnativenavigation.NavigationActivity;

/**
 * The app's only screen: React Native Navigation hosts the JS screens in it. A link that opened
 * the app is kept for SchemeDataModule.getSchemeData, and the payload of a tapped push
 * notification for SchemeDataModule.getPushData.
 */
public class MainActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveLaunchData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        saveLaunchData(intent);
    }

    private void saveLaunchData(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            getSharedPreferences("schemeData", Context.MODE_PRIVATE).edit()
                    .putString("schemeData", intent.getData().toString()).apply();
        }
        if (intent.hasExtra("content") || intent.hasExtra("extend")) {
            getSharedPreferences("pushSchemeData", Context.MODE_PRIVATE).edit()
                    .putString("content", intent.getStringExtra("content"))
                    .putString("extend", intent.getStringExtra("extend")).apply();
        }
    }
}
