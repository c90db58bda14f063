package com.talneto.sanguo.example;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** One run of bin/sdk: the app and the game start in Robolectric, then the steps given in sdk.args run in order. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        JSONArray json = new JSONArray(System.getProperty("sdk.args", "[]"));
        List<String> args = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            args.add(json.getString(i));
        }
        SdkHost host = new SdkHost(true).boot();
        try {
            host.run(args);
        } finally {
            if (host.server != null) {
                host.server.stop();
            }
        }
    }
}
