/*
 * Robolectric tests for the photo picker module. host.run replays steps that grant permissions,
 * call a module method with its JSON arguments, and answer the picker with "pick" and a list of
 * paths. Results are read from the latest call's callback or the latest launched intent action.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Picking, taking and listing pictures, as JS asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * Boots a host and places two PNGs on the emulated storage: wide.png at 40 by 30 and tall.png
     * at 20 by 30, so their widths tell them apart.
     */
    private static JsHost withPictures() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        for (String name : new String[]{"wide", "tall"}) {
            Bitmap bitmap = Bitmap.createBitmap(name.equals("wide") ? 40 : 20, 30,
                    Bitmap.Config.ARGB_8888);
            // Each picture is first written to a local temp file, then pushed to its /sdcard/DCIM
            // path.
            File file = File.createTempFile(name, ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            host.push(file, "/sdcard/DCIM/" + name + ".png");
        }
        return host;
    }

    @Test
    public void picksImagesWithTheirSizes() throws Exception {
        JsHost host = withPictures();
        // Both permissions are granted before the selector is called. The pick step then answers
        // with the two paths in order.
        host.run(Arrays.asList("grant:android.permission.CAMERA", "grant:android.permission.WRITE_EXTERNAL_STORAGE",
                "PhotoPickerModule.multipleImageSelector", "[{}]", "pick", "[\"/sdcard/DCIM/wide.png\",\"/sdcard/DCIM/tall.png\"]"));
        // The callback's first argument is the list of picked images in pick order: wide first,
        // with width 40, then tall, with id 1.
        JSONArray picked = host.last("call", "PhotoPickerModule.multipleImageSelector").getJSONArray("callback").getJSONArray(0);
        assertEquals(2, picked.length());
        assertEquals(40, picked.getJSONObject(0).getInt("width"));
        assertEquals(1, picked.getJSONObject(1).getInt("id"));
        assertEquals("image", picked.getJSONObject(1).getString("type"));
        // previewImage takes that id and launches a VIEW intent whose data ends with tall.png.
        host.run(Arrays.asList("PhotoPickerModule.previewImage", "[1]"));
        assertTrue(host.last("action", "android.intent.action.VIEW").getString("data").endsWith("tall.png"));
        // getLocalPhoto lists both pictures pushed to storage.
        host.run(Arrays.asList("PhotoPickerModule.getLocalPhoto"));
        assertEquals(2, host.last("call", "PhotoPickerModule.getLocalPhoto").getJSONArray("callback").getJSONArray(0).length());
    }

    @Test
    public void withoutPermissionItFailsAndACameraThatSavedNothingCancels() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // With no permissions granted, the single selector answers through its callback with an
        // error string.
        host.run(Arrays.asList("PhotoPickerModule.sigleImageSelector", "[{}]"));
        assertEquals("do not have permission",
                host.last("call", "PhotoPickerModule.sigleImageSelector").getJSONArray("callback").getJSONObject(0).getString("error"));
        // With both permissions granted, openCamera launches IMAGE_CAPTURE. An empty pick, where
        // the camera saved nothing, ends with didCancel true.
        host.run(Arrays.asList("grant:android.permission.CAMERA", "grant:android.permission.WRITE_EXTERNAL_STORAGE",
                "PhotoPickerModule.openCamera", "[{}]", "pick", "[]"));
        assertNotNull(host.last("action", "android.media.action.IMAGE_CAPTURE"));
        assertTrue(host.last("call", "PhotoPickerModule.openCamera").getJSONArray("callback").getJSONObject(0).getBoolean("didCancel"));
    }
}
