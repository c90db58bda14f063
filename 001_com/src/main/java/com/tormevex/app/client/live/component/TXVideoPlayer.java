/*
 * Hosts a live audio/video room inside a React Native view: it starts the SDK context through the
 * shared AVContextManager, enters and leaves rooms, switches the local camera, microphone and
 * speaker, and runs a beauty filter over captured frames. Each SDK result is reported to
 * JavaScript by sendEvent as a "TXVideoPlayer" device event built from key/value string pairs.
 * Room endpoint updates keep a per-member audio/video bitmask in mUserInfo, and each batch ends
 * with a fresh view-list request for the members that have video. Nearly every SDK call is posted
 * to the UI thread, and the video layer is created lazily by whichever setter or camera path runs
 * first. A paired state field, startCameraState, lets camera start and stop requests that overlap
 * in flight be deferred instead of racing.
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
import com.tormevex.app.client.live.Live.AVVideoView;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a React lifecycle listener when hosted in a ThemedReactContext, so host
 * resume and destroy can resume audio and tear down the room.
 */
public class TXVideoPlayer extends FrameLayout implements LifecycleEventListener {

    private static final String TAG = TXVideoPlayer.class.getSimpleName();

    /**
     * Bit flags combined per member in mUserInfo; audio (1) and video (32) are separate bits, so a
     * member with both holds 33, and a mask that drops back to STATE_NONE removes the member's
     * entry.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_AUDIO = 1;
    public static final int STATE_VIDEO = 32;

    /**
     * Holds the isEnable value reported by the speaker callback, whatever the callback's result
     * code.
     */
    private boolean bSpeaker = false;
    /**
     * Applied to every video view added to the layer; setIsPCMode forces it to false for any
     * positive mode.
     */
    private boolean mMirror = false;

    private Context mContext;

    private SQVideoViewLayer mVideoViewLayer;
    private SQGLRootView glRootView;

    private AVContextManager mAVManager;

    private String mSdkAppId;
    private String mAccountType;
    private String mIdentify;

    private TXCVideoPreprocessor mUDFilter;

    /**
     * Filter levels cached for when the filter is first built; init sets all three to 1 and
     * setPrefaceParams overwrites them with incoming values scaled by ten.
     */
    private int mCachBeauty;
    private int mCachWhite;
    private int mCachRuddy;

    /**
     * Snapshot of the views shown before a pure preview, one JSON object per view holding
     * Identifier and VideoSrcType, so resetPurePreview can put them back in the same order.
     */
    private List<JSONObject> _videoViewLayer = new LinkedList<>();

    /**
     * Maps a member identifier to its STATE_AUDIO/STATE_VIDEO bitmask; a missing key counts as
     * STATE_NONE.
     */
    Map<String, Integer> mUserInfo = new HashMap<>();

    /**
     * Prepares the shared manager with beforeEnterRoom and inflates the container that later holds
     * the video layer; a context that is not a ThemedReactContext gets no lifecycle callbacks.
     */
    public TXVideoPlayer(Context context) {
        super(context);
        mContext = context;
        mAVManager = AVContextManager.getInstance();
        mAVManager.beforeEnterRoom();

        if(mContext instanceof ThemedReactContext) {
            ((ThemedReactContext) mContext).addLifecycleEventListener(this);
        }

        // Inflated without a parent and then added so that it fills the whole frame.
        videoViewContainer = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.layout_live_video_view, null);
        addView(videoViewContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Only acts when GraphicRendererMgr has an instance; otherwise nothing is stored, no context
     * is started and no event is sent.
     */
    public void init(String sdkAppId, String accountType, String identify) {
        LogUtils.i(TAG, "init  sdkAppId = " + sdkAppId + "   accountType = " + accountType + "   identify = " + identify);

        if (GraphicRendererMgr.getInstance() != null){
            // The renderer's self id is the identify value with "_1" appended, for example "u42"
            // becomes "u42_1".
            GraphicRendererMgr.getInstance().setSelfId(identify + "_" + "1");

            mSdkAppId = sdkAppId;
            mAccountType = accountType;
            mIdentify = identify;

            mCachBeauty = 1;
            mCachWhite = 1;
            mCachRuddy = 1;

            // Credentials are stored before this call because the posted runnable in startContext
            // reads them from the fields.
            startContext();

        }
    }

    /**
     * Kept so that resetPurePreview can restore the mode after __purePreview has forced the layer
     * to mode 0.
     */
    private int mIsPCMode = 0; //0手机 1PC
    /**
     * Creates the layer on first use, as the other setters do, so the anchor id can be set before
     * any camera or room call.
     */
    public void setAnchorId(String AnchorIds) {
        LogUtils.i(TAG, "setAnchorId:" + AnchorIds);
        mAnchorId = AnchorIds;

        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }

        mVideoViewLayer.setAnchorId(AnchorIds);
    }

    /**
     * The mode is passed to the layer unchanged, while any positive value also turns mirroring off
     * for views added later.
     */
    public void setIsPCMode(int isPCMode) {
        LogUtils.i(TAG, "setIsPCMode:" + isPCMode);

        mIsPCMode = isPCMode;

        if (mIsPCMode > 0) {
            mMirror = false;
        }

        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
        mVideoViewLayer.setIsPCMode(isPCMode);
    }

    public void setFullScreen(boolean bFullScreen) {
        LogUtils.i(TAG, "setFullScreen:" + bFullScreen);

        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
        mVideoViewLayer.setFullScreen(bFullScreen);
    }

    /**
     * CAMERA_NONE (-1) until a camera opens; setIsBack maps true to BACK_CAMERA (1) and false to
     * FRONT_CAMERA (0), the start paths fall back to the front camera while it is -1, and a failed
     * start sets it back to -1.
     */
    private int cameraID = -1;
    public void setIsBack(boolean isBack){
        cameraID = isBack ? 1 : 0;
    }

    private String mAnchorId = "";

    /**
     * Posted to the UI thread; the callback sends status "success" for result 0, and for any other
     * result sends "fail" with the SDK's error message.
     */
    private void startContext() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "startContext");
                mAVManager.startContext(mSdkAppId, mAccountType, mIdentify, mContext,
                        new AVCallback() {
                            @Override
                            public void onComplete(int result, String errorMsg) {
                                if (result == 0) {
                                    LogUtils.i(TAG, "startContext success");
                                    sendEvent( "event", "startContext", "status", "success");
                                } else {
                                    LogUtils.i(TAG, "startContext fail    errorMsg = " + errorMsg);
                                    sendEvent( "event", "startContext", "status", "fail", "errorMsg", errorMsg);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Registers surface callbacks with the capture model; the preview itself only starts once the
     * surface exists, so purePreview and upDownVideo depend on surfaceCreated to finish their
     * work.
     */
    private void initCamara(){
        AVCameraCaptureModel.getInstance(mContext).initCameraPreview(new SurfaceHolder.Callback(){
            @Override
            public void surfaceCreated(SurfaceHolder holder) { /* 生命周期创建的时候调用 */
                // Work is skipped while there is no layer or start parameter; in that case the
                // surface is never handed to the AV context.
                if (null != mVideoViewLayer && null != mAVManager.getStartParam()) {
                    mAVManager.getAVContext().setSurfaceHolder(holder);
                    // mPrew is checked first, so a pending pure preview wins over a normal upward
                    // camera start when both flags are set.
                    if (mPrew) {
                        __purePreview();
                    } else if (mIsUp) {
                        startCameraPreview();
                    }
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview before detaching the surface holder, so the camera is released
                // while the holder is still attached.
                if (null != mVideoViewLayer && null != mAVManager.getStartParam()) {
                    stopCameraPreview();
                    mAVManager.getAVContext().setSurfaceHolder((SurfaceHolder) null);
                }
            }
        });

        // Builds the layer here when no setter has created it yet, so the surface callbacks find
        // it when they fire.
        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
    }

    private ViewGroup videoViewContainer;
    /**
     * Forwards the color to the video layer without calling the FrameLayout implementation, so
     * only the layer's background changes.
     */
    @Override
    public void setBackgroundColor(int color){
        if (null == mVideoViewLayer) {
            mVideoViewLayer = new SQVideoViewLayer(mContext, videoViewContainer);
        }
        mVideoViewLayer.setBackgroundColor(color);
    }

    /**
     * Opens the local camera and shows the local video once the SDK confirms; startCameraState
     * lets a stop that arrives during the call be deferred until this call completes.
     */
    public void startCameraPreview() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrew = false;
                // A stop is in flight (state -1), so the request is only recorded as 1; the stop's
                // callback sees 1 and calls startCameraPreview again once the camera is closed.
                if (-1 == startCameraState) {
                    startCameraState = 1;
                } else {
                    startCameraState = 1;
                    // Falls back to the front camera when no camera has been chosen, for example
                    // cameraID -1 opens camera 0.
                    final int tempCameraId = (cameraID == CAMERA_NONE) ? FRONT_CAMERA : cameraID;
                    int result = mAVManager.getAVContext().getVideoCtrl().enableCamera(tempCameraId, true, new AVVideoCtrl.EnableCameraCompleteCallback() {
                        @Override
                        protected void onComplete(boolean enable, int result) {
                            if (result == 0) {
                                LogUtils.i(TAG, "startCameraPreview success enable = " + enable);
                                videoIsOpen = true;
                                // On success the local identifier gets a view, the video flag is
                                // set and JavaScript is told that the local video is up, with
                                // isUpDown "1".
                                mVideoViewLayer.addVideo(mAVManager.getStartParam().identifier, 1, 0);
                                sendEvent("event", "onVideoResume", "userId", mAVManager.getStartParam().identifier);
                                sendEvent("event", "onLinkVideoMicResult", "type", "LinkVideo", "isUpDown", "1");
                                LogUtils.i(TAG, "cameraId = " + cameraID);
                                // cameraID only takes the opened id on success; the log line above
                                // still prints the earlier value.
                                cameraID = tempCameraId;
                                initILiveBeauty();
                                mVideoViewLayer.setMirror(mMirror, mAVManager.getStartParam().identifier);
                            } else {
                                LogUtils.i(TAG, "startCameraPreview fail result = " + result + "  enable = " + enable);
                                cameraID = CAMERA_NONE;
                            }

                            // If stopCameraPreview ran while the enable was in flight it only set
                            // the state to -1, so the stop is carried out here; for example start
                            // (0 to 1), stop (1 to -1), then this callback resets to 0 and calls
                            // stopCameraPreview.
                            if (-1 == startCameraState) {
                                startCameraState = 0;
                                stopCameraPreview();
                            } else {
                                startCameraState = 0;
                            }
                        }
                    });
                    LogUtils.i(TAG, "startCameraPreview result = " + result);
                }
            }
        });
    }

    /**
     * 0还没打开相机
     * -1要关闭相机
     * 1要打开相机
     */
    private int startCameraState = 0;
    /**
     * Closes the local camera; the guards run once before posting and again on the UI thread,
     * because the manager's context or start parameter can change before the runnable executes.
     */
    public void stopCameraPreview() {
        LogUtils.i(TAG, "stopCameraPreview");
        if (mAVManager == null){
            return;
        }
        if (mAVManager.getAVContext() == null){
            return;
        }
        if (mAVManager.getAVContext().getVideoCtrl() == null){
            return;
        }
        if (mAVManager.getStartParam() == null){
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager == null){
                    return;
                }
                if (mAVManager.getAVContext() == null){
                    return;
                }
                if (mAVManager.getAVContext().getVideoCtrl() == null){
                    return;
                }
                if (mAVManager.getStartParam() == null){
                    return;
                }
                // A start is still in flight, so only the request is recorded as -1 and the
                // start's callback performs the stop.
                if (1 == startCameraState) {
                    startCameraState = -1;
                } else {
                    startCameraState = -1;
                    // Read before the asynchronous call, so the callback removes the view of the
                    // identifier that was current when the stop was requested.
                    final String identifier = mAVManager.getStartParam().identifier;
                    mAVManager.getAVContext().getVideoCtrl().enableCamera(cameraID, false,
                        new AVVideoCtrl.EnableCameraCompleteCallback() {
                            @Override
                            protected void onComplete(boolean enable, int result) {
                                if (result == 0) {
                                    LogUtils.i(TAG, "stopCameraPreview success");
                                    sendEvent("event", "onLinkVideoMicResult", "type", "LinkVideo", "isUpDown", "0");
                                    videoIsOpen = false;
                                    mVideoViewLayer.removeVideo(identifier, 1);
                                } else {
                                    LogUtils.i(TAG, "stopCameraPreview fail");
                                }
                                LogUtils.i(TAG, "stopCameraPreview result = " + result);

                                // A start requested while this stop was in flight set the state to
                                // 1; it is replayed now that the camera is closed, and the state
                                // ends at 0 either way.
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
     * Builds the filter only once per room session, from the cached levels; onExitRoomComplete
     * releases it and sets it to null, so the next successful camera start builds a new one.
     */
    private void initILiveBeauty() {
        if (mUDFilter == null) {

            mUDFilter = new TILFilter(mContext, false);

            // Filter type, style and levels are applied only on API level 17 or higher; on older
            // devices the filter exists but no levels are set.
            if (Build.VERSION.SDK_INT >= 17) {
                mUDFilter.setFilterType(1);
                mUDFilter.setBeautyStyle(0);

                mUDFilter.setBeautyLevel(mCachBeauty);
                mUDFilter.setWhitenessLevel(mCachWhite);
                mUDFilter.setRuddyLevel(mCachRuddy);
            }

            // Every captured local frame is handed to the filter through this pre-process
            // callback, using its buffer, size and rotation.
            mAVManager.getAVContext().getVideoCtrl().setLocalVideoPreProcessCallback(new AVVideoCtrl.LocalVideoPreProcessCallback() {
                @RequiresApi(api = 18)
                @Override
                public void onFrameReceive(AVVideoCtrl.VideoFrame frame)
                {
                    if (Build.VERSION.SDK_INT >= 17) {
                        mUDFilter.processFrame(frame.data, frame.width, frame.height, frame.rotate, 1, 1);
                    }
                }
            });
        }
    }

    /**
     * Requests remote video for every member whose mask has the video bit, excluding the local
     * identifier, with each view requesting source type 1 and size type 1; for masks {a:33, b:1,
     * self:32} only "a" is requested.
     */
    private void requestVideo() {
        final List<String> identifierList = new ArrayList<>();
        final List<AVView> viewList = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mUserInfo.entrySet()) {
            if ((entry.getValue()&TXVideoPlayer.STATE_VIDEO) != 0 && !entry.getKey().equals(mAVManager.getStartParam().identifier)) {
                identifierList.add(entry.getKey());
                AVView aVView = new AVView();
                aVView.videoSrcType = 1;
                aVView.viewSizeType  = 1;
                viewList.add(aVView);
            }
        }
        AVRoomMulti.RequestViewListCompleteCallback requestViewListCompleteCallback = new  AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            public void OnComplete(String[] identifiers, AVView[] views, int count, int result, String msg)
            {
                Log.d(TAG, "RequestViewListCompleteCallback.OnComplete result: " + result + msg);
                sendEvent( "event", "RequestViewListCompleteCallback", "status", String.valueOf(result));
            }
        };

        // The request is sent only when both the context and the room exist; the result code is
        // reported as the status string of the RequestViewListCompleteCallback event.
        if (mAVManager.getAVContext() != null && mAVManager.getAVContext().getRoom() != null) {
            mAVManager.getAVContext().getRoom().requestViewList(identifierList.toArray(new String[identifierList.size()]),viewList.toArray(new AVView[viewList.size()]), identifierList.size(), requestViewListCompleteCallback);
        }
    }

    /**
     * Sends a separate "onQuitRoom" event carrying the room name; the cast sits inside the try
     * block, so a context that is not a ReactContext is caught and printed like any emit failure.
     */
    private void sendJsQuitRoom(String RoomName){
        WritableMap map = Arguments.createMap();
        map.putString("roomName", RoomName);
        try {
            ((ReactContext) mContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onQuitRoom", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread; the listener below turns room callbacks into JavaScript events and
     * keeps the member map and video views in step.
     */
    public void enterRoom(final String roomRoleValue, final String roomId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "enterRoom   roomRoleValue = " + roomRoleValue + "   roomID = " + roomId);
                mAVManager.enterRoom(roomRoleValue, roomId, false, true,
                        new AVContextManager.RoomInfoListener() {
                            @Override
                            public void onEnterRoomComplete(int result, String errinfo) {
                                // Runs whatever the result code is, which is only logged: the
                                // renderer is attached, the speaker is turned on and transient
                                // audio focus is requested.
                                mAVManager.getAVContext().setRenderMgr(GraphicRendererMgr.getInstance());

                                enableSpeaker(true);
                                muteAudioFocus(mContext, true);

                                sendEvent("event", "onEnterRoomComplete");
                                LogUtils.i(TAG, "onEnterRoomComplete : result = " + result + "   errinfo = " + errinfo);
                            }

                            @Override
                            public void onExitRoomComplete() {
                                // Gives up audio focus and tells JavaScript about the quit before
                                // releasing the local filter.
                                LogUtils.i(TAG, "onExitRoomComplete");
                                sendEvent("event", "onExitRoomComplete");
                                muteAudioFocus(mContext, false);
                                sendJsQuitRoom(roomId);

                                // The pre-process callback is cleared before the filter is
                                // released, so captured frames stop reaching the filter before
                                // release runs.
                                mAVManager.getAVContext().getVideoCtrl().setLocalVideoPreProcessCallback(null);

                                if (mUDFilter != null) {
                                    mUDFilter.release();
                                    mUDFilter = null;
                                }
                            }

                            @Override
                            public void onRoomDisconnect(int result, String errinfo) {
                                // Reports the disconnect and the quit, but leaves the filter and
                                // the member map in place.
                                LogUtils.i(TAG, "onRoomDisconnect   result = " + result + "   errinfo = " + errinfo);
                                sendEvent( "event", "onRoomDisconnect", "result", String.valueOf(result), "errorMsg", errinfo);
                                sendJsQuitRoom(roomId);
                            }

                            // Updates the mask of each listed member according to eventId: 3 sets
                            // video and adds a remote view, 4 clears video and removes it, 5 and 6
                            // set and clear audio and record a voice entry, and any other id
                            // leaves the mask unchanged.
                            @Override
                            public void onEndpointsUpdateInfo(int eventId, String[] identifierList){
                                LogUtils.i(TAG, "onEndpointsUpdateInfo   eventId = " + eventId + "   identifierList = " + identifierList);
                                sendEvent( "event", "onEndpointsUpdateInfo", "eventId", String.valueOf(eventId));
                                // Stays null unless an audio event (5 or 6) appears in the batch,
                                // so batches of video events send no onMemberVoice event.
                                JSONArray memberVoicers = null;
                                for (String id : identifierList) {
                                    LogUtils.i(TAG, String.format("onEndpointsUpdateInfo   eventid=%d,  id=%s", eventId, id));
                                    int state = STATE_NONE;
                                    if (mUserInfo.containsKey(id)) {
                                        state = mUserInfo.get(id);
                                    }
                                    switch (eventId) {
                                        case 3: {
                                            state |= STATE_VIDEO;
                                            // The local identifier is skipped for views because
                                            // its view is managed by the camera start and stop
                                            // paths; the onVideoResume event below is still sent
                                            // for it.
                                            if (!mAVManager.getStartParam().identifier.equals(id)) {
                                                mVideoViewLayer.addVideo(id, 1, 0);
                                                mVideoViewLayer.setMirror(mMirror, id);
                                            }
                                            sendEvent("event", "onVideoResume", "userId", id);
                                            break;
                                        }
                                        case 4: {
                                            state &= ~STATE_VIDEO;
                                            if (!mAVManager.getStartParam().identifier.equals(id)) {
                                                mVideoViewLayer.removeVideo(id, 1);
                                            }
                                            sendEvent("event", "onVideoPause", "userId", id);
                                            break;
                                        }
                                        case 5:{
                                            state |= STATE_AUDIO;
                                            int audioState = 0;
                                            // audioState starts at 0 and is incremented once, so
                                            // every entry for event 5 has status 1, while event 6
                                            // entries have status 0.
                                            audioState++;

                                            JSONObject obj = new JSONObject();
                                            try {
                                                obj.put("memberId", id);
                                                obj.put("status", audioState);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (null == memberVoicers) {
                                                memberVoicers = new JSONArray();
                                            }
                                            memberVoicers.put(obj);
                                            break;
                                        }
                                        case 6:{
                                            state &= ~STATE_AUDIO;
                                            int audioState = 0;

                                            JSONObject obj = new JSONObject();
                                            try {
                                                obj.put("memberId", id);
                                                obj.put("status", audioState);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (null == memberVoicers) {
                                                memberVoicers = new JSONArray();
                                            }
                                            memberVoicers.put(obj);
                                            break;
                                        }
                                        default:{
                                        }
                                    }


                                    // Prunes members whose mask dropped to 0; for example "u7"
                                    // goes 0, 32 after event 3, 33 after event 5, 1 after event 4,
                                    // and 0 after event 6, which removes it.
                                    if (state != STATE_NONE) {
                                        mUserInfo.put(id, state);
                                    } else {
                                        if (mUserInfo.containsKey(id)) {
                                            mUserInfo.remove(id);
                                        }
                                    }
                                }

                                // All voice changes of the batch go out in one event, with the
                                // JSON array passed as a string.
                                if (null != memberVoicers) {
                                    sendEvent("event", "onMemberVoice", "memberVoicers", memberVoicers.toString());
                                }

                                // Runs after every batch, whatever the eventId, so the view
                                // request reflects the mask just updated.
                                requestVideo();
                            }

                            @Override
                            public void onSemiAutoRecvScreenVideo(String[] identifierList) {
                                for (String id : identifierList) {
                                    LogUtils.i(TAG, String.format("onSemiAutoRecvScreenVideo"));
                                    int state = STATE_NONE;
                                    if (mUserInfo.containsKey(id)) {
                                        state = mUserInfo.get(id);
                                    }
                                    state |= STATE_VIDEO;
                                    if (!mAVManager.getStartParam().identifier.equals(id)) {
                                        mVideoViewLayer.addVideo(id, 1, 0);
                                        mVideoViewLayer.setMirror(mMirror, id);
                                        sendEvent("event", "onVideoResume", "userId", id);
                                    }
                                    if (state != STATE_NONE) {
                                        mUserInfo.put(id, state);
                                    } else {
                                        if (mUserInfo.containsKey(id)) {
                                            mUserInfo.remove(id);
                                        }
                                    }
                                }
                            }

                        });
            }
        });
    }

    /**
     * Reverses the array in place by swapping from both ends toward the middle; ["a","b","c"]
     * becomes ["c","b","a"], the middle element swaps with itself, and an empty array skips the
     * loop because last is -1.
     */
    private void reverse(String[] array) {
        int n = array.length;
        int first = 0;
        int last = n - 1;
        for(int i = first, j = last; i <= j; i++, j--) {
            String temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Posted to the UI thread; without an AV context or audio control the call only logs and
     * returns, and bSpeaker changes only when the SDK callback reports.
     */
    public void enableSpeaker(boolean isEnable) {
        Log.i(TAG, "enableSpeaker" + isEnable);
        final boolean enable = isEnable;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    Log.i(TAG, "enableSpeaker mAVManager.getAVContext() == null");
                    return;
                }
                AVAudioCtrl ctrl = mAVManager.getAVContext().getAudioCtrl();
                if (ctrl == null) {
                    Log.i(TAG, "enableSpeaker ctrl == null");
                    return;
                }

                ctrl.enableSpeaker(enable, new AVAudioCtrl.EnableSpeakerCompleteCallback() {
                    @Override
                    protected void onComplete(boolean isEnable, int result) {
                        Log.i(TAG, "EnableSpeakerCompleteCallback.OnComplete. result = " + result + "    isEnable = " + isEnable);
                        bSpeaker = isEnable;
                    }
                });
            }
        });

    }

    /**
     * micIsOpen changes only on a successful enableMic and videoIsOpen only in the camera start
     * and stop callbacks; exitRoom resets both, and upDownMic and upDownVideo use them to ignore
     * repeated requests.
     */
    private boolean micIsOpen = false;
    private boolean videoIsOpen = false;
    private boolean speakerIsOpen = false;

    /* 设置麦克风 */
    public void enableMic(final boolean bMic, final boolean isLinkMic) {
        LogUtils.i(TAG, "enableMic" + bMic);
        // Returns at once when the request matches the last confirmed state, so asking for the
        // same state twice reaches the SDK at most once until a callback changes micIsOpen.
        if (bMic == micIsOpen) {
            Log.i(TAG, "enableMic repeated return");
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVAudioCtrl ctrl = mAVManager.getAVContext().getAudioCtrl();
                if (ctrl == null) {
                    return;
                }
                int micState = ctrl.getMicState();
                // 2 and 3: mic unusable; 0: mic off
                if (micState == 2 ||
                    micState == 3 ||
                    (bMic && (micState != 0)) ||
                    (!bMic && (micState == 0))){
                    // Also returns when the SDK already reports the requested state, for example
                    // bMic true while micState is 1, so no callback fires and micIsOpen stays
                    // unchanged.
                    return;
                }
                LogUtils.i(TAG, "ctrl.enableMic");
                ctrl.enableMic(bMic, new AVAudioCtrl.EnableMicCompleteCallback() {
                    @Override
                    protected void onComplete(boolean isEnable, int result) {
                        // micIsOpen only follows a zero result; the LinkMic event is sent only for
                        // calls from upDownMic, because upDownVideo passes false for isLinkMic.
                        if (result == 0) {
                            micIsOpen = bMic;
                            if (isLinkMic) {
                                sendEvent("event", "onLinkVideoMicResult", "type", "LinkMic", "isUpDown", bMic ? "1" : "0");
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Calls enableCamera with false and the extra argument 2, reports the outcome as a
     * "stopCameraPreview" event and removes the local view; startCameraState and videoIsOpen are
     * left unchanged.
     */
    public void enableCameraPreview() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVVideoCtrl ctrl = mAVManager.getAVContext().getVideoCtrl();
                if (ctrl == null) {
                    return;
                }
                mAVManager.getAVContext().getVideoCtrl().enableCamera(cameraID, false, 2,new AVVideoCtrl.EnableCameraCompleteCallback() {
                    @Override
                    protected void onComplete(boolean enable, int result) {
                        if (result == 0) {
                            LogUtils.i(TAG, "stopCameraPreview success");
                            sendEvent("event", "stopCameraPreview", "status", "success");
                            mVideoViewLayer.removeVideo(mAVManager.getStartParam().identifier, 1);
                        } else {
                            LogUtils.i(TAG, "stopCameraPreview fail");
                            sendEvent("event", "stopCameraPreview", "status", "fail");
                        }
                        LogUtils.i(TAG, "stopCameraPreview result = " + result);
                    }
                });
            }
        });
    }

    /** 设置语音类型  */
    public void setVoiceType(final int voiceType) {
        LogUtils.i(TAG, "setVoiceType" + voiceType);
        // Posted to the UI thread; the voice type goes to the audio control unchanged and is
        // dropped without a log when there is no context or control.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAVManager.getAVContext() == null) {
                    return;
                }
                AVAudioCtrl ctrl = mAVManager.getAVContext().getAudioCtrl();
                if (ctrl == null) {
                    return;
                }
                ctrl.setVoiceType(voiceType);
            }
        });
    }

    /**
     * Ignored when the requested state matches micIsOpen; otherwise it asks to change the room
     * role and then toggles the mic with the LinkMic event, whatever result the role change
     * returns.
     */
    public void upDownMic(final boolean isUpDown, String role) {
        LogUtils.i(TAG, "upDownMic" + isUpDown);
        if (isUpDown == micIsOpen) {
            Log.i(TAG, "upDownMic repeated return");
            return;
        }

        AVRoomMulti room = mAVManager.getAVContext().getRoom();
        // Without a room nothing happens and no event is sent.
        if (room != null) {
            room.changeAVControlRole(role, new AVCallback() {
                @Override
                public void onComplete(int result, String errMsg) {
                    enableMic(isUpDown, true);
                }
            });
        }
    }

    /**
     * CAMERA_NONE is the "no camera chosen" marker used by cameraID; the two real ids are the
     * values that setIsBack and switchCamera assign.
     */
    private static final int CAMERA_NONE = -1;
    private static final int FRONT_CAMERA = 0;
    private static final int BACK_CAMERA = 1;

    /**
     * mIsUp holds the last up/down video request and mPrew marks a pending pure preview;
     * surfaceCreated reads both to decide which preview to start.
     */
    private Boolean mIsUp = false;
    private Boolean mPrew = false;

    /**
     * Ignored when the request matches videoIsOpen; after the role change it toggles the mic
     * without a LinkMic event, then either prepares the camera surface or stops the preview and
     * releases capture.
     */
    public void upDownVideo(final boolean isUpDown, String role) {
        LogUtils.i(TAG, "upDownVideo" + isUpDown);
        if (isUpDown == videoIsOpen) {
            Log.i(TAG, "upDownVideo repeated return");
            return;
        }
        //申请房间内角色,根据角色做相应的操作
        AVRoomMulti room = mAVManager.getAVContext().getRoom();
        if (room != null) {
            room.changeAVControlRole(role, new AVCallback() {
                @Override
                public void onComplete(int result, String errMsg) {
                    enableMic(isUpDown, false);
                    // Set before initCamara because the surfaceCreated callback reads mIsUp to
                    // decide whether to start the camera preview.
                    mIsUp = isUpDown;
                    if (isUpDown) {
                        initCamara();
                    } else {
                        stopCameraPreview();
                        AVCameraCaptureModel.getInstance(mContext).unInitCameraPreview();
                    }
                }
            });
        }

    }

    /**
     * The open flags are only reset when a layer exists; the manager's exitRoom then leads to
     * onExitRoomComplete, which releases the filter and sends the quit events.
     */
    public void exitRoom() {
        LogUtils.i(TAG, "exitRoom");
        if (null != mVideoViewLayer) {
            micIsOpen = false;
            videoIsOpen = false;
            mVideoViewLayer.removeAllVideoView();
        }
        mAVManager.exitRoom();
    }

    @Override
    public void onHostResume() {
        LogUtils.i(TAG, "onHostResume");
        // Resumes room audio when the host returns, if a context exists.
        if (mAVManager != null && mAVManager.getAVContext() != null) {
            mAVManager.getAVContext().getAudioCtrl().resumeAudio();
        }
    }

    @Override
    public void onHostPause() {
        // Only logs; the body of the check is empty.
        LogUtils.i(TAG, "onHostPause");
        if (mAVManager != null && mAVManager.getAVContext() != null) {
        }
    }

    @Override
    public void onHostDestroy() {
        LogUtils.i(TAG, "onHostDestroy");
        // Teardown runs only if a start parameter exists: it leaves the room, stops the context,
        // clears the parameter and releases camera capture, in that order.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @RequiresApi(api = 18)
            @Override
            public void run() {
                if (AVContextManager.getInstance().getStartParam() != null) {
                    exitRoom();
                    stopContext();
                    AVContextManager.getInstance().clearStartParam();
                    AVCameraCaptureModel.getInstance(mContext).unInitCameraPreview();
                }
            }
        });
        // Runs at once on the calling thread, so the listener is removed before the posted
        // teardown executes.
        if(mContext instanceof ThemedReactContext) {
            ((ThemedReactContext)mContext).removeLifecycleEventListener(this);
        }
    }

    public void stopContext() {
        LogUtils.i(TAG, "stopContext");
        mAVManager.stopContext();
    }

    /**
     * Takes alternating keys and values, so sendEvent("event","switchCamera","status","doing")
     * emits {event:"switchCamera", status:"doing"}; an odd count or a non-React context drops the
     * event silently, and emit failures are caught and printed.
     */
    private void sendEvent(String... map) {
        if (map.length % 2 != 0 || !(mContext instanceof ReactContext)) {
            return;
        }

        WritableMap params = Arguments.createMap();
        for (int i = 0; i < map.length; i += 2) {
            params.putString(map[i], map[i + 1]);
        }
        try {
            ((ReactContext) mContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("TXVideoPlayer", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the flag at once on the caller's thread and applies it to the given identifier only
     * if a layer already exists.
     */
    public void setPlayerMirror(boolean isMatrix, String strAnchorID) {
        mMirror = isMatrix;
        if (null != mVideoViewLayer) mVideoViewLayer.setMirror(isMatrix, strAnchorID);
    }

    /**
     * Posted to the UI thread and applied only to the local identifier, so it relies on a layer
     * and a start parameter being present.
     */
    public void setMirror(final boolean isMatrix) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMirror = isMatrix;
                mVideoViewLayer.setMirror(isMatrix, mAVManager.getStartParam().identifier);
            }
        });
    }

    /**
     * Opens the camera for a preview that shows only the local video: on success the current views
     * are saved to _videoViewLayer, the layer is cleared, the local view is added and phone mode 0
     * is forced; startCameraState and videoIsOpen are not touched.
     */
    public void __purePreview() {
        final int tempCameraId = (cameraID == CAMERA_NONE) ? FRONT_CAMERA : cameraID;
        mAVManager.getAVContext().getVideoCtrl().enableCamera(tempCameraId, true, 2, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                if (result == 0) {
                    // The snapshot is appended to the existing list, and only resetPurePreview
                    // clears it.
                    for (int i = 0; i < mVideoViewLayer.getVideoViewList().size(); i++) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("Identifier", ((AVVideoView) mVideoViewLayer.getVideoViewList().get(i)).getIdentifier());
                            obj.put("VideoSrcType", ((AVVideoView) mVideoViewLayer.getVideoViewList().get(i)).getVideoSrcType());
                            _videoViewLayer.add(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mVideoViewLayer.removeAllVideoView();
                    mVideoViewLayer.addVideo(mAVManager.getStartParam().identifier, 1, 0);
                    mVideoViewLayer.setIsPCMode(0);
                    LogUtils.i(TAG, "startCameraPreview success enable = " + enable);
                    sendEvent("event", "onPurePreview");
                    initILiveBeauty();
                    LogUtils.i(TAG, "cameraId = " + cameraID);
                    cameraID = tempCameraId;
                    mVideoViewLayer.setMirror(mMirror, mAVManager.getStartParam().identifier);
                } else {
                    LogUtils.i(TAG, "startCameraPreview fail result = " + result + "  enable = " + enable);
                    // A failure clears cameraID and leaves the layer and snapshot as they were,
                    // and no event is sent.
                    cameraID = CAMERA_NONE;
                }
            }
        });
    }


    /**
     * Only sets the flag and prepares the surface; the camera actually opens in __purePreview once
     * surfaceCreated fires.
     */
    public void purePreview() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrew = true;
                initCamara();
            }
        });
    }

    /**
     * Closes the pure-preview camera and, on success, restores the saved views with mirroring,
     * empties the snapshot, restores mIsPCMode and releases capture; on failure the snapshot and
     * layer stay as they are.
     */
    public void resetPurePreview() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrew = false;
                final int temp = (cameraID == CAMERA_NONE) ? FRONT_CAMERA : cameraID;
                mAVManager.getAVContext().getVideoCtrl().enableCamera(temp, false, 2, new AVVideoCtrl.EnableCameraCompleteCallback() {
                    @Override
                    protected void onComplete(boolean enable, int result) {
                        if (result == 0) {
                            mVideoViewLayer.removeAllVideoView();
                            Log.e("VideoLayerUI", "恢复新View = " + _videoViewLayer.size());

                            for (int i = 0;i < _videoViewLayer.size();i++) {
                                mVideoViewLayer.addVideo(_videoViewLayer.get(i).optString("Identifier"), _videoViewLayer.get(i).optInt("VideoSrcType"), 0);
                                mVideoViewLayer.setMirror(mMirror, _videoViewLayer.get(i).optString("Identifier"));
                            }
                            _videoViewLayer.clear();
                            _videoViewLayer = new LinkedList<>();

                            mVideoViewLayer.setIsPCMode(mIsPCMode);

                            AVCameraCaptureModel.getInstance(mContext).unInitCameraPreview();
                        }
                    }
                });
            }
        });

    }

    /**
     * Targets the back camera only when the current one is front; from back or from -1 it targets
     * front, for example cameraID -1 requests camera 0.
     */
    public void switchCamera() {
        LogUtils.i(TAG, "switchCamera current cameraID = " + cameraID);

        if (mAVManager.getAVContext() == null) {
            Log.i(TAG, "switchCamera AVContext not start");
            return;
        }

        int result = mAVManager.getAVContext().getVideoCtrl().switchCamera((cameraID == FRONT_CAMERA ? BACK_CAMERA : FRONT_CAMERA), new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void onComplete(int cameraId, final int result) {
                // After a switch the new camera's side is reported, after a failure the old one's.
                final String isFront = ((result == 0 ? cameraId : cameraID) == FRONT_CAMERA ? "1" : "0");
                LogUtils.i(TAG, "switchCamera new cameraID = " + cameraId + "   result = " + result);

                // On success cameraID takes the reported id and the mirror is applied again to the
                // local view on the UI thread; the event carries the isFront value computed above.
                if (result == 0) {
                    cameraID = cameraId;
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoViewLayer.setMirror(mMirror, mAVManager.getStartParam().identifier);
                        }
                    });
                    sendEvent("event", "switchCamera", "status", "success", "isFront", isFront);
                } else {
                    sendEvent("event", "switchCamera", "status", "fail", "isFront", isFront);
                }
            }
        });

        LogUtils.i(TAG, "switchCamera result = " + result);
        // Reports the synchronous return of switchCamera: 0 means the switch is under way
        // ("doing"), and any other value sends "fail" without isFront.
        if (0 == result) {
            sendEvent("event", "switchCamera", "status", "doing");
        } else {
            sendEvent("event", "switchCamera", "status", "fail");
        }
    }

    /**
     * Ignored while no filter exists or below API level 17, and the cache is not updated here;
     * only mCachBeauty, set by setPrefaceParams, reaches a filter built later.
     */
    public void setBeauty(final int beautyLevel) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= 17) {
                    if (mUDFilter == null) return;
                    mUDFilter.setBeautyLevel(beautyLevel);
                }
                Log.i(TAG, "setBeauty beautyLevel = " + beautyLevel);
            }
        });
    }

    /**
     * Applied only when the filter exists on API level 17 or higher; like setBeauty it leaves the
     * cached whiteness unchanged.
     */
    public void setWhitening(final int whitening) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setWhitening whitening = " + whitening);
                if(Build.VERSION.SDK_INT >= 17 && mUDFilter != null) {

                    mUDFilter.setWhitenessLevel(whitening);
                }
            }
        });
    }

    /**
     * Applied only when the filter exists on API level 17 or higher; like setBeauty it leaves the
     * cached ruddy level unchanged.
     */
    public void setRuddy(final int ruddy) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setRuddyLevel ruddyLevel = " + ruddy);
                if(Build.VERSION.SDK_INT >= 17 && mUDFilter != null) {
                    mUDFilter.setRuddyLevel(ruddy);
                }
            }
        });
    }

    /**
     * The style has no cached value; a filter built later always starts with style 0 from
     * initILiveBeauty.
     */
    public void setBeautyStyle(final int beautyStyle) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setBeautyStyle beautyStyle = " + beautyStyle);
                if (Build.VERSION.SDK_INT >= 17 && mUDFilter != null) {
                    mUDFilter.setBeautyStyle(beautyStyle);
                }
            }
        });
    }

    public void setEyeScaleLevel(int eyeScaleLevel){

    }

    public void setFaceSlimLevel(int faceSlimLevel){

    }

    /**
     * Reads the keys "beuadyLevel", "whiteLevel" and "redLevel" exactly as spelled, scales each
     * value by ten and truncates it, so 0.35 becomes 3; the result is cached and forwarded, and
     * other keys are ignored.
     */
    public void setPrefaceParams(ReadableMap data){
        ReadableMapKeySetIterator it = data.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (key) {
                case "beuadyLevel": {
                    mCachBeauty = (int)(data.getDouble(key) * 10);
                    setBeauty(mCachBeauty);
                    break;
                }
                case "whiteLevel": {
                    mCachWhite = (int)(data.getDouble(key) * 10);
                    setWhitening(mCachWhite);
                    break;
                }
                case "redLevel": {
                    mCachRuddy = (int)(data.getDouble(key) * 10);
                    setRuddy(mCachRuddy);
                    break;
                }
                default:{
                }
            }
        }
    }

    /**
     * Passing true requests transient focus on the music stream and false abandons it, both with a
     * null listener; the method returns true only when the request is granted, and false for a
     * null context or below API level 8.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            return false;
        }

        boolean bSuccess = false;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (bMute) {
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bSuccess = true;
                } else {
                    bSuccess = false;
                }
            } else {
                int result = am.abandonAudioFocus(null);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bSuccess = true;
                } else {
                    bSuccess = false;
                }
            }
        }
        return bSuccess;
    }



}
