/*
 * A view manager that exposes TCUpvoteView to React under the name "TCUpvoteView". It maps three
 * command strings to ids, which receiveCommand dispatches. upvote starts the view's icon emitter
 * at a dp point and schedules a stop 250 ms later. longUpvote starts it with no scheduled stop, so
 * it runs until cancelUpvote or the view detaches. cancelUpvote stops it at once.
 */
package com.tormevex.app.client.modules;

import android.os.Handler;
import android.os.Message;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.annotation.Nullable;

public class TCUpvoteManager extends ViewGroupManager<TCUpvoteView> {
    /**
     * Holds only the most recent stop handler. Messages queued on earlier handlers still fire,
     * because each upvote creates a new one.
     */
    Handler mHandler;
    private static final String REACT_CLASS = "TCUpvoteView";
    private static final int UPVOTE_ID = 1;
    private static final int LONG_UPVOTE_ID = 2;
    private static final int CANCEL_UPVOTE_ID = 3;
    private static final String UPVOTE_COMMAND = "upvote";
    private static final String LONG_UPVOTE_COMMAND = "longUpvote";
    private static final String CANCEL_UPVOTE_COMMAND = "cancelUpvote";

    @Override
    protected TCUpvoteView createViewInstance(ThemedReactContext reactContext) {
        return new TCUpvoteView(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // These ids must match the case labels in receiveCommand, or the command is silently
        // ignored.
        return MapBuilder.<String, Integer>builder()
                .put(UPVOTE_COMMAND, UPVOTE_ID)
                .put(LONG_UPVOTE_COMMAND, LONG_UPVOTE_ID)
                .put(CANCEL_UPVOTE_COMMAND, CANCEL_UPVOTE_ID)
                .build();
    }

    @Override
    public void receiveCommand(TCUpvoteView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case UPVOTE_ID:
                upvote(root, args);
                break;
            case LONG_UPVOTE_ID:
                longUpvote(root, args);
                break;
            case CANCEL_UPVOTE_ID:
                cancelUpvote(root);
                break;
            // Unknown command ids fall through and do nothing.
            default:
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private void upvote(TCUpvoteView root, ReadableArray args) {
        // Expects at least two integers, x then y in dp. Fewer arguments make the command a no-op.
        if (args.size() < 2) return;
        int startX = args.getInt(0),
                startY = args.getInt(1);
        root.startAnimatorPath(startX, startY);
        // A Handler created with no Looper argument binds to the calling thread's Looper, so the
        // stop message runs on the thread that received the command.
        mHandler= new initHander(root);
        // 1.5f*1000/6 is 250 ms. The emitter thread sends its first burst immediately and sleeps
        // 300 ms, so run is false before its second check and a tap yields one burst.
        mHandler.sendEmptyMessageDelayed(0,(long)(1.5f*1000/6));
    }

    private void longUpvote(TCUpvoteView root, ReadableArray args) {
        if (args.size() < 2) return;
        int startX = args.getInt(0),
                startY = args.getInt(1);
        root.startAnimatorPath(startX, startY);
    }

    /**
     * Holds the view weakly so a pending stop message does not keep an unmounted view alive. If
     * the view has been collected, the message does nothing.
     */
    static class initHander extends Handler{
        private final WeakReference<TCUpvoteView> mView;
        public initHander(TCUpvoteView view){
            mView = new WeakReference<>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            TCUpvoteView view = mView.get();
            if(view != null){
                view.stop();
            }
        }
    }

    private void cancelUpvote(TCUpvoteView root) {
        root.stop();
    }
}
