/*
 * Runs the SdkExample JUnit tests once with the command-line steps, prints each failure's trace to
 * standard error, and exits with 0 when all tests passed and 1 otherwise.
 */
package com.talneto.sanguo.example;

import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Arrays;

/** bin/sdk: runs SdkExample with the command line's steps. */
public class SdkMain {
    public static void main(String[] args) {
        System.setProperty("sdk.args", new JSONArray(Arrays.asList(args)).toString());
        Result result = new JUnitCore().run(SdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
