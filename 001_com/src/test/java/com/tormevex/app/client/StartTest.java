/*
 * Starts the app through JsHost the way Android would and checks what start-up leaves in the files
 * folder. Before boot, seed writes files that an earlier run would have left. The tests then vary
 * the stored versions to show when assets are copied again, when a pending patch bundle becomes
 * main.jsbundle, and when that bundle is dropped. The last test checks that a second
 * MainApplication in a non-main process leaves the files and the shared instance alone.
 */
package com.tormevex.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;

import com.reactnativenavigation.NavigationApplication;
import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Start-up as Android runs it: MainApplication, then MainActivity, through bin/js's helper. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Puts a file into the app's files folder before the app starts, as an earlier run left it. */
    private static void seed(String name, String text) throws Exception {
        // This path is where the booted app's getFilesDir points, so anything written here is what
        // start-up finds. It must be written before boot.
        File file = JsHost.deviceDir().resolve("com.tormevex.app.client-dataDir/files/" + name).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileUTF8(file);
    }

    @Test
    public void firstStartCopiesAssetsAndStartsTheModules() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        File files = host.app.getFilesDir();
        assertEquals("{\"bigVersion\":\"2273\"}", read(new File(files, "bigVersion")));
        // Compared after trim, unlike bigVersion, so whitespace around the copied text does not
        // matter.
        assertEquals(read(new File(files, "version")).trim(), "{\"subVersion\":\"0\"}");
        JSONObject started = host.last("started", MainActivity.class.getName());
        assertTrue(started.getJSONArray("modules").toString().contains("ConfModule"));
        assertSame(host.app, NavigationApplication.instance);

        host.call("GraphicsUtilsModule.measureText", new JSONArray("[\"hello\", 14]"));
        // Measuring "hello" at size 14 must give a width above 10.
        assertTrue(host.last("call", "GraphicsUtilsModule.measureText").getDouble("resolve") > 10);
        host.call("ConfModule.getDeviceId", new JSONArray());
        // The device id comes back as a 36-character string.
        assertEquals(36, host.last("call", "ConfModule.getDeviceId").getString("resolve").length());
    }

    @Test
    public void currentVersionKeepsTheFilesAndPromotesAPendingBundle() throws Exception {
        seed("bigVersion", "{\"bigVersion\":\"2273\"}");
        // The bigVersion matches and the subVersion of 5 is above the 0 that a first start writes,
        // so the stored files are kept.
        seed("version", "{\"subVersion\":\"5\"}");
        seed(SQNavigationReactNativeHost.MAIN_JSBUNDLE, "old");
        seed(SQNavigationReactNativeHost.PATCH_JSBUNDLE, "patched");
        JsHost host = new JsHost(false).boot(null);
        File files = host.app.getFilesDir();
        assertEquals("{\"subVersion\":\"5\"}", read(new File(files, "version")));
        // The bundle handed to MainActivity is main.jsbundle in the files folder, which now holds
        // the patch text, and the pending file is gone.
        assertEquals(new File(files, "main.jsbundle").getAbsolutePath(), host.last("started", MainActivity.class.getName()).getString("bundle"));
        assertEquals("patched", read(new File(files, "main.jsbundle")));
        assertFalse(new File(files, "temp_main.jsbundle").exists());
    }

    @Test
    public void newerAssetsReplaceTheFilesAndDropAPendingBundle() throws Exception {
        seed("bigVersion", "{\"bigVersion\":\"2273\"}");
        // A subVersion of -1 is below the assets' 0, so the version file is rewritten, the pending
        // bundle is deleted rather than promoted, and no bundle path is passed.
        seed("version", "{\"subVersion\":\"-1\"}");
        seed(SQNavigationReactNativeHost.PATCH_JSBUNDLE, "patched");
        JsHost host = new JsHost(false).boot(null);
        File files = host.app.getFilesDir();
        assertEquals("{\"subVersion\":\"0\"}", read(new File(files, "version")).trim());
        assertFalse(new File(files, "temp_main.jsbundle").exists());
        assertTrue(host.last("started", MainActivity.class.getName()).isNull("bundle"));
    }

    @Test
    public void otherProcessesSkipTheAppSetUp() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // The only running process has this pid and is named as the push service, so the new
        // application sees itself outside the main process.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName() + ":pushservice", Process.myPid(), null);
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(push));
        File version = new File(host.app.getFilesDir(), "version");
        // Deleted so that any set-up run by the second application would show up by recreating
        // this file.
        version.delete();

        MainApplication other = new MainApplication();
        // attachBaseContext is protected, so reflection gives the new instance the booted app's
        // base context before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(other, host.app.getBaseContext());
        other.onCreate();
        assertFalse(version.exists());
        // The shared instance still points at the first app.
        assertSame(host.app, NavigationApplication.instance);
    }
}
