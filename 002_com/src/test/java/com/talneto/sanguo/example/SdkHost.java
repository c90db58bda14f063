/*
 * Drives the channel adapter through a list of steps under Robolectric and prints each observable
 * outcome as one JSON line. boot resets the adapter singletons and the SDK's static state, fills
 * AppConfig, installs printing notifiers, builds the AdapterFactory by reflection and opens
 * GameActivity, which forwards its lifecycle to the adapter. run dispatches each step, then lets
 * time pass: waitFor advances the main looper in 16 ms slices and calls settle, which prints
 * toasts and dialogs, answers permission requests and pushes or pops screens on the screens stack,
 * whose top is activity(). Every printed line is also kept in out, so mark, since and last can
 * query the run afterwards.
 */
package com.talneto.sanguo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;
import com.talvinix.vvsdk.core.AccountManager;
import com.talvinix.vvsdk.core.OrderTracker;
import com.talvinix.vvsdk.core.SdkConfig;
import com.talvinix.vvsdk.core.role.RoleOwnership;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.http.HostManager;
import com.talvinix.vvsdk.support.CrashHandler;
import com.tormevex.sdk.open.SQPlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.platform.PlatformServer;

/**
 * Plays the QuickSDK host and the game for the channel adapter (bin/sdk): the host loads the
 * adapter through its AdapterFactory by name, the game's activity hands its lifecycle on, and the
 * host's calls run as steps; every notifier callback, toast, dialog and screen is printed as one
 * JSON line. The platform's server is the loopback stand-in, which the app's SQ_SERVER_URL points at.
 */
public class SdkHost {
    /**
     * When true, each line is also written to standard output; out collects it either way.
     */
    private final boolean echo;
    /**
     * Each printed line as JSON text, in print order; mark returns an index into it, and since and
     * last parse the entries back.
     */
    private final List<String> out = new ArrayList<>();
    /**
     * Stack of open screens, the last being the current one: boot appends the game screen, launch
     * pushes screens the app opens, and settle pops finished ones but never the bottom one.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Application app;
    private IAdapterFactory factory;
    /**
     * Public so SdkExample can stop it after the run; null until a "server:" step starts it.
     */
    public PlatformServer server;
    /**
     * Read by answerPermissions for every later request; "deny" clears it and "allow" sets it
     * again.
     */
    private boolean grantPermissions = true;
    /**
     * Toast count already printed; if several toasts appear between two checks in settle, only the
     * latest text is printed and the count jumps to the total.
     */
    private int toastsSeen;
    /**
     * The dialog printed last; a showing dialog is printed only when it is a different object from
     * this one.
     */
    private Dialog dialogSeen;
    /**
     * The view built by the latest "view:" step; "call:" steps invoke methods on it, so one must
     * come after a "view:" step.
     */
    private View added;

    public SdkHost(boolean echo) {
        this.echo = echo;
    }

    /** The game's activity, as a game integrates the host: its lifecycle goes to the adapter. */
    public static class GameActivity extends Activity {
        /**
         * Static because Robolectric constructs the activity itself; boot assigns it before
         * building the activity, since onCreate reads it at once.
         */
        static IAdapterFactory factory;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter gets the activity only after the framework's onCreate has run, so its
            // window and context are ready.
            factory.adtActivity().onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            factory.adtActivity().onResume(this);
        }

        @Override
        protected void onPause() {
            // Pause and destroy go to the adapter before the framework's own step, the reverse of
            // create and resume, so the adapter sees the activity while it is still in its earlier
            // state.
            factory.adtActivity().onPause(this);
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            factory.adtActivity().onDestroy(this);
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result goes only to the adapter; the framework's method is not called.
            factory.adtActivity().onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Permission answers go to the platform's default SDK object rather than the adapter;
            // answerPermissions reaches this method through the activity's dispatch.
            SQPlatform.defaultSdk().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /** Robolectric runs every test in one JVM; a new app process starts with these singletons fresh. */
    private static final String[] ADAPTERS = {"ActivityAdapter", "SdkAdapter", "UserAdapter", "PayAdapter", "ExtendAdapter"};

    /**
     * For each name in ADAPTERS, the nested AdapterHolder's static "adapter" field is replaced
     * with a new instance built through its non-public no-argument constructor; a name without
     * such a class or field makes Class.forName or getDeclaredField throw and boot fail.
     */
    private static void newProcess() throws Exception {
        for (String adapter : ADAPTERS) {
            Class<?> type = Class.forName("com.quicksdk.apiadapter.tormevex755sy." + adapter);
            Field field = Class.forName(type.getName() + "$AdapterHolder").getDeclaredField("adapter");
            field.setAccessible(true);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
        // The private receivers list is cleared so listeners registered by an earlier boot do not
        // receive this boot's events; the statics after it are reset for the same reason.
        Field receivers = EventPublisher.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((List<?>) receivers.get(EventPublisher.instance())).clear();
        HostManager.hosts.clear();
        AccountManager.setCurrentAccount(null);
        SdkConfig.setGameSettings(null);
        SdkConfig.setGameLaunched(false);
        SdkConfig.setSuspended(false);
        OrderTracker.clear();
        RoleOwnership.owners.clear();
        com.quicksdk.apiadapter.tormevex755sy.UserAdapter.isEnterGame = false;
    }

    /** The app starts (its Application), the host loads the adapter and the game opens its screen. */
    public SdkHost boot() throws Exception {
        // Runs before anything reads the adapters or the SDK statics, which is what lets "restart"
        // and "reinstall" call boot again.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance();
        config.setConfigValue("quicksdk_channel_name", "tormevex755sy");
        // App id and key come from the manifest's meta-data, the same values server() registers by
        // default; a missing key becomes the text "null" through String.valueOf.
        config.setConfigValue("SQ_APP_ID", String.valueOf(meta().get("SQ_APP_ID")));
        config.setConfigValue("SQ_APP_KEY", String.valueOf(meta().get("SQ_APP_KEY")));
        config.setLandScape(true);
        // Each notifier prints one line keyed "notifier" with the flow's name and a "result",
        // which last("notifier", "init") and since() look up.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                print("notifier", "init", "result", "success");
            }

            @Override
            public void onFailed(String message, String trace) {
                print("notifier", "init", "result", "failed", "message", message);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Login success also prints the uid and token handed back, so later steps and
                // checks can compare them.
                print("notifier", "login", "result", "success", "uid", userInfo.getUID(), "token", userInfo.getToken());
            }

            @Override
            public void onCancel() {
                print("notifier", "login", "result", "cancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                print("notifier", "login", "result", "failed", "message", message);
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                print("notifier", "logout", "result", "success");
            }

            @Override
            public void onFailed(String message, String trace) {
                print("notifier", "logout", "result", "failed", "message", message);
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                print("notifier", "pay", "result", "success", "cpOrderId", cpOrderId);
            }

            @Override
            public void onCancel(String cpOrderId) {
                print("notifier", "pay", "result", "cancel", "cpOrderId", cpOrderId);
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                print("notifier", "pay", "result", "failed", "cpOrderId", cpOrderId, "message", message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                print("notifier", "exit", "result", "success");
            }

            @Override
            public void onFailed(String message, String trace) {
                print("notifier", "exit", "result", "failed", "message", message);
            }
        });
        // The factory is found by class name and needs a public no-argument constructor.
        factory = (IAdapterFactory) Class.forName("com.quicksdk.apiadapter.tormevex755sy.AdapterFactory").getConstructor().newInstance();
        // Must be set before buildActivity below, because GameActivity.onCreate calls factory at
        // once.
        GameActivity.factory = factory;
        // The adapter sees the application start before any screen exists, in the order a real
        // process runs.
        factory.adtActivity().onApplicationInit(app);
        // setup drives create, start and resume, so the adapter receives onCreate and onResume
        // before boot prints.
        screens.add(Robolectric.buildActivity(GameActivity.class).setup());
        print("started", app.getClass().getName(), "activity", activity().getClass().getName());
        return this;
    }

    private Bundle meta() throws PackageManager.NameNotFoundException {
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    public Activity activity() {
        // The current screen; boot always adds one before any step runs, so the stack is never
        // empty here.
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the steps of bin/sdk in order. */
    public void run(List<String> args) throws Exception {
        // A step takes the next argument as its JSON only when it begins with "{": for ["role",
        // "{\"create\":true}", "pay"] role gets the object, i moves to 1, and pay at 2 gets "{}".
        // A step that ignores JSON still consumes such an argument.
        for (int i = 0; i < args.size(); i++) {
            String step = args.get(i);
            String next = i + 1 < args.size() ? args.get(i + 1) : null;
            String json = next != null && next.startsWith("{") ? args.get(++i) : "{}";
            if (step.startsWith("server:")) {
                // The text after the 7-character prefix is a port number or "stop".
                server(step.substring(7), new JSONObject(json));
            } else if (step.equals("allow") || step.equals("deny")) {
                // Only permission requests answered after this step are affected.
                grantPermissions = step.equals("allow");
            } else if (step.equals("init")) {
                factory.adtSdk().init(activity());
            } else if (step.equals("login")) {
                factory.adtUser().login(activity());
            } else if (step.equals("logout")) {
                factory.adtUser().logout(activity());
            } else if (step.equals("role")) {
                JSONObject role = new JSONObject(json);
                // The role object's "create" flag goes as the third argument and is false when
                // absent.
                factory.adtUser().setGameRoleInfo(activity(), role(role), role.optBoolean("create"));
            } else if (step.equals("pay")) {
                JSONObject order = new JSONObject(json);
                OrderInfo info = new OrderInfo();
                info.setCpOrderID(order.optString("cpOrderID"));
                info.setGoodsID(order.optString("goodsID"));
                info.setGoodsName(order.optString("goodsName"));
                // count falls back to 1; a missing amount becomes NaN, the default of optDouble.
                info.setCount(order.optInt("count", 1));
                info.setAmount(order.optDouble("amount"));
                info.setExtrasParams(order.optString("extrasParams"));
                // The order's role comes from its nested "role" object; without one every role
                // field is null. The cp order id is also passed on its own, with an empty string
                // beside it.
                factory.adtPay().pay(activity(), info.getCpOrderID(), "", info, role(order.optJSONObject("role") == null ? new JSONObject() : order.getJSONObject("role")));
            } else if (step.equals("exit")) {
                factory.adtSdk().exit(activity());
            } else if (step.startsWith("extend:")) {
                int type = Integer.parseInt(step.substring(7));
                // The number after "extend:" must parse as an int; callFunction is called and
                // printed even when isFunctionSupported returns false.
                print("extend", type, "supported", factory.adtExtend().isFunctionSupported(type), "result", factory.adtExtend().callFunction(activity(), type));
            } else if (step.startsWith("type:")) {
                // The next argument is taken as plain text, not JSON; focus is requested first so
                // focus listeners run as they would for a user typing.
                EditText field = (EditText) find(step.substring(5));
                field.requestFocus();
                field.setText(args.get(++i));
            } else if (step.startsWith("click:")) {
                click(find(step.substring(6)));
            } else if (step.equals("page")) {
                page();
            } else if (step.startsWith("scroll:")) {
                // Each scroll step moves the found view 200 pixels down.
                find(step.substring(7)).scrollBy(0, 200);
            } else if (step.startsWith("intent:")) {
                intent(step.substring(7), new JSONObject(json));
            } else if (step.startsWith("view:")) {
                view(step.substring(5));
            } else if (step.startsWith("call:")) {
                // Invokes a public no-argument method of the added view by name, then prints its
                // result with the texts the view shows afterward.
                Object result = added.getClass().getMethod(step.substring(5)).invoke(added);
                print("call", step.substring(5), "result", result, "shows", new JSONArray(texts(added)));
            } else if (step.equals("back")) {
                // Goes to the top screen; if that finishes it, settle pops it during the wait that
                // follows.
                activity().onBackPressed();
            } else if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("png:")) {
                png(new File(step.substring(4)));
            } else if (step.startsWith("web:")) {
                web(step.substring(4));
            } else if (step.startsWith("webjs:")) {
                // The following argument is taken as the argument list when it begins with "[";
                // the "{" check above has already passed it by.
                webjs(step.substring(6), new JSONArray(next != null && next.startsWith("[") ? args.get(++i) : "[]"));
            } else if (step.equals("recreate")) {
                // Recreates only the top screen, keeping the stack as it is.
                screens.get(screens.size() - 1).recreate();
            } else if (step.equals("restart")) {
                // boot resets the static state but keeps the "vv_sdk" preferences; "reinstall"
                // clears them first. Either way a new game screen is pushed on top of the existing
                // stack.
                boot();
            } else if (step.equals("reinstall")) {
                app.getSharedPreferences("vv_sdk", 0).edit().clear().commit();
                boot();
            } else {
                // An unknown step ends the run with an exception.
                throw new IllegalArgumentException("unknown step: " + step);
            }
            // Checked after every step, because the SDK may install its crash handler during any
            // step.
            keepCrashesInTheRun();
            // Each step is followed by the wait, so the next step sees its answers already
            // handled.
            waitForTheServer();
        }
    }

    /**
     * The SDK's crash handler ends the process; in a run, a crash is printed and logged as the
     * handler logs it, and the run goes on.
     */
    private void keepCrashesInTheRun() {
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Only a CrashHandler is wrapped; the wrapper itself is not one, so later checks leave it
        // alone and never wrap it twice.
        if (current instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                // The crash line is printed before the handler's own handling runs.
                print("crash", String.valueOf(e));
                ((CrashHandler) current).handleException(e);
            });
        }
    }

    /** The page on the screen follows a link (as a tap on it would): its client decides. */
    private void web(String url) {
        // Needs a WebView on the top screen; the first one in the tree's parents-first order is
        // used.
        WebView webView = byType(activity().getWindow().getDecorView(), WebView.class);
        // Prints whether the page's client returned true for the link; this call alone does not
        // load the address.
        print("link", url, "handled", shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    /** What the page on the screen shows: the address it loaded, or the HTML it was given. */
    private void page() {
        WebView page = byType(activity().getWindow().getDecorView(), WebView.class);
        // With no WebView on the screen nothing is printed; data is null when no HTML was ever
        // given through loadDataWithBaseURL.
        if (page != null) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
            print("page", shadowOf(page).getLastLoadedUrl(), "data", data == null ? null : data.data);
        }
    }

    /**
     * A tap: on a list's item it picks the item; a view that takes no taps passes it to the
     * nearest one around it that does; a disabled view takes none.
     */
    private void click(View view) {
        // Climbs to the nearest ancestor with a click listener, stopping at the root or just below
        // a list so that the item's own view is kept.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A list item is picked with its position and item id, without checking whether it is
        // enabled.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.isEnabled()) {
            view.performClick();
        } else {
            // A disabled view is printed by its text when it is a TextView, otherwise by its
            // string form.
            print("disabled", String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view));
        }
    }

    /** The system delivers an intent with these extras to a screen of the app (e.g. one nothing in the app opens). */
    private void intent(String activity, JSONObject extras) throws Exception {
        // The screen is named by its full class name.
        Intent intent = new Intent(app, Class.forName(activity));
        for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // Integers stay ints and every other value is sent as text: {"id":3,"flag":true}
            // arrives as the int 3 and the string "true".
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        // Started from the top screen; settle then finds the start and launch opens the screen if
        // it belongs to this app.
        activity().startActivity(intent);
    }

    /** The SDK's view of this class, added to the screen (as the screen that would hold it); call: runs its methods. */
    private void view(String type) throws Exception {
        // The class needs a public constructor taking a Context; the view goes into the top
        // screen's content frame, and a new "view:" step replaces only the reference, not the
        // earlier view.
        added = (View) Class.forName(type).getConstructor(android.content.Context.class).newInstance(activity());
        ((ViewGroup) activity().getWindow().getDecorView().findViewById(android.R.id.content)).addView(added);
        print("view", type);
    }

    /** The page's script calls a method of the SDK's object in it ("sqJavaObject"). */
    private void webjs(String method, JSONArray args) throws Exception {
        WebView webView = byType(activity().getWindow().getDecorView(), WebView.class);
        // The object must be registered on the page under this name. A method is chosen by name
        // and argument count only, the first match in getMethods order, and gets the values
        // org.json parsed, so a String parameter given 3 makes invoke throw.
        Object bridge = shadowOf(webView).getJavascriptInterface("sqJavaObject");
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.get(i);
                }
                print("webjs", method, "result", candidate.invoke(bridge, values));
                return;
            }
        }
        throw new IllegalArgumentException("no " + method + " in the page's object");
    }

    /** The view and every view inside it, parents before children. */
    private static List<View> tree(View view, List<View> views) {
        // Depth-first, parents first; the instanceof check in the loop keeps a plain view to
        // itself alone.
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tree(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }

    private static <T extends View> T byType(View root, Class<T> type) {
        // Returns the outermost match in that order, or null when none matches.
        for (View view : tree(root, new ArrayList<>())) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static GameRoleInfo role(JSONObject json) {
        GameRoleInfo role = new GameRoleInfo();
        // A missing key gives null rather than an empty string.
        role.setServerID(json.optString("serverID", null));
        role.setServerName(json.optString("serverName", null));
        role.setGameRoleID(json.optString("gameRoleID", null));
        role.setGameRoleName(json.optString("gameRoleName", null));
        role.setGameRoleLevel(json.optString("gameRoleLevel", null));
        role.setGameBalance(json.optString("gameBalance", null));
        role.setRoleCreateTime(json.optString("roleCreateTime", null));
        return role;
    }

    /**
     * Starts the platform's server on this port (0: any) for the app (the manifest's id and key
     * unless given) with the notices given ({id, title, html}), and points the app's
     * SQ_SERVER_URL at it; "server:stop" stops it.
     */
    private void server(String port, JSONObject setup) throws Exception {
        if (port.equals("stop")) {
            // Needs a server started by an earlier "server:" step.
            server.stop();
            print("server", "stopped");
            return;
        }
        // Port 0 lets the system pick a free port; url() reports the chosen one.
        server = PlatformServer.start(Integer.parseInt(port));
        // Without "appId" or "appKey" in the setup, the manifest's own values are registered, so
        // the app's requests match.
        server.addApp(setup.optString("appId", String.valueOf(meta().get("SQ_APP_ID"))), setup.optString("appKey", String.valueOf(meta().get("SQ_APP_KEY"))));
        JSONArray notices = setup.optJSONArray("notices");
        // Notices are optional; each one needs id, title and html, or getString throws.
        for (int i = 0; notices != null && i < notices.length(); i++) {
            server.addNotice(notices.getJSONObject(i).getString("id"), notices.getJSONObject(i).getString("title"), notices.getJSONObject(i).getString("html"));
        }
        // The server's address, with a trailing slash, goes into the package's meta-data through
        // the Robolectric shadow, so reads of SQ_SERVER_URL made after this step see it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("SQ_SERVER_URL", server.url() + "/");
        print("server", server.url());
    }

    /** A view of the dialog on top, else of the screen: by its id name, else by its text. */
    private View find(String name) {
        // getIdentifier returns 0 when no id has that name, and the lookup then goes by text, as
        // for a button found by its label.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        // A showing dialog is searched before the screen, so a match in it wins over a view of the
        // same name behind it.
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity().getWindow().getDecorView());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = byText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name + " on " + activity().getClass().getName());
    }

    private static View byText(View root, String text) {
        for (View view : tree(root, new ArrayList<>())) {
            // The text must be equal in full and the view shown; the first match in parents-first
            // order wins.
            if (view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()))) {
                return view;
            }
        }
        return null;
    }

    /** The texts shown in the view, in order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : tree(root, new ArrayList<>())) {
            // Empty or hidden text views are left out.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
        }
        return texts;
    }

    /**
     * Lets time pass until what the step started has answered: no request to the platform in
     * flight and no task running on the SDK's background threads, for a while (at most 10 s), and
     * what came back has been handled on the main thread.
     */
    private void waitForTheServer() throws Exception {
        // Reads the SDK HTTP helper's private static client; its dispatcher counts the calls in
        // flight.
        Field field = com.talvinix.vvsdk.http.HttpHelper.class.getDeclaredField("client");
        field.setAccessible(true);
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
        // The first 100 ms let the step's work start before quiet is measured.
        waitFor(100);
        // Ends after four checks in a row find nothing running, or after 10000 ms of 50 ms waits;
        // one busy check resets the count, so busy at the first check and quiet at the next four
        // ends after five checks, 250 ms after the first 100.
        for (int quiet = 0, waited = 0; quiet < 4 && waited < 10000; waited += 50) {
            quiet = requests.runningCallsCount() == 0 && !working() ? quiet + 1 : 0;
            waitFor(50);
        }
    }

    /** Whether one of RxJava's io threads, where the SDK prepares and sends its requests, is running a task. */
    private static boolean working() {
        // A thread in WAITING or TIMED_WAITING is taken as idle; a running or blocked one counts
        // as working.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RxCachedThreadScheduler")
                && t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING);
    }

    /** Lets time pass, for background threads and the main looper alike. */
    public void waitFor(long ms) throws Exception {
        // Slices of 16 ms, the last one shorter: 50 ms runs as 16, 16, 16 and 2. Each slice sleeps
        // in real time for background threads, then moves the looper's clock by the same amount
        // and settles.
        for (long left = ms; left > 0; left -= 16) {
            Thread.sleep(Math.min(16, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
            settle();
        }
    }

    public void png(File file) throws IOException {
        // Draws the showing dialog if there is one, else the top screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
        // At least 1×1, since a bitmap cannot have a zero side, for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("png", file.getPath(), "width", bitmap.getWidth(), "height", bitmap.getHeight());
    }

    /**
     * Prints new toasts and dialogs, answers permission requests, opens the screens the app starts
     * and closes the finished ones.
     */
    private void settle() throws Exception {
        // At most five rounds; a round that neither opened nor closed a screen ends the loop,
        // while a change gets another round because it may post more work.
        for (int round = 0; round < 5; round++) {
            // Work posted to the main thread runs first, so its toasts, dialogs and starts are
            // seen this round.
            shadowOf(Looper.getMainLooper()).idle();
            while (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                print("toast", ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
                dialogSeen = dialog;
                print("dialog", new JSONArray(texts(dialog.getWindow().getDecorView())));
            }
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // Drains every start the top screen recorded; permission requests are answered here
            // and never opened as screens.
            while ((next = shadowOf(activity()).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent intent = next.intent;
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    answerPermissions(next.requestCode, intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                    continue;
                }
                // Every other start is printed; only those naming a class in this app's package
                // are opened, so links to other apps are printed only.
                print("startedActivity", intent.getComponent() != null ? intent.getComponent().getClassName() : null,
                        "action", intent.getAction(), "data", intent.getDataString(), "url", intent.getStringExtra("KEY_URL"));
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    launch(intent, next.requestCode);
                }
            }
            // Starts recorded on the application are dropped without being opened, so they do not
            // pile up.
            shadowOf(app).clearNextStartedActivities();
            // Pops finished screens and resumes the one beneath; the bottom screen is never
            // removed.
            while (screens.size() > 1 && activity().isFinishing()) {
                print("finished", activity().getClass().getName());
                screens.remove(screens.size() - 1).pause().stop().destroy();
                screens.get(screens.size() - 1).resume();
                changed = true;
            }
            if (!changed) {
                break;
            }
        }
    }

    /** The system opens a screen of this app; one that finishes at once hands its result back to the screen that asked. */
    private void launch(Intent intent, int requestCode) throws Exception {
        // Taken before the new screen could be pushed, so a result goes back to the screen that
        // asked.
        Activity caller = activity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // A screen still alive stays on the stack and its page, if any, is printed at once.
        if (!controller.get().isFinishing()) {
            screens.add(controller);
            page();
            return;
        }
        print("finished", controller.get().getClass().getName());
        // A negative request code, as recorded for a plain start, means no result is expected.
        if (requestCode >= 0) {
            ShadowActivity shadow = shadowOf(controller.get());
            shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        // The finished screen is torn down without ever joining the stack.
        controller.pause().stop().destroy();
    }

    /** The user answers the system's permission dialog: allow, unless a "deny" step came first. */
    private void answerPermissions(int requestCode, String[] permissions) throws Exception {
        // Every permission in the request gets the same answer.
        int[] results = new int[permissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            // Granting in the shadow as well makes later permission checks report them as granted.
            shadowOf(app).grantPermissions(permissions);
        }
        print("permissions", new JSONArray(Arrays.asList(permissions)), "granted", grantPermissions);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The activity's non-public dispatch method takes the result intent with the same extras
        // the system dialog returns, and then calls onRequestPermissionsResult.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity(), requestCode, answer);
    }

    /** Prints one JSON line of key-value pairs. */
    public void print(Object... pairs) {
        JSONObject line = new JSONObject();
        try {
            // Elements are read as key, value pairs and an odd last element is ignored:
            // print("toast", "Hi", "x") gives {"toast":"Hi"}. A key that is not a String fails the
            // cast and surfaces as IllegalStateException.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Null becomes JSONObject.NULL so the key stays: print("page", null) gives
                // {"page":null} rather than {}.
                line.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.add(line.toString());
        if (echo) {
            System.out.println(line);
        }
    }

    /** A new player's first login: the agreement page is agreed to, and "alice" registers with "pw1". */
    public static final List<String> NEW_PLAYER = Arrays.asList("login", "web:sqsdk://agree", "type:edit_account", "alice",
            "type:edit_password", "pw1", "click:注册");

    /** Where the printed lines stand now, for since(). */
    public int mark() {
        return out.size();
    }

    /** The lines printed since the mark that have the key (with the value, unless it is null). */
    public List<JSONObject> since(int mark, String key, String value) throws Exception {
        // A null value matches any line that has the key; values compare as text, so since(m,
        // "width", "100") finds the number 100.
        List<JSONObject> lines = new ArrayList<>();
        for (String text : out.subList(mark, out.size())) {
            JSONObject line = new JSONObject(text);
            if (line.has(key) && (value == null || value.equals(line.optString(key)))) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The last printed line whose key has the given value, e.g. last("notifier", "init"). */
    public JSONObject last(String key, String value) throws Exception {
        // Searched newest first; a line without the key never matches, and value must not be null,
        // unlike in since.
        for (int i = out.size() - 1; i >= 0; i--) {
            JSONObject line = new JSONObject(out.get(i));
            if (value.equals(line.optString(key, null))) {
                return line;
            }
        }
        return null;
    }
}
