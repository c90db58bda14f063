/*
 * Wraps the process-wide TRTCCloud from TRTCCloud.sharedInstance in a lazily created singleton,
 * together with the room parameters and a few state flags. The private constructor sets encoder
 * mirroring, encoder parameters and the media volume type once. init must run before
 * setTRTCParams, because setTRTCParams writes into the TRTCParams object that init creates;
 * enterRoom then enters in live scene with whatever those params hold. The start and stop calls
 * keep mVedioState and mAudioState so that a stop does nothing unless its start ran, and
 * enableSpeaker records its setting so startRemoteView can apply it to streams opened later.
 */
package com.tormevex.app.client.trtc;

import android.content.Context;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

public class TRTCManager extends TRTCCloudListener {
    /**
     * Created on the first getInstance call; only that call's Context reaches the constructor.
     */
    private static TRTCManager mInstance;
    private static Object mLockObj = new Object();

    private TRTCCloudDef.TRTCParams mTrtcParams;
    private TRTCCloud mTrtcCloud = null;
    /**
     * Read by startLocalPreview and the encoder mirror; only switchCamera and init change it.
     */
    private Boolean mUseFrontCamera = true;

    /**
     * Set to 1 by startLocalPreview and back to 0 by stopLocalPreview; it gates the stop call.
     */
    private int mVedioState = 0;
    private int mAudioState = 0;
    /**
     * Holds the last role requested through setTRTCParams or switchRole, not a role confirmed by
     * the SDK.
     */
    private int mRole = 20;
    /**
     * Set by enableSpeaker and read by startRemoteView, so remote audio started after muting stays
     * muted.
     */
    private boolean mSpeakerEnabled = true;


    public TRTCCloud getTRTCCloudInstance() {
        return  mTrtcCloud;
    }
    public String getUserId() {
        // Returns an empty string until init has created the params.
        if (mTrtcParams == null) return "";
        return mTrtcParams.userId;
    }

    /**
     * Double-checked locking on mLockObj: later calls skip the lock and return the existing
     * instance, whatever Context they pass.
     */
    public static TRTCManager getInstance(Context context) {
        if(mInstance == null) {
            synchronized (mLockObj) {
                if(mInstance == null)
                    mInstance = new TRTCManager(context);
            }
        }
        return mInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        // Replaces whatever listener the shared TRTCCloud had; this manager does not register
        // itself.
        mTrtcCloud.setListener(listener);
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener){
        mTrtcCloud.setAudioFrameListener(listener);
    }


    private TRTCManager(Context context) {
        mTrtcCloud = TRTCCloud.sharedInstance(context);

        mTrtcCloud.setVideoEncoderMirror(mUseFrontCamera);

        //视频编码参数的设置
        TRTCCloudDef.TRTCVideoEncParam mVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        mVideoEncParam.videoResolution = 110;
        mVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mVideoEncParam.videoBitrate = 850;
        mVideoEncParam.videoFps = 15;
        mTrtcCloud.setVideoEncoderParam(mVideoEncParam);


        //设置为媒体音量
        mTrtcCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);
    }



    public void init(int sdkAppId, String userId, Boolean useFrontCamera) {
        // The room ID is 0 and the signature is empty until setTRTCParams fills them in.
        mTrtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId,  "", 0, "", "");
        mUseFrontCamera = !useFrontCamera;
    }

    public  void setTRTCParams(int role, int roomId, String userSig) {

        mRole = role;
        // Throws NullPointerException if init has not run, since mTrtcParams is still null then.
        mTrtcParams.role = role;
        mTrtcParams.roomId = roomId;
        mTrtcParams.userSig =  userSig;
    }



    public void startLocalPreview(TXCloudVideoView view) {
        //启动摄像头采集，并将其画面渲染到视图
        mTrtcCloud.startLocalPreview(mUseFrontCamera, view);
        mVedioState = 1;
    }
    public void stopLocalPreview() {
        if ( mVedioState == 1) {
            mTrtcCloud.stopLocalPreview();
            mVedioState = 0;
        }
    }
    public void enableLocalAudio(Boolean enable) {
        Log.d("TRTCManager","enableLocalAudio:"+ enable);
        // Enabling always starts capture, even twice; disabling stops it only if an earlier enable
        // set the state to 1.
        if (enable) {
            mTrtcCloud.startLocalAudio();
            mAudioState = 1;
        } else if(mAudioState == 1){
            mTrtcCloud.stopLocalAudio();
            mAudioState = 0;
        }
    }
    public  int getAudioState() {
        return mAudioState;
    }


    public void enterRoom() {
        // Sends the same params object that init and setTRTCParams filled, so both must run first.
        mTrtcCloud.enterRoom(mTrtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    public void exitRoom() {
        mTrtcCloud.exitRoom();
    }

    public void switchCamera() {

        // The flag is flipped before switching so that the encoder mirror matches the camera being
        // switched to.
        mUseFrontCamera = !mUseFrontCamera;
        mTrtcCloud.setVideoEncoderMirror(mUseFrontCamera);
        mTrtcCloud.setLocalViewMirror(0);
        mTrtcCloud.switchCamera();
    }

    public void switchRole(int role) {
        mRole = role;
        mTrtcCloud.switchRole(role);
    }

    public void setMirror(boolean enable) {
        mTrtcCloud.setVideoEncoderMirror(enable);
        mTrtcCloud.setLocalViewMirror(enable ? TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
    }

    public int getCurrentRole() {
        return mRole;
    }


    public void enableMic(boolean enable) {
        Log.d("TRTCManager","enableMic:"+ enable);
        // Mutes rather than stops, so capture and mAudioState are left as they were.
        mTrtcCloud.muteLocalAudio(!enable);
    }

    public void setVoiceType(int voiceType) {
        mTrtcCloud.setVoiceChangerType(voiceType);
    }

    public void enableSpeaker(boolean enable) {
        mSpeakerEnabled = enable;
        // Mutes every remote stream now; the flag extends this to streams started later.
        mTrtcCloud.muteAllRemoteAudio(!enable);
    }

    public void  setVideoFillMode(boolean fillMode) {
        if (fillMode) {
            //填充模式
            mTrtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            //图像完整模式
            mTrtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    public void setVideoRotation(boolean enable) {
        if (enable) {
            mTrtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            mTrtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }

    public void enableAudioHandFree(boolean enable) {
        if (enable) {
            mTrtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        } else {
            mTrtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        }
    }

    public void enableGSensor(boolean auto) {
        if (auto) {
            mTrtcCloud.setGSensorMode(2);
        } else {
            mTrtcCloud.setGSensorMode(0);
        }
    }



    public void startRemoteView(String userId, TXCloudVideoView view) {
        mTrtcCloud.startRemoteView(userId, view);
        // 扬声器已关闭时，新拉取的远端音频也静音
        if (!mSpeakerEnabled) mTrtcCloud.muteRemoteAudio(userId, !mSpeakerEnabled);
    }

    public void enableVideoEncMirror(boolean b) {
        mTrtcCloud.setVideoEncoderMirror(b);
    }
}
