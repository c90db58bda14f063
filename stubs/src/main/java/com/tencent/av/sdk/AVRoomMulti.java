package com.tencent.av.sdk;

/**
 * Stand-in for the AV SDK's room. The room's own calls {@link #endpointsUpdate} and
 * {@link #disconnect} play the server and the other members (the example's {@code av:} step).
 */
public class AVRoomMulti {
    /** Endpoint events: a member's camera video opened (3) or closed (4), audio opened (5) or closed (6). */
    public static final int EVENT_VIDEO_ON = 3;

    /** The room entered last, where the other members' events arrive. */
    static AVRoomMulti current;

    final EventListener listener;
    private final AVContext context;
    private final String roomId;
    private String role;
    private final boolean semiAutoRecv;

    public interface EventListener {
        void onEnterRoomComplete(int result, String errorInfo);

        void onExitRoomComplete();

        void onRoomDisconnect(int result, String errorInfo);

        void onEndpointsUpdateInfo(int eventId, String[] identifiers);

        void onSemiAutoRecvCameraVideo(String[] identifiers);
    }

    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifiers, AVView[] views, int count, int result, String errorInfo);
    }

    AVRoomMulti(AVContext context, String roomId, String role, boolean semiAutoRecv, EventListener listener) {
        this.context = context;
        this.roomId = roomId;
        this.role = role;
        this.semiAutoRecv = semiAutoRecv;
        this.listener = listener;
    }

    public static AVRoomMulti current() {
        return current;
    }

    /** Asks for the videos of these members; the answer says which are now shown. */
    public void requestViewList(String[] identifiers, AVView[] views, int count, RequestViewListCompleteCallback callback) {
        AVContext.MAIN.post(() -> callback.OnComplete(identifiers, views, count, 0, ""));
    }

    public void changeAVControlRole(String role, AVCallback callback) {
        this.role = role;
        AVContext.MAIN.post(() -> callback.onComplete(0, ""));
    }

    /** The server reports members' endpoint events (and, to a member that receives semi-automatically, a new camera video). */
    public void endpointsUpdate(int eventId, String... identifiers) {
        listener.onEndpointsUpdateInfo(eventId, identifiers);
        if (eventId == EVENT_VIDEO_ON && semiAutoRecv) {
            listener.onSemiAutoRecvCameraVideo(identifiers);
        }
    }

    /** The server drops this member from the room. */
    public void disconnect(int result, String errorInfo) {
        if (current == this) {
            current = null;
        }
        if (context.room == this) {
            context.room = null;
        }
        listener.onRoomDisconnect(result, errorInfo);
    }
}
