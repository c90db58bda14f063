package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's TRTC SDK (native code, a camera and a media server): it keeps the state
 * the calls set (room, role, local preview, remote views, mute flags, mirror, beauty) and answers
 * through the listener as the SDK would. No video or audio moves. Its own calls
 * (remoteUserEnter, remoteUserVideo, remoteUserExit, speak, networkQuality, error) play the other
 * users and the server.
 */
public class TRTCCloud {
    private static TRTCCloud instance;
    private TRTCCloudListener listener = new TRTCCloudListener() {
    };
    private TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;
    public TRTCCloudDef.TRTCParams params;
    public boolean inRoom;
    public int role;
    public TXCloudVideoView localView;
    public boolean frontCamera = true;
    public boolean localAudio;
    public boolean localAudioMuted;
    public boolean allRemoteAudioMuted;
    public final Set<String> remoteAudioMuted = new HashSet<>();
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public boolean encoderMirror;
    public int localViewMirror;
    public int voiceChangerType;
    public int audioRoute;
    public int volumeEvaluationInterval;
    public int[] beautyStyle = new int[4];
    public TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private int systemVolumeType;
    private int gSensorMode;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Enters the room; missing app id, user, signature or room number fail with -3316 (ERR_ENTER_ROOM_PARAM_NULL). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        if (params.sdkAppId <= 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty() || params.roomId <= 0) {
            listener.onError(-3316, "enter room param null", null);
            listener.onEnterRoom(-3316);
            return;
        }
        inRoom = true;
        role = params.role;
        listener.onEnterRoom(120);
    }

    public void exitRoom() {
        boolean was = inRoom;
        inRoom = false;
        remoteViews.clear();
        if (was) {
            listener.onExitRoom(0);
        }
    }

    /** Answers later on the main thread, as the SDK does. */
    public void switchRole(int role) {
        this.role = role;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSwitchRole(0, ""));
    }

    public void DisconnectOtherRoom() {
        listener.onDisConnectOtherRoom(0, "");
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        mixConfig = config;
    }

    public void setLocalViewMirror(int mirrorType) {
        localViewMirror = mirrorType;
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            remoteAudioMuted.add(userId);
        } else {
            remoteAudioMuted.remove(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    /** Voice changers 0 to 11; others are refused. */
    public boolean setVoiceChangerType(int type) {
        if (type < 0 || type > 11) {
            return false;
        }
        voiceChangerType = type;
        return true;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        volumeEvaluationInterval = interval;
    }

    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
        beautyStyle = new int[]{style, beauty, white, ruddiness};
    }

    /** The stand-in's own call: another user enters, with video and audio on or off. */
    public void remoteUserEnter(String userId, boolean video, boolean audio) {
        listener.onUserEnter(userId);
        if (audio) {
            listener.onUserAudioAvailable(userId, true);
        }
        if (video) {
            listener.onUserVideoAvailable(userId, true);
        }
    }

    /** The stand-in's own call: another user turns video on or off. */
    public void remoteUserVideo(String userId, boolean available) {
        listener.onUserVideoAvailable(userId, available);
    }

    /** The stand-in's own call: another user leaves. */
    public void remoteUserExit(String userId) {
        listener.onUserVideoAvailable(userId, false);
        listener.onUserExit(userId, 0);
    }

    /** The stand-in's own call: the volumes heard; a null user id is this user (muted reads 0). */
    public void speak(String[] userIds, int[] volumes) {
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> infos = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < userIds.length; i++) {
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = userIds[i];
            info.volume = userIds[i] == null && (localAudioMuted || !localAudio) ? 0 : volumes[i];
            total = Math.max(total, info.volume);
            infos.add(info);
        }
        listener.onUserVoiceVolume(infos, total);
    }

    /** The stand-in's own call: the network quality of this user and of others. */
    public void networkQuality(int local, String[] userIds, int[] qualities) {
        TRTCCloudDef.TRTCQuality mine = new TRTCCloudDef.TRTCQuality();
        mine.quality = local;
        ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
        for (int i = 0; i < userIds.length; i++) {
            TRTCCloudDef.TRTCQuality quality = new TRTCCloudDef.TRTCQuality();
            quality.userId = userIds[i];
            quality.quality = qualities[i];
            remote.add(quality);
        }
        listener.onNetworkQuality(mine, remote);
    }

    /** The stand-in's own call: the SDK reports an error. */
    public void error(int code, String message) {
        listener.onError(code, message, null);
    }
}
