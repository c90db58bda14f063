/*
 * A React Native view that hosts TRTC video panes and turns SDK room callbacks into JS events.
 * Calls from JS (init, enterRoom, region setters, role switching, beauty settings) go through a
 * shared TRTCManager, and SDK callbacks come back through TRTCCloudListenerImpl into the on*
 * methods here. Each remote user whose video is available is kept in mVideosInRoom and bound to
 * pane 0 or pane 1 by onMemberEnter, based on mAnchorId, mSecUserId and mUserIdBeingLink. The same
 * list drives the cloud mix layout. mEntering blocks a second enterRoom until onEnterRoom, an init
 * or destroySystem clears it, and host lifecycle events detach the panes, reattach them, or exit
 * the room.
 */
package com.tormevex.app.client.trtc;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.liteav.trtc.TRTCVideoView;
import com.tencent.liteav.trtc.TRTCVideoViewLayout;
import com.tencent.liteav.trtc.VideoStream;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.annotation.Nullable;

public class RCTVideoView extends TRTCVideoViewLayout implements LifecycleEventListener {
    private static final String TAG = RCTVideoView.class.getSimpleName();

    private ThemedReactContext mContext;
    private String mSecUserId;
    private String mUserIdBeingLink;
    /**
     * This flag and mLocalVideoEnable form the pair that startLocalVideo compares against to skip
     * repeated requests; exitRoom resets both only when video was on.
     */
    private Boolean mLocalPreviewing = false;
    private Boolean mLocalVideoEnable = false;
    private int mBizId = 0;
    private int mAppId = 0;
    /**
     * Gate for onNetworkQuality: nothing is emitted until JS sets this to true.
     */
    public Boolean callNetworkQuality = false;
    /**
     * Pending role change: 0 means none, 1 means a switch to role 20 that should start video and
     * audio, and 2 means a switch to role 20 with audio only. onSwitchRole consumes the value.
     */
    private int mUpDownState = 0;
    /**
     * The three levels start at 1 and are overwritten by setPrefaceParams with the incoming value
     * times 10.
     */
    private int mBeautyLevel = 1;
    private int mWhitenessLevel = 1;
    private int mRuddinessLevel = 1;
    /**
     * Set by enterRoom and cleared by onEnterRoom, _init and destroySystem, so overlapping enter
     * requests are dropped.
     */
    private Boolean mEntering = false;

    private TRTCManager mTrtcManager;
    private TRTCCloudListenerImpl mListener;
    /**
     * Holds one entry per remote userId with available video, in arrival order. That order sets
     * the zOrder of the mix users in updateCloudMixtureParams.
     */
    private ArrayList<VideoStream> mVideosInRoom = new ArrayList<>();

    @Override
    public void onHostResume() {
        // Panes are re-added only when mLayout has no children, which is the state onHostPause
        // leaves behind.
        if (mLayout.getChildCount() == 0) {
            addVideoViews();
        }
    }

    @Override
    public void onHostPause() {
        if (mLayout.getChildCount() > 0) {
            mLayout.removeAllViews();
        }
    }

    @Override
    public void onHostDestroy() {
        // mEntering is left unchanged here, unlike in destroySystem.
        exitRoom();
        mContext.removeLifecycleEventListener(this);
    }

    public void destroySystem() {
        exitRoom();
        mContext.removeLifecycleEventListener(this);

        // Clearing the flag lets a later enterRoom run even if no onEnterRoom callback arrived for
        // an earlier attempt.
        mEntering = false;
    }

    public RCTVideoView(ThemedReactContext context) {
        super(context);

        mContext = context;
        // Registering here is paired with the removal in onHostDestroy and destroySystem.
        mContext.addLifecycleEventListener(this);

        mTrtcManager = TRTCManager.getInstance(context);
        // The listener is built around this view, so SDK callbacks reach the on* methods below.
        mListener = new TRTCCloudListenerImpl(this);
        mTrtcManager.setListener(mListener);
    }

    // Only sets up the layout; no context, lifecycle listener or TRTC manager is bound
    public RCTVideoView(ThemedReactContext context, Boolean flag) {
        super(context);
    }

    public void init(int sdkAppId, String userId, int bizId, int appId, Boolean enableLog) {
        _init(sdkAppId, userId, bizId, appId, enableLog);
    }

    private void _init(int sdkAppId, String userId, int bizId, int appId, Boolean enableLog) {
        // The manager is initialised first, then the ids used by the mix config are stored. The
        // onInit event is sent, and the entering flag is reset so enterRoom is accepted again.
        mTrtcManager.init(sdkAppId, userId, enableLog);
        mBizId = bizId;
        mAppId = appId;
        setUserId(userId);

        sendEvent("onInit", null);

        mEntering = false;
    }

    public void initAndPreview(int sdkAppId, String userId, int bizId, int appId, Boolean enableLog) {
        _init(sdkAppId, userId, bizId, appId, enableLog);

        //开启本地预览
        startLocalVideo(true, true);
    }


    public void enterRoom(int role, int roomId, String userSig) {
        // A call made while an earlier enter is still pending returns without touching the SDK.
        if (mEntering) {
            return;
        }

        mEntering = true;

        //设置推流参数渲染view的过程
        mTrtcManager.setTRTCParams(role, roomId, userSig);

        // For role 20, local video starts with preview false, so its pane depends on mAnchorId,
        // and audio capture is turned on. Any other role enters without local capture.
        if (role == 20) {
            //开启本视频视频预览
            startLocalVideo(true, false);

            //开启音频采集上行
            mTrtcManager.enableLocalAudio(true);

        }
        // 初始化音量大小评估回调
        mTrtcManager.getTRTCCloudInstance().enableAudioVolumeEvaluation(0);
        mTrtcManager.enterRoom();

        Log.d(TAG, "enterRoom");
    }

    public void setFirstVideoRegion(int x, int y, int width, int height) {
        Log.d(TAG, "setFirstVideoRegion:x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);

        RelativeLayout.LayoutParams params = mFloatParamList.get(0);
        // The refresh flag is set only if any of the four values changes. For example, params
        // already at 100x200 at (0,0) and a call with (0,0,100,200) leave mRefreshA false, so
        // initFloatLayout does not reapply them.
        mRefreshA = (params.width != width) || (params.height != height) || (params.topMargin != y) || (params.leftMargin != x);
        params.width = width;
        params.height = height;
        params.topMargin = y;
        params.leftMargin = x;

        // The params object is edited in place, and initFloatLayout applies it to pane 0 only when
        // the flag is set and the pane has a user.
        initFloatLayout();
    }

    public void setSecondVideoRegion(int x, int y, int width, int height) {
        Log.d(TAG, "setSecondVideoRegion:x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);
        // Pane 1's params are also what updateCloudMixtureParams scales into the mix rectangle for
        // remote streams.
        RelativeLayout.LayoutParams params = mFloatParamList.get(1);
        mRefreshB = (params.width != width) || (params.height != height) || (params.topMargin != y) || (params.leftMargin != x);
        params.width = width;
        params.height = height;
        params.topMargin = y;
        params.leftMargin = x;

        initFloatLayout();
    }

    public void setSecUserId(@Nullable String userId) {
        // Null-safe equality check: an unchanged id, including null to null, returns before any
        // re-render.
        if ((userId != null && userId.equals(mSecUserId)) || (userId == null && mSecUserId == null)) {
            return;
        }

        mSecUserId = userId;

        Log.d(TAG, "setSecUserId:" + userId);

        // Only a user who already has a stream in mVideosInRoom is rendered now; otherwise the
        // binding happens later in onUserVideoAvailable.
        checkAndRenderVideo(userId);
    }

    @Override
    public void setAnchorId(String anchorId) {
        // Works like setSecUserId but for the inherited mAnchorId, which onMemberEnter uses to
        // pick pane 0.
        if ((anchorId != null && anchorId.equals(mAnchorId)) || (anchorId == null && mAnchorId == null)){
            return;
        }

        mAnchorId = anchorId;

        Log.d(TAG, "change anchorId:" + anchorId);

        checkAndRenderVideo(anchorId);
    }

    private void checkAndRenderVideo(String userId) {
        int size = mVideosInRoom.size();
        for (int n = 0; n < size; n++) {
            VideoStream stream = mVideosInRoom.get(n);
            // A null userId never matches, so clearing an id renders nothing.
            if (stream.userId.equals(userId)) {
                // With returnIfSame false, a user already shown in the chosen pane makes
                // onMemberEnter return null, so renderVideo restarts nothing.
                renderVideo(userId, false);
                break;
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // React Native drives layout of this view itself, so the request is followed by an
        // explicit measure and layout posted to the UI queue.
        this.post(measureAndLayout);
    }

    private static class LayoutRunable implements Runnable {
        /**
         * The weak reference keeps a queued post from holding a detached view in memory.
         */
        private WeakReference<ViewGroup> mView;

        public LayoutRunable(ViewGroup view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void run() {
            ViewGroup view = mView.get();
            if (view == null) {
                return;
            }

            // Measuring with EXACTLY at the current size re-lays out the children without changing
            // this view's own bounds.
            view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

            Log.d(TAG, "layout w:" + view.getWidth() + ", h:" + view.getHeight());
        }
    }

    /**
     * A single runnable instance is reused for every post from requestLayout.
     */
    private final Runnable measureAndLayout = new LayoutRunable(this);

    @Override
    protected void initFloatLayout() {
        // Only panes 0 and 1 are handled; the preview pane at index 2 is left as it is.
        for (int i = 0; i < 2; ++i) {
            TRTCVideoView view = mVideoViewList.get(i);
            String userId = view.getUserId();
            // A pane with no user is hidden, and its pending refresh flag stays set until a user
            // is bound to it.
            if (TextUtils.isEmpty(userId)) {
                view.setVisibility(View.GONE);
                continue;
            }

            if (i == 0 && mRefreshA) {
                RelativeLayout.LayoutParams params = mFloatParamList.get(0);
                Log.d(TAG, "initFloatLayout: refresh 0");
                view.setLayoutParams(params);
                mRefreshA = false;
            } else if (i == 1 && mRefreshB) {
                RelativeLayout.LayoutParams params = mFloatParamList.get(1);
                Log.d(TAG, "initFloatLayout: refresh 1");
                view.setLayoutParams(params);
                mRefreshB = false;
            }

            view.setVisibility(View.VISIBLE);

            Log.d(TAG, "initFloatLayout:" + userId + "," + mAnchorId);
        }
    }

    @Override
    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        // An index past the end gives null; renderVideo and the full/normal view methods skip
        // null.
        if (mVideoViewList.size() > index) {
            return mVideoViewList.get(index);
        } else {
            return null;
        }
    }

    public void onEnterRoom(long result) {
        // The flag is cleared whatever the result, so a failed enter can be retried.
        mEntering = false;

        Log.d(TAG, "onEnterRoom");
        // A result of 0 or less skips the speaker setup, the audio focus request, the completion
        // event and the mix update.
        if (result > 0) {
            // result代表加入房间成功所消耗的时间(ms)
            onRoomEnter();

            //设置音频播放方式
            mTrtcManager.enableSpeaker(true);

            //请求音频焦点
            muteAudioFocus(mContext, true);

            sendEvent("onEnterRoomComplete", null);

            // This may return early if the view has not been laid out yet.
            updateCloudMixtureParams();
        }
    }

    public void onExitRoom(int reason) {
        Log.d(TAG, "onExitRoom");

        //失去音频焦点
        muteAudioFocus(mContext, false);
    }

    /**
     * Returns whether the request or release was granted, and false for a null context. Focus is
     * requested on the music stream with transient gain and no change listener.
     */
    private boolean muteAudioFocus(Context context, boolean bFocus) {
        if (context == null) return false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean bSuccess = false;
        if (bFocus) {
            bSuccess = audioManager.requestAudioFocus(null
                    , AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            bSuccess = audioManager.abandonAudioFocus(null)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return bSuccess;
    }

    public void onUserEnter(String userId) {}

    public void onUserExit(String userId, int reason) {
        // The compare is case-insensitive, unlike the equals checks elsewhere. The link id is
        // cleared before the cross-room disconnect is requested.
        if (!TextUtils.isEmpty(mUserIdBeingLink) && userId.equalsIgnoreCase(mUserIdBeingLink)) {
            mUserIdBeingLink = null;
            stopLinkMic();
        }
    }

    /**
     * Returns true when the user is already listed, adding nothing, and false after appending a
     * new entry. onUserVideoAvailable passes this as returnIfSame.
     */
    private boolean addVideoStream(String userId, int streamType) {
        int size = mVideosInRoom.size();
        for (int n = 0; n < size; ++n) {
            VideoStream userInfo = mVideosInRoom.get(n);
            if (userInfo.userId.equals(userId)) {
                return true;
            }
        }

        VideoStream stream = new VideoStream();
        stream.userId = userId;
        stream.streamType = streamType;
        mVideosInRoom.add(stream);
        return false;
    }

    /**
     * streamType is not compared: the first entry with the userId is removed, and the break stops
     * the loop before the shrunk list is read past its end.
     */
    private void removeVideoStream(String userId, int streamType) {
        int size = mVideosInRoom.size();
        for (int n = 0; n < size; ++n) {
            VideoStream userInfo = mVideosInRoom.get(n);
            if (userInfo.userId.equals(userId)) {
                mVideosInRoom.remove(n);
                break;
            }
        }
    }

    public void onUserVideoAvailable(String userId, boolean available) {
        Log.d(TAG, "onUserVideoAvailable:" + userId + ",available:" + available);

        WritableMap event = Arguments.createMap();
        event.putString("userId", userId);

        if (available) {
            // For a user already listed, returnIfSame is true, so a pane already bound to that
            // user is returned and its remote view is restarted. For a new user it is false.
            renderVideo(userId, addVideoStream(userId, 0));

            sendEvent("onVideoResume", event);
        } else {
            // The stream is stopped, removed from the list and its pane hidden. Then each
            // remaining stream is re-rendered with returnIfSame false, so users already in their
            // pane stay untouched while others can take a freed pane.
            mTrtcManager.getTRTCCloudInstance().stopRemoteView(userId);
            removeVideoStream(userId, 0);
            onMemberLeave(userId, 0);

            int size = mVideosInRoom.size();
            for (int n = 0; n < size; n++) {
                VideoStream stream = mVideosInRoom.get(n);
                renderVideo(stream.userId, false);
            }

            sendEvent("onVideoPause", event);
        }

        // The mix layout is rebuilt in both branches from the updated list.
        updateCloudMixtureParams();
    }

    private void renderVideo(String userId, Boolean returnIfSame) {
        TXCloudVideoView videoView = onMemberEnter(userId, 0, returnIfSame);
        if (videoView != null) {
            initFloatLayout();

            // Fill mode 0 is set before the remote view starts.
            mTrtcManager.getTRTCCloudInstance().setRemoteViewFillMode(userId, 0);
            mTrtcManager.startRemoteView(userId, videoView);
            Log.d(TAG, "renderVideo:" + userId);
        }
    }

    public TXCloudVideoView onMemberEnter(String userId, int streamType, Boolean returnIfSame) {
        // 选择哪个视频小窗口用于显示画面
        // 0是指视频大窗口，1是视频小窗口
        TXCloudVideoView videoView = null;
        // Pane 0 goes to the anchor, or to any user when no anchor, second user or link user is
        // set. Pane 1 goes to the second or linked user. For example, with mAnchorId "a" and user
        // "c" matching neither other id, videoView stays null and nothing is bound.
        if ((TextUtils.isEmpty(mAnchorId) && TextUtils.isEmpty(mSecUserId)&& TextUtils.isEmpty(mUserIdBeingLink)) || userId.equals(mAnchorId)) {
            // 连麦之后，mAnchorId 和 mSecUserId 可能都不为空
            videoView = getCloudVideoViewByIndex(0);
            Log.d(TAG, "onMemberEnter, use videoview index 0");
        } else if (userId.equals(mSecUserId) || userId.equals(mUserIdBeingLink)) {
            videoView = getCloudVideoViewByIndex(1);
            Log.d(TAG, "onMemberEnter, use videoview index 1");
        }

        if (videoView != null) {
            // When the pane already shows this user, returnIfSame decides between handing the pane
            // back and returning null.
            if (userId.equals(videoView.getUserId())) {
                Log.d(TAG, "onMemberEnter, use same video view");
                //有时候还未走onMemberLeave，有重押就先返回
                return returnIfSame?videoView : null;
            }

            // A user shown in another pane is unbound there first, so each user occupies at most
            // one pane.
            TXCloudVideoView oldView = getCloudVideoViewByUseId(userId);
            if(oldView != null) {
                Log.d(TAG, "onMemberEnter, found old view");
                oldView.setUserId(null);
                oldView.setVisibility(View.GONE);
            }

            videoView.setUserId(userId);
            // The tag records the stream type on the pane, and innerStartLocalVideo writes 0 the
            // same way.
            videoView.setTag(R.string.str_tag_type, streamType);
            videoView.setVisibility(View.VISIBLE);
        }
        return videoView;
    }

    @Override
    public void onMemberLeave(String userId, int streamType) {
        // A user with no bound pane leaves nothing to change.
        TXCloudVideoView videoView = getCloudVideoViewByUseId(userId);
        if (videoView != null) {
            Log.d(TAG, "onMemberLeave, remove view");
            videoView.setUserId(null);
            videoView.setVisibility(View.GONE);
        }
    }

    public void onFirstVideoFrame(String userId, int width, int height, int streamType) {}

    public void onUserSubStreamAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {
        // Only audio from a user other than the anchor turns on volume evaluation at 300; the
        // anchor's audio and unavailability change nothing.
        if (!userId.equalsIgnoreCase(mAnchorId)) {
            if (available) {
                // 开始播放远端音频流
                mTrtcManager.getTRTCCloudInstance().enableAudioVolumeEvaluation(300);
            }
        }
    }

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        // A success code stores the linked user, whom onMemberEnter routes to pane 1 and
        // onUserExit watches for; any error clears it.
        if (errCode == 0)
            mUserIdBeingLink = userId;
        else
            mUserIdBeingLink = null;
    }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        mUserIdBeingLink = null;
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        //通话中的状态变化信息
        if (!callNetworkQuality) return;
        // With no anchor, or when the local user is the anchor, the local quality is sent.
        // Otherwise the anchor's entry is looked up in the remote list, and no event is sent if it
        // is absent.
        if (TextUtils.isEmpty(mAnchorId) || mAnchorId.equals(mTrtcManager.getUserId())) {
            WritableMap event = Arguments.createMap();
            event.putInt("quality", trtcQuality.quality);
            sendEvent("onNetworkQuality", event);
        } else {
            for (TRTCCloudDef.TRTCQuality _trtcQuality : arrayList) {
                if (mAnchorId.equals(_trtcQuality.userId)) {
                    WritableMap event = Arguments.createMap();
                    event.putInt("quality", _trtcQuality.quality);
                    sendEvent("onNetworkQuality", event);

                    break;
                }
            }
        }
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
        //房间成员通话状态变化
        WritableMap event = Arguments.createMap();
        for (TRTCCloudDef.TRTCVolumeInfo info : arrayList) {
            // An entry with a null userId is keyed under the local user id. One onMemberVoice
            // event is sent per callback, even when the list is empty.
            String mixUser = (null == info.userId) ? mTrtcManager.getUserId() : info.userId;
            if (null == mixUser) continue;
            event.putInt(mixUser, info.volume);
        }
        sendEvent("onMemberVoice", event);
    }

    public void onError() {
        // The room is exited before JS is told of the error.
        exitRoom();
        sendEvent("onTRTCError", null);
    }

    /**
     * Unlike onError, the room is kept and only the code is forwarded.
     */
    public void onErrorAndTry(int errCode) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", errCode);
        sendEvent("onTRTCErrorAndTry", map);
    }

    private void stopLinkMic() {
        // onDisConnectOtherRoom later clears mUserIdBeingLink when the SDK reports the disconnect.
        mTrtcManager.getTRTCCloudInstance().DisconnectOtherRoom();
    }

    /**
     * Preview is stopped only if local video was enabled. The local video flags, mAnchorId and
     * the stream list are reset so the next room starts with no bindings.
     */
    public void exitRoom() {
        if (mLocalVideoEnable) {
            //停止本地视频采集和预览
            mTrtcManager.stopLocalPreview();
            mLocalVideoEnable = false;
            mLocalPreviewing = false;
        }

        //关闭本地音频channel
        mTrtcManager.enableLocalAudio(false);

        //退出房间
        mTrtcManager.exitRoom();
        mAnchorId = null;
        mVideosInRoom.clear();

        // The inherited clear runs after the anchor id and stream list have been reset.
        clear();
    }

    private void updateCloudMixtureParams() {
        // A zero width would make the scale rate below divide by zero, so nothing is sent until
        // the view is laid out.
        if (getWidth() == 0) {
            return;
        }

        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = mAppId;
        config.bizId = mBizId;
        // The mix canvas is 368x640, and the anchor fills it at zOrder 0.
        config.videoWidth = 368;
        config.videoHeight = 640;
        config.videoGOP = 1;                                 // 直播流中的 I 帧间隔，单位秒
        config.videoFramerate = 15;                             // 直播流中的视频帧率
        config.videoBitrate = 800;
        config.audioSampleRate = 48000;             // 直播流中的音频采样率
        config.audioBitrate = 64;                    // 直播流中的音频码率
        config.audioChannels = 1;                       // 直播流中的音频声道数
        // 设置混流后主播的画面位置
        TRTCCloudDef.TRTCMixUser broadCaster = new TRTCCloudDef.TRTCMixUser();
        broadCaster.userId = mAnchorId;
        broadCaster.zOrder = 0;
        broadCaster.x = 0;
       broadCaster.y = 0;
        broadCaster.width = 368;
        broadCaster.height = 640;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(broadCaster);

        if (mFloatParamList.size() > 1) {
            // The rate maps view pixels to canvas pixels. For example, a view width of 1080 gives
            // a rate of about 0.3407, so a pane 1 width of 360 becomes 122 and a leftMargin of 700
            // becomes 238.
            double rate = 368 / (double)getWidth();
            // 计算小窗口的具体宽度和高度
            RelativeLayout.LayoutParams params = mFloatParamList.get(1);
            int width = (int)(params.width * rate);
            int height = (int)(params.height * rate);
            int x = (int)(params.leftMargin * rate);
            int y = (int)(params.topMargin * rate);

            int zOrder = 0;
            // Every listed stream gets the same pane 1 rectangle, with zOrder counting 1, 2 and so
            // on, so later streams draw on top.
            for (VideoStream stream : mVideosInRoom) {
                TRTCCloudDef.TRTCMixUser user = new TRTCCloudDef.TRTCMixUser();
                user.userId = stream.userId;
                user.streamType = stream.streamType;
                user.zOrder = ++zOrder;
                user.x = x;
                user.y = y;
                user.width = width;
                user.height = height;

                config.mixUsers.add(user);
            }
        }

        // 设置云端的混流转码参数
        mTrtcManager.getTRTCCloudInstance().setMixTranscodingConfig(config);
    }

    private void innerStartLocalVideo(boolean enable, boolean preview) {
        Log.d(TAG, "innerStartLocalVideo,enable:" + enable + ",preview:" + preview);

        // 选择哪个视频小窗口用于显示画面
        // 0是指视频大窗口，1是视频小窗口
        TXCloudVideoView zOrderView = getCloudVideoViewByUseId(mTrtcManager.getUserId());
        if (enable) {
            TXCloudVideoView videoView = null;
            if (preview) {
                //使用独立的预览视图
                videoView = getCloudVideoViewByIndex(2);
                Log.d(TAG, "innerStartLocalVideo, use videoview index 2");
            } else if (!TextUtils.isEmpty(mAnchorId) && !mAnchorId.equals(mTrtcManager.getUserId())) {
                //在连麦状态，本地预览放在小窗口
                videoView = getCloudVideoViewByIndex(1);
                Log.d(TAG, "innerStartLocalVideo, use videoview index 1");
            } else {
                //不在连麦状态，本地预览优先放在大窗口
                videoView = getCloudVideoViewByIndex(0);
                Log.d(TAG, "innerStartLocalVideo, use videoview index 0");
            }

            videoView.setUserId(mTrtcManager.getUserId());
            videoView.setVisibility(View.VISIBLE);

            videoView.setTag(R.string.str_tag_type, 0);

            mTrtcManager.setVideoFillMode(true);
            mTrtcManager.startLocalPreview(videoView);

            // The old pane is cleared only after the new one is bound, so the local user ends up
            // in exactly one pane.
            if (zOrderView != null && videoView != zOrderView) {
                Log.d(TAG, "innerStartLocalVideo found old and clean view id");
                zOrderView.setUserId(null);
                zOrderView.setVisibility(View.GONE);
            }
        } else {
            // Disabling with no pane showing the local user returns without calling
            // stopLocalPreview.
            if (zOrderView == null) {
                return;
            }

            //停止本地视频采集和预览
            Log.d(TAG, "innerStartLocalVideo clean view id");
            zOrderView.setUserId(null);
            zOrderView.setVisibility(View.GONE);
            mTrtcManager.stopLocalPreview();
        }
    }

    private void startLocalVideo(boolean enableVideo, boolean preview) {
        // 防止重复开启本地预览
        if (mLocalVideoEnable == enableVideo && mLocalPreviewing == preview) {
            return;
        }

        // The flags are stored before innerStartLocalVideo runs.
        mLocalVideoEnable = enableVideo;
        mLocalPreviewing = preview;

        // 开启或关闭本地预览
        innerStartLocalVideo(enableVideo, preview);
    }

    //开启预览
    public void startPreview() {
        // 开启本地预览
        startLocalVideo(true, true);
    }

    //关闭预览
    public void stopPreview() {
        // 停止本地预览
        startLocalVideo(false, false);
    }

    //切换前后摄像头
    public void switchCamera() {
        mTrtcManager.switchCamera();
    }

    //本地音频开麦静音
    public void enableMic(boolean enableMic) {
        mTrtcManager.enableMic(enableMic);
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        try {
            // getId() is the view tag that JS listeners key events on. Any failure is only
            // printed, so the calling callback carries on.
            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMirror(boolean bMirror) {
        mTrtcManager.setMirror(bMirror);
    }

    //画音类型
    public void setVoiceType(int audioQuality) {
        mTrtcManager.setVoiceType(audioQuality);
    }

    public void enableSpeaker(boolean enable) {
        mTrtcManager.enableSpeaker(enable);
    }

    public void upDownVideo(int anchor) {
        Log.d(TAG, "upDownVideo:" + anchor);
        // If the role is already 20 and 20 is requested, video and audio restart without a switch.
        // A switch to 20 defers the start to onSwitchRole through state 1, and any other role
        // stops capture at once.
        if (mTrtcManager.getCurrentRole() == anchor && 20 == anchor) {
            //角色没有变化，且是主播
            startLocalVideo(true, false);
            mTrtcManager.enableLocalAudio(true);
            mUpDownState = 0;
        } else {
            mTrtcManager.switchRole(anchor);
            if (20 == anchor) {
                //上麦请求
                mUpDownState = 1;
            } else {
                //下麦请求
                startLocalVideo(false, false);
                mTrtcManager.enableLocalAudio(false);
                mUpDownState = 0;
            }
        }
    }

    public void upDownMic(int anchor) {
        // Local video is always stopped first, so this path only changes audio.
        startLocalVideo(false, false);

        Log.d(TAG, "upDownMic:" + anchor);
        if (mTrtcManager.getCurrentRole() == 20 && 20 == anchor) {
            //当前是主播，角色没有变化
            // 推流的时候一定要调用该接口进行音量大小的事件监听
            // 第二个参数代表每隔多久进行一次事件push，事件变化了也不一定抛出回调的，可以用于定时更新音量
            mTrtcManager.getTRTCCloudInstance().enableAudioVolumeEvaluation(300);
            mTrtcManager.enableLocalAudio(true);
            mUpDownState = 0;
        } else {
            mTrtcManager.switchRole(anchor);
            if (20 == anchor) {
                //上麦请求
                // 推流的时候一定要调用该接口进行音量大小的事件监听
                // 第二个参数代表每隔多久进行一次事件push，事件变化了也不一定抛出回调的，可以用于定时更新音量
                mTrtcManager.getTRTCCloudInstance().enableAudioVolumeEvaluation(300);
                // State 2 makes onSwitchRole enable audio alone once the switch succeeds.
                mUpDownState = 2;
            } else {
                //下麦请求
                mTrtcManager.enableLocalAudio(false);
                mUpDownState = 0;
            }
        }
    }

    public void setFullScreen(Boolean full) {
        if (full) {
            //全屏
            mTrtcManager.getTRTCCloudInstance().setRemoteViewRotation(mAnchorId, TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
            makeFullVideoView();
        } else {
            //窗口
            mTrtcManager.getTRTCCloudInstance().setRemoteViewRotation(mAnchorId, TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
            makeNormalVideoView();
        }
    }

    public void makeFullVideoView() {
        TXCloudVideoView videoView = getCloudVideoViewByIndex(0);
        if (videoView != null) {
            // Pane 0 fills the container. makeNormalVideoView puts back the same params object
            // that setFirstVideoRegion edits.
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void makeNormalVideoView() {
        TXCloudVideoView videoView = getCloudVideoViewByIndex(0);
        if (videoView != null) {
            videoView.setLayoutParams(mFloatParamList.get(0));
        }
    }

    public void onSwitchRole(int errCode, String errMsg) {
        // On a nonzero errCode, mUpDownState is kept, so a later successful callback still acts on
        // it.
        if (errCode == 0) {
            //切换角色成功
            if (1 == mUpDownState) {
                //上麦
                startLocalVideo(true, false);
                mTrtcManager.enableLocalAudio(true);
            } else if (2 == mUpDownState) {
                //观众打开麦克风
                mTrtcManager.enableLocalAudio(true);
            }
            mUpDownState = 0;
        }
    }

    public void setPrefaceParams(ReadableMap params) {
        ReadableMapKeySetIterator iterator = params.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Each value is scaled by 10 and truncated, so 0.5 gives 5 and 0.55 also gives 5.
            // Unrecognised keys are ignored, and missing keys keep their previous level.
            switch (key) {
                case "redLevel":
                    mRuddinessLevel = (int) (params.getDouble(key) * 10);
                    break;
                case "beuadyLevel":
                    mBeautyLevel = (int) (params.getDouble(key) * 10);
                    break;
                case "whiteLevel":
                    mWhitenessLevel = (int) (params.getDouble(key) * 10);
                    break;
            }
        }

        // All three levels are applied together with style 0, including any that were not in
        // params.
        mTrtcManager.getTRTCCloudInstance().setBeautyStyle(0, mBeautyLevel, mWhitenessLevel, mRuddinessLevel);
    }
}
