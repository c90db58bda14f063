/*
 * Publishes the local camera and microphone into a multi-member audio/video room and renders
 * remote members' video inside a React Native view. The flow runs as follows. init stores the
 * credentials and starts the AV context through AVContextManager. On success, initCamara hooks the
 * preview surface so the camera opens whenever that surface appears. enterRoom joins a room; its
 * listener keeps per-member audio/video bits in mUserInfo, adds or removes video views and
 * re-requests remote video. Every outcome goes to JavaScript as string key/value device events.
 * Camera open and close are asynchronous and are serialized through startCameraState.
 */
package com.tormevex.app.client.live.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.tormevex.app.client.helper.AVContextManager;
import com.tormevex.app.client.liblive.R;
import com.tormevex.app.client.live.Live.AVCameraCaptureModel;
import com.tormevex.app.client.live.Live.SQGLRootView;
import com.tormevex.app.client.live.Live.SQVideoViewLayer;
import com.tormevex.app.client.utils.LogUtils;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;
import com.tencent.ilivefilter.TILFilter;
import com.tencent.liteav.beauty.TXCVideoPreprocessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the video container as its only child and receives React host lifecycle callbacks when
 * created with a ThemedReactContext.
 */
public class TXVideoPusher extends FrameLayout implements LifecycleEventListener {

    /**
     * Bit flags ORed per member in mUserInfo, so a member with both audio and video holds 1 | 32 =
     * 33, and STATE_NONE means the member is dropped from the map.
     */
    public static final int STATE_AUDIO = 1;
    public static final int STATE_VIDEO = 32;
    public static final int STATE_NONE = 0;

    private static final String TAG = TXVideoPusher.class.getSimpleName();
    /**
     * CAMERA_NONE marks that no camera has opened yet, or that the last open failed;
     * startCameraPreview then falls back to FRONT_CAMERA.
     */
    private final int CAMERA_NONE = -1;
    private final int FRONT_CAMERA = 0;
    private final int BACK_CAMERA = 1;

    /**
     * Holds the object returned by AVContextManager.getInstance(); context, room and
     * start-parameter state all live there rather than in this view.
     */
    private AVContextManager mAVManager;

    /**
     * Set from the enable-mic completion callback, so it holds the state the SDK reported, not the
     * one requested.
     */
    private boolean bMic = false;
    private Context mContext;

    private SQVideoViewLayer mVideoViewLayer;
    /**
     * Updated only by callback results: the requested id after a successful open, CAMERA_NONE
     * after a failed open, and the new id after a successful switch; closing the camera leaves it
     * unchanged, so the next open reuses the same side.
     */
    private int cameraID = CAMERA_NONE;
    /**
     * Remembered so that startCameraPreview and switchCamera can reapply the current mirror
     * setting to the local view.
     */
    private boolean isMirror = true;
    /**
     * Set from the enable-speaker completion callback with the reported state.
     */
    private boolean bSpeaker = false;
    /**
     * Maps a member identifier to the OR of its STATE_ bits; entries whose bits drop to zero are
     * removed, so requestVideo only sees members with some active media.
     */
    Map<String, Integer> mUserInfo = new HashMap<>();

    /**
     * Credentials kept by init for the deferred startContext call on the UI thread.
     */
    private String mSdkAppId;
    private String mAccountType;
    private String mIdentify;
    /**
     * Cached filter levels; init resets each to 1 and setPrefaceParams overwrites them, and
     * initILiveBeauty applies them when the filter is created, so levels chosen before the camera
     * opens still take effect.
     */
    private int mCachBeauty;
    private int mCachWhite;
    private int mCachRuddy;


    /**
     * Inflated layout that SQVideoViewLayer draws the local and remote videos into.
     */
    private ViewGroup videoViewContainer;
    private SQGLRootView glRootView;

    /**
     * Calls beforeEnterRoom immediately, then registers for host lifecycle events only when the
     * context is a ThemedReactContext. Camera and context setup wait until init is called.
     */
    public TXVideoPusher(Context context) {
        super(context);
        mContext = context;
        mAVManager = AVContextManager.getInstance();
        mAVManager.beforeEnterRoom();
        if (mContext instanceof ThemedReactContext) {
            ((ThemedReactContext) mContext).addLifecycleEventListener(this);
        }
        initViews();
    }

    private void initViews() {
        videoViewContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_live_video_view, null);
        // Added with MATCH_PARENT so the video container fills this FrameLayout.
        addView(videoViewContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


    }


    /**
     * Runs only from the startContext callback. It registers the preview surface callbacks,
     * creates the video layer if none exists yet, and configures camera capture on the started
     * context's video control.
     */
    private void initCamara() {
        AVCameraCaptureModel avCameraCaptureModel = AVCameraCaptureModel.getInstance(mContext);
        avCameraCaptureModel.initCameraPreview(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Both surface callbacks act only once a video layer exists and AVContextManager
                // holds a start parameter. Each new surface is handed to the renderer and reopens
                // the camera, so preview restarts on its own when the surface is recreated.
                if (mVideoViewLayer != null && mAVManager.getStartParam() != null) {
                    mAVManager.getAVContext().setRenderMgrAndHolder(GraphicRendererMgr.getInstance(), holder);
                    startCameraPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mVideoViewLayer != null && mAVManager.getStartParam() != null) {
                    // The camera is closed before the holder is cleared from the context, so
                    // capture stops before the surface is detached.
                    stopCameraPreview();
                    mAVManager.getAVContext().setSurfaceHolder(null);
                }
            }
        });
        // setBackgroundColor may already have created the layer, and a repeated successful
        // startContext reruns this method; the check keeps a single layer.
        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
        mAVManager.getAVContext().getVideoCtrl().initCameraSetting(720, 640, 4);
    }

    /**
     * Goes to the video layer instead of the FrameLayout itself, creating the layer early when
     * this is called before init.
     */
    @Override public void setBackgroundColor(int color) {
        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
        mVideoViewLayer.setBackgroundColor(color);
    }

    /**
     * Does nothing at all when GraphicRendererMgr.getInstance() returns null. The self id is the
     * identify string plus "_1", so "alice" becomes "alice_1". Each call resets the cached filter
     * levels to 1, discarding values set earlier through setPrefaceParams.
     */
    public void init(String sdkAppId, String accountType, String identify) {
        LogUtils.i(TAG, "init  sdkAppId = " + sdkAppId + "   accountType = " + accountType + "   identify = " + identify);
        GraphicRendererMgr mgr = GraphicRendererMgr.getInstance();
        if (null != mgr) {
            mgr.setSelfId(identify + "_" + 1);
            mSdkAppId = sdkAppId;
            mAccountType = accountType;
            mIdentify = identify;
            mCachBeauty = 1;
            mCachWhite = 1;
            mCachRuddy = 1;
            startContext();
        }
    }

    /**
     * The context is started on the UI thread, and its result decides whether camera setup
     * happens.
     */
    private void startContext() {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "startContext");
                mAVManager.startContext(mSdkAppId, mAccountType, mIdentify, mContext, new AVCallback() {
                    @Override
                    public void onComplete(int result, String errorMsg) {

                        // Result 0 and result 1003 are both treated as success and both run
                        // initCamara; 1003 is reported with errorMsg "AVContext start already".
                        // Any other code reports fail and leaves the camera unconfigured.
                        if (0 == result) {
                            initCamara();
                            LogUtils.i(TAG, "startContext success");
                            sendEvent("event", "startContext", "status", "success");
                        } else if (1003 == result) {
                            initCamara();
                            LogUtils.i(TAG, "startContext  result = " + result + "  errorMsg = " + errorMsg);
                            sendEvent("event", "startContext", "status", "success", "errorMsg", "AVContext start already");
                        } else {
                            LogUtils.i(TAG, "startContext  fail  result = " + result + "  errorMsg = " + errorMsg);
                            sendEvent("event", "startContext", "status", "fail", "errorMsg", errorMsg);
                        }
                    }
                });
            }
        });

    }

    // 0: idle, 1: camera is being opened, -1: camera is being closed
    private int startCameraState = 0;

    /**
     * 开启摄像头
     */
    public void startCameraPreview() {
        // Runs on the UI thread. If a close is in flight, it only raises the flag, and the close
        // callback then reopens the camera.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (-1 == startCameraState) {
                    // a close is still running; open again once it completes
                    startCameraState = 1;
                } else {
                    // The flag is set before enableCamera is issued, so a stopCameraPreview
                    // arriving before the callback turns it into -1 instead of issuing a second
                    // enableCamera.
                    startCameraState = 1;
                    // A never-opened or failed camera (-1) opens the front camera (0). Otherwise
                    // the last camera is reused; after switching to the back camera (1), a later
                    // reopen uses 1.
                    final int newCameraId = (CAMERA_NONE == cameraID ? FRONT_CAMERA : cameraID);
                    final int tempCameraId = newCameraId;
                    int result = mAVManager.getAVContext().getVideoCtrl().enableCamera(newCameraId, true, new AVVideoCtrl.EnableCameraCompleteCallback() {
                        @Override
                        protected void onComplete(boolean enable, int result) {
                            // On success this adds the local video view, creates the beauty filter
                            // if none exists, stores the opened camera id and reapplies the mirror
                            // setting. The log just before the assignment still shows the previous
                            // id.
                            if (result == 0) {
                                LogUtils.i(TAG, "startCameraPreview success enable = " + enable);
                                mVideoViewLayer.addVideo(mAVManager.getStartParam().identifier, 1, 0);
                                sendEvent("event", "startCameraPreview", "status", "success");
                                initILiveBeauty();
                                LogUtils.i(TAG, "cameraId = " + cameraID);
                                cameraID = tempCameraId;
                                mVideoViewLayer.setMirror(isMirror, mAVManager.getStartParam().identifier);
                            } else {
                                LogUtils.i(TAG, "startCameraPreview fail result = " + result + "  enable = " + enable);
                                // After a failure the id returns to CAMERA_NONE, so the next
                                // attempt tries the front camera again.
                                cameraID = CAMERA_NONE;
                                sendEvent("event", "startCameraPreview", "status", "fail");
                            }
                            // A stop requested while opening left -1 here. The state is reset to 0
                            // first so that stopCameraPreview takes its closing branch rather than
                            // its deferral branch. Example: start, then stop before this callback
                            // arrives; the camera opens and is then closed right away.
                            if (-1 == startCameraState) {
                                startCameraState = 0;
                                stopCameraPreview();
                            } else {
                                startCameraState = 0;
                            }
                        }
                    });
                    // The immediate return value is only logged; success or failure is reported
                    // through the callback above.
                    LogUtils.i(TAG, "startCameraPreview result = " + result);
                }
            }
        });
    }

    /**
     * 关闭摄像头
     */
    public void stopCameraPreview() {
        // Returns quietly, leaving startCameraState untouched, when the context, video control or
        // start parameter is missing. The same check is repeated inside the runnable because that
        // state can change before the UI thread runs it.
        LogUtils.i(TAG, "stopCameraPreview");
        if (mAVManager == null || mAVManager.getAVContext() == null || mAVManager.getAVContext().getVideoCtrl() == null || mAVManager.getStartParam() == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                if (mAVManager == null || mAVManager.getAVContext() == null || mAVManager.getAVContext().getVideoCtrl() == null || mAVManager.getStartParam() == null) {
                    return;
                }

                if (1 == startCameraState) {
                    // an open is still running; close once it completes
                    startCameraState = -1;
                } else {
                    // Marks the close as in flight, so a startCameraPreview arriving before the
                    // callback is deferred instead of racing it.
                    startCameraState = -1;
                    // The identifier is captured now because onHostDestroy clears the start
                    // parameter right after calling this method, before the callback can run.
                    final String identifier = mAVManager.getStartParam().identifier;
                    mAVManager.getAVContext().getVideoCtrl().enableCamera(cameraID, false, new AVVideoCtrl.EnableCameraCompleteCallback() {
                        @Override
                        protected void onComplete(boolean enable, int result) {
                            if (result == 0) {
                                LogUtils.i(TAG, "stopCameraPreview success");
                                sendEvent("event", "stopCameraPreview", "status", "success");
                                // The local view is removed only when the camera actually closed;
                                // after a failure it stays.
                                mVideoViewLayer.removeVideo(identifier, 1);
                            } else {
                                LogUtils.i(TAG, "stopCameraPreview fail");
                                sendEvent("event", "stopCameraPreview", "status", "fail");
                            }
                            LogUtils.i(TAG, "stopCameraPreview result = " + result);
                            // If a start was requested during the close, the state is cleared
                            // first so that startCameraPreview proceeds instead of deferring, and
                            // the camera is reopened.
                            if (1 == startCameraState) {
                                startCameraState = 0;
                                startCameraPreview();
                            }
                            startCameraState = 0;
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the other camera: 0 goes to 1, and any other value, including CAMERA_NONE, goes to
     * 0. An accepted request emits "doing" now and a success or fail event from the callback
     * later; an immediately rejected request emits only "fail".
     */
    public void switchCamera() {
        LogUtils.i(TAG, "switchCamera current cameraID = " + cameraID);
        if (mAVManager.getAVContext() == null) {
            Log.i(TAG, "switchCamera AVContext not start");
            return;
        }
        int result = mAVManager.getAVContext().getVideoCtrl().switchCamera((cameraID == 0) ? 1 : 0, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override protected void onComplete(int cameraId, int result) {
                LogUtils.i(TAG, "switchCamera new cameraID = " + cameraId + "   result = " + result);
                // After a switch the new camera's side is reported, after a failure the old one's.
                String isFront = ((result == 0 ? cameraId : cameraID) == 0) ? "1" : "0";
                if (result == 0) {
                    // The id comes from the callback's own cameraId, and the mirror is reapplied
                    // on the UI thread like the other view calls.
                    cameraID = cameraId;
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mVideoViewLayer.setMirror(isMirror, mAVManager.getStartParam().identifier);
                        }
                    });
                    sendEvent("event", "switchCamera", "status", "success", "isFront", isFront);
                } else {
                    sendEvent("event", "switchCamera", "status", "fail", "isFront", isFront);
                }
            }
        });
        LogUtils.i(TAG, "switchCamera result = " + result);
        if (result == 0) {
            sendEvent("event", "switchCamera", "status", "doing");
        } else {
            sendEvent("event", "switchCamera", "status", "fail");
        }
    }

    /**
     * Stores the choice so later camera opens and switches reapply it, and applies it now to the
     * local user's view on the UI thread.
     */
    public void setMirror(final boolean mirror) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isMirror = mirror;
                mVideoViewLayer.setMirror(mirror, mAVManager.getStartParam().identifier);
            }
        });
    }

    /**
     * Does nothing when the context or audio control is missing; bMic is updated only when the
     * completion callback fires.
     */
    public void enableMic(final boolean enable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVAudioCtrl audioCtrl = mAVManager.getAVContext().getAudioCtrl();
                if (audioCtrl == null) {
                    return;
                }
                audioCtrl.enableMic(enable, new AVAudioCtrl.EnableMicCompleteCallback() {
                    @Override protected void onComplete(boolean isEnable, int result) {
                        Log.i(TAG, "EnableMicCompleteCallback.OnComplete. result = " + result + "    isEnable = " + isEnable);
                        bMic = isEnable;
                    }
                });
            }
        });

    }




    /**
     * 设置美颜
     */
    public void setBeauty(final int beautyLevel) {
        // Like the whitening, ruddy and style setters, this reaches only an existing filter on API
        // 17 and above. Calls made before the first successful camera open are dropped, and calls
        // made directly do not update the cached levels that initILiveBeauty applies.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mUDFilter == null) {
                        return;
                    }
                    mUDFilter.setBeautyLevel(beautyLevel);
                }
            }
        });
    }

    /**
     * 设置美白
     */
    public void setWhitening(final int whitening) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setWhitening whitening = " + whitening);
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mUDFilter == null) {
                        return;
                    }
                    mUDFilter.setWhitenessLevel(whitening);
                }
            }
        });
    }


    /**
     * 设置大眼（未实现）
     */
    public void setEyeScaleLevel(int eyeScaleLevel) {
    }

    /**
     * 设置瘦脸（未实现）
     */
    public void setFaceSlimLevel(int faceSlimLevel) {
    }

    /**
     * 设置红润
     */
    public void setRuddy(final int ruddyLevel) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setRuddyLevel ruddyLevel = " + ruddyLevel);
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mUDFilter == null) {
                        return;
                    }
                    mUDFilter.setRuddyLevel(ruddyLevel);
                }
            }
        });

    }

    /**
     * 设置美颜风格
     */
    public void setBeautyStyle(final int beautyStyle) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setBeautyStyle beautyStyle = " + beautyStyle);
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mUDFilter == null) {
                        return;
                    }
                    mUDFilter.setBeautyStyle(beautyStyle);
                }
            }
        });
    }


    /**
     * Room entry is started on the UI thread. Every room callback below reports to JavaScript, and
     * the update callback also keeps mUserInfo and the video views in step.
     */
    public void enterRoom(final String roomRoleValue, final String roomID) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "enterRoom   roomRoleValue = " + roomRoleValue + "   roomID = " + roomID);
                mAVManager.enterRoom(roomRoleValue, roomID, true, false, new AVContextManager.RoomInfoListener() {
                    @Override
                    public void onSemiAutoRecvScreenVideo(String[] identifierList) {
                    }

                    @Override
                    public void onEnterRoomComplete(int result, String errinfo) {
                        LogUtils.i(TAG, "onEnterRoomComplete : result = " + result + "   errinfo = " + errinfo);
                        // Speaker output and transient audio focus are requested whatever the
                        // result, including when entering the room failed.
                        enableSpeaker(true);
                        muteAudioFocus(mContext, true);
                        if (result == 0) {
                            sendEvent("event", "onEnterRoomComplete", "status", "success");
                        } else {
                            sendEvent("event", "onEnterRoomComplete", "status", "fail", "msg", errinfo);
                        }
                    }

                    @Override
                    public void onExitRoomComplete() {
                        LogUtils.i(TAG, "RoomInfoListener onExitRoomComplete");
                        // Releases audio focus, then emits both the generic exit event and an
                        // onQuitRoom event carrying the room id given to enterRoom.
                        muteAudioFocus(mContext, false);
                        sendEvent("event", "RoomInfoListener_onExitRoomComplete");
                        sendJsQuitRoom(roomID);
                        // The preprocess callback is detached before the filter is released, so
                        // frames no longer reach it. Nulling the filter lets the next successful
                        // camera open build a fresh one.
                        mAVManager.getAVContext().getVideoCtrl().setLocalVideoPreProcessCallback(null);
                        if (mUDFilter != null) {
                            mUDFilter.release();
                            mUDFilter = null;
                        }
                    }

                    @Override
                    public void onRoomDisconnect(int result, String errinfo) {
                        LogUtils.i(TAG, "RoomInfoListener onRoomDisconnect   result = " + result + "   errinfo = " + errinfo);
                        // A disconnect emits onQuitRoom too, but unlike exit it keeps audio focus
                        // and the beauty filter.
                        sendJsQuitRoom(roomID);
                        if (result == 0) {
                            sendEvent("event", "RoomInfoListener_onRoomDisconnect", "status", "success");
                        } else {
                            sendEvent("event", "RoomInfoListener_onRoomDisconnect", "status", "fail", "errorMsg", errinfo);
                        }
                    }

                    @Override
                    public void onEndpointsUpdateInfo(int eventId, String[] identifierList) {
                        // Each identifier's stored bits are read, changed by the event and written
                        // back. Example: a member holding 33 gets event 4, 33 & ~32 leaves 1, and
                        // the entry stays; a later event 6 brings it to 0, and the entry is
                        // removed.
                        LogUtils.i(TAG, "RoomInfoListener onEndpointsUpdateInfo");
                        sendEvent("event", "RoomInfoListener_onEndpointsUpdateInfo", "eventId", String.valueOf(eventId));
                        int state;
                        JSONArray memberVoicers = null;
                        for (String id : identifierList) {
                            LogUtils.i(TAG, String.format("onEndpointsUpdateInfo   eventid=%d,  id=%s", eventId, id));
                            state = STATE_NONE;
                            if (mUserInfo.containsKey(id)) {
                                state = mUserInfo.get(id); // 取出用户对应 state
                            }
                            int audioStatus = 0;
                            switch (eventId) {
                                case 3: // video opened
                                    state |= STATE_VIDEO;
                                    // The local user's own view is not touched here;
                                    // startCameraPreview and stopCameraPreview manage it.
                                    if (!mAVManager.getStartParam().identifier.equals(id)) {
                                        LogUtils.i(TAG, String.format("addVideo id=%s", id));
                                        mVideoViewLayer.addVideo(id, 1, 0);
                                        if (mVideoViewLayer != null) {
                                            mVideoViewLayer.setMirror(true, id);
                                        }
                                    }
                                    // Emitted once per identifier in the update, the local user
                                    // included.
                                    sendEvent("event", "onVideoResume");
                                    break;
                                case 4: // video closed
                                    state &= ~STATE_VIDEO;
                                    if (!mAVManager.getStartParam().identifier.equals(id)) {
                                        LogUtils.i(TAG, String.format("removeVideo id=%s", id));
                                        mVideoViewLayer.removeVideo(id, 1);
                                    }
                                    sendEvent("event", "onVideoPause");
                                    break;
                                case 5: // audio opened
                                    state |= STATE_AUDIO;
                                    audioStatus = 1;
                                    // Audio changes from one update are gathered into a single
                                    // array, sent once after the loop, for example
                                    // [{"memberId":"bob","status":1}].
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("memberId", id);
                                        obj.put("status", audioStatus);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (memberVoicers == null) {
                                        memberVoicers = new JSONArray();
                                    }
                                    memberVoicers.put(obj);
                                    break;
                                case 6: // audio closed
                                    state &= ~STATE_AUDIO;
                                    audioStatus = 0;
                                    JSONObject obj1 = new JSONObject();
                                    try {
                                        obj1.put("memberId", id);
                                        obj1.put("status", audioStatus);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (memberVoicers == null) {
                                        memberVoicers = new JSONArray();
                                    }
                                    memberVoicers.put(obj1);
                                    break;
                                default:
                                    break;
                            }
                            // Event ids other than 3 to 6 leave the bits unchanged, but members
                            // whose bits are zero are still removed here.
                            if (0 != state) {
                                mUserInfo.put(id, state);
                            } else if (mUserInfo.containsKey(id)) {
                                mUserInfo.remove(id);
                            }
                        }
                        if (null != memberVoicers) {
                            sendEvent("event", "onMemberVoice", "memberVoicers", memberVoicers.toString());
                        }
                        // The remote view request is rebuilt from the whole map after every
                        // update, not just from the members that changed.
                        requestVideo();
                    }
                });
            }
        });
    }

    /**
     * Builds two parallel arrays where index i of the identifiers matches index i of the views:
     * one view per remote member with the video bit, the local user excluded. A request is still
     * sent when the lists are empty. Its result reaches JavaScript only as a status string.
     */
    private void requestVideo() {
        ArrayList<String> identifierList = new ArrayList<String>();
        ArrayList<AVView> viewList = new ArrayList<AVView>();

        for (Map.Entry<String, Integer> entry : mUserInfo.entrySet()) {
            if ((entry.getValue() & STATE_VIDEO) != 0 &&
                    !entry.getKey().equals(mAVManager.getStartParam().identifier)) {
                identifierList.add(entry.getKey());
                AVView view = new AVView();
                view.videoSrcType = 1;
                view.viewSizeType = 1;
                viewList.add(view);
            }
        }

        AVRoomMulti.RequestViewListCompleteCallback requestViewListCompleteCallback = new AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            public void OnComplete(String[] strings, AVView[] avViews, int i, int result, String errInfo) {
                Log.d(TAG, "RequestViewListCompleteCallback.OnComplete result: " + result + errInfo);
                sendEvent("event", "RequestViewListCompleteCallback", "status", String.valueOf(result));
            }
        };
        if (mAVManager.getAVContext() == null || mAVManager.getAVContext().getRoom() == null) {
            return;
        }

        mAVManager.getAVContext().getRoom().requestViewList(
                identifierList.toArray(new String[identifierList.size()]),
                viewList.toArray(new AVView[viewList.size()]),
                identifierList.size(),
                requestViewListCompleteCallback);
    }

    /**
     * The exit result arrives later through the onExitRoomComplete listener set up in enterRoom.
     */
    public void exitRoom() {
        LogUtils.i(TAG, "exitRoom");
        mAVManager.exitRoom();
    }

    public void stopContext() {
        LogUtils.i(TAG, "stopContext");
        mAVManager.stopContext();
    }

    /**
     * 设置变声
     */
    public void setVoiceType(final int type) {
        // Silently ignored when the context or audio control is missing; the type value goes
        // straight to the audio control.
        LogUtils.i(TAG, "setVoiceType" + type);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVAudioCtrl audioCtrl = mAVManager.getAVContext().getAudioCtrl();
                if (audioCtrl == null) {
                    return;
                }
                audioCtrl.setVoiceType(type);
            }
        });

    }

    /**
     * Follows the same pattern as enableMic: it does nothing without a context, and bSpeaker
     * follows the reported state.
     */
    public void enableSpeaker(final boolean enable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVAudioCtrl audioCtrl = mAVManager.getAVContext().getAudioCtrl();
                if (audioCtrl == null) {
                    return;
                }
                audioCtrl.enableSpeaker(enable, new AVAudioCtrl.EnableSpeakerCompleteCallback() {
                    @Override protected void onComplete(boolean isEnable, int result) {
                        Log.i(TAG, "EnableSpeakerCompleteCallback.OnComplete. result = " + result + "    isEnable = " + isEnable);
                        bSpeaker = isEnable;
                    }
                });
            }
        });

    }

    /**
     * Only audio is resumed here; the camera comes back through surfaceCreated when the preview
     * surface is recreated.
     */
    @Override
    public void onHostResume() {
        LogUtils.i(TAG, "onHostResume");
        LogUtils.i(TAG, "cameraId = " + cameraID);
        if (mAVManager != null && mAVManager.getAVContext() != null) {
            mAVManager.getAVContext().getAudioCtrl().resumeAudio();
        }
    }

    @Override
    public void onHostPause() {
        LogUtils.i(TAG, "onHostPause");
    }

    /**
     * Tears down in this order: close the camera, exit the room, stop the context, clear the start
     * parameter, then uninitialize the preview. The teardown is skipped when no start parameter is
     * set, so a second destroy does nothing.
     */
    @Override
    public void onHostDestroy() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override public void run() {
                if (AVContextManager.getInstance().getStartParam() != null) {
                    LogUtils.i(TAG, "onHostDestroy   ");
                    stopCameraPreview();
                    exitRoom();
                    stopContext();
                    AVContextManager.getInstance().clearStartParam();
                    AVCameraCaptureModel avCameraCaptureModel = AVCameraCaptureModel.getInstance(mContext);
                    avCameraCaptureModel.unInitCameraPreview();
                }
            }
        });

        // The listener is removed at once, outside the posted runnable, so no further lifecycle
        // callbacks arrive even before the teardown runs.
        if (mContext instanceof ThemedReactContext) {
            ((ThemedReactContext) mContext).removeLifecycleEventListener(this);
        }
    }

    /**
     * Arguments are key/value pairs put into one map, emitted under the event name
     * "TXVideoPusher".
     */
    private void sendEvent(String... args) {
        // An odd argument count sends nothing; for example ("event", "x", "status") is dropped.
        // Nothing is sent when the context is not a ReactContext either.
        if (args.length % 2 == 0 && mContext instanceof ReactContext) {
            WritableMap params = Arguments.createMap();
            for (int i = 0; i < args.length; i += 2) {
                params.putString(args[i], args[i + 1]);
            }
            try {
                ((ReactContext) mContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("TXVideoPusher", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Emitted under its own event name, "onQuitRoom", rather than through sendEvent.
     */
    private void sendJsQuitRoom(String roomName) {
        WritableMap params = Arguments.createMap();
        params.putString("roomName", roomName);
        try {
            ((ReactContext) mContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onQuitRoom", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first successful camera open and released and nulled on room exit, which is
     * why every setter checks it for null.
     */
    private TXCVideoPreprocessor mUDFilter;

    /**
     * Creates the filter only once. On API 17 and above it sets the filter type and style and
     * applies the cached levels, then registers a preprocess callback that hands each local
     * frame's data, width, height and rotation to the filter.
     */
    private void initILiveBeauty() {
        if (mUDFilter == null) {
            mUDFilter = new TILFilter(mContext, false);
            if (Build.VERSION.SDK_INT >= 17) {
                // apply the cached beauty levels to the new filter
                mUDFilter.setFilterType(1);
                mUDFilter.setBeautyStyle(0);
                mUDFilter.setBeautyLevel(mCachBeauty);
                mUDFilter.setWhitenessLevel(mCachWhite);
                mUDFilter.setRuddyLevel(mCachRuddy);
            }
            mAVManager.getAVContext().getVideoCtrl().setLocalVideoPreProcessCallback(new AVVideoCtrl.LocalVideoPreProcessCallback() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override public void onFrameReceive(AVVideoCtrl.VideoFrame videoFrame) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        mUDFilter.processFrame(videoFrame.data, videoFrame.width, videoFrame.height, videoFrame.rotate, 1, 1);
                    }
                }
            });
        }
    }

    /**
     * Unknown keys are ignored. The beauty level is read only under the exact key "beuadyLevel".
     */
    public void setPrefaceParams(ReadableMap params) {

        ReadableMapKeySetIterator iterator = params.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            LogUtils.i(TAG, "prefaceParams.keySetIterator().nextKey()" + key);
            switch (key) {
                case "beuadyLevel":
                    // Each value is multiplied by 10 and truncated, so 0.55 becomes 5.5 and then
                    // 5; the result is cached and applied to the filter if it exists.
                    mCachBeauty = (int) (params.getDouble(key) * 10);
                    setBeauty(mCachBeauty);
                    break;
                case "whiteLevel":
                    mCachWhite = (int) (params.getDouble(key) * 10);
                    setWhitening(mCachWhite);
                    break;
                case "redLevel":
                    mCachRuddy = (int) (params.getDouble(key) * 10);
                    setRuddy(mCachRuddy);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求或释放音频焦点
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private boolean muteAudioFocus(Context context, boolean enable) {
        // When enable is true, requests transient focus on the music stream; otherwise abandons
        // focus. The same null listener is passed to both calls, so the abandon matches the
        // request. Returns true only when the request was granted, and false for a null context.
        boolean bool = false;
        if (context != null) {
            AudioManager audioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (enable) {
                int ret = audioM.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bool = true;
                } else {
                    bool = false;
                }
            } else {
                int ret = audioM.abandonAudioFocus(null);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bool = true;
                } else {
                    bool = false;
                }
            }
        }
        return bool;
    }
}
