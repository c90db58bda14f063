/*
 * Connects the IM SDK to JavaScript as a React Native module. Each exported method moves onto the
 * UI thread, calls the SDK and settles the caller's promise from the SDK callback, while SDK
 * listeners turn connection, refresh, new-message and group-tip events into device events. initIM
 * must run before the other calls, because it installs the listeners and the user config; login
 * then reports a push token and applies the stored silent flag. Outgoing messages are built from
 * JavaScript maps, and incoming ones, live or from history, pass through dealwithMsgs for
 * filtering and createMsg for flattening. The state shared between calls is the login flag, the
 * joined-group map and the one current group among ids starting with A or L.
 */
package com.tormevex.app.client.im;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.tormevex.app.client.HwPushMessageReceiver;
import com.tormevex.app.client.MeizuPushMessageReceiver;
import com.tormevex.app.client.MiPushMessageReceiver;
import com.tormevex.app.client.libim.R;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsElemMemberInfo;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered under the same name that getName returns. The instance is added as the SDK message
 * listener in initIM, and the user config built there also sets it as the group event listener.
 */
@ReactModule(name = "IMManagerModule")
public class IMManagerModule extends ReactContextBaseJavaModule implements TIMMessageListener, TIMGroupEventListener {
    /**
     * Tag used by the Log calls in login's success path.
     */
    private final String TAG = "ReactNativeJS";
    /**
     * Set true only in login's success callback. It is cleared by logout and on every disconnect.
     * setNoNotice reads it to decide whether the server-side push setting can be written now or
     * only the local flag.
     */
    private boolean _hasLogined = false;
    /**
     * Written by setCurrentRoomId and read only by the diagnostic print for group kick notices in
     * createMsg.
     */
    private String _roomId = "";
    /**
     * Kept so that initIM can uninitialize an earlier instance before configuring again, and so
     * that teardown can detach this module as message listener.
     */
    private TIMManager timManager = null;
    /**
     * Groups joined through applyJoinGroup and not yet left through quitGroup, which teardown
     * quits one by one. Only the keys are read, and the stored value is always false.
     */
    private HashMap<String, Boolean> mGroups = new HashMap<>();
    /**
     * The single joined group with an A or L prefix whose messages still reach JavaScript, or
     * null. dealwithMsgs drops messages from every other group with those prefixes.
     */
    private String mCurGroup = null;

    public IMManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Exposes no constants; JavaScript receives an empty map.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        return constants;
    }

    /**
     * On bridge teardown, first detaches the message listener, and only when initIM has run, so
     * new messages stop being emitted. It then asks the server to leave each recorded group. The
     * quits use an empty callback and mGroups is not cleared, so their outcomes are never
     * observed.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        if (timManager != null) {
            timManager.removeMessageListener(this);
            timManager = null;
        }
        TIMCallBack cb=new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        };
        for (String groupId:mGroups.keySet()) {
            TIMGroupManager.getInstance().quitGroup(groupId,cb);
        }
        super.onCatalystInstanceDestroy();
    }

    /**
     * Emits a named event with a map payload to JavaScript listeners; the status listeners pass
     * null as the payload. Any exception from the emit is printed and swallowed, so a listener
     * callback does not throw back into the SDK.
     */
    private void sendEvent(String eventName, WritableMap params) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendEvent but with an array payload; only the conversation refresh uses it.
     */
    private void sendArrayEvent(String eventName, WritableArray params) {
        try {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the SDK on the UI thread with the given app id. Calling it again unInits the held
     * manager before reconfiguring, which resets the session. All listeners are attached to a
     * fresh user config, and that config is applied after init, so login must come after this
     * call.
     */
    @ReactMethod
    public void initIM(final int appId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                // Null only on the first call or after teardown, in which case there is nothing to
                // uninitialize.
                if (timManager != null) {
                    timManager.unInit();
                }
                timManager = TIMManager.getInstance();
                TIMUserConfig config = new TIMUserConfig();
                // Forced-offline and expired-signature notices are forwarded as events with no
                // payload.
                config.setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        sendEvent("onForceOffline", null);
                    }

                    @Override
                    public void onUserSigExpired() {
                        sendEvent("onUserSigExpired", null);
                    }
                });

                config.setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        sendEvent("onIMConnected", null);
                    }

                    // A disconnect clears the login flag, so setNoNotice after that point stores
                    // only the local silent flag until the next successful login. The SDK code and
                    // description are passed through unchanged.
                    @Override
                    public void onDisconnected(int i, String s) {
                        _hasLogined = false;
                        WritableMap params = Arguments.createMap();
                        params.putInt("code", i);
                        params.putString("desc", s);
                        sendEvent("onIMDisconnected", params);
                    }

                    @Override
                    public void onWifiNeedAuth(String s) {
                        sendEvent("onIMWifiNeedAuth", null);
                    }
                });

                // The message listener goes on the manager itself, while the group event listener
                // is placed in the user config. The two paths end in onNewMessages and
                // onGroupTipsEvent of this module.
                timManager.addMessageListener(IMManagerModule.this);
                config.setGroupEventListener(IMManagerModule.this);
                // On a full refresh, snapshots every conversation the SDK lists and emits them as
                // onRefreshConversations. This list is not passed through dealwithMsgs, so
                // conversations of non-current A or L groups are included too.
                config.setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        WritableArray result = Arguments.createArray();
                        List<TIMConversation> list = TIMManager.getInstance().getConversationList();
                        for (int i = 0, sz = list.size(); i < sz; ++i) {
                            WritableMap map = Arguments.createMap();
                            TIMConversation e = list.get(i);
                            // isGroup is true only for the Group conversation type; every other
                            // type reports false.
                            map.putBoolean("isGroup", e.getType() == TIMConversationType.Group);
                            map.putString("id", e.getPeer());
                            // The unread count is stored as a double because the bridge map has no
                            // long type.
                            map.putDouble("unRead", e.getUnreadMessageNum());

                            // lastMsg is omitted, rather than set to null, when the conversation
                            // has no last message.
                            TIMMessage lastMsg = e.getLastMsg();
                            if (lastMsg != null) {
                                WritableMap map1 = createMsg(lastMsg);
                                map.putMap("lastMsg", map1);
                            }
                            result.pushMap(map);
                        }
                        sendArrayEvent("onRefreshConversations", result);
                    }

                    // Per-conversation refreshes are ignored; only the full refresh produces an
                    // event.
                    @Override
                    public void onRefreshConversation(List<TIMConversation> list) {
                    }
                });

                // Group info options: the flag mask is passed as it stands, and each named custom
                // tag is requested so that it can appear in the custom map that getGroupDetail
                // copies into its result.
                TIMGroupSettings cfgs = new TIMGroupSettings();
                TIMGroupSettings.Options opts = new TIMGroupSettings.Options();
                opts.setFlags(32631L);
                opts.addCustomTag("onlineTotal");
                opts.addCustomTag("password");
                opts.addCustomTag("micQueue");
                opts.addCustomTag("forbidAll");
                opts.addCustomTag("logoTime");
                opts.addCustomTag("micInfo0");
                opts.addCustomTag("micInfo1");
                opts.addCustomTag("micInfo2");
                opts.addCustomTag("micInfo3");
                opts.addCustomTag("micInfo4");
                opts.addCustomTag("micInfo5");
                opts.addCustomTag("micInfo6");
                opts.addCustomTag("micInfo7");
                opts.addCustomTag("micInfo8");
                opts.addCustomTag("micInfo9");
                cfgs.setGroupInfoOptions(opts);
                config.setGroupSettings(cfgs);
                config.disableAutoReport(false);
                TIMSdkConfig sdkConfig = new TIMSdkConfig(appId);
                // Console log printing from the SDK is turned off.
                sdkConfig.setLogLevel(0);
                sdkConfig.enableLogPrint(false);

                // init runs on the application context, and the user config carrying every
                // listener above is applied to the same singleton right after it.
                timManager.init(getReactApplicationContext().getApplicationContext(), sdkConfig);
                TIMManager.getInstance().setUserConfig(config);
            }
        });
    }

    /**
     * Logs in with the user id and signature. On success it marks the session logged in, reports a
     * device push token chosen by manufacturer, and starts a fetch of the offline push settings.
     * Each certificate id is paired with the token held by the matching push receiver. On failure
     * the numeric SDK code is rejected as a string.
     */
    @ReactMethod
    public void login(final String userId, final String userSig, final int xiaomiCerId, final int huaweiCerId, final int meizuCerId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "==============Imlogin sucess00000000===: ");

                        // Set before any token work, so setNoNotice can write server settings from
                        // this point on.
                        _hasLogined = true;

                        // Lowercasing uses the English locale so that the device's locale cannot
                        // change how letters such as 'i' are lowercased. Only the first matching
                        // branch of this if/else reports a token.
                        String manufacturer = Build.MANUFACTURER;
                        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
                            Log.i(TAG, "==============Imlogin sucess======小米推送上报Token===: ");
                            Log.i(TAG, "==============Imlogin sucess======MiPushMessageReceiver.mRegId)===: " + MiPushMessageReceiver.mRegId);
                            // The token is read from the receiver's static field as it stands at
                            // login time. A token that arrives later is not reported by this path.
                            TIMOfflinePushToken miToken = new TIMOfflinePushToken(xiaomiCerId, MiPushMessageReceiver.mRegId);
                            TIMManager.getInstance().setOfflinePushToken(miToken, null);
                        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {
                            String token = HwPushMessageReceiver.mToken;
                            TIMOfflinePushToken hwToken = new TIMOfflinePushToken(huaweiCerId, token);
                            TIMManager.getInstance().setOfflinePushToken(hwToken, null);
                        }

                        // This brand check comes from the push SDK and is separate from the
                        // manufacturer chain above. A device that also matched a branch there
                        // reports a second token.
                        boolean MEIZU = MzSystemUtils.isBrandMeizu(getReactApplicationContext());
                        if (MEIZU) {
                            Log.i(TAG, "==============Imlogin sucess======魅族PushMessageReceiver.mRegId)===: " + MeizuPushMessageReceiver.mToken);
                            TIMOfflinePushToken hwToken = new TIMOfflinePushToken(meizuCerId, MeizuPushMessageReceiver.mToken);
                            TIMManager.getInstance().setOfflinePushToken(hwToken, null);
                        }

                        // Applies the silent flag that setNoNotice may have stored before login.
                        // Both one-to-one and group reminder sounds are pointed at the bundled
                        // notice resource, using an android.resource URI built from the package
                        // name and resource id. A failed fetch is ignored.
                        TIMManager.getInstance().getOfflinePushSettings(new TIMValueCallBack<TIMOfflinePushSettings>() {
                            @Override
                            public void onError(int code, String desc) {

                            }

                            @Override
                            public void onSuccess(TIMOfflinePushSettings settings) {
                                settings.setEnabled(!PushNotify.getInstance(getReactApplicationContext()).silentMode);
                                settings.setC2cMsgRemindSound(Uri.parse("android.resource://" + getReactApplicationContext().getPackageName() + "/" + R.raw.notice));
                                settings.setGroupMsgRemindSound(Uri.parse("android.resource://" + getReactApplicationContext().getPackageName() + "/" + R.raw.notice));
                                TIMManager.getInstance().setOfflinePushSettings(settings);
                            }
                        });
                        // Resolves as soon as login succeeds; the token reports and the push
                        // settings update above are not awaited.
                        promise.resolve(0);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        promise.reject(Integer.valueOf(code).toString(), desc);
                    }
                });
            }
        });
    }

    /**
     * Clears the login flag before the server answers, so the session counts as logged out even if
     * logout then fails.
     */
    @ReactMethod
    public void logout(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                _hasLogined = false;
                TIMManager.getInstance().logout(new TIMCallBack() {
                    // The callback keeps its own reference to the promise and nulls it after the
                    // first settlement, so a repeated callback cannot settle the promise twice.
                    private Promise mPromise = promise;

                    @Override
                    public void onError(int code, String desc) {
                        if (mPromise == null) return;
                        mPromise.reject(String.valueOf(code), desc);
                        mPromise = null;
                    }

                    @Override
                    public void onSuccess() {
                        if (mPromise == null) return;
                        promise.resolve(0);
                        mPromise = null;
                    }
                });
            }
        });
    }


    /**
     * Builds one message from msgArray and sends it to a group or to a one-to-one peer. An entry
     * with isText true carries a string in data and becomes a text element, or, when a custom key
     * is present, a custom element. An entry with isText false carries an integer face index. For
     * example, [{isText:true,data:'hi'},{isText:false,data:3}] yields a text element 'hi' followed
     * by face index 3, in array order.
     */
    @ReactMethod
    public void sendText(final Boolean isGroup, final String id, final ReadableArray msgArray, final Boolean isOnline, final String offLineDesc, final String offLineExt, final Boolean noPush, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                // The conversation type comes from isGroup and the peer from id. Every other
                // method that takes isGroup and id uses the same selection.
                final TIMConversation conversation = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (conversation != null) {
                    TIMMessage msg = new TIMMessage();
                    for (int i = 0, sz = msgArray.size(); i < sz; ++i) {
                        ReadableMap data = msgArray.getMap(i);
                        //文本
                        if (data.getBoolean("isText")) {
                            String custom = null;
                            if (data.hasKey("custom")) {
                                custom = data.getString("custom");
                            }
                            TIMElem e;
                            if (custom == null) {
                                e = new TIMTextElem();
                                ((TIMTextElem) e).setText(data.getString("data"));
                            } else {
                                // Text that has custom data is sent as a custom element: the text
                                // goes in desc, the custom string's bytes in data, and the marker
                                // type:text in ext. createMsg recognises that marker and reports
                                // the element back as text.
                                e = new TIMCustomElem();
                                ((TIMCustomElem) e).setDesc(data.getString("data"));
                                ((TIMCustomElem) e).setData(custom.getBytes());
                                ((TIMCustomElem) e).setExt("type:text".getBytes());
                            }
                            // A nonzero return from addElement means the SDK refused the element.
                            // The promise is rejected and the method returns before anything is
                            // sent.
                            if (msg.addElement(e) != 0) {
                                promise.reject("-1", "Tencent IM System Error");
                                return;
                            }
                        } else {//emoji
                            TIMFaceElem elem = new TIMFaceElem();
                            elem.setIndex(data.getInt("data"));
                            if (msg.addElement(elem) != 0) {
                                promise.reject("-1", "Tencent IM System Error");
                                return;
                            }
                        }
                    }
                    // The description and extension are set only when given. The Android notify
                    // mode is always Custom, and noPush true disables the offline push for this
                    // message.
                    TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();

                    if (offLineDesc != null) {
                        settings.setDescr(offLineDesc);
                    }
                    if (offLineExt != null) {
                        settings.setExt(offLineExt.getBytes());
                    }
                    TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
                    androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
                    settings.setAndroidSettings(androidSettings);
                    settings.setEnabled(!noPush);
                    msg.setOfflinePushSettings(settings);
                    // isOnline selects sendOnlineMessage, and otherwise a normal send is used.
                    // Both resolve 0 on success and reject with the SDK code as a string.
                    if (isOnline) {
                        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int code, String desc) {
                                promise.reject(Integer.valueOf(code).toString(), desc);
                            }

                            @Override
                            public void onSuccess(TIMMessage msg) {
                                promise.resolve(0);
                            }
                        });
                    } else {
                        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int code, String desc) {
                                promise.reject(Integer.valueOf(code).toString(), desc);
                            }

                            @Override
                            public void onSuccess(TIMMessage msg) {
                                promise.resolve(0);
                            }
                        });
                    }
                } else {
                    // A null conversation rejects with code -1 and this message, as in the other
                    // send methods.
                    promise.reject("-1", "Conversation id not found");
                }
            }
        });
    }

    /**
     * Sends a single image element built from a local file path, with no offline push settings.
     * Success resolves 0.
     */
    @ReactMethod
    public void sendImage(final Boolean isGroup, final String id, final String imagePath, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMConversation conversation = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (conversation != null) {
                    TIMMessage msg = new TIMMessage();
                    TIMImageElem elem = new TIMImageElem();
                    elem.setPath(imagePath);
                    msg.addElement(elem);
                    conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int code, String desc) {
                            promise.reject(Integer.valueOf(code).toString(), desc);
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {
                            promise.resolve(0);
                        }
                    });
                } else {
                    promise.reject("-1", "Conversation id not found");
                }
            }
        });
    }

    /**
     * Sends a single sound element from a local file path with the given duration. In this method
     * the path comes before the peer id in the argument order. If the SDK refuses the element, the
     * promise is rejected before any send.
     */
    @ReactMethod
    public void sendSound(final Boolean isGroup, final String filePath, final int duration, final String id, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMConversation conversation = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (conversation != null) {
                    TIMMessage msg = new TIMMessage();
                    TIMSoundElem elem = new TIMSoundElem();
                    elem.setPath(filePath);
                    elem.setDuration(duration);
                    if (msg.addElement(elem) != 0) {
                        promise.reject("-1", "Tencent IM System Error");
                        return;
                    }
                    conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int code, String desc) {
                            promise.reject(Integer.valueOf(code).toString(), desc);
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {
                            promise.resolve(0);
                        }
                    });
                } else {
                    promise.reject("-1", "Conversation id not found");
                }
            }
        });
    }

    /**
     * Loads up to count one-to-one messages. A negative seq means there is no anchor, so the
     * newest messages are fetched. Otherwise seq, time, rand and isSelf locate one message, and
     * the page is taken relative to it. JavaScript numbers arrive as doubles and are truncated by
     * longValue; for example, seq 12.0 becomes 12.
     */
    @ReactMethod
    public void getC2CHistoryMsgs(final String id, final int count, final Double seq, final Double time, final Double rand, final Boolean isSelf, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, id);
                if (conversation != null) {
                    // The seq value alone decides between the anchored and the unanchored path.
                    // time and rand are read only on the anchored path.
                    if (seq.longValue() >= 0) {
                        TIMMessageLocator locator = new TIMMessageLocator();
                        locator.setRand(rand.longValue());
                        locator.setSelf(isSelf);
                        locator.setSeq(seq.longValue());
                        locator.setTimestamp(time.longValue());
                        List<TIMMessageLocator> locs = new ArrayList<>();
                        locs.add(locator);
                        // findMessages only turns the locator into a message object. When nothing
                        // matches, an empty array is resolved instead of a rejection.
                        conversation.findMessages(locs, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                // Every error in this chain rejects with -1 and the SDK
                                // description, and the SDK's own code is dropped.
                                promise.reject("-1", desc);
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> list) {
                                if (list.size() > 0) {
                                    conversation.getMessage(count, list.get(0), new TIMValueCallBack<List<TIMMessage>>() {
                                        @Override
                                        public void onError(int code, String desc) {
                                            promise.reject("-1", desc);
                                        }

                                        @Override
                                        public void onSuccess(List<TIMMessage> list) {
                                            // A time floor of 0 keeps every timestamp. The
                                            // current-group filter in dealwithMsgs never removes
                                            // one-to-one messages.
                                            WritableArray result = dealwithMsgs(list, 0);
                                            promise.resolve(result);

                                        }
                                    });
                                } else {
                                    promise.resolve(Arguments.createArray());
                                }

                            }
                        });

                    } else {
                        conversation.getMessage(count, null, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                promise.reject("-1", desc);
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> list) {
                                WritableArray result = dealwithMsgs(list, 0);
                                promise.resolve(result);

                            }
                        });
                    }
                } else {
                    promise.reject("-1", "Conversation id not found");
                }
            }
        });
    }

    /**
     * Group version of the history call, with the same anchor rules; enterTime adds a lower bound
     * on message timestamps. For example, with enterTime 1000 a message stamped 999 is dropped and
     * one stamped 1000 is kept. For a group whose id starts with A or L, messages come back only
     * while it is the current group; otherwise the result is empty.
     */
    @ReactMethod
    public void getGroupHistoryMsgs(final String id, final int count, final Double seq, final Double time, final Double rand, final Boolean isSelf, final Double enterTime, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, id);
                if (conversation != null) {
                    if (seq.longValue() >= 0) {
                        TIMMessageLocator locator = new TIMMessageLocator();
                        locator.setRand(rand.longValue());
                        locator.setSelf(isSelf);
                        locator.setSeq(seq.longValue());
                        locator.setTimestamp(time.longValue());
                        List<TIMMessageLocator> locs = new ArrayList<>();
                        locs.add(locator);
                        conversation.findMessages(locs, new TIMValueCallBack<List<TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                promise.reject("-1", desc);
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> list) {
                                if (list.size() > 0) {
                                    conversation.getMessage(count, list.get(0), new TIMValueCallBack<List<TIMMessage>>() {
                                        @Override
                                        public void onError(int code, String desc) {
                                            promise.reject("-1", desc);
                                        }

                                        @Override
                                        public void onSuccess(List<TIMMessage> list) {
                                            // enterTime is truncated to a long before it is used
                                            // as the timestamp floor.
                                            WritableArray result = dealwithMsgs(list, enterTime.longValue());
                                            promise.resolve(result);

                                        }
                                    });
                                } else {
                                    promise.resolve(Arguments.createArray());
                                }
                            }
                        });
                    } else {
                        conversation.getMessage(count, null, new TIMValueCallBack<List<TIMMessage>>() {

                            @Override
                            public void onError(int code, String desc) {
                                promise.reject("-1", desc);
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> list) {
                                WritableArray result = dealwithMsgs(list, enterTime.longValue());
                                promise.resolve(result);
                            }
                        });
                    }
                } else {
                    promise.reject("-1", "Conversation id not found");
                }
            }
        });
    }

    /**
     * Sends a join application with an empty reason. On success the promise resolves, and the
     * group is recorded so that teardown leaves it.
     */
    @ReactMethod
    public void applyJoinGroup(final String groupId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        promise.reject("-1", s);
                    }

                    @Override
                    public void onSuccess() {
                        promise.resolve(0);
                        mGroups.put(groupId, false);
                        // Only ids starting with A or L become the current group, and each join
                        // replaces the previous one. For example, joining L2 after A1 leaves only
                        // L2's messages flowing, even though A1 stays in mGroups.
                        if (groupId.startsWith("A") || groupId.startsWith("L")) {
                            mCurGroup = groupId;
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves the group and, on success only, forgets it and clears the current group if it was
     * this one. A failed quit leaves both unchanged.
     */
    @ReactMethod
    public void quitGroup(final String groupId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        promise.reject("-1", s);
                    }

                    @Override
                    public void onSuccess() {
                        promise.resolve(0);
                        mGroups.remove(groupId);
                        if (groupId.equals(mCurGroup)) {
                            mCurGroup = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests info for one group and resolves a flat map. Times and counts are stored as doubles.
     * addOpt is the ordinal of the add option enum, so its numbers follow that enum's declaration
     * order.
     */
    @ReactMethod
    public void getGroupDetail(final String groupId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                List<String> id = new ArrayList<>();
                id.add(groupId);
                TIMGroupManager.getInstance().getGroupInfo(id, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        promise.reject(String.valueOf(code), desc);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfoResult> results) {
                        if (results.size() > 0) {
                            // Only the first result is used for the single requested id; an empty
                            // list rejects with Group Not Found.
                            TIMGroupDetailInfo info = results.get(0);
                            WritableMap result = Arguments.createMap();
                            result.putString("groupId", groupId);
                            result.putString("groupName", info.getGroupName());
                            result.putString("faceUrl", info.getFaceUrl());
                            result.putString("introduction", info.getGroupIntroduction());
                            result.putString("groupType", info.getGroupType());
                            result.putString("notification", info.getGroupNotification());
                            result.putString("owner", info.getGroupOwner());
                            result.putInt("addOpt", info.getAddOption().ordinal());
                            result.putDouble("createTime", info.getCreateTime());
                            result.putDouble("time", info.getLastInfoTime());
                            result.putDouble("lastMsgTime", info.getLastMsgTime());
                            result.putDouble("memberNum", info.getMemberNum());
                            result.putDouble("maxMemberNum", info.getMaxMemberNum());
                            // Custom fields are decoded with the platform default charset and
                            // written at the top level under their own tag names, after the fixed
                            // keys. A tag with the same name as a fixed key would therefore
                            // overwrite it.
                            Map<String, byte[]> custom = info.getCustom();
                            for (String key : custom.keySet()) {
                                result.putString(key, new String(custom.get(key)));
                            }
                            promise.resolve(result);
                        } else {
                            promise.reject("-1", "Group Not Found");
                        }

                    }
                });
            }
        });
    }

    /**
     * Returns one unread count per requested entry, in request order, and each entry needs isGroup
     * and id keys. A conversation the SDK cannot return counts as 0.
     */
    @ReactMethod
    public void getUnReadNum(final ReadableArray info, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                WritableArray result = Arguments.createArray();
                for (int i = 0; i < info.size(); i++) {
                    ReadableMap p = info.getMap(i);
                    Boolean isGroup = p.getBoolean("isGroup");
                    String id = p.getString("id");
                    TIMConversation conv = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                    if (conv != null) {
                        result.pushDouble(conv.getUnreadMessageNum());
                    } else {
                        result.pushDouble(0);
                    }
                }
                promise.resolve(result);
            }
        });
    }

    /**
     * Removes a whole conversation: it fetches up to Integer.MAX_VALUE stored messages, removes
     * each one, then deletes the conversation. This method never rejects. It resolves false when
     * the conversation is missing or the fetch fails, and true after deletion.
     */
    @ReactMethod
    public void deleteMsg(final Boolean isGroup, final String id, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMManager timManager = TIMManager.getInstance();
                final TIMConversation conversation = timManager.getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (conversation != null) {
                    conversation.getMessage(Integer.MAX_VALUE, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int i, String s) {
                            promise.resolve(false);
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> msgs) {
                            for (TIMMessage msg : msgs) {
                                msg.remove();
                            }
                            // The conversation is deleted only after every fetched message has
                            // been removed, inside the fetch's success callback.
                            timManager.deleteConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                            promise.resolve(true);
                        }
                    });
                } else {
                    promise.resolve(false);
                }
            }
        });
    }

    @ReactMethod
    public void setReadMsg(final Boolean isGroup, final String id, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final TIMConversation conversation = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (conversation != null) {
                    // Passes null as the message argument, and the outcome is discarded. The
                    // promise resolves 0 right away, even when no conversation exists.
                    conversation.setReadMessage(null, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                }
                promise.resolve(0);
            }
        });
    }

    /**
     * Applies the same read marking to every conversation in the SDK list. It resolves 0 without
     * waiting for any of the callbacks.
     */
    @ReactMethod
    public void setAllMsgRead(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                List<TIMConversation> conversationList = TIMManager.getInstance().getConversationList();
                for (int i = 0, sz = conversationList.size(); i < sz; ++i) {
                    TIMConversation c = conversationList.get(i);
                    if (c != null) {
                        c.setReadMessage(null, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                }
                promise.resolve(0);
            }
        });
    }


    /**
     * Locates one message with the four locator values used by history paging, then saves its
     * first sound element to path. The promise settles once: through the download callback when a
     * sound element exists, and otherwise with a Message Not Found rejection.
     */
    @ReactMethod
    public void downloadSound(final String path, final Boolean isGroup, final String id, final Double seq, final Double time, final Double rand, final Boolean isSelf, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                TIMConversation c = TIMManager.getInstance().getConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
                if (c != null) {
                    TIMMessageLocator locator = new TIMMessageLocator();
                    locator.setRand(rand.longValue());
                    locator.setSelf(isSelf);
                    locator.setSeq(seq.longValue());
                    locator.setTimestamp(time.longValue());
                    List<TIMMessageLocator> locs = new ArrayList<>();
                    locs.add(locator);
                    c.findMessages(locs, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int i, String s) {
                            promise.reject("-1", s);
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> timMessages) {
                            if (timMessages.size() > 0) {
                                TIMMessage msg = timMessages.get(0);
                                boolean down = false;
                                // The down flag and the break stop at the first sound element. A
                                // second element cannot start another download, and the not-found
                                // rejection below is skipped once a download has begun.
                                for (int i = 0; i < msg.getElementCount(); i++) {
                                    TIMElem elem = msg.getElement(i);
                                    if (elem.getType() == TIMElemType.Sound) {
                                        TIMSoundElem soundElem = (TIMSoundElem) elem;
                                        soundElem.getSoundToFile(path, null, new TIMCallBack() {
                                            @Override
                                            public void onError(int i, String s) {
                                                promise.reject("-1", s);
                                            }

                                            @Override
                                            public void onSuccess() {
                                                promise.resolve(0);
                                            }
                                        });
                                        down = true;
                                        break;
                                    }
                                }
                                if (!down) {
                                    promise.reject("-1", "Message Not Found");
                                }
                            } else {
                                promise.reject("-1", "Message Not Found");
                            }
                        }
                    });
                } else {
                    promise.reject("-1", "Message Not Found");
                }
            }
        });
    }


    /**
     * silent true turns offline pushes off. When logged in, the server setting is fetched, flipped
     * and written back, and the local flag changes only if that succeeds. When not logged in, only
     * the local flag is stored, and login's success path later applies it to the server.
     */
    @ReactMethod
    public void setNoNotice(final Boolean silent, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {

                if (_hasLogined) {
                    TIMManager.getInstance().getOfflinePushSettings(new TIMValueCallBack<TIMOfflinePushSettings>() {
                        @Override
                        public void onError(int code, String desc) {
                            promise.reject("-1", desc);
                        }

                        @Override
                        public void onSuccess(TIMOfflinePushSettings settings) {
                            settings.setEnabled(!silent);
                            TIMManager.getInstance().setOfflinePushSettings(settings);
                            PushNotify.getInstance(getReactApplicationContext()).silentMode = silent;
                            promise.resolve(0);
                        }
                    });
                } else {
                    PushNotify.getInstance(getReactApplicationContext()).silentMode = silent;
                    promise.resolve(0);
                }

            }
        });
    }

    /**
     * Fetches profiles for the given ids and resolves a map from each returned identifier to its
     * face URL. Duplicate ids collapse into one key, and ids the server does not return are
     * absent.
     */
    @ReactMethod
    public void getUserFaceUrls(final ReadableArray idArray, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < idArray.size(); i++) {
                    ids.add(idArray.getString(i));
                }
                TIMFriendshipManager.getInstance().getUsersProfile(ids, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                        promise.reject("-1", desc);
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> info) {
                        WritableMap result = Arguments.createMap();
                        for (TIMUserProfile u : info) {
                            result.putString(u.getIdentifier(), u.getFaceUrl());
                        }
                        promise.resolve(result);
                    }
                });
            }
        });
    }

    /**
     * Stores the room id on the UI thread. It is used only in the diagnostic print for group
     * kicks.
     */
    @ReactMethod
    public void setCurrentRoomId(final String roomId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                _roomId = roomId;
                promise.resolve(0);
            }
        });
    }

    /**
     * Maps optType to a receive option for the logged-in user in that group. The values 1 and 2
     * select the two reduced options, while 0 and any other value give ReceiveAndNotify; for
     * example, optType 7 behaves like 0.
     */
    @ReactMethod
    public void setModifyReceiveMessageOpt(final String groupId, final int optType, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                TIMGroupReceiveMessageOpt opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

                if (1 == optType) {//'不接收消息'
                    opt = TIMGroupReceiveMessageOpt.NotReceive;
                } else if (2 == optType) {//'接收消息但是不提示'
                    opt = TIMGroupReceiveMessageOpt.ReceiveNotNotify;
                } else if (0 == optType) {//'接收消息并提示消息'
                    opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
                }

                // An IllegalStateException raised while building or submitting the request becomes
                // a -1 rejection instead of escaping the UI-thread task.
                try {
                    TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, TIMManager.getInstance().getLoginUser());
                    param.setReceiveMessageOpt(opt);
                    TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            promise.reject(String.valueOf(i), s);
                        }

                        @Override
                        public void onSuccess() {
                            promise.resolve(true);
                        }

                    });
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    promise.reject("-1", e.getMessage());
                }


            }
        });
    }

    /**
     * Fetches this user's self info in each listed group and resolves {state: 1, data: [...]},
     * where data holds receive option ordinals.
     */
    @ReactMethod
    public void getSelfInfo(final ReadableArray groupIds, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                final WritableArray array = Arguments.createArray();

                // An empty list must resolve here, because no callback would fire to complete the
                // promise below.
                if (groupIds.size() == 0) {
                    WritableMap ret = Arguments.createMap();
                    ret.putInt("state", 1);
                    ret.putArray("data", array);
                    promise.resolve(ret);
                    return;
                }

                for (int i = 0; i < groupIds.size(); i++) {
                    String groupId = groupIds.getString(i);
                    // One request is made per id, and each callback appends exactly one value. The
                    // promise resolves when the number of values equals the number of ids, and
                    // duplicate ids count separately.
                    TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
                        @Override
                        public void onError(int code, String desc) {
                            // A failed lookup contributes the ReceiveAndNotify ordinal, so one
                            // error still lets the result complete.
                            array.pushInt(TIMGroupReceiveMessageOpt.ReceiveAndNotify.ordinal());
                            if (array.size() == groupIds.size()) {
                                WritableMap ret = Arguments.createMap();
                                ret.putInt("state", 1);
                                ret.putArray("data", array);
                                promise.resolve(ret);
                            }
                        }

                        @Override
                        public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                            int sz = timGroupSelfInfo.getRecvOpt().ordinal();
                            array.pushInt(sz);
                            if (array.size() == groupIds.size()) {
                                WritableMap ret = Arguments.createMap();
                                ret.putInt("state", 1);
                                ret.putArray("data", array);
                                promise.resolve(ret);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Flattens a message into the map JavaScript receives: conversation id and type, read, status,
     * sender, priority and receive flag. Enums are sent as ordinals. Long values such as time,
     * seq, rand and uniqueId are stored as doubles, so values above 2^53 lose precision.
     */
    protected WritableMap createMsg(TIMMessage msg) {
        WritableMap map = Arguments.createMap();

        // The id key is the conversation peer, meaning the group id for group messages and the
        // other user's id for one-to-one messages.
        map.putString("id", msg.getConversation().getPeer());
        map.putInt("msgType", msg.getConversation().getType().ordinal());
        map.putBoolean("isGroup", msg.getConversation().getType() == TIMConversationType.Group);
        map.putBoolean("isRead", msg.isRead());
        map.putInt("status", msg.status().ordinal());
        map.putBoolean("isSelf", msg.isSelf());
        map.putString("sender", msg.getSender());
        map.putDouble("time", msg.timestamp());
        map.putString("msgId", msg.getMsgId());
        map.putDouble("uniqueId", msg.getMsgUniqueId());
        map.putInt("priority", msg.getPriority().ordinal());
        map.putInt("recvFlag", msg.getRecvFlag().ordinal());
        map.putDouble("seq", msg.getSeq());
        map.putDouble("rand", msg.getRand());

        WritableArray array = Arguments.createArray();
        // Elements are appended in message order. Only text, face, image, sound, group system and
        // custom types produce entries; other types are skipped, so elems can be shorter than the
        // element count.
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem e = msg.getElement(i);

            TIMElemType elemType = e.getType();


            if (elemType == TIMElemType.Text) {
                TIMTextElem textElem = (TIMTextElem) e;

                WritableMap obj = Arguments.createMap();
                obj.putInt("type", elemType.ordinal());
                obj.putString("content", textElem.getText());

                array.pushMap(obj);

            } else if (elemType == TIMElemType.Face) {
                TIMFaceElem faceElem = (TIMFaceElem) e;

                WritableMap obj = Arguments.createMap();
                obj.putInt("type", elemType.ordinal());
                obj.putInt("content", faceElem.getIndex());

                array.pushMap(obj);
            } else if (elemType == TIMElemType.Image) {
                TIMImageElem imageElem = (TIMImageElem) e;

                WritableMap obj = Arguments.createMap();
                obj.putInt("type", elemType.ordinal());
                WritableArray images = Arguments.createArray();
                // Each image variant carried by the element becomes one entry with its type
                // ordinal, size, dimensions, url and uuid.
                for (TIMImage image : imageElem.getImageList()) {
                    WritableMap iObj = Arguments.createMap();
                    iObj.putInt("type", image.getType().ordinal());
                    iObj.putDouble("size", image.getSize());
                    iObj.putDouble("height", image.getHeight());
                    iObj.putDouble("width", image.getWidth());
                    iObj.putString("url", image.getUrl());
                    iObj.putString("uuid", image.getUuid());
                    images.pushMap(iObj);
                }
                obj.putArray("content", images);
                array.pushMap(obj);
            } else if (elemType == TIMElemType.Sound) {

                TIMSoundElem soundElem = (TIMSoundElem) e;

                WritableMap obj = Arguments.createMap();
                obj.putInt("type", elemType.ordinal());
                WritableMap sound = Arguments.createMap();

                sound.putString("uuid", soundElem.getUuid());
                // The url key holds the element's getPath value.
                sound.putString("url", soundElem.getPath());
                sound.putDouble("size", soundElem.getDataSize());
                sound.putDouble("duration", soundElem.getDuration());

                obj.putMap("content", sound);

                array.pushMap(obj);

            } else if (elemType == TIMElemType.GroupSystem) {
                TIMGroupSystemElem systemElem = (TIMGroupSystemElem) e;

                WritableMap obj = Arguments.createMap();
                obj.putInt("type", elemType.ordinal());

                WritableMap g = Arguments.createMap();
                g.putString("groupId", systemElem.getGroupId());
                g.putString("opUserId", systemElem.getOpUser());
                g.putString("reason", systemElem.getOpReason());
                g.putInt("subType", systemElem.getSubtype().ordinal());
                // userData is decoded with the platform default charset and added only when
                // present.
                if (systemElem.getUserData() != null)
                    g.putString("userData", new String(systemElem.getUserData()));
                obj.putMap("content", g);

                array.pushMap(obj);
                // A kick notice only prints the foreground state, group id and stored room id to
                // stderr. The entry is still passed on like any other system element.
                if (systemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE) {
                    System.err.println("=======================>>>>" + Foreground_IM.getInstance().isForeground());
                    System.err.println("IM Message Kick from Group " + systemElem.getGroupId());
                    System.err.println("=======================>>>>" + _roomId);
                }

            } else if (elemType == TIMElemType.Custom) {
                TIMCustomElem customElem = (TIMCustomElem) e;

                WritableMap obj = Arguments.createMap();


                // A custom element whose ext equals type:text, ignoring case, is the form sendText
                // uses for text with custom data. It is reported with the Text type ordinal, desc
                // as content and data as custom. The loop then continues without adding the
                // generic custom entry.
                String ext = null;
                if (customElem.getExt() != null) {
                    ext = new String(customElem.getExt());

                    if (ext.equalsIgnoreCase("type:text")) {
                        obj.putInt("type", TIMElemType.Text.ordinal());
                        obj.putString("content", customElem.getDesc());
                        obj.putString("custom", new String(customElem.getData()));
                        array.pushMap(obj);
                        continue;
                    }
                }
                // Every other custom element keeps the Custom type with desc, plus data and ext
                // when they are present.
                obj.putInt("type", elemType.ordinal());
                WritableMap custom = Arguments.createMap();

                custom.putString("desc", customElem.getDesc());
                if (customElem.getData() != null)
                    custom.putString("data", new String(customElem.getData()));
                if (ext != null)
                    custom.putString("ext", ext);

                obj.putMap("content", custom);

                array.pushMap(obj);
            }
        }

        map.putArray("elems", array);
        return map;
    }

    /**
     * Filters and converts a batch in list order. A group message whose peer id starts with L or A
     * is dropped unless that id is the current group; any other message is kept when its timestamp
     * is at least t. For example, with mCurGroup A1 and t 0, messages from A1, B5 and a one-to-one
     * peer are kept, while one from L3 is dropped.
     */
    protected WritableArray dealwithMsgs(List<TIMMessage> msgs, long t) {
        WritableArray r = Arguments.createArray();
        for (TIMMessage msg : msgs) {
            TIMConversation conv = msg.getConversation();
            if (conv.getType() == TIMConversationType.Group) {
                String groupId = conv.getPeer();
                if (groupId.startsWith("L") || groupId.startsWith("A")) {
                    if (!groupId.equals(mCurGroup)) continue;
                }
            }
            // The floor is inclusive, so a message stamped exactly t is kept.
            if (msg.timestamp() >= t) {
                WritableMap m = createMsg(msg);
                r.pushMap(m);
            }
        }
        return r;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Every message in the live batch goes to PushNotify before any filtering, including
        // messages from non-current A or L groups.
        for (TIMMessage msg : list) {
            PushNotify.getInstance(getReactApplicationContext()).notifyMsg(msg);
        }

        // A floor of 0 keeps all timestamps, so only the current-group rule removes messages. The
        // result goes out as onMsgNotify under the key msgList.
        WritableArray array = dealwithMsgs(list, 0);

        WritableMap p = Arguments.createMap();
        p.putArray("msgList", array);
        sendEvent("onMsgNotify", p);

        //MAKE SURE RETURN FALSE
        return false;
    }

    /**
     * Must match the name in the ReactModule annotation, because that is the name under which
     * JavaScript finds the module.
     */
    @Override
    public String getName() {
        return "IMManagerModule";
    }

    /**
     * Forwards each group tips event as onGroupTipsEvent, without the current-group filter applied
     * to messages. The outer type is the element type ordinal, and content.subType is the tips
     * type ordinal.
     */
    @Override
    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
        WritableMap p = Arguments.createMap();
        p.putInt("type", elem.getType().ordinal());
        WritableMap content = Arguments.createMap();
        content.putString("groupId", elem.getGroupId());

        // groupList is present only for group info changes, and each item carries the changed
        // field's type ordinal and its new content.
        if (elem.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
            List<TIMGroupTipsElemGroupInfo> mGroupInfoList = elem.getGroupInfoList();
            WritableArray array1 = Arguments.createArray();
            for (TIMGroupTipsElemGroupInfo obj : mGroupInfoList) {
                WritableMap map = Arguments.createMap();
                map.putInt("type", obj.getType().ordinal());
                map.putString("content", obj.getContent());
                array1.pushMap(map);
            }
            content.putArray("groupList", array1);
        }

        // memberList is present only for member info changes and carries each member's shut-up
        // time as a double.
        if (elem.getTipsType() == TIMGroupTipsType.ModifyMemberInfo) {
            List<TIMGroupTipsElemMemberInfo> mMemberInfoList = elem.getMemberInfoList();
            WritableArray array1 = Arguments.createArray();
            for (TIMGroupTipsElemMemberInfo obj : mMemberInfoList) {
                WritableMap map = Arguments.createMap();
                map.putString("id", obj.getIdentifier());
                map.putDouble("shutUp", obj.getShutupTime());
                array1.pushMap(map);
            }
            content.putArray("memberList", array1);
        }

        {
            // userList, the operator, the group name and the member count are included for every
            // tips type.
            WritableArray array = Arguments.createArray();
            for (String userId : elem.getUserList()) {
                WritableMap map = Arguments.createMap();
                map.putString("id", userId);
                array.pushMap(map);
            }
            content.putArray("userList", array);
        }

        content.putString("opUserId", elem.getOpUser());
        content.putString("groupName", elem.getGroupName());

        content.putInt("subType", elem.getTipsType().ordinal());
        content.putDouble("memberNum", elem.getMemberNum());
        p.putMap("content", content);
        sendEvent("onGroupTipsEvent", p);
    }
}
