/*
 * Exposes the Umeng social SDK to React Native JavaScript: checking whether a platform app is
 * installed or authorized, authorizing, removing authorization, reading user info, and sharing
 * text or media. Every bridge method first maps the integer platform from JS through EShareType to
 * a SHARE_MEDIA value, and rejects with code "-1" when no entry matches. The same integers are
 * exported to JS as constants by getConstants. For the asynchronous calls, the SDK listener
 * settles the promise captured in that call by resolving a map whose evt field is onComplete,
 * onError or onCancel. Some onStart callbacks also push device events through sendEvent. The
 * module registers itself as an activity event listener when constructed and unregisters on
 * teardown, so activity results reach the SDK.
 */
package com.tormevex.app.client.modules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.io.File;
import java.util.Map;

@ReactModule(name = "UmengShareModule")
public class UmengShareModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    public UmengShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered here and removed in onCatalystInstanceDestroy; without this registration
        // onActivityResult below would never be called.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Pairs with the registration in the constructor, so a torn-down context no longer
        // dispatches activity results to this module.
        getReactApplicationContext().removeActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {
        // Passes every result, with its request and result codes unfiltered, to the Umeng API
        // instance for the given activity, so the SDK sees the results of flows it started.
        UMShareAPI.get(activity).onActivityResult(i, i1, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getName() {
        // Must match the @ReactModule name, because JavaScript looks the module up under this
        // string.
        return "UmengShareModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes each platform key with its integer, for example USHARE_PLATFORM_QQ mapped to 2;
        // JS passes that integer back as the platform argument.
        return EShareType.toConstants();
    }

    /**
     * Emits to the JS device event emitter. Any exception is printed and swallowed, so a failed
     * emit never interrupts the SDK callback that called it.
     */
    private void sendEvent(String eventName, WritableMap params) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isInstall(final int platform, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // Resolves synchronously with the SDK's boolean for the current activity; no listener is
        // involved.
        promise.resolve(UMShareAPI.get(getReactApplicationContext()).isInstall(getCurrentActivity(), map_platform));
    }

    @ReactMethod
    public void isAuthorize(final int platform, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // Same pattern as isInstall, but resolves whether the platform is already authorized.
        promise.resolve(UMShareAPI.get(getReactApplicationContext()).isAuthorize(getCurrentActivity(), map_platform));
    }

    @ReactMethod
    public void doAuth(final int platform, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // Authorization goes through getPlatformInfo, the same SDK call getUserInfo makes. The
        // difference is that onStart here emits onUShareAuthStart with the platform, so JS can
        // react before the result arrives.
        UMShareAPI.get(getReactApplicationContext()).getPlatformInfo(getCurrentActivity(), map_platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                WritableMap event = Arguments.createMap();
                event.putInt("platform", platform);
                sendEvent("onUShareAuthStart", event);
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> data) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onComplete");
                params.putInt("platform", platform);
                params.putInt("code", action);

                WritableMap obj = Arguments.createMap();
                // Copies the SDK's string map into a bridge map entry by entry. Values stay
                // strings, and an empty map gives an empty data object.
                for (Map.Entry<String,String> entry : data.entrySet())
                    obj.putString(entry.getKey(), entry.getValue());
                params.putMap("data", obj);

                promise.resolve(params);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onError");
                params.putInt("platform", platform);
                params.putInt("code", action);

                // Errors resolve rather than reject, so JS must check evt. Only the action code is
                // passed on, not the Throwable.
                promise.resolve(params);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onCancel");
                params.putInt("platform", platform);
                params.putInt("code", action);

                promise.resolve(params);
            }
        });
    }

    @ReactMethod
    public void deleteAuth(final int platform, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // Here onComplete and onError carry only evt and platform, while onCancel also adds code;
        // no data map is returned.
        UMShareAPI.get(getReactApplicationContext()).deleteOauth(getCurrentActivity(), map_platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                WritableMap event = Arguments.createMap();
                event.putInt("platform", platform);
                sendEvent("onUShareDeleteAuthStart", event);
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> data) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onComplete");
                params.putInt("platform", platform);

                promise.resolve(params);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onError");
                params.putInt("platform", platform);

                promise.resolve(params);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onCancel");
                params.putInt("platform", platform);
                params.putInt("code", action);

                promise.resolve(params);
            }
        });
    }

    @ReactMethod
    public void getUserInfo(final int platform, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // Same SDK call and result shape as doAuth, but onStart emits no event.
        UMShareAPI.get(getReactApplicationContext()).getPlatformInfo(getCurrentActivity(), map_platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {

            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> data) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onComplete");
                params.putInt("platform", platform);
                params.putInt("code", action);

                WritableMap obj = Arguments.createMap();
                for (Map.Entry<String,String> entry : data.entrySet())
                    obj.putString(entry.getKey(), entry.getValue());
                params.putMap("data", obj);

                promise.resolve(params);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onError");
                params.putInt("platform", platform);
                params.putInt("code", action);

                promise.resolve(params);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                WritableMap params = Arguments.createMap();
                params.putString("evt", "onCancel");
                params.putInt("platform", platform);
                params.putInt("code", action);
                promise.resolve(params);
            }
        });
    }

    @ReactMethod
    public void share(final int platform, int type, ReadableMap params, final Promise promise) {
        SHARE_MEDIA map_platform = EShareType.getMedia(platform);
        if(map_platform == null) {
            promise.reject("-1", "不支持的平台类型！");
            return;
        }

        // The callback is attached before any content. Content is added below according to type
        // and is only sent by share() at the end, so the listener is in place before sending.
        ShareAction _action = new ShareAction(getCurrentActivity())
                .setPlatform(map_platform).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA shareMedia) {
                        // onResult is reported to JS as evt onComplete, matching the naming used
                        // by the auth methods.
                        WritableMap ret = Arguments.createMap();
                        ret.putString("evt", "onComplete");
                        ret.putInt("platform", platform);

                        promise.resolve(ret);
                    }

                    @Override
                    public void onError(SHARE_MEDIA shareMedia, Throwable t) {
                        WritableMap ret = Arguments.createMap();
                        ret.putString("evt", "onError");
                        ret.putInt("platform", platform);

                        promise.resolve(ret);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia) {
                        WritableMap ret = Arguments.createMap();
                        ret.putString("evt", "onCancel");
                        ret.putInt("platform", platform);

                        promise.resolve(ret);
                    }
                });

        // type selects the content: 0 text, 1 image, 2 web page, 3 music, 4 video, 5 emoji, 6 mini
        // program. Each branch reads its own keys from params.
        if(type == 0) {
            _action.withText(params.getString("text"));
        }else if(type == 1) {
            UMImage image;
            // When local is true, path is wrapped in a File; otherwise path is passed as a string.
            // The thumbnail is a second UMImage built from the same source.
            if(params.getBoolean("local")) {
                image = new UMImage(getCurrentActivity(), new File(params.getString("path")));
                image.setThumb(new UMImage(getCurrentActivity(), new File(params.getString("path"))));
            }else {
                image = new UMImage(getCurrentActivity(), params.getString("path"));
                image.setThumb(new UMImage(getCurrentActivity(), params.getString("path")));
            }
            _action.withMedia(image);
        }else if(type == 2) {
            UMWeb web = new UMWeb(params.getString("url"));
            web.setTitle(params.getString("title"));
            web.setDescription(params.getString("description"));

            // The thumbnail is optional. It is set only when thumbUrl exists and has nonzero
            // length, so a missing or zero-length value leaves the web item without one.
            if(params.hasKey("thumbUrl") && params.getString("thumbUrl").length() > 0) {
                web.setThumb(new UMImage(getCurrentActivity(), params.getString("thumbUrl")));
            }

            _action.withMedia(web);
        }else if(type == 3) {
            UMusic music = new UMusic(params.getString("url"));
            music.setmTargetUrl(params.getString("targetUrl"));
            music.setTitle(params.getString("title"));
            music.setDescription(params.getString("description"));
            _action.withMedia(music);
        }else if(type == 4) {
            UMVideo video = new UMVideo(params.getString("url"));
            video.setThumb(new UMImage(getCurrentActivity(), params.getString("thumb")));
            video.setTitle(params.getString("title"));
            video.setDescription(params.getString("description"));
            _action.withMedia(video);
        }else if(type == 5) {
            _action.withMedia(new UMEmoji(getCurrentActivity(), params.getString("url")));
        }else if(type == 6) {
            // For a mini-program share, url goes to the constructor, pagePath becomes the path and
            // id the user name. The thumbnail follows the same optional rule as the web branch.
            UMMin umMin = new UMMin(params.getString("url"));

            if(params.hasKey("thumbUrl") && params.getString("thumbUrl").length() > 0) {
                umMin.setThumb(new UMImage(getCurrentActivity(), params.getString("thumbUrl")));
            }

            umMin.setTitle(params.getString("title"));
            umMin.setDescription(params.getString("description"));
            umMin.setPath(params.getString("pagePath"));
            umMin.setUserName(params.getString("id"));
            _action.withMedia(umMin);
        }

        // Sends after all content is attached; the listener above settles the promise later.
        _action.share();
    }

    /**
     * Maps the integer platform codes used on the JS side to Umeng SHARE_MEDIA values. Codes run
     * from 1 to 6 with no duplicates, so each lookup has at most one match.
     */
    enum EShareType {
        USHARE_PLATFORM_WEIXIN("USHARE_PLATFORM_WEIXIN", 1, SHARE_MEDIA.WEIXIN),
        USHARE_PLATFORM_QQ("USHARE_PLATFORM_QQ", 2, SHARE_MEDIA.QQ),
        USHARE_PLATFORM_SINA("USHARE_PLATFORM_SINA", 3, SHARE_MEDIA.SINA),
        USHARE_PLATFORM_WEIXIN_TIMELINE("USHARE_PLATFORM_WEIXIN_TIMELINE", 4, SHARE_MEDIA.WEIXIN_CIRCLE),
        USHARE_PLATFORM_WEIXIN_FAVORITE("USHARE_PLATFORM_WEIXIN_FAVORITE", 5, SHARE_MEDIA.WEIXIN_FAVORITE),
        USHARE_PLATFORM_QZONE("USHARE_PLATFORM_QZONE", 6, SHARE_MEDIA.QZONE),
        ;

        /**
         * js_key equals the constant's own name and becomes the constant name seen by JS.
         */
        public final String js_key;
        public final int js_platform;
        public final SHARE_MEDIA media;

        EShareType(String key, int platform, SHARE_MEDIA m)
        {
            js_key = key;
            js_platform = platform;
            media = m;
        }

        public static Map<String, Object> toConstants() {
            Map<String, Object> constants = MapBuilder.newHashMap();
            EShareType[] types = EShareType.values();

            for (EShareType type : types)
            {
                // Each key maps to its integer, for example USHARE_PLATFORM_QZONE mapped to 6.
                constants.put(type.js_key, type.js_platform);
            }

            return constants;
        }

        public static SHARE_MEDIA getMedia(int platform)
        {
            // Linear scan over the six entries; for example, 4 returns WEIXIN_CIRCLE.
            for (EShareType type : EShareType.values())
            {
                if(platform == type.js_platform)
                    return type.media;
            }

            // Any code outside 1 to 6, such as 0 or 7, ends here, and every caller rejects its
            // promise on null.
            return null;
        }
    }
}
