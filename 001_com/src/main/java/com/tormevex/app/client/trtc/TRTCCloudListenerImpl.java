/*
 * Receives callbacks from the TRTC SDK and passes most of them on to an RCTVideoView. The view is
 * held through a weak reference, and every forwarding method first resolves it and drops the event
 * once the view has been collected. onError sorts the listed room-entry error codes into groups,
 * shows a short Toast of the form text:code[errMsg] for each group, and calls view.onError();
 * every other code goes to view.onErrorAndTry with its value. Warnings are only logged, and
 * connection loss, statistics, custom-render frames and CDN publish results are accepted but
 * ignored. Because it also implements TRTCVideoRenderListener, the same object can be registered
 * for custom rendering, but onRenderVideoFrame does nothing.
 */
package com.tormevex.app.client.trtc;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds no state except the view reference, so each instance is bound to the single view passed to
 * its constructor.
 */
public class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {

    private static final String TAG = TRTCCloudListenerImpl.class.getSimpleName();
    /**
     * Weak, so whoever keeps this listener registered does not keep the view alive; once the view
     * is gone, each callback becomes a no-op.
     */
    private WeakReference<RCTVideoView> mView;

    public TRTCCloudListenerImpl(RCTVideoView view) {
        this.mView = new WeakReference<>(view);
    }


    /**
     * 错误回调，按错误码分情况给用户适当的界面提示
     * @param errCode 错误码
     * @param errMsg 错误信息
     * @param extraInfo 扩展信息字段
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // Only the code is logged; errMsg appears only in the Toast texts below.
        Log.d(TAG,"sdk callback onError:" + errCode);

        // Resolved once into a local, so the checks and calls below all use the same object even
        // if the reference is cleared meanwhile.
        RCTVideoView view = mView.get();
        if (view == null) return;

        // Each branch maps a fixed set of codes to one Toast text: entry timeout, general entry
        // failure, room full, room ID out of range, wrong room number, account in arrears, and no
        // permission. For example, -102052 with errMsg "busy" shows the room-full text followed by
        // ":-102052[busy]". It then calls view.onError(), which does not receive the code.
        if (errCode == -3306
                || errCode == -3307
                ||  errCode == -3308) {
            Toast.makeText(view.getContext(), "进房超时，请检查网络或稍后重试" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            // view.onError() takes no arguments, so the view cannot tell these groups apart; only
            // the Toast shows the difference.
            view.onError();
        } else if (errCode == -3331
                ||  errCode == -100000
                ||  errCode == -100001
                ||  errCode == -100002
                ||  errCode == -100003
                ||  errCode == -100004
                ||  errCode == -100005
                ||  errCode == -100007
                ||  errCode == -100008
                ||  errCode == -100009
                ||  errCode == -100010
                ||  errCode == -100011
                ||  errCode == -100012
                ||  errCode == -100014
                ||  errCode == -101000
                ||  errCode == -101001
                ||  errCode == -101002
                ||  errCode == -102001
                ||  errCode == -102002
                ||  errCode == -102003
                ||  errCode == -102004
                ||  errCode == -102006
                ||  errCode == -102007
                ||  errCode == -102008
                ||  errCode == -102009
                ||  errCode == -102014
                ||  errCode == -102023) {
            Toast.makeText(view.getContext(), "进房失败，请稍后重试" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode == -102052
                || errCode == -102056) {
            Toast.makeText(view.getContext(), "进房失败，房间满了，请稍后重试" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode == -102030) {
            Toast.makeText(view.getContext(), "进房失败，roomID超出有效范围" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode == -101003
                || errCode == -102005) {
            Toast.makeText(view.getContext(), "进房失败，请确认房间号正确" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode == -100013) {
            Toast.makeText(view.getContext(), "进房失败，请确认腾讯云实时音视频账号状态是否欠费" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode == -100006
                || errCode == -102010
                || errCode == -102011) {
            Toast.makeText(view.getContext(), "进房失败，无权限进入房间" + ":"+errCode + "["+errMsg+"]", Toast.LENGTH_SHORT).show();
            view.onError();
        } else if (errCode <= -70001 && errCode >= -70500) {
            view.onErrorAndTry(errCode);
        } else {
            // Codes not listed above show no Toast here; their value is passed to
            // view.onErrorAndTry instead of view.onError().
            view.onErrorAndTry(errCode);
        }
    }

    /**
     * 警告回调，用于告知您一些非严重性问题。
     * @param warningCode 警告码
     * @param warningMsg 警告信息
     * @param extraInfo 扩展信息字段
     */
    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        // Warnings go to the log only and never reach the view.
        Log.d(TAG, "sdk callback onWarning:" + warningCode);
    }

    /**
     * 进房回调
     * @param result 进房结果
     */
    @Override
    public void onEnterRoom(long result) {
        RCTVideoView view = mView.get();
        if (view == null) return;

        // The raw result is passed on unchanged, and the view interprets it.
        view.onEnterRoom(result);
    }

    /**
     * 出房回调
     * @param reason 离开房间原因
     */
    @Override
    public void onExitRoom(int reason) {
        RCTVideoView view = mView.get();
        if (view == null) return;
        // The reason code is forwarded without being checked.
        view.onExitRoom(reason);
    }

    /**
     * 有用户加入当前房间
     * @param userId 用户标识
     */
    @Override
    public void onUserEnter(String userId) {
        RCTVideoView view = mView.get();
        // Same guard as above: if the view has been collected, the event is dropped without any
        // log.
        if (view != null) {
            view.onUserEnter(userId);
        }
    }

    /**
     * 有用户离开当前房间
     * @param userId 用户标识
     */
    @Override
    public void onUserExit(String userId, int reason) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The reason code is forwarded along with the userId.
            view.onUserExit(userId,reason);
        }
    }

    /**
     * 用户开启/关闭视频上行
     * @param userId 用户标识
     * @param available 画面是否开启
     */
    @Override
    public void onUserVideoAvailable(final String userId, boolean available) {
        RCTVideoView view = mView.get();
        if (view != null) {
            view.onUserVideoAvailable(userId,available);
        }
    }

    /**
     * 用户开启/关闭辅路视频上行
     * @param userId 用户标识
     * @param available 画面是否开启
     */
    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        RCTVideoView view = mView.get();
        if (view != null) {
            view.onUserSubStreamAvailable(userId,available);
        }
    }

    /**
     * 用户开启/关闭音频上行
     * @param userId 用户标识
     * @param available 声音是否开启
     */
    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        RCTVideoView view = mView.get();
        if (view != null) {
            view.onUserAudioAvailable(userId,available);
        }
    }


    /**
     * 用户首帧视频到来
     * @param userId 用户标识
     * @param streamType 主流/辅路画面
     * @param width 画面宽度
     * @param height 画面高度
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The stream type and frame size are passed through unchanged; nothing here filters by
            // stream.
            view.onFirstVideoFrame(userId, streamType,  width,  height);
        }
    }

    /**
     * 说话音量更新
     * @param userVolumes 说话人信息
     * @param totalVolume 总音量大小
     */
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The SDK's list object is handed over as is; this class makes no copy of it.
            view.onUserVoiceVolume(userVolumes,totalVolume);
        }
    }

    /**
     * 网络质量回调
     * @param localQuality 上行网络质量评估结果
     * @param remoteQuality 下行网络质量评估数组
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The local result and the remote list are forwarded as they are, with no null check
            // on either.
            view.onNetworkQuality(localQuality,remoteQuality);
        }
    }

    /**
     * TRTC 切换角色的事件回调
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The role change result is forwarded even on failure, so the view decides how to
            // treat a nonzero errCode.
            view.onSwitchRole(errCode, errMsg);
        }
    }

    /**
     * 与服务器的连接断开，不做处理
     */
    @Override
    public void onConnectionLost() {
    }

    /**
     * 调用 connectOtherRoom() 方法后会收到该回调
     * @param userId 用户标识
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        RCTVideoView view = mView.get();
        if (view != null) {
            // The result of a cross-room connection is forwarded with the remote userId so the
            // view can match it to its request.
            view.onConnectOtherRoom(userId, errCode, errMsg);
        }
    }

    /**
     * 调用 disconnectOtherRoom() 方法后会收到该回调
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        RCTVideoView view = mView.get();
        if (view != null) {
            view.onDisConnectOtherRoom(errCode, errMsg);
        }
    }

    /**
     * 统计数据回调，不做处理
     * @param statistics 状态数据
     */
    @Override
    public void onStatistics(TRTCStatistics statistics) {
    }


    /**
     * 自定义渲染的视频帧回调，不做处理
     * @param userId 用户标识
     * @param streamType 主流/辅路画面
     * @param frame 视频帧
     */
    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
    }

    // CDN 旁路转推回调

    /**
     * 开始向 CDN 旁路推流的结果回调，不做处理
     * @param err 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onStartPublishCDNStream(int err, String errMsg) {
    }
    /**
     * 停止向 CDN 旁路推流的结果回调，不做处理
     * @param err 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onStopPublishCDNStream(int err, String errMsg) {
    }
}
