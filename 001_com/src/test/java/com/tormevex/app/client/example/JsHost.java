package com.tormevex.app.client.example;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactPackage;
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
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;
import com.tormevex.app.client.MainActivity;
import com.tormevex.app.client.MainApplication;
import com.tormevex.app.client.SQNavigationReactNativeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Plays what is not this project's: React Native's JS side and native bridge (module calls,
 * events, view managers), the system (intents) and the user (typing, clicks, back). It boots the
 * app as Android does and prints each result as one JSON line. bin/js and the tests use it.
 */
public class JsHost {
    public final List<String> out = new ArrayList<>();
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> managers = new LinkedHashMap<>();
    public MainApplication app;
    public ReactApplicationContext react;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final boolean echo;
    private int toastsSeen;
    private int logsSeen;
    private boolean grantPermissions = true;

    public JsHost(boolean echo) {
        this.echo = echo;
    }

    /** The folder where Robolectric keeps this run's device files (data and sdcard). */
    public static Path deviceDir() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("device").getParent();
    }

    /** Boots the app; device files saved by an earlier run (state) are put back first. */
    public JsHost boot(File state) throws Exception {
        if (state != null && state.isDirectory()) {
            copyTree(state.toPath(), deviceDir());
        }
        SoLoader.setInTestMode();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screens.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        printLogs();
        String bundle = ((SQNavigationReactNativeHost) app.getReactNativeHost()).getJSBundleFile();

        react = new ReactApplicationContext(app);
        CatalystInstance bridge = mock(CatalystInstance.class);
        doReturn(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(),
                e -> print("exception", String.valueOf(e)))).when(bridge).getReactQueueConfiguration();
        doReturn(jsModule(RCTDeviceEventEmitter.class, a -> print("event", a[0], "data", a[1])))
                .when(bridge).getJSModule(RCTDeviceEventEmitter.class);
        doReturn(jsModule(RCTEventEmitter.class, a -> print("viewEvent", a[1], "data", a.length > 2 ? a[2] : null)))
                .when(bridge).getJSModule(RCTEventEmitter.class);
        doAnswer(i -> modules.values().stream().filter(((Class<?>) i.getArgument(0))::isInstance).findFirst().orElse(null))
                .when(bridge).getNativeModule(any(Class.class));
        react.initializeWithInstance(bridge);
        react.onHostResume(activity());
        for (ReactPackage reactPackage : app.createAdditionalReactPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(react)) {
                modules.put(module.getName(), module);
                module.initialize();
            }
            for (ViewManager manager : reactPackage.createViewManagers(react)) {
                managers.put(manager.getName(), manager);
            }
        }
        JSONObject files = new JSONObject();
        for (File file : sorted(app.getFilesDir().listFiles())) {
            files.put(file.getName(), file.isDirectory() ? "dir" : file.length() + " bytes");
        }
        print("started", activity().getClass().getName(), "bundle", bundle, "filesDir", files,
                "modules", new JSONArray(modules.keySet()), "viewManagers", new JSONArray(managers.keySet()));
        return this;
    }

    /** Saves the device files for the next run. */
    public void save(File state) throws IOException {
        if (state.exists()) {
            try (Stream<Path> paths = Files.walk(state.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        copyTree(deviceDir(), state.toPath());
    }

    public Activity activity() {
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the steps of bin/js in order. */
    public void run(List<String> args) throws Exception {
        for (int i = 0; i < args.size(); i++) {
            String step = args.get(i);
            String next = i + 1 < args.size() ? args.get(i + 1) : null;
            if (step.equals("allow") || step.equals("deny")) {
                grantPermissions = step.equals("allow");
            } else if (step.equals("back")) {
                back();
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("png:")) {
                png(new File(step.substring(4)));
            } else if (step.startsWith("click:")) {
                click(step.substring(6));
            } else if (step.startsWith("type:")) {
                type(step.substring(5), next);
                i++;
            } else if (step.startsWith("intent:")) {
                JSONObject extras = new JSONObject();
                if (next != null && next.startsWith("{")) {
                    extras = new JSONObject(next);
                    next = ++i + 1 < args.size() ? args.get(i + 1) : null;
                }
                String uri = null;
                if (next != null && next.contains("://")) {
                    uri = next;
                    i++;
                }
                intent(step.substring(7), extras, uri);
            } else {
                String json = next != null && next.startsWith("[") ? args.get(++i) : "[]";
                call(step, new JSONArray(json));
            }
        }
    }

    /** Calls a @ReactMethod as JS does: "Module.method" with the JSON arguments. */
    public void call(String target, JSONArray json) throws Exception {
        String[] parts = target.split("\\.");
        NativeModule module = modules.get(parts[0]);
        if (module == null) {
            throw new IllegalArgumentException("no module " + parts[0]);
        }
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(parts[1]) && m.isAnnotationPresent(ReactMethod.class))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no method " + target));
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int p = 0; p < types.length; p++) {
            if (types[p] == Promise.class) {
                values[p] = promise(target);
            } else if (types[p] == Callback.class) {
                values[p] = (Callback) a -> print("call", target, "callback", new JSONArray(Arrays.asList(a)));
            } else {
                values[p] = fromJson(json.isNull(next) ? null : json.get(next), types[p]);
                next++;
            }
        }
        try {
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            print("call", target, "threw", String.valueOf(e.getCause()));
        }
        settle();
    }

    private Promise promise(String target) {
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
                    return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
                });
    }

    @SuppressWarnings("unchecked")
    private <T> T jsModule(Class<T> type, java.util.function.Consumer<Object[]> sink) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : m.getName().equals("equals") ? proxy == a[0] : type.getName();
            }
            sink.accept(a);
            return null;
        });
    }

    private static Object fromJson(Object value, Class<?> type) throws Exception {
        if (value == null) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == ReadableMap.class) {
            return JavaOnlyMap.from(toJava((JSONObject) value));
        } else if (type == ReadableArray.class) {
            return JavaOnlyArray.from(toJava((JSONArray) value));
        }
        return value;
    }

    private static Map<String, Object> toJava(JSONObject object) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, toJavaValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toJava(JSONArray array) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJavaValue(array.get(i)));
        }
        return list;
    }

    private static Object toJavaValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toJava((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toJava((JSONArray) value);
        } else if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    static Object json(Object value) {
        if (value instanceof JavaOnlyMap) {
            value = ((JavaOnlyMap) value).toHashMap();
        } else if (value instanceof JavaOnlyArray) {
            value = ((JavaOnlyArray) value).toArrayList();
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? JSONObject.NULL : wrapped;
    }

    /** Delivers an intent as the system would: to an activity, a receiver or a service. */
    public void intent(String className, JSONObject extras, String uri) throws Exception {
        Class<?> target = Class.forName(className.startsWith(".") ? app.getPackageName() + className : className);
        Intent intent = new Intent(app, target);
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        for (java.util.Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        if (Activity.class.isAssignableFrom(target)) {
            if (target.isInstance(activity())) {
                screens.get(screens.size() - 1).newIntent(intent);
            } else {
                screens.add(Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup());
                react.onHostResume(activity());
            }
        } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
            ((BroadcastReceiver) target.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        } else if (Service.class.isAssignableFrom(target)) {
            Robolectric.buildService(target.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        print("delivered", target.getName(), "extras", extras, "uri", uri);
        settle();
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = activity().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity().getClass().getName());
        }
        return view;
    }

    public void back() {
        activity().onBackPressed();
        settle();
        if (activity().isFinishing() && screens.size() > 1) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
            screens.get(screens.size() - 1).resume();
            react.onHostResume(activity());
        }
        print("screen", activity().getClass().getName());
    }

    /** Lets real time pass for background threads, then the same time on the main looper. */
    public void waitFor(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        settle();
    }

    public void png(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("png", file.getPath(), "width", bitmap.getWidth(), "height", bitmap.getHeight());
    }

    /** Runs what is due on the main looper, then prints toasts and started activities. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            print("toast", ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                answerPermissions(started.requestCode, intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            } else {
                print("startedActivity", intent.getComponent() != null ? intent.getComponent().getClassName() : null,
                        "action", intent.getAction(), "data", intent.getDataString());
            }
        }
        shadowOf(app).clearNextStartedActivities();
    }

    /** The user answers the system's permission dialog: allow, unless a "deny" step came first. */
    private void answerPermissions(int requestCode, String[] permissions) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            shadowOf(app).grantPermissions(permissions);
        }
        print("permissions", new JSONArray(Arrays.asList(permissions)), "granted", grantPermissions);
        activity().onRequestPermissionsResult(requestCode, permissions, results);
        settle();
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.startsWith("ReactNativeJS") && item.type >= Log.INFO) {
                print("log", item.tag + ": " + item.msg);
            }
        }
    }

    /** Prints one JSON line of key-value pairs. */
    public void print(Object... pairs) {
        JSONObject line = new JSONObject();
        try {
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
        for (int i = out.size() - 1; i >= 0; i--) {
            JSONObject line = new JSONObject(out.get(i));
            if (value.equals(line.optString(key, null))) {
                return line;
            }
        }
        return null;
    }

    private static File[] sorted(File[] files) {
        File[] list = files == null ? new File[0] : files;
        Arrays.sort(list);
        return list;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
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
