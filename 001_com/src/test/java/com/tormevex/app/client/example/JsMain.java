/*
 * Runs JsExample through JUnit in this process, passing the command-line arguments to it as a JSON
 * array in the js.args system property. It prints each failure's trace to stderr and exits 1 on
 * any failure, else 0.
 */
package com.tormevex.app.client.example;

import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Arrays;

/** bin/js: runs JsExample with the command line's steps. */
public class JsMain {
    public static void main(String[] args) {
        System.setProperty("js.args", new JSONArray(Arrays.asList(args)).toString());
        Result result = new JUnitCore().run(JsExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
