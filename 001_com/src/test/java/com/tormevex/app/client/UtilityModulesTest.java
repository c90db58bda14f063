/*
 * Calls the utility modules through JsHost the way JS does and checks their effects on files,
 * intents, windows and static report lists. Each test boots a fresh host and may first place files
 * on the device. It reads results from the resolve, reject or callback field of the line that
 * host.js returns, or from host.last for intents and results that arrive later.
 */
package com.tormevex.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.reactnativenavigation.controllers.WindowViewManage;
import com.tencent.bugly.crashreport.CrashReport;
import com.tormevex.app.client.example.JsHost;
import com.tormevex.app.client.helper.ChannelUtils;
import com.tormevex.app.client.utils.DESUtils;
import com.tormevex.app.client.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

/** The utility modules as JS calls them, through bin/js's helper. */
@RunWith(RobolectricTestRunner.class)
public class UtilityModulesTest {

    private static JsHost boot() throws Exception {
        return new JsHost(false).boot(null);
    }

    /** An APK made by aapt at build time, put on the device's sdcard as a download. */
    private static File apk(JsHost host) throws Exception {
        // JsHost.devicePath maps the device path into the host's folders. The pushed file is the
        // resource package that the build left in target.
        File apk = new File(JsHost.devicePath("/sdcard/Download/game.apk"));
        host.push(Paths.get(System.getProperty("user.dir"), "target", "resources.ap_").toFile(), apk.getPath());
        return apk;
    }

    @Test
    public void installAppWritesTheChannelIntoTheApkAndOpensTheInstaller() throws Exception {
        JsHost host = boot();
        File apk = apk(host);
        // The third argument is a JSON string inside a JSON array, so its quotes are escaped once
        // for the array and again for the Java literal.
        JSONObject line = host.js("SystemUtilModule.installApp",
                "[\"/sdcard/Download/game.apk\", \"com.other.game\", \"{\\\"mcId\\\":\\\"M7\\\",\\\"scId\\\":\\\"S9\\\",\\\"gameId\\\":\\\"G1\\\"}\"]");
        assertTrue(line.getBoolean("resolve"));
        try (ZipFile zip = new ZipFile(apk)) {
            // The channel goes into a META-INF entry whose name holds mcId, scId and a sign from
            // ChannelUtils. gameId does not appear in the name.
            assertNotNull(zip.getEntry("META-INF/mcId=M7;scId=S9;sign=" + ChannelUtils.getChannelInfoSign("M7", "S9")));
        }
        JSONObject installer = host.last("action", "android.intent.action.VIEW");
        // The installer receives a content URI from the app's provider, in which /sdcard/Download
        // maps to external/Download.
        assertEquals("content://com.tormevex.app.client.provider/external/Download/game.apk", installer.getString("data"));
        assertTrue(host.js("SystemUtilModule.isApkCanInstall", "[\"/sdcard/Download/game.apk\"]").getBoolean("resolve"));

        // With permissions refused, the same call rejects with code -3 instead of resolving.
        host.allow(false);
        assertEquals("-3", host.js("SystemUtilModule.installApp",
                "[\"/sdcard/Download/game.apk\", \"com.other.game\", \"{}\"]").getJSONArray("reject").getString(0));
    }

    @Test
    public void startUpAppLeavesEncryptedParametersAndLaunchesTheApp() throws Exception {
        JsHost host = boot();
        assertTrue(host.js("SystemUtilModule.startUpApp", "[\"com.tormevex.app.client\", \"token=42\"]").getBoolean("resolve"));
        // The parameters land in the external files folder under the target package's name,
        // encrypted with DESUtils, so decrypting them must give back the exact text.
        File info = new File(host.app.getExternalFilesDir(null), "com.tormevex.app.client/com.tormevex.app.client.info");
        assertEquals("token=42", new DESUtils().decrypt(FileUtils.readFileUTF8(info)));
        // The target is this app itself, so its own MainActivity is launched. An uninstalled
        // package resolves false.
        assertEquals(MainActivity.class.getName(), host.last("action", "android.intent.action.MAIN").getString("startedActivity"));
        assertFalse(host.js("SystemUtilModule.startUpApp", "[\"com.not.installed\", \"x\"]").getBoolean("resolve"));
    }

    @Test
    public void qrCodeContentIsReadFromAnImage() throws Exception {
        JsHost host = boot();
        // Encodes a known string into a 200 by 200 matrix and paints it pixel by pixel, black for
        // set bits and white otherwise, so the module has a real image to decode.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/join?x=1", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written under external storage so the module can reach it as /sdcard/qr.png. A missing
        // file rejects with -1.
        File png = new File(Environment.getExternalStorageDirectory(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("https://example.com/join?x=1",
                host.js("SystemUtilModule.getQRCodeContent", "[\"/sdcard/qr.png\"]").getJSONArray("resolve").getString(0));
        assertEquals("-1", host.js("SystemUtilModule.getQRCodeContent", "[\"/sdcard/none.png\"]").getJSONArray("reject").getString(0));
    }

    @Test
    public void clearFilesKeepsBundlesAndVersionsAndMd5ReadsFiles() throws Exception {
        JsHost host = boot();
        File files = host.app.getFilesDir();
        FileUtils.writeFileUTF8(new File(files, "main.jsbundle"), "js", false);
        FileUtils.writeFileUTF8(new File(files, "cache.json"), "{}", false);
        assertTrue(host.js("SystemUtilModule.clearFiles", "[]").getBoolean("resolve"));
        // The bundle and version files survive clearing, while other files such as cache.json are
        // removed.
        assertTrue(new File(files, "main.jsbundle").exists() && new File(files, "version").exists());
        assertFalse(new File(files, "cache.json").exists());

        host.js("SystemUtilModule.getFileMd5", "[\"" + new File(files, "main.jsbundle") + "\", true]");
        // The md5 result arrives later, so the test waits before reading the call's last line.
        host.waitFor(300);
        JSONObject md5 = host.last("call", "SystemUtilModule.getFileMd5").getJSONObject("resolve");
        assertEquals("32981a13284db7a021131df49e6cd203", md5.getString("md5"));
        // With true, the result also holds the file's bytes: 106 and 115 are the two characters of
        // the text "js" written above.
        assertEquals("[106,115]", md5.getJSONArray("bytes").toString());
    }

    @Test
    public void accountsFileRoundTripsAndACorruptFileGivesFalse() throws Exception {
        JsHost host = boot();
        host.js("GameUtilModule.getAccontInfos", "[]");
        assertTrue(host.js("GameUtilModule.writeAccontInfos", "[\"bob\", \"a.png\"]").getBoolean("resolve"));
        assertTrue(host.js("GameUtilModule.writeAccontInfos", "[\"amy\", \"b.png\"]").getBoolean("resolve"));
        // Writing bob again replaces his avatar and places him after amy, so the list holds two
        // entries in the order of their last write.
        assertTrue(host.js("GameUtilModule.writeAccontInfos", "[\"bob\", \"c.png\"]").getBoolean("resolve"));
        assertEquals("[{\"account\":\"amy\",\"avatar\":\"b.png\"},{\"account\":\"bob\",\"avatar\":\"c.png\"}]",
                host.js("GameUtilModule.getAccontInfos", "[]").getString("resolve"));

        // Overwriting the accounts file with text that is not cipher text makes the read resolve
        // false instead of throwing.
        FileUtils.writeFileUTF8(new File(JsHost.devicePath("/sdcard/vv/common.info.vv")), "not a cipher text", false);
        assertFalse(host.js("GameUtilModule.getAccontInfos", "[]").getBoolean("resolve"));
    }

    @Test
    public void confFileOverridesTheConstantsAndDebugMode() throws Exception {
        // Two conf files both set SERVER_ID. The one in the app's external files folder wins with
        // 7 over the shared cache one with 9.
        File shared = JsHost.deviceDir().resolve("external-cache/com.tormevex.app.client.conf.txt").toFile();
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "{\"SERVER_ID\":9}".getBytes());
        File conf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "com.tormevex.app.client.conf.txt");
        conf.getParentFile().mkdirs();
        // Written before boot so start-up sees it. IS_DEBUG turns on isDebug, and APP_ID keeps its
        // built-in value because this file does not set it.
        Files.write(conf.toPath(), "{\"IS_DEBUG\":true,\"SERVER_ID\":7,\"SDKINIT\":[\"http://127.0.0.1:9/init\"]}".getBytes());
        JsHost host = boot();
        JSONObject values = host.js("ConfModule.getConstants", "[]").getJSONObject("constants");
        assertEquals(7, values.getInt("SERVER_ID"));
        assertEquals("http://127.0.0.1:9/init", values.getJSONArray("SDKINIT").getString(0));
        assertEquals("YOUR_APP_ID", values.getString("APP_ID"));
        assertTrue(host.app.isDebug());
    }

    @Test
    public void deviceIdSettlesWhenThePermissionIsDenied() throws Exception {
        JsHost host = boot();
        host.allow(false);
        // A denied permission settles the call with reject -1. Once the permission is allowed,
        // repeated calls give the same id.
        assertEquals("-1", host.js("ConfModule.getDeviceId", "[]").getJSONArray("reject").getString(0));
        host.allow(true);
        String id = host.js("ConfModule.getDeviceId", "[]").getString("resolve");
        assertEquals(id, host.js("ConfModule.getDeviceId", "[]").getString("resolve"));
    }

    @Test
    public void shakeListenerCanBeRemovedAndAddedAgain() throws Exception {
        JsHost host = boot();
        host.js("ShakeModule.addShakeListener", "[]");
        host.shake();
        host.js("ShakeModule.removeShakeListener", "[]");
        host.shake();
        host.js("ShakeModule.addShakeListener", "[]");
        host.shake();
        // Three shakes, with the listener removed for the middle one, give exactly two events.
        assertEquals(2, host.out.stream().filter(l -> l.contains("onShakeListener")).count());
    }

    @Test
    public void linksAndReportsReachTheirModules() throws Exception {
        JsHost host = boot();
        host.link("openedvv://open?from=link");
        assertEquals("[\"from=link\"]", host.js("SchemeDataModule.getSchemeData", "[]").getJSONArray("callback").toString());
        // The scheme data is handed out once, and the next read gives an empty string.
        assertEquals("[\"\"]", host.js("SchemeDataModule.getSchemeData", "[]").getJSONArray("callback").toString());

        host.js("AnalyticsModule.onPageStart", "[\"home\"]");
        host.js("CrashModule.postException", "[\"oops\"]");
        assertTrue(MobclickAgent.REPORTS.contains("pageStart home"));
        assertTrue(CrashReport.REPORTS.contains("exception oops"));
        // Pausing a real MainActivity must also reach the analytics report list, under the
        // activity's class name.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertTrue(MobclickAgent.REPORTS.contains("pause " + MainActivity.class.getName()));
    }

    @Test
    public void settingsPermissionsAndWindowJobs() throws Exception {
        JsHost host = boot();
        assertEquals("YOUR_APP_ID", host.js("AndroidUtilsModule.getAppId", "[]").getString("resolve"));
        assertFalse(host.js("AndroidPermissionUtilsModule.checkPermission", "[\"android.permission.CAMERA\"]").getBoolean("resolve"));
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions("android.permission.CAMERA");
        assertTrue(host.js("AndroidPermissionUtilsModule.checkPermission", "[\"android.permission.CAMERA\"]").getBoolean("resolve"));
        assertTrue(host.js("AndroidPermissionUtilsModule.checkPermission", "[\"android.permission.RECORD_AUDIO\"]").getBoolean("resolve"));
        host.js("SystemUtilModule.openPermissionManagerView", "[]");
        // The settings screen is opened for this app through a package: URI.
        assertEquals("package:com.tormevex.app.client",
                host.last("action", "android.settings.APPLICATION_DETAILS_SETTINGS").getString("data"));

        host.js("SoftKeyboardUtilModule.setSoftInputMode", "[" + WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN + "]");
        // Only the adjust bits are compared, so other soft input flags on the window do not
        // matter.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                host.activity().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        WindowManager windows = (WindowManager) host.app.getSystemService(android.content.Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindows = org.robolectric.shadow.api.Shadow.extract(windows);
        int before = shadowWindows.getViews().size();
        WindowViewManage overlay = WindowViewManage.getInstance(host.app);
        View ball = new View(host.app);
        overlay.showFloatView(ball);
        // Showing the same view a second time must not add another window, so the count rises by
        // one only.
        overlay.showFloatView(ball);
        assertEquals(before + 1, shadowWindows.getViews().size());
    }
}
