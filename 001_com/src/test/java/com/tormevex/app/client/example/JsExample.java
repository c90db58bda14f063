package com.tormevex.app.client.example;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** One run of bin/js: the app boots in Robolectric, then the steps given in js.args run in order. */
@RunWith(RobolectricTestRunner.class)
public class JsExample {
    @Test
    public void run() throws Exception {
        JSONArray json = new JSONArray(System.getProperty("js.args", "[]"));
        List<String> args = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            args.add(json.getString(i));
        }
        File state = new File(System.getProperty("js.state", "target/device"));
        JsHost host = new JsHost(true).boot(state);
        try {
            host.run(args);
        } finally {
            host.save(state);
        }
    }
}
