/*
 * Drives the app inside Robolectric the way React Native's JS side, the Android system and the
 * user would, and prints every outcome as one JSON line. boot must run first: it clears
 * process-wide singletons, restores saved device files, starts the main activity, builds a mocked
 * CatalystInstance whose JS modules print what native code sends them, and collects native modules
 * and view managers from the host's packages. run then turns each bin/js step into a method that
 * calls a module, renders a view, delivers an intent or plays a remote service, and most of these
 * end with settle, which advances the main looper, follows started activities and permission
 * requests, and prints toasts and notifications. The screens list is the activity stack that
 * activity(), deliver, launch, back and settle all read and change. print stores each line in out,
 * where last and js look results up, and echoes it when asked; save copies the device folder back
 * so the next run starts where this one ended.
 */
package com.tormevex.app.client.example;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.NavigationActivity;
import com.tormevex.app.client.manager.AgoraManager;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.trtc.TRTCCloud;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tormevex.app.client.MainActivity;
import com.tormevex.app.client.MainApplication;
import com.tormevex.app.client.SQNavigationReactNativeHost;

import io.agora.rtc.RtcEngine;
import stubs.platform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Plays what is not this project's: React Native's JS side and native bridge (module calls,
 * events, view managers), the system (intents) and the user (typing, clicks, back). It boots the
 * app as Android does and prints each result as one JSON line. bin/js and the tests use it.
 */
public class JsHost {
    /**
     * Every printed line is kept here in order, so tests can find results through last() even when
     * echo is off.
     */
    public final List<String> out = new ArrayList<>();
    /**
     * Module holders keyed by module name, in package order; a later package giving the same name
     * replaces the earlier holder, because put overwrites.
     */
    public final Map<String, ModuleHolder> modules = new LinkedHashMap<>();
    /**
     * Filled only from packages other than MainReactPackage, so view() can create only the app's
     * and its libraries' views.
     */
    public final Map<String, ViewManager> managers = new LinkedHashMap<>();
    public MainApplication app;
    public ReactApplicationContext react;
    /**
     * The activity stack, with the top screen last; boot puts the main activity at index 0, so
     * activity() always has a screen to return.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final boolean echo;
    /**
     * How many toasts settle has already printed; a higher ShadowToast count means a new toast has
     * appeared.
     */
    private int toastsSeen;
    /**
     * Index of the next ShadowLog entry printLogs has not yet looked at, so each log line is
     * printed at most once.
     */
    private int logsSeen;
    /**
     * Read by answerPermissions when a permission dialog appears; set by the allow and deny steps.
     */
    private boolean grantPermissions = true;
    /** The request code of the last system screen (picker, camera) the app opened for a result. */
    private int systemRequest = -1;
    /** The SurfaceViews that have their surface. */
    private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Set by home and cleared by deliver once an intent for the top screen brings it back through
     * restart and resume.
     */
    private boolean away;
    public PlatformServer server;
    /**
     * Compared by identity, so each Notification object is printed once, however many later settle
     * calls see it again.
     */
    private final java.util.Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The manager and view from the latest view(managerName, props) call; command sends to this
     * pair, so it needs a view step first.
     */
    private ViewManager viewManager;
    private View view;
    /**
     * Pre-incremented before each createView, so the first view gets tag 2, the next one 3, and so
     * on.
     */
    private int viewTags = 1;

    public JsHost(boolean echo) {
        this.echo = echo;
    }

    /** The folder where Robolectric keeps this run's device files (data and sdcard). */
    public static Path deviceDir() {
        // Creates a "device" subfolder of Robolectric's temp directory if it is missing and
        // returns its parent, the temp directory itself, which boot restores into and save copies
        // out of.
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("device").getParent();
    }

    /**
     * Robolectric runs every test in one JVM; a new app process starts with these singletons unset.
     */
    private static final String[][] PROCESS_STATICS = {
            {"com.tormevex.app.client.modules.ConfModule", "mConstants"},
            {"com.tormevex.app.client.im.PushNotify", "instance"},
            {"com.tormevex.app.client.im.Foreground_IM", "instance"},
            {"com.tormevex.app.client.shake.Shake", "instance"},
            {"com.reactnativenavigation.controllers.WindowViewManage", "manager"},
            {"com.tormevex.app.client.manager.AgoraManager", "sInstance"},
            {"com.tormevex.app.client.manager.AgoraManager", "mRtcEngine"},
            {"com.tormevex.app.client.trtc.TRTCManager", "mInstance"},
            {"com.tencent.trtc.TRTCCloud", "instance"},
            {"com.tormevex.app.client.helper.AVContextManager", "sInstance"},
            {"com.tormevex.app.client.live.Live.AVCameraCaptureModel", "sInstance"},
            {"com.tencent.av.sdk.AVRoomMulti", "current"},
    };

    /** Boots the app; device files saved by an earlier run (state) are put back first. */
    public JsHost boot(File state) throws Exception {
        // Each entry names a static field that is set to null; the field must exist and hold a
        // reference type, or getDeclaredField or set throws and boot stops.
        for (String[] field : PROCESS_STATICS) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Saved device files go back before the main activity is set up, so its startup reads what
        // the earlier run left behind.
        if (state != null && state.isDirectory()) {
            copyTree(state.toPath(), deviceDir());
        }
        // Keeps SoLoader from loading native libraries, which the JVM running these tests cannot
        // do.
        SoLoader.setInTestMode();
        // A phone's external storage is mounted (Robolectric's reads as removed).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cast holds because Robolectric builds the manifest's application class, which must
        // be MainApplication for the casts here to work.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Display metrics must exist before view managers and layout code read them.
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(app);
        // The same intent a launcher would send, so the main activity starts with the action and
        // category it gets on a phone.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume to visible, and it becomes the
        // bottom of the screen stack.
        screens.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        // Prints the JS log lines written while the app started; no later step calls printLogs.
        printLogs();
        // Read only to report the bundle path in the started line.
        String bundle = ((SQNavigationReactNativeHost) app.getReactNativeHost()).getJSBundleFile();

        // The device's media player knows how long a file plays: WAV by its header, MP3 by its bit rate.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The media player shadow hands over its data source; its dataSource field is read by
            // reflection, and a source that is not an existing file gets no media info.
            File file = new File(String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(durationMs(file), 0) : null;
        });
        // The device's decoders give raw PCM as is (ShadowMicrophone is its microphone).
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        // Frames run as time passes, so animations take the time they take.
        ShadowChoreographer.setPaused(true);
        // A new context, separate from the app's own React Native host, through which the bridge
        // and module calls in this class run.
        react = new ReactApplicationContext(app);
        // A mock stands in for the bridge; only the calls set up below answer, while other methods
        // return Mockito's defaults.
        CatalystInstance bridge = mock(CatalystInstance.class);
        // Errors raised on the bridge's queues are printed as "exception" lines rather than thrown
        // into the test.
        doReturn(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(),
                e -> print("exception", String.valueOf(e)))).when(bridge).getReactQueueConfiguration();
        // An emit(name, data) call arrives as arguments a[0] and a[1] and is printed as an event
        // line.
        doReturn(jsModule(RCTDeviceEventEmitter.class, a -> print("event", a[0], "data", a[1])))
                .when(bridge).getJSModule(RCTDeviceEventEmitter.class);
        // The event name is the second argument; the third, when present, is the event's data, and
        // a call with only two arguments prints null data.
        doReturn(jsModule(RCTEventEmitter.class, a -> print("viewEvent", a[1], "data", a.length > 2 ? a[2] : null)))
                .when(bridge).getJSModule(RCTEventEmitter.class);
        // Finds the first registered module that is an instance of the asked class; getModule
        // creates a lazy module on this first lookup, and null means none matched.
        doAnswer(i -> modules.values().stream().map(ModuleHolder::getModule)
                .filter(((Class<?>) i.getArgument(0))::isInstance).findFirst().orElse(null))
                .when(bridge).getNativeModule(any(Class.class));
        // Binds the mocked bridge to the context, so the lookups above answer modules that ask for
        // JS modules or other native modules.
        react.initializeWithInstance(bridge);
        // Both the application and the activity get an accelerometer, since a module may register
        // its listener through either context's SensorManager.
        accelerometer(app);
        accelerometer(activity());
        // Permission dialogs are allowed until a "deny" step changes this.
        allow(true);
        // Lifecycle listeners in modules see the main activity as resumed, as they would after
        // React Native's host resumed it.
        react.onHostResume(activity());
        // As React Native does: the host's packages give module holders, which create lazy modules
        // on their first call; the app's own packages are the ones listed.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // getPackages is protected in ReactNativeHost, so reflection is needed to read the host's
        // package list.
        getPackages.setAccessible(true);
        // Names of modules from packages other than MainReactPackage; only these appear in the
        // started line.
        List<String> listed = new ArrayList<>();
        for (Object item : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            ReactPackage reactPackage = (ReactPackage) item;
            // Lazy and Turbo packages give holders that create modules later; other packages
            // create their modules now and each is wrapped in its own holder.
            Iterable<ModuleHolder> packageHolders = reactPackage instanceof LazyReactPackage
                    ? ((LazyReactPackage) reactPackage).getNativeModuleIterator(react)
                    : reactPackage instanceof TurboReactPackage
                    ? ((TurboReactPackage) reactPackage).getNativeModuleIterator(react)
                    : reactPackage.createNativeModules(react).stream().map(ModuleHolder::new).collect(Collectors.toList());
            for (ModuleHolder holder : packageHolders) {
                modules.put(holder.getName(), holder);
                // MainReactPackage's modules are still registered, so calls into them work, but
                // they are left out of the reported list.
                if (!(reactPackage instanceof MainReactPackage)) {
                    listed.add(holder.getName());
                }
            }
            // MainReactPackage's view managers are skipped, so only the app's and its libraries'
            // managers can be rendered.
            if (!(reactPackage instanceof MainReactPackage)) {
                for (ViewManager manager : reactPackage.createViewManagers(react)) {
                    managers.put(manager.getName(), manager);
                }
            }
        }
        // Holders start out unable to create their module; markInitializable, private in
        // ModuleHolder, is called on each as React Native does once all modules are registered.
        Method markInitializable = ModuleHolder.class.getDeclaredMethod("markInitializable");
        markInitializable.setAccessible(true);
        for (ModuleHolder holder : modules.values()) {
            markInitializable.invoke(holder);
        }
        // Top-level entries of the app's files folder, sorted by path, each shown as "dir" or its
        // size, for example "settings.json": "120 bytes".
        JSONObject files = new JSONObject();
        for (File file : sorted(app.getFilesDir().listFiles())) {
            files.put(file.getName(), file.isDirectory() ? "dir" : file.length() + " bytes");
        }
        // The first line of every run: the top screen's class, the bundle path, the files folder
        // and the names of modules and view managers.
        print("started", activity().getClass().getName(), "bundle", bundle, "filesDir", files,
                "modules", new JSONArray(listed), "viewManagers", new JSONArray(managers.keySet()));
        return this;
    }

    /** How long an audio file plays, from a WAV header or an MP3 frame's bit rate. */
    static int durationMs(File file) {
        // A file that cannot be read, or that is neither a WAV nor contains an MP3 frame header,
        // gives 0.
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            // Byte 0 'R' and byte 8 'W' mark a RIFF WAVE file; bytes 28 to 31 are its byte rate,
            // read little-endian, and the data after the 44-byte header is divided by it: 32044
            // bytes at 16000 bytes a second give 2000 ms.
            if (data.length > 44 && data[0] == 'R' && data[8] == 'W') {
                int byteRate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16 | (data[31] & 0xff) << 24;
                return (int) ((data.length - 44) * 1000L / byteRate);
            }
            // Bit rates in kbps by the frame's 4-bit index; the first row is used when the frame's
            // version bits are both set, the second otherwise.
            int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            // Scans for the first frame sync (0xff followed by three set high bits) and uses only
            // that frame's bit rate for the whole rest of the file.
            for (int i = 0; i + 2 < data.length; i++) {
                if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xe0) == 0xe0) {
                    int index = (data[i + 2] >> 4) & 0xf;
                    // The index comes from the high nibble of the third header byte; Math.min maps
                    // index 15 to the last entry, so the lookup stays within the 15-entry tables.
                    int kbps = ((data[i + 1] >> 3) & 3) == 3 ? v1[Math.min(index, 14)] : v2[Math.min(index, 14)];
                    // A kbps value equals bits per millisecond, so bytes times 8 divided by kbps
                    // gives milliseconds: 160000 bytes from the frame onward at 128 kbps play
                    // 10000 ms; index 0 gives 0.
                    return kbps == 0 ? 0 : (int) ((data.length - i) * 8L / kbps);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    /** Saves the device files for the next run. */
    public void save(File state) throws IOException {
        // The old state folder is removed first, so files deleted during this run do not come back
        // on the next one.
        if (state.exists()) {
            try (Stream<Path> paths = Files.walk(state.toPath())) {
                // Reverse path order puts children before their parents, so each directory is
                // already empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        copyTree(deviceDir(), state.toPath());
    }

    public Activity activity() {
        // The screen on top of the stack, the one the user sees and the one React Native is
        // resumed with.
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the steps of bin/js in order. */
    public void run(List<String> args) throws Exception {
        // Steps are read left to right; a step that takes an argument advances i past it, so the
        // loop never runs an argument as a step.
        for (int i = 0; i < args.size(); i++) {
            String step = args.get(i);
            // The following word, or null at the end, used to decide whether an optional JSON
            // argument belongs to this step.
            String next = i + 1 < args.size() ? args.get(i + 1) : null;
            if (step.equals("allow") || step.equals("deny")) {
                allow(step.equals("allow"));
            } else if (step.startsWith("im:")) {
                // A JSON object is taken only when the next word starts with "{"; otherwise the
                // action gets an empty object and the next word stays a step.
                String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
                im(step.substring(3), new JSONObject(json));
            } else if (step.equals("tap:notification")) {
                tapNotification();
            } else if (step.startsWith("agora:")) {
                String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
                agora(step.substring(6), new JSONObject(json));
            } else if (step.equals("wechat:pay")) {
                // This argument is required: the next word is always taken, and a missing one
                // makes args.get throw.
                wechatPay(new JSONObject(args.get(++i)));
            } else if (step.startsWith("link:")) {
                link(step.substring(5));
            } else if (step.startsWith("web:")) {
                web(step.substring(4));
            } else if (step.startsWith("webjs:")) {
                String json = next != null && next.startsWith("[") ? args.get(++i) : "[]";
                webjs(step.substring(6), new JSONArray(json));
            } else if (step.startsWith("server:")) {
                // The number after "server:" is the port handed to PlatformServer.start; the
                // optional object can register an app and, with that app, an order.
                server = PlatformServer.start(Integer.parseInt(step.substring(7)));
                String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
                JSONObject setup = new JSONObject(json);
                if (setup.has("appId")) {
                    server.addApp(setup.getString("appId"), setup.getString("appKey"));
                    if (setup.has("orderId")) {
                        server.createOrder(setup.getString("appId"), setup.getString("orderId"));
                    }
                }
                print("server", server.url(), "setup", setup);
            } else if (step.startsWith("grant:")) {
                // Grants the named permission directly, without any dialog, for example
                // "grant:android.permission.CAMERA".
                shadowOf(app).grantPermissions(step.substring(6));
                print("granted", step.substring(6));
            } else if (step.startsWith("location")) {
                location(new JSONObject(args.get(++i)));
            } else if (step.startsWith("av:")) {
                String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
                av(step.substring(3), new JSONObject(json));
            } else if (step.startsWith("trtc:")) {
                String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
                trtc(step.substring(5), new JSONObject(json));
            } else if (step.equals("pick")) {
                // Paths in the JSON array pass through devicePath first, so "/sdcard/..." paths
                // point into the device's storage.
                pick(new JSONArray(devicePath(args.get(++i))));
            } else if (step.equals("media")) {
                media(new JSONObject(args.get(++i)));
            } else if (step.equals("home")) {
                home();
            } else if (step.equals("shake")) {
                shake();
            } else if (step.equals("back")) {
                back();
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("png:")) {
                png(new File(step.substring(4)));
            } else if (step.startsWith("click:")) {
                click(step.substring(6));
            } else if (step.startsWith("view:")) {
                // The props JSON also passes through devicePath, so props can name files as
                // "/sdcard/..." paths.
                String json = next != null && next.startsWith("{") ? devicePath(args.get(++i)) : "{}";
                view(step.substring(5), new JSONObject(json));
            } else if (step.startsWith("cmd:")) {
                String json = next != null && next.startsWith("[") ? devicePath(args.get(++i)) : "[]";
                command(step.substring(4), new JSONArray(json));
            } else if (step.startsWith("push:")) {
                // The next word is always the device path and is skipped even when it is null, so
                // push must be followed by a destination.
                push(new File(step.substring(5)), next);
                i++;
            } else if (step.startsWith("type:")) {
                // As with push, the next word is the text to type and is always consumed.
                type(step.substring(5), next);
                i++;
            } else if (step.startsWith("intent:")) {
                JSONObject extras = new JSONObject();
                if (next != null && next.startsWith("{")) {
                    extras = new JSONObject(next);
                    // After the extras are consumed, next is read again so the URI check below
                    // looks at the word after them.
                    next = ++i + 1 < args.size() ? args.get(i + 1) : null;
                }
                String uri = null;
                if (next != null && next.contains("://")) {
                    uri = next;
                    i++;
                }
                intent(step.substring(7), extras, uri);
            } else {
                // Any other step is a module call such as "Module.method", with an optional JSON
                // array of arguments.
                String json = next != null && next.startsWith("[") ? devicePath(args.get(++i)) : "[]";
                call(step, new JSONArray(json));
            }
        }
    }

    /** Calls a @ReactMethod as JS does: "Module.method" with the JSON arguments. */
    public void call(String target, JSONArray json) throws Exception {
        // The target must have the form "Module.method"; the part before the dot must name a
        // registered module.
        String[] parts = target.split("\\.");
        if (!modules.containsKey(parts[0])) {
            throw new IllegalArgumentException("no module " + parts[0]);
        }
        NativeModule module = modules.get(parts[0]).getModule();
        // getConstants is not a @ReactMethod, so it is answered from the module's constants map
        // instead of the method search.
        if (parts[1].equals("getConstants")) {
            print("call", target, "constants", ((BaseJavaModule) module).getConstants());
            return;
        }
        Method method = null;
        // Walks up from the module's class until some class declares a @ReactMethod with that
        // name; the first match found wins, so overloads are not told apart.
        for (Class<?> c = module.getClass(); method == null && c != null; c = c.getSuperclass()) {
            method = Arrays.stream(c.getDeclaredMethods())
                    .filter(m -> m.getName().equals(parts[1]) && m.isAnnotationPresent(ReactMethod.class))
                    .findFirst().orElse(null);
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + target);
        }
        method.setAccessible(true);
        // Promise and Callback parameters are supplied here and do not use up a JSON argument;
        // every other parameter takes the next JSON value in order.
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int p = 0; p < types.length; p++) {
            // Each promise prints under this target, so its resolve or reject line can be found
            // later with last("call", target).
            if (types[p] == Promise.class) {
                values[p] = promise(target);
            } else if (types[p] == Callback.class) {
                values[p] = (Callback) a -> print("call", target, "callback", Arrays.asList(a));
            } else {
                // isNull is also true past the end of the array, so for method(String a, String b,
                // Promise p) with ["x"], a gets "x", b gets null and p gets the printing promise.
                values[p] = fromJson(json.isNull(next) ? null : json.get(next), types[p]);
                next++;
            }
        }
        try {
            // Runs on the test thread, not a native modules queue, so the module's work starts
            // before settle runs.
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            // An exception thrown by the module is printed with its cause and does not stop the
            // remaining steps.
            print("call", target, "threw", String.valueOf(e.getCause()));
        }
        // Lets posted main-thread work, started screens and toasts from the call happen before the
        // next step.
        settle();
    }

    /** Makes a view through its manager, as JS rendering it would, and shows it on the screen. */
    @SuppressWarnings("unchecked")
    public View view(String managerName, JSONObject props) throws Exception {
        // The manager is remembered before the null check, so a failed lookup leaves viewManager
        // null and a later command fails too.
        viewManager = managers.get(managerName);
        if (viewManager == null) {
            throw new IllegalArgumentException("no view manager " + managerName);
        }
        // Props go in as a readable map wrapped in ReactStylesDiffMap, the way React Native passes
        // them when it creates a view.
        view = viewManager.createView(++viewTags, new ThemedReactContext(react, activity()),
                new ReactStylesDiffMap((ReadableMap) readable(props)), null, new JSResponderHandler());
        ((ViewGroup) activity().findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // settle runs before surfaces are given, so the sizes passed to onSurfaceTextureAvailable
        // are read after the main-thread work that was due has run.
        settle();
        giveSurfaces(view);
        print("view", managerName, "tag", view.getId(), "class", view.getClass().getName());
        return view;
    }

    /** The views of a type in the tree under root, root first, in drawing order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first, parent before children, children in index order; the root itself is
        // included when it matches.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The system gives each laid-out TextureView its surface (Robolectric makes none). */
    private static void giveSurfaces(View root) {
        // Only TextureViews with a listener get a surface, each a new SurfaceTexture announced
        // with the view's current width and height.
        for (TextureView view : views(root, TextureView.class)) {
            if (view.getSurfaceTextureListener() != null) {
                SurfaceTexture surface = new SurfaceTexture(false);
                view.setSurfaceTexture(surface);
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    }

    /** Sends a command to the last view by name, through the manager's commands map as JS does. */
    @SuppressWarnings("unchecked")
    public void command(String name, JSONArray args) throws Exception {
        // A command name found in the manager's commands map is sent by its number; any other name
        // is sent as a string, as newer React Native does.
        Map<String, Integer> commands = viewManager.getCommandsMap();
        ReadableArray readableArgs = (ReadableArray) readable(args);
        if (commands != null && commands.containsKey(name)) {
            viewManager.receiveCommand(view, commands.get(name), readableArgs);
        } else {
            viewManager.receiveCommand(view, name, readableArgs);
        }
        print("command", name, "args", args);
        settle();
    }

    /** Calls as JS does and returns the last line the call printed (value, rejection or callback). */
    public JSONObject js(String target, String jsonArgs) throws Exception {
        // Arguments go through devicePath as in run; the result is the newest line for this
        // target, so a call that prints nothing returns an earlier call's line or null.
        call(target, new JSONArray(devicePath(jsonArgs)));
        return last("call", target);
    }

    private Promise promise(String target) {
        // A dynamic proxy stands in for Promise, so every resolve or reject overload is caught
        // without writing out the interface's methods.
        return (Promise) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, m, a) -> {
                    if (m.getName().equals("resolve")) {
                        print("call", target, "resolve", a[0]);
                    } else if (m.getName().equals("reject")) {
                        JSONArray reason = new JSONArray();
                        for (Object o : a) {
                            reason.put(o instanceof Throwable ? String.valueOf(o) : json(o));
                        }
                        print("call", target, "reject", reason);
                    } else if (m.getName().equals("toString")) {
                        return "Promise(" + target + ")";
                    }
                    // Other methods, such as equals, return null; hashCode uses identity so the
                    // proxy can be used as a map or set key.
                    return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                });
    }

    @SuppressWarnings("unchecked")
    private <T> T jsModule(Class<T> type, java.util.function.Consumer<Object[]> sink) {
        // Native code calls the proxy's interface methods, and each such call hands its arguments
        // to the sink.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered locally: identity hashCode and equality, and the
                // interface name for toString.
                return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : m.getName().equals("equals") ? proxy == a[0] : type.getName();
            }
            sink.accept(a);
            return null;
        });
    }

    /**
     * JSON numbers are narrowed to the parameter's primitive or boxed type; objects and arrays
     * become readable maps and arrays; strings and booleans pass unchanged.
     */
    private static Object fromJson(Object value, Class<?> type) throws Exception {
        if (value == null) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            return readable(value);
        }
        return value;
    }

    /** JSON as the bridge hands it to Java: objects and arrays as readable maps and arrays. */
    private static Object readable(Object value) throws Exception {
        // Nested values are converted first, so each child is put with the matching typed put
        // call.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JavaOnlyMap map = new JavaOnlyMap();
            for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                Object item = readable(object.get(key));
                if (item instanceof JavaOnlyMap) {
                    map.putMap(key, (JavaOnlyMap) item);
                } else if (item instanceof JavaOnlyArray) {
                    map.putArray(key, (JavaOnlyArray) item);
                } else if (item instanceof Number) {
                    // Every number is stored as a double, as React Native's bridge stores JS
                    // numbers: 3 becomes 3.0.
                    map.putDouble(key, ((Number) item).doubleValue());
                } else if (item instanceof Boolean) {
                    map.putBoolean(key, (Boolean) item);
                } else if (item == null) {
                    map.putNull(key);
                } else {
                    map.putString(key, (String) item);
                }
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JavaOnlyArray list = new JavaOnlyArray();
            for (int i = 0; i < array.length(); i++) {
                Object item = readable(array.get(i));
                if (item instanceof JavaOnlyMap) {
                    list.pushMap((JavaOnlyMap) item);
                } else if (item instanceof JavaOnlyArray) {
                    list.pushArray((JavaOnlyArray) item);
                } else if (item instanceof Number) {
                    list.pushDouble(((Number) item).doubleValue());
                } else if (item instanceof Boolean) {
                    list.pushBoolean((Boolean) item);
                } else if (item == null) {
                    list.pushNull();
                } else {
                    list.pushString((String) item);
                }
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, booleans and numbers come back unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Turns whatever native code hands back (native or Java-only maps and arrays, lists, maps,
     * plain values) into org.json values for a printed line.
     */
    static Object json(Object value) {
        if (value instanceof WritableNativeMap) {
            // Native maps and arrays are read through their Robolectric shadows' values, since
            // their contents live in native code.
            value = ((ShadowWritableNativeMap) Shadow.extract(value)).values;
        } else if (value instanceof WritableNativeArray) {
            value = ((ShadowWritableNativeArray) Shadow.extract(value)).values;
        } else if (value instanceof JavaOnlyMap) {
            value = ((JavaOnlyMap) value).toHashMap();
        } else if (value instanceof JavaOnlyArray) {
            value = ((JavaOnlyArray) value).toArrayList();
        }
        // Map keys are turned into strings and values are converted recursively, so nested bridge
        // maps print as nested JSON objects.
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return object;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            ((List<?>) value).forEach(item -> array.put(json(item)));
            return array;
        }
        // wrap handles strings, numbers, booleans and collections; when it returns null the line
        // shows JSON null rather than dropping the key.
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? JSONObject.NULL : wrapped;
    }

    /**
     * A path as the user gives it: "/sdcard/..." is the device's external storage, and in it, as on
     * a phone, "Android/data/<package>/files/" is the app's own folder.
     */
    public static String devicePath(String path) {
        // Both replacements are plain text replaces anywhere in the string, so JSON arguments
        // containing "/sdcard/..." paths are rewritten as well.
        Application app = RuntimeEnvironment.getApplication();
        // The app-folder prefix is replaced first; if the general "/sdcard/" replace ran first,
        // the longer prefix could no longer match and the path would go to external storage rather
        // than getExternalFilesDir.
        return path.replace("/sdcard/Android/data/" + app.getPackageName() + "/files/", app.getExternalFilesDir(null) + "/")
                .replace("/sdcard/", Environment.getExternalStorageDirectory() + "/");
    }

    /** Writes a WAV file of 8 kHz mono 16-bit silence, as long as asked. */
    public static File silentWav(File file, int millis) throws IOException {
        // Creates missing parent folders, so the file can be written anywhere on this machine.
        file.getParentFile().mkdirs();
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        // Bytes 28 and 29 make the byte rate 0x3e80, 16000 bytes a second, which is 8000 samples
        // of 2 bytes; durationMs reads it back.
        header[28] = (byte) 0x80;
        header[29] = 0x3e;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            // 16 bytes per millisecond at that byte rate, so 2000 ms writes 32000 zero bytes after
            // the header.
            out.write(new byte[millis * 16]);
        }
        return file;
    }

    /** The device's media extractor and metadata reader learn a WAV file: one raw PCM track, its length and name. */
    public static void indexAudio(File file) throws IOException {
        // Anything that is not a WAV file with data after its 44-byte header is left alone, so
        // push can call this for every file.
        byte[] data = Files.readAllBytes(file.toPath());
        if (data.length <= 44 || data[0] != 'R' || data[8] != 'W') {
            return;
        }
        // Channel count from byte 22 and sample rate from bytes 24 to 27, little-endian, the WAV
        // header's format fields.
        int channels = data[22];
        int rate = (data[24] & 0xff) | (data[25] & 0xff) << 8 | (data[26] & 0xff) << 16 | (data[27] & 0xff) << 24;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels);
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(file.getPath());
        // The extractor's one track is the PCM data after the header; together with the raw
        // decoder boot registers, audio code can read the samples back.
        ShadowMediaExtractor.addTrack(source, format, Arrays.copyOfRange(data, 44, data.length));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(file)));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, file.getName());
    }

    /** Copies a file of this machine onto the device, as adb push does. */
    public void push(File from, String to) throws IOException {
        // The destination is a device path, so "/sdcard/..." resolves into Robolectric's external
        // storage; parent folders are created as a phone would have them.
        File target = new File(devicePath(to));
        target.getParentFile().mkdirs();
        Files.copy(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // WAV files become readable through the media extractor and metadata retriever; other
        // files are ignored there.
        indexAudio(target);
        String type = java.net.URLConnection.guessContentTypeFromName(target.getName());
        if (type != null && type.startsWith("image/")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
            // The relative path is the part between "/sdcard/" and the file name:
            // "/sdcard/DCIM/Camera/a.jpg" gives "DCIM/Camera/", so this expects a destination
            // under /sdcard/.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, to.substring("/sdcard/".length(), to.lastIndexOf('/') + 1));
            values.put(MediaStore.MediaColumns.MIME_TYPE, type);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        print("pushed", target.getPath());
    }

    /** Delivers an intent as the system would: to an activity, a receiver or a service. */
    public void intent(String className, JSONObject extras, String uri) throws Exception {
        // A name beginning with "." is relative to the app's package: ".MainActivity" becomes the
        // package name followed by ".MainActivity".
        Class<?> target = Class.forName(className.startsWith(".") ? app.getPackageName() + className : className);
        Intent intent = new Intent(app, target);
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        for (java.util.Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = extras.get(key);
            // Only integers and booleans keep their type; every other JSON value, including
            // doubles and nested objects, is put as its string form.
            if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        // The intent names its class explicitly, so deliver can decide whether it is an activity,
        // a receiver or a service.
        deliver(intent);
        print("delivered", target.getName(), "extras", extras, "uri", uri);
        settle();
    }

    /** A browser or another app opens a link: the package manager picks the activity for it. */
    public void link(String uri) throws Exception {
        // The BROWSABLE category matches what a browser sends, so only activities whose filters
        // accept links from outside can resolve it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        print("link", uri, "resolved", info == null ? null : info.activityInfo.name);
        // With no matching activity the link is only printed, and nothing is delivered.
        if (info != null) {
            deliver(intent.setClassName(app, info.activityInfo.name));
            settle();
        }
    }

    /** The system hands an explicit intent to its activity, receiver or service. */
    public void deliver(Intent intent) throws Exception {
        // Needs an intent with a component; the class's kind picks how it is started, and an
        // intent for any other class does nothing.
        Class<?> target = Class.forName(intent.getComponent().getClassName());
        if (Activity.class.isAssignableFrom(target)) {
            // The same class already on top gets the intent through onNewIntent instead of a
            // second instance, as with a single-top screen.
            if (target.isInstance(activity())) {
                screens.get(screens.size() - 1).newIntent(intent);
                // After a home step the screen is stopped, so it is restarted and resumed, and
                // React Native sees its host resume again.
                if (away) {
                    screens.get(screens.size() - 1).restart().resume();
                    react.onHostResume(activity());
                    away = false;
                }
            } else {
                // Any other activity is set up on top of the stack and becomes the host React
                // Native sees.
                screens.add(Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup());
                react.onHostResume(activity());
            }
        } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
            ((BroadcastReceiver) target.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        } else if (Service.class.isAssignableFrom(target)) {
            // The service is created and given one start command with flags 0 and start id 1.
            Robolectric.buildService(target.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** The user taps the newest notification: its intent is delivered. */
    public void tapNotification() throws Exception {
        // The newest notification is the last one in the list; with no notifications, the lookup
        // throws.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The saved intent is the one the app put in the notification's PendingIntent, so tapping
        // replays exactly what the app set up.
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        deliver(intent);
        print("tapped", intent.getComponent().getClassName(), "extras", new JSONObject(bundle(intent)));
        settle();
    }

    /**
     * Every extra is stored as its string form, keeping insertion order, so any value type can be
     * printed as JSON.
     */
    private static Map<String, Object> bundle(Intent intent) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                map.put(key, String.valueOf(intent.getExtras().get(key)));
            }
        }
        return map;
    }

    /**
     * The id is a resource name such as "login_button", looked up on the top screen.
     */
    public void click(String idName) throws Exception {
        view(idName).performClick();
        settle();
    }

    /**
     * setText fires the view's text watchers, as typing would, before settle runs what they
     * posted.
     */
    public void type(String idName, String text) throws Exception {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    private View view(String idName) {
        // An unknown name gives id 0 and no view, which is reported with the screen's class name.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = activity().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity().getClass().getName());
        }
        return view;
    }

    /**
     * onBackPressed may finish the screen; settle then pops screens that have finished.
     */
    public void back() throws Exception {
        activity().onBackPressed();
        settle();
        // When settle has not already popped the finished screen, it is closed here and the screen
        // below is resumed as the new host.
        if (activity().isFinishing() && screens.size() > 1) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
            screens.get(screens.size() - 1).resume();
            react.onHostResume(activity());
        }
        print("screen", activity().getClass().getName());
    }

    /**
     * Plays the IM server and the other users: "send" {from, to | group, text, ext} (another user's
     * message), "join" {user, group}, "custom" {group, key, value}, "profile" {user, nick, face},
     * "offline" (logged in elsewhere), "expire" (signature ran out), "disconnect".
     */
    public void im(String action, JSONObject args) throws Exception {
        // Each action calls into the IM SDK classes' instances, so the app's listeners hear it as
        // if the server or another user sent it.
        TIMManager server = TIMManager.getInstance();
        if (action.equals("send")) {
            TIMMessage msg = new TIMMessage();
            TIMTextElem text = new TIMTextElem();
            text.setText(args.getString("text"));
            msg.addElement(text);
            if (args.has("ext")) {
                TIMMessageOfflinePushSettings push = new TIMMessageOfflinePushSettings();
                push.setExt(args.getString("ext").getBytes());
                msg.setOfflinePushSettings(push);
            }
            // A "group" key makes it a group message to that group; otherwise it is a one-to-one
            // message to "to".
            boolean group = args.has("group");
            server.deliver(args.getString("from"), group ? TIMConversationType.Group : TIMConversationType.C2C,
                    group ? args.getString("group") : args.getString("to"), msg, true);
        } else if (action.equals("join")) {
            TIMGroupManager.getInstance().joinAs(args.getString("user"), args.getString("group"));
        } else if (action.equals("custom")) {
            TIMGroupManager.getInstance().setCustom(args.getString("group"), args.getString("key"), args.getString("value"));
        } else if (action.equals("profile")) {
            TIMFriendshipManager.getInstance().setProfile(args.getString("user"), args.getString("nick"), args.getString("face"));
        } else if (action.equals("offline")) {
            server.forceOffline();
        } else if (action.equals("expire")) {
            server.expireUserSig();
        } else if (action.equals("disconnect")) {
            // code and desc are optional and default to the values written here.
            server.disconnect(args.optInt("code", 6002), args.optString("desc", "network down"));
        }
        print("im", action, "args", args);
        settle();
    }

    /**
     * Plays the Agora media server and the other users: "join" {uid}, "speak" {uids, volumes},
     * "expiring" {token}, "requestToken".
     */
    public void agora(String action, JSONObject args) throws Exception {
        // Uses the engine held by the app's AgoraManager, so the app must already have created it.
        RtcEngine engine = AgoraManager.getInstance().getRtcEngine();
        if (action.equals("join")) {
            engine.remoteUserJoined(args.getInt("uid"));
        } else if (action.equals("speak")) {
            // uids and volumes are parallel arrays; the count comes from uids, so volumes needs at
            // least as many entries.
            JSONArray uids = args.getJSONArray("uids");
            JSONArray volumes = args.getJSONArray("volumes");
            int[] u = new int[uids.length()];
            int[] v = new int[u.length];
            for (int i = 0; i < u.length; i++) {
                u[i] = uids.getInt(i);
                v[i] = volumes.getInt(i);
            }
            engine.speak(u, v);
        } else if (action.equals("expiring")) {
            engine.tokenPrivilegeWillExpire(args.getString("token"));
        } else if (action.equals("requestToken")) {
            engine.requestToken();
        }
        print("agora", action, "args", args);
        settle();
    }

    /**
     * The device's GPS reports a fix: {lat, lng, alt, accuracy} and address parts (nation,
     * province, city, district, town, village, street, streetNo, address) as the fix's extras.
     */
    public void location(JSONObject fix) throws Exception {
        // The fix is a GPS fix; alt defaults to 0 and accuracy to 10 when they are not given.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(fix.getDouble("lat"));
        location.setLongitude(fix.getDouble("lng"));
        location.setAltitude(fix.optDouble("alt", 0));
        location.setAccuracy((float) fix.optDouble("accuracy", 10));
        // Wall time and elapsed realtime are both set now, so code that checks a fix's age sees it
        // as fresh.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // Every key, lat and lng included, goes into the extras as a string, so address parts are
        // read the way the app reads them from a fix.
        for (java.util.Iterator<String> it = fix.keys(); it.hasNext(); ) {
            String key = it.next();
            extras.putString(key, fix.getString(key));
        }
        location.setExtras(extras);
        // The location manager shadow passes the fix to the app's registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        print("location", fix);
        settle();
    }

    /** WeChat answers a payment: it opens the app's pay entry screen with {errCode, errStr}, as WeChat does. */
    public void wechatPay(JSONObject result) throws Exception {
        // errCode is required; errStr is optional and null when missing.
        PayResp resp = new PayResp();
        resp.errCode = result.getInt("errCode");
        resp.errStr = result.optString("errStr", null);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args message = new MMessageActV2.Args();
        message.targetPkgName = app.getPackageName();
        message.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        message.bundle = bundle;
        // send starts the pay entry activity; the next started activity recorded on the
        // application is that intent, which deliver then runs.
        MMessageActV2.send(app, message);
        deliver(shadowOf(app).getNextStartedActivity());
        print("wechat", "pay", "result", result);
        settle();
    }

    /** The web page on the current screen. */
    public WebView webView() {
        // The first WebView in the window's view tree, or null when the screen has none.
        return views(activity().getWindow().getDecorView(), WebView.class).stream().findFirst().orElse(null);
    }

    /** The page navigates to url, as a link or a script would: the page's client decides first. */
    public void web(String url) throws Exception {
        WebView view = webView();
        // The page's WebViewClient decides first; only when it does not handle the URL is the page
        // loaded.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        if (!handled) {
            view.loadUrl(url);
        }
        print("web", url, "handled", handled, "page", shadowOf(view).getLastLoadedUrl());
        settle();
    }

    /** The page's script calls a method of the object the app exposed as "VVPay". */
    public void webjs(String method, JSONArray args) throws Exception {
        // The object must be registered under exactly this name, or the method lookup below fails
        // on null.
        Object exposed = shadowOf(webView()).getJavascriptInterface("VVPay");
        Class<?>[] types = new Class<?>[args.length()];
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            // Every argument is passed as a string, so only public methods whose parameters are
            // all Strings can be reached.
            types[i] = String.class;
            values[i] = args.getString(i);
        }
        // getMethod finds only public methods with exactly this many String parameters.
        exposed.getClass().getMethod(method, types).invoke(exposed, values);
        print("webjs", method, "args", args);
        settle();
    }

    /**
     * JSON null entries stay null rather than becoming the text "null".
     */
    private static String[] strings(JSONArray array) throws Exception {
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.isNull(i) ? null : array.getString(i);
        }
        return values;
    }

    /**
     * Each entry must be a number that getInt can read as an int.
     */
    private static int[] ints(JSONArray array) throws Exception {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    /**
     * Plays the TRTC media server and the other users: "enter" {userId, video, audio}, "video"
     * {userId, available}, "exit" {userId}, "speak" {userIds, volumes} (null is this user),
     * "quality" {local, userIds, qualities}, "error" {code, msg}.
     */
    public void trtc(String action, JSONObject args) throws Exception {
        // The shared TRTCCloud for this process; boot clears its instance, so each run gets a new
        // one.
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        if (action.equals("enter")) {
            // video and audio default to true, so a user who enters without these flags has both.
            cloud.remoteUserEnter(args.getString("userId"), args.optBoolean("video", true), args.optBoolean("audio", true));
        } else if (action.equals("video")) {
            cloud.remoteUserVideo(args.getString("userId"), args.getBoolean("available"));
        } else if (action.equals("exit")) {
            cloud.remoteUserExit(args.getString("userId"));
        } else if (action.equals("speak")) {
            cloud.speak(strings(args.getJSONArray("userIds")), ints(args.getJSONArray("volumes")));
        } else if (action.equals("quality")) {
            cloud.networkQuality(args.getInt("local"), strings(args.getJSONArray("userIds")), ints(args.getJSONArray("qualities")));
        } else if (action.equals("error")) {
            cloud.error(args.getInt("code"), args.optString("msg"));
        }
        print("trtc", action, "args", args);
        settle();
    }

    /**
     * The AV SDK's server and the other members of the room entered last: a member's endpoint
     * event ({@code {"eventId", "ids"}}: 3/4 camera video on/off, 5/6 audio on/off) or a
     * disconnect ({@code {"code", "msg"}}).
     */
    public void av(String action, JSONObject args) throws Exception {
        // The room entered last; an av step before the app enters a room fails here.
        AVRoomMulti room = AVRoomMulti.current();
        if (room == null) {
            throw new IllegalStateException("no AV room entered");
        }
        // Any other action name changes nothing but is still printed.
        if (action.equals("endpoints")) {
            room.endpointsUpdate(args.getInt("eventId"), strings(args.getJSONArray("ids")));
        } else if (action.equals("disconnect")) {
            room.disconnect(args.getInt("code"), args.optString("msg"));
        }
        print("av", action, "args", args);
        settle();
    }

    /** The device's media store gets an audio row, as its scanner would add it: {title, artist, ...}. */
    public void media(JSONObject row) throws Exception {
        // The row is an audio file's row in the media store, marked as music before the given
        // columns are added.
        ContentValues values = new ContentValues();
        // Set first, so a row that gives its own is_music value overrides it.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        for (java.util.Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            values.put(key, row.getString(key));
        }
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        print("media", String.valueOf(uri), "row", row);
    }

    /**
     * The system's picker or camera returns the given files to the screen that opened it; none
     * returns no data, as a camera that saved nothing does.
     */
    public void pick(JSONArray paths) throws Exception {
        // No paths means a null data intent, as a camera that saved nothing returns; the first
        // path is always the intent's data.
        Intent data = paths.length() == 0 ? null : new Intent().setData(Uri.fromFile(new File(paths.getString(0))));
        // With several files, all of them go in ClipData as well, the first one again, as a
        // multi-select picker returns them.
        if (paths.length() > 1) {
            ClipData clip = ClipData.newRawUri(null, data.getData());
            for (int i = 1; i < paths.length(); i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths.getString(i)))));
            }
            data.setClipData(clip);
        }
        print("picked", paths);
        // The result always goes to React Native's activity listeners with RESULT_OK and the
        // request code settle last recorded for a system screen, -1 if there was none.
        react.onActivityResult(activity(), systemRequest, Activity.RESULT_OK, data);
        settle();
    }

    /** The user leaves the app with the home key: the screen pauses and stops. */
    public void home() throws Exception {
        // Only the top screen pauses and stops; it stays on the stack, so deliver can restart it.
        screens.get(screens.size() - 1).pause().stop();
        react.onHostPause();
        away = true;
        // 600 ms pass while the app is in the background, so work timed for leaving the app gets
        // to run.
        waitFor(600);
    }

    /** The device's sensors, as a context sees them, with an accelerometer. */
    private static SensorManager accelerometer(Context context) {
        // The sensor is added only when missing, so calling this again for the same context does
        // not add a second accelerometer.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return sensors;
    }

    /** The device is shaken: the accelerometer reports a still sample, then a jolt. */
    public void shake() throws Exception {
        // Two samples on the x axis, 0 then 100, each sent to listeners on both the application's
        // and the activity's sensor manager.
        for (float x : new float[]{0, 100}) {
            for (SensorManager sensors : new SensorManager[]{accelerometer(app), accelerometer(activity())}) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                        sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0, 0}).build());
            }
            // A real pause between the two samples, so code that measures time between readings
            // sees them spaced apart.
            Thread.sleep(150);
        }
        settle();
    }

    /** Lets time pass, for background threads and the main looper alike, a frame at a time. */
    public void waitFor(long ms) throws Exception {
        // Steps of at most 16 ms: 40 ms runs 16, 16 and 8; each step sleeps for real so background
        // threads run, and advances the main looper by the same time.
        for (long left = ms; left > 0; left -= 16) {
            Thread.sleep(Math.min(16, left));
            // Idling the main looper by the same amount runs messages that come due during that
            // step, so posted delays and frames happen in order.
            ShadowLooper.idleMainLooper(Math.min(16, left), TimeUnit.MILLISECONDS);
        }
        settle();
    }

    public void png(File file) throws IOException {
        // Draws the whole window, decor included, rather than just the content view.
        View root = activity().getWindow().getDecorView();
        // At least 1 by 1, so an unlaid-out window with zero size still gives a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The display composes what each TextureView's surface shows over the window (a software canvas draws none).
        for (TextureView view : views(root, TextureView.class)) {
            // Only TextureViews that are shown and have a surface texture are asked for a frame;
            // null means there is nothing to overlay.
            Bitmap frame = view.isShown() && view.getSurfaceTexture() != null
                    ? com.canvasgl.glview.texture.gles.GLThread.shown(view.getSurfaceTexture()) : null;
            if (frame != null) {
                int[] at = new int[2];
                // The frame is drawn at the view's position in the window, so it lands over the
                // place the view occupies in the bitmap.
                view.getLocationInWindow(at);
                canvas.drawBitmap(frame, at[0], at[1], null);
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("png", file.getPath(), "width", bitmap.getWidth(), "height", bitmap.getHeight());
    }

    /**
     * Runs what is due on the main looper and one frame, then prints toasts and started activities
     * (opening this app's own screens), until nothing more happens; finished screens close.
     */
    public void settle() throws Exception {
        // At most 5 rounds; a round that starts or closes no screen ends the loop early.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            surfaces();
            // Only the newest toast's text is printed, even if several toasts appeared since the
            // last round.
            while (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                print("toast", ShadowToast.getTextOfLatestToast());
            }
            boolean started = false;
            ShadowActivity.IntentForResult next;
            // Takes recorded starts from the top screen; a plain startActivity arrives here too,
            // with request code -1.
            while ((next = shadowOf(activity()).getNextStartedActivityForResult()) != null) {
                started = true;
                Intent intent = next.intent;
                // A permission request is answered at once and does not count as a screen or get
                // printed as a started activity.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    answerPermissions(next.requestCode, intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                    continue;
                }
                // An intent with no component, such as a picker or the camera, is a system screen;
                // its request code is kept for the next pick step.
                if (intent.getComponent() == null) {
                    systemRequest = next.requestCode;
                }
                print("startedActivity", intent.getComponent() != null ? intent.getComponent().getClassName() : null,
                        "action", intent.getAction(), "data", intent.getDataString());
                // Only this app's own screens are opened, and only when the top screen is not
                // already of that class; other apps' intents are just printed.
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())
                        && !target(intent).isInstance(activity())) {
                    launch(intent, next.requestCode);
                }
            }
            // Starts recorded on the application are dropped, so a later getNextStartedActivity
            // call such as wechatPay's sees only new ones.
            shadowOf(app).clearNextStartedActivities();
            // Finished screens are closed from the top down, never the last one, and each newly
            // uncovered screen is resumed as React Native's host.
            while (screens.size() > 1 && activity().isFinishing()) {
                screens.remove(screens.size() - 1).pause().stop().destroy();
                screens.get(screens.size() - 1).resume();
                react.onHostResume(activity());
                started = true;
            }
            // Nothing started or closed this round, so no more work is expected and later rounds
            // are skipped.
            if (!started) {
                break;
            }
        }
        // Runs once after the rounds; notifications posted since the last settle are printed with
        // their title and text.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(notification)) {
                print("notification", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)),
                        "text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
    }

    /** The window manager gives each SurfaceView on the screen its surface, and takes it back when the view goes. */
    private void surfaces() {
        // Compared by identity, so a SurfaceView is matched only with itself and not with an equal
        // view.
        Set<SurfaceView> now = Collections.newSetFromMap(new IdentityHashMap<>());
        now.addAll(views(activity().getWindow().getDecorView(), SurfaceView.class));
        for (SurfaceView view : now) {
            // A SurfaceView seen for the first time tells every callback on its holder that its
            // surface was created.
            if (surfaces.add(view)) {
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(view.getHolder());
                }
            }
        }
        // A SurfaceView no longer in the window is dropped and its callbacks hear
        // surfaceDestroyed, as when a window manager takes the surface back.
        for (Iterator<SurfaceView> it = surfaces.iterator(); it.hasNext(); ) {
            SurfaceView view = it.next();
            if (!now.contains(view)) {
                it.remove();
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
    }

    /** How the user answers permission dialogs and the "install unknown apps" setting. */
    public void allow(boolean allow) {
        // The flag applies to dialogs answered later; permissions already granted stay granted.
        grantPermissions = allow;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(allow);
    }

    /**
     * The class an intent names, or Void.class when it cannot be loaded, so isInstance checks
     * against it are false.
     */
    private Class<?> target(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return Void.class;
        }
    }

    /**
     * The system opens a screen of this app; one that finishes at once hands its result back to the
     * screen that asked for it (and, for the React Native screen, to React Native's listeners).
     */
    private void launch(Intent intent, int requestCode) throws Exception {
        // The caller is saved before the new screen is pushed, so a result can go back to the
        // screen that asked.
        Activity caller = activity();
        // Searches from just below the top down; a screen of the target class lower in the stack
        // is reused, and everything above it is closed, as clear-top does.
        for (int i = screens.size() - 2; i >= 0; i--) {
            if (target(intent).isInstance(screens.get(i).get())) {
                while (screens.size() > i + 1) {
                    screens.remove(screens.size() - 1).pause().stop().destroy();
                }
                screens.get(i).newIntent(intent).resume();
                react.onHostResume(activity());
                return;
            }
        }
        // Otherwise the screen is set up and pushed; a screen that finishes in onCreate is already
        // finishing when setup returns.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(target(intent).asSubclass(Activity.class), intent).setup();
        screens.add(controller);
        // A screen that finished during setup is taken off the stack again, leaving the caller on
        // top.
        if (controller.get().isFinishing()) {
            screens.remove(screens.size() - 1);
            // Only requests made for a result, with request code 0 or more, hand a result back.
            if (requestCode >= 0) {
                ShadowActivity shadow = shadowOf(controller.get());
                shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                // React Native's listeners also get the result when the caller is the
                // NavigationActivity that hosts React Native.
                if (caller instanceof NavigationActivity) {
                    react.onActivityResult(caller, requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
            controller.pause().stop().destroy();
        }
    }

    /** The user answers the system's permission dialog: allow, unless a "deny" step came first. */
    private void answerPermissions(int requestCode, String[] permissions) throws Exception {
        // Every requested permission gets the same answer, granted or denied, chosen by the latest
        // allow or deny step.
        int[] results = new int[permissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            shadowOf(app).grantPermissions(permissions);
        }
        print("permissions", new JSONArray(Arrays.asList(permissions)), "granted", grantPermissions);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchRequestPermissionsResult is a hidden Activity method; it is called with the
        // names and results in the extras the system's dialog returns.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity(), requestCode, answer);
        // This settle runs inside the caller's settle loop, so work posted in answer to the
        // permission result runs before the outer loop moves on.
        settle();
    }

    private void printLogs() {
        // Advances logsSeen through every log entry, printed or not, so each entry is looked at
        // only once.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Only React Native's JS log tags at INFO or above are printed; debug and verbose JS
            // logs and other tags are skipped.
            if (item.tag.startsWith("ReactNativeJS") && item.type >= Log.INFO) {
                print("log", item.tag + ": " + item.msg);
            }
        }
    }

    /** Prints one JSON line of key-value pairs. */
    public void print(Object... pairs) {
        // Arguments alternate key and value; keys must be Strings, and a trailing key with no
        // value is ignored.
        JSONObject line = new JSONObject();
        try {
            // Each value goes through json() first, so bridge maps and arrays print as JSON
            // objects and arrays.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                line.put((String) pairs[i], json(pairs[i + 1]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.add(line.toString());
        if (echo) {
            System.out.println(line);
        }
    }

    /** The last printed line whose key has the given value, e.g. last("call", "X.y"). */
    public JSONObject last(String key, String value) throws Exception {
        // Searches newest first and returns the first line whose key's string value equals value,
        // or null when no line matches.
        for (int i = out.size() - 1; i >= 0; i--) {
            JSONObject line = new JSONObject(out.get(i));
            if (value.equals(line.optString(key, null))) {
                return line;
            }
        }
        return null;
    }

    private static File[] sorted(File[] files) {
        // listFiles gives null for a missing folder or an I/O error, and that is treated as an
        // empty folder.
        File[] list = files == null ? new File[0] : files;
        Arrays.sort(list);
        return list;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // Walks parents before their children, so each directory is created before files are
        // copied into it; existing files are overwritten.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so copying works between folders on
                // different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
