package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.av.opengl.GraphicRendererMgr;

/**
 * Stand-in for the AV SDK's context (a media server and a device): it keeps the state the calls
 * set and completes each call on the main thread as the SDK would; no audio or video moves.
 */
public class AVContext {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Who starts the context. */
    public static class StartParam {
        public int sdkAppId;
        public String accountType;
        public String identifier;
    }

    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private StartParam startParam;
    AVRoomMulti room;
    private SurfaceHolder surfaceHolder;
    private GraphicRendererMgr renderMgr;

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    /** Starts the context for a user; an empty identifier or a second start fails. */
    public void start(StartParam param, AVCallback callback) {
        final int result = startParam != null ? 1003 : param.identifier == null || param.identifier.isEmpty() ? 1004 : 0;
        if (result == 0) {
            startParam = param;
            videoCtrl.started = true;
        }
        MAIN.post(() -> callback.onComplete(result, result == 0 ? "" : result == 1003 ? "already started" : "no identifier"));
    }

    public void stop() {
        startParam = null;
        room = null;
        videoCtrl.started = false;
    }

    /** Enters a room; a context that is not started, or already in a room, fails. */
    public void enterRoom(String roomId, String role, boolean semiAutoRecv, AVRoomMulti.EventListener listener) {
        final int result = startParam == null ? 1101 : room != null ? 1002 : 0;
        if (result == 0) {
            room = new AVRoomMulti(this, roomId, role, semiAutoRecv, listener);
            AVRoomMulti.current = room;
        }
        MAIN.post(() -> listener.onEnterRoomComplete(result, result == 0 ? "" : "enter room failed"));
    }

    public void exitRoom() {
        final AVRoomMulti left = room;
        room = null;
        if (left != null) {
            if (AVRoomMulti.current == left) {
                AVRoomMulti.current = null;
            }
            MAIN.post(left.listener::onExitRoomComplete);
        }
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public void setRenderMgrAndHolder(GraphicRendererMgr renderMgr, SurfaceHolder holder) {
        this.renderMgr = renderMgr;
        this.surfaceHolder = holder;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setRenderMgr(GraphicRendererMgr renderMgr) {
        this.renderMgr = renderMgr;
    }
}
