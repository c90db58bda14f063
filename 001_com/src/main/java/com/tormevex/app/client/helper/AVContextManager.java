package com.tormevex.app.client.helper;

import android.content.Context;

import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

/**
 * The one AV context the live views share: starts and stops it for a user, enters and leaves a
 * room, and hands the room's events to the view that entered it.
 */
public class AVContextManager implements AVRoomMulti.EventListener {
    private static AVContextManager sInstance;
    private AVContext mAVContext;
    private AVContext.StartParam mStartParam;
    private RoomInfoListener mRoomInfoListener;

    public interface RoomInfoListener {
        void onEnterRoomComplete(int result, String errinfo);

        void onExitRoomComplete();

        void onRoomDisconnect(int result, String errinfo);

        void onEndpointsUpdateInfo(int eventId, String[] identifierList);

        void onSemiAutoRecvScreenVideo(String[] identifierList);
    }

    public static synchronized AVContextManager getInstance() {
        if (sInstance == null) {
            sInstance = new AVContextManager();
        }
        return sInstance;
    }

    /** A new live view takes over: a room left entered by an earlier view is exited. */
    public void beforeEnterRoom() {
        if (mAVContext != null && mAVContext.getRoom() != null) {
            mAVContext.exitRoom();
        }
    }

    /** Starts the context for the user; a started one answers 1003 (already started). */
    public void startContext(String sdkAppId, String accountType, String identify, Context context, final AVCallback callback) {
        if (mAVContext != null && mStartParam != null) {
            callback.onComplete(1003, "AVContext start already");
            return;
        }
        if (mAVContext == null) {
            mAVContext = AVContext.createInstance(context.getApplicationContext());
        }
        final AVContext.StartParam param = new AVContext.StartParam();
        param.sdkAppId = Integer.parseInt(sdkAppId);
        param.accountType = accountType;
        param.identifier = identify;
        mAVContext.start(param, new AVCallback() {
            @Override
            public void onComplete(int result, String errorMsg) {
                if (result == 0) {
                    mStartParam = param;
                }
                callback.onComplete(result, errorMsg);
            }
        });
    }

    public void stopContext() {
        if (mAVContext != null) {
            mAVContext.stop();
        }
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    public AVContext.StartParam getStartParam() {
        return mStartParam;
    }

    public void clearStartParam() {
        mStartParam = null;
    }

    /** Enters the room with the role; semiAutoRecv has new members' camera video shown without a request. */
    public void enterRoom(String role, String roomId, boolean autoCreate, boolean semiAutoRecv, RoomInfoListener listener) {
        mRoomInfoListener = listener;
        if (mAVContext == null) {
            listener.onEnterRoomComplete(1101, "AVContext not start");
            return;
        }
        mAVContext.enterRoom(roomId, role, semiAutoRecv, this);
    }

    public void exitRoom() {
        if (mAVContext != null) {
            mAVContext.exitRoom();
        }
    }

    @Override
    public void onEnterRoomComplete(int result, String errorInfo) {
        mRoomInfoListener.onEnterRoomComplete(result, errorInfo);
    }

    @Override
    public void onExitRoomComplete() {
        mRoomInfoListener.onExitRoomComplete();
    }

    @Override
    public void onRoomDisconnect(int result, String errorInfo) {
        mRoomInfoListener.onRoomDisconnect(result, errorInfo);
    }

    @Override
    public void onEndpointsUpdateInfo(int eventId, String[] identifiers) {
        mRoomInfoListener.onEndpointsUpdateInfo(eventId, identifiers);
    }

    @Override
    public void onSemiAutoRecvCameraVideo(String[] identifiers) {
        mRoomInfoListener.onSemiAutoRecvScreenVideo(identifiers);
    }
}
