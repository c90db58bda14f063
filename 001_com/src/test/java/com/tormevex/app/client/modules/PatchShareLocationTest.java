/*
 * Robolectric tests for applying a binary patch to the stored JS bundle, for location updates that
 * depend on a permission, and for share calls made with no sharing app installed. Each test drives
 * a module through host.js and checks the resolve or reject value, or the events that
 * host.location causes.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.utils.FileUtils;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/** Bundle patches, sharing and location, as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class PatchShareLocationTest {

    @Test
    public void aPatchTurnsTheBundleIntoTheNewOneForTheNextStart() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        byte[] oldBundle = "var app = 1; render(app);".getBytes(StandardCharsets.UTF_8);
        byte[] newBundle = "var app = 2; render(app); track();".getBytes(StandardCharsets.UTF_8);
        // The old bundle is written to files/main.jsbundle, the file this patch is applied to.
        FileUtils.writeFile(new File(host.app.getFilesDir(), "main.jsbundle"), oldBundle, false);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff-format patch from the old bytes to the new ones into the stream.
        Diff.diff(oldBundle, newBundle, patch);
        File patchFile = new File(host.app.getCacheDir(), "bundle.patch");
        FileUtils.writeFile(patchFile, patch.toByteArray(), false);

        // The first two arguments are empty, and the third is the patch file's path. Resolving 0
        // comes with temp_main.jsbundle in the files directory, whose UTF-8 text must equal the
        // new bundle exactly.
        assertEquals(0, host.js("PatchModule.patch", "[\"\", \"\", \"" + patchFile + "\"]").getInt("resolve"));
        assertEquals(new String(newBundle, StandardCharsets.UTF_8),
                FileUtils.readFileUTF8(new File(host.app.getFilesDir(), "temp_main.jsbundle")));
        // A patch path that does not exist resolves -1 rather than rejecting.
        assertEquals(-1, host.js("PatchModule.patch", "[\"\", \"\", \"/sdcard/none.patch\"]").getInt("resolve"));
    }

    @Test
    public void locationFixesReachJsWithTheirFields() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.js("LBSModule.initSystem", "[]");
        // Before the fine location permission is granted, startLBS resolves -1. Granting it
        // through Robolectric's shadow application makes the same call resolve 0.
        assertEquals(-1, host.js("LBSModule.startLBS", "[1000, false]").getInt("resolve"));
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertEquals(0, host.js("LBSModule.startLBS", "[1000, false]").getInt("resolve"));
        // A fix with altitude, accuracy and address parts is delivered under data.data of
        // onLocationNotify. Doubles are compared to within 0.001.
        host.location(new JSONObject("{\"lat\": 31.2, \"lng\": 121.5, \"alt\": 12, \"accuracy\": 5, \"nation\": \"CN\", \"province\": \"SH\"}"));
        JSONObject data = host.last("event", "onLocationNotify").getJSONObject("data").getJSONObject("data");
        assertEquals(12, data.getDouble("altitude"), 0.001);
        assertEquals(5, data.getDouble("accuracy"), 0.001);
        assertEquals("CN", data.getString("nation"));
        assertEquals("SH", data.getString("province"));
        host.js("LBSModule.stopLBS", "[]");
        // After stopLBS, a further fix adds no onLocationNotify line.
        int before = host.out.size();
        host.location(new JSONObject("{\"lat\": 1, \"lng\": 2}"));
        assertFalse(host.out.subList(before, host.out.size()).toString().contains("onLocationNotify"));
    }

    @Test
    public void everyShareCallSettlesWithoutThePlatformsApps() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // With no platform apps present, isInstall is false, and auth and user info resolve an
        // onError event. deleteAuth resolves onComplete instead.
        assertFalse(host.js("UmengShareModule.isInstall", "[1]").getBoolean("resolve"));
        assertEquals("onError", host.js("UmengShareModule.doAuth", "[1]").getJSONObject("resolve").getString("evt"));
        assertEquals("onError", host.js("UmengShareModule.getUserInfo", "[2]").getJSONObject("resolve").getString("evt"));
        assertEquals("onComplete", host.js("UmengShareModule.deleteAuth", "[3]").getJSONObject("resolve").getString("evt"));
        // Each share type from 0 to 6 is sent the same parameter object, with every field filled,
        // and each one still resolves onError.
        for (int type = 0; type <= 6; type++) {
            String params = "{\"text\": \"t\", \"local\": false, \"path\": \"https://example.com/a.png\", \"url\": \"https://example.com\","
                    + " \"title\": \"t\", \"description\": \"d\", \"thumbUrl\": \"\", \"targetUrl\": \"https://example.com\","
                    + " \"thumb\": \"https://example.com/t.png\", \"pagePath\": \"pages/a\", \"id\": \"gh_1\"}";
            assertEquals("onError", host.js("UmengShareModule.share", "[4, " + type + ", " + params + "]").getJSONObject("resolve").getString("evt"));
        }
        // A first argument of 9 with empty params rejects with "-1" rather than resolving.
        assertEquals("-1", host.js("UmengShareModule.share", "[9, 0, {}]").getJSONArray("reject").getString(0));
    }
}
