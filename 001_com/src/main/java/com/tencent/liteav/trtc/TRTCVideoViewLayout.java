/*
 * Manages three video slots inside an inflated container, each slot a TRTCVideoView backed by its
 * own SurfaceView. Slots start hidden and unassigned. onMemberEnter claims the first free slot for
 * a user id and stream type and shows it, while onMemberLeave and clear free slots by resetting
 * the user id and hiding them. Placement depends on shared state: mAnchorId decides which occupied
 * slot takes the first float params, while the rest take the second and are raised. mFrontUserId
 * marks a user made full-screen by makeFullView; onMemberEnter keeps that user on top until
 * makeNormalView resets it.
 */
package com.tencent.liteav.trtc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormevex.app.client.trtc.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

public class TRTCVideoViewLayout extends RelativeLayout {
    private static final String TAG = TRTCVideoViewLayout.class.getSimpleName();

    protected static final int MAX_USER = 3;

    protected RelativeLayout mLayout;

    private Context mContext;

    /**
     * Three slots built in initTXCloudVideoView; a slot counts as free when its user id is null or
     * empty.
     */
    protected ArrayList<TRTCVideoView> mVideoViewList;

    /**
     * User whose slot was last made full-screen by makeFullView; null when there is none.
     */
    private String mFrontUserId;

    /**
     * Three MATCH_PARENT params; index 0 is for the anchor's slot and index 1 for other users'
     * slots, and these same instances are handed to the views.
     */
    protected ArrayList<LayoutParams> mFloatParamList;
    private ArrayList<LayoutParams> mGrid4ParamList;
    private ArrayList<LayoutParams> mGrid9ParamList;
    private   String        mSelfUserId;

    protected String mAnchorId = null;
    /**
     * Force flags: when true, initFloatLayout reapplies the first (A) or second (B) float params
     * even if the view already holds equal params, then clears the flag after that one use.
     */
    protected Boolean        mRefreshA;
    protected Boolean        mRefreshB;
    private   int           mMode;

    public interface ITRTCVideoViewLayoutListener {
        void onChangeVideoFillMode(String userId, boolean isFill);

        void onEnableRemoteVideo(String userId, boolean isEnable);

        void onEnableRemoteAudio(String userId, boolean isEnable);
    }

    public TRTCVideoViewLayout(Context context) {
        super(context);
        mRefreshA = false;
        mRefreshB = false;
        initView(context);
    }

    public TRTCVideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshA = false;
        mRefreshB = false;
        initView(context);
    }

    public TRTCVideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRefreshA = false;
        mRefreshB = false;
        initView(context);
    }

    public void setUserId(String id){
        mSelfUserId = id;
    }

    public void setAnchorId(String a) {
        // Returns early when the anchor is unchanged, either both null or equal strings, so
        // repeated calls do not trigger a relayout.
        if (a != null && a.equals(mAnchorId) || a == null && mAnchorId == null) {
            return;
        }
        mAnchorId = a;
        Log.d("RCTVideoView", "change anchorId:" + a);
        initFloatLayout();
    }

    private void initView(Context context) {
        mContext = context;
        View.inflate(context, R.layout.room_show_view, this);
        this.setBackgroundColor(Color.TRANSPARENT);
        mLayout = (RelativeLayout) findViewById(R.id.ll_mainview);
        // Order matters: addAllVideoView reads both the params list and the slot list, so both
        // must exist before it runs.
        initLayoutParams();
        initTXCloudVideoView();
        addAllVideoView();
    }

    private void addAllVideoView() {
        mLayout.removeAllViews();
        for (int i = 0; i < mVideoViewList.size(); i++) {
            TRTCVideoView surfaceView = mVideoViewList.get(i);
            // Each slot gets the float params at its own index; all three are MATCH_PARENT, so
            // every slot starts out filling the container.
            if (i < mFloatParamList.size()) {
                surfaceView.setLayoutParams(mFloatParamList.get(i));
            }
            // The slot's surface view is what enters the container, not the wrapper itself.
            mLayout.addView(surfaceView.getSurfaceView());
        }
    }

    protected void addVideoViews(){
        for (int i = 0; i < mVideoViewList.size(); i++) {
            TRTCVideoView surfaceView = mVideoViewList.get(i);
            mLayout.addView(surfaceView.getSurfaceView());
        }
    }

    private void initLayoutParams() {
        mFloatParamList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mFloatParamList.add(params);
        }
    }

    public void initTXCloudVideoView() {
        mVideoViewList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SurfaceView surfaceView = new SurfaceView(mContext);
            // setZ exists only from API 21; it stacks later slots above earlier ones by elevation.
            if (Build.VERSION.SDK_INT >= 21) {
                surfaceView.setZ(i);
            }
            // Slots 1 and 2 draw their surfaces as media overlays above slot 0's surface, and the
            // translucent format lets transparent pixels show what lies beneath.
            if (i > 0)
                surfaceView.setZOrderMediaOverlay(true);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            TRTCVideoView videoView = new TRTCVideoView(surfaceView);
            // This goes through the overridden setVisibility, so the surface itself stays GONE
            // until a member claims the slot.
            videoView.setVisibility(View.GONE);
            videoView.setId(1000 + i);
            videoView.setClickable(false);
            // The str_tag_pos tag records the slot index; str_tag_type is set later, when a user
            // claims the slot.
            videoView.setTag(R.string.str_tag_pos, i);
            videoView.setBackgroundColor(Color.TRANSPARENT);
            mVideoViewList.add(i, videoView);
        }
    }

    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        // Index must be 0 to 2; otherwise ArrayList throws IndexOutOfBoundsException.
        return mVideoViewList.get(index);
    }

    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        // Uses an exact, case-sensitive match and returns the first slot for the user whatever its
        // stream type, or null if there is none.
        for (TXCloudVideoView view : mVideoViewList) {
            String id = view.getUserId();
            if (id != null && id.equals(userId)) {
                return view;
            }
        }
        return null;
    }

    public TXCloudVideoView getFreeCloudVideoView() {
        for (TXCloudVideoView cloudVideoView : mVideoViewList) {
            // A null or an empty user id both count as free; null is returned when all three slots
            // are taken.
            if (TextUtils.isEmpty(cloudVideoView.getUserId())) {
                return cloudVideoView;
            }
        }
        Log.d("RCTVideoView",mVideoViewList.get(0).getUserId() + ";" + mVideoViewList.get(1).getUserId());
        return null;
    }

    protected void initFloatLayout() {
        for (int i = 0; i < mVideoViewList.size(); i++) {
            TRTCVideoView videoView = mVideoViewList.get(i);
            String id = videoView.getUserId();
            if (!TextUtils.isEmpty(id)) {
                Log.d(TAG,"initFloatLayout:" + id + "," + mAnchorId);
                // With no anchor set, every occupied slot takes params 0; otherwise the anchor's
                // slot does, and every other occupied slot takes params 1 and is raised.
                if (id.equals(mAnchorId) || TextUtils.isEmpty(mAnchorId)) {
                    LayoutParams params = mFloatParamList.get(0);
                    // Params are reapplied only when the force flag is set or the view holds
                    // different params, so repeated calls leave unchanged views alone.
                    if (mRefreshA || !params.equals(videoView.getLayoutParams())) {
                        videoView.setLayoutParams(params);
                        mRefreshA = false;
                    }
                } else {
                    LayoutParams params = mFloatParamList.get(1);
                    if (mRefreshB || !params.equals(videoView.getLayoutParams())) {
                        videoView.setLayoutParams(params);
                        mRefreshB = false;
                    }
                    videoView.bringToFront();
                }
            }
        }
    }

    public void appendEventMessage(String userId, String event) {
        for (int i = 0; i < mVideoViewList.size(); i++) {
            // The match is case-insensitive, unlike the other lookups. Only the first matching
            // slot gets the event, and userId must be non-null because it is dereferenced.
            if (userId.equalsIgnoreCase(mVideoViewList.get(i).getUserId())) {
                mVideoViewList.get(i).appendEventInfo(event);
                break;
            }
        }
    }

    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public void showDebugView(int showType) {
        for (int i = 0; i < mVideoViewList.size(); ++i) {
            TXCloudVideoView videoView = mVideoViewList.get(i);
            if (videoView != null && !TextUtils.isEmpty(videoView.getUserId())) {
                videoView.showVideoDebugLog(showType);
            }
        }
    }

    public TXCloudVideoView onMemberEnter(String userId, int streamType) {
        TXCloudVideoView retView = null;
        int size = mVideoViewList.size();
        // A single pass both remembers the first free slot and looks for an existing slot with the
        // same user and stream type, so a repeat call returns that slot instead of claiming
        // another.
        for (int i = 0; i < size; i++) {
            TXCloudVideoView videoView = mVideoViewList.get(i);
            if (videoView != null) {
                String id = videoView.getUserId();
                Log.d(TAG, "onMemberEnter:" + id + "," + mAnchorId);
                if (TextUtils.isEmpty(id)) {
                    if (retView == null) {
                        retView = videoView;
                    }
                } else {
                    // An occupied slot gets its stream type tag from the claim below, which sets
                    // it together with the user id.
                    int type = (int) videoView.getTag(R.string.str_tag_type);
                    // The same user with a different stream type is given a separate slot.
                    if (userId.equals(id) && streamType == type) {
                        videoView.setVisibility(View.VISIBLE);
                        return videoView;
                    } else {
                        // During the scan, a full-screen user's slot is raised again so it stays
                        // above the others.
                        if (id.equals(mFrontUserId)) {
                            videoView.bringToFront();
                        }
                    }
                }
            }
        }
        // Example: with slot 0 held by A and slots 1 and 2 free, entering B assigns slot 1; with
        // all three slots held by others, null is returned.
        if (retView != null) {
            Log.d(TAG, "new onMemberEnter:" + userId + "," + mAnchorId);
            retView.setUserId(userId);
            retView.setTag(R.string.str_tag_type, streamType);
            retView.setVisibility(View.VISIBLE);
            // A new non-anchor member is raised only while nobody is full-screen, so it does not
            // cover the full-screen view.
            if (mFrontUserId == null && !userId.equals(mAnchorId)) {
                retView.bringToFront();
            }
        }
        return retView;
    }

    public void makeFullView(String userId) {
        // userId must already hold a slot, because the view found is used directly; the user is
        // then remembered so onMemberEnter keeps it on top.
        makeFullVideoView(userId).bringToFront();
        mFrontUserId = userId;
    }

    public TXCloudVideoView makeFullVideoView(String userId) {
        int size = mVideoViewList.size();
        for (int i = 0; i < size; i++) {
            TRTCVideoView view = mVideoViewList.get(i);
            if (view != null && view.getUserId() != null && view.getUserId().equals(userId)) {
                // Fresh params are created on each call, so resizing this view leaves the float
                // params list untouched.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                return view;
            }
        }
        return null;
    }

    public void makeNormalView(String userId) {
        makeNormalVideoView(userId);
        mFrontUserId = null;
    }

    public void makeNormalVideoView(String userId) {
        int size = mVideoViewList.size();
        for (int i = 0; i < size; i++) {
            TXCloudVideoView videoView = mVideoViewList.get(i);
            if (!TextUtils.isEmpty(videoView.getUserId()) && videoView.getUserId().equals(userId)) {
                // The anchor returns to params 0 and other users to params 1, matching
                // initFloatLayout; only the first matching slot is handled.
                if (userId.equals(mAnchorId)) {
                    videoView.setLayoutParams(mFloatParamList.get(0));
                    if (mLayout.getChildAt(0).equals(videoView)) {
                        mLayout.removeView(videoView);
                        mLayout.addView(videoView, 0);
                    }
                } else {
                    videoView.setLayoutParams(mFloatParamList.get(1));
                }
                break;
            }
        }
    }

    protected void clear() {
        // Frees every slot but leaves mAnchorId and mFrontUserId unchanged.
        int temp = mVideoViewList.size();
        for (int i = 0; i < temp; i++) {
            TRTCVideoView remoteVideoView = mVideoViewList.get(i);
            if (remoteVideoView != null) {
                remoteVideoView.setUserId(null);
                remoteVideoView.setVisibility(View.GONE);
            }
        }
    }

    public void onMemberLeave(String userId, int type) {
        Log.e(TAG, "onMemberLeave: userId = " + userId);
        int count = mVideoViewList.size();
        for (int i = 0; i < count; i++) {
            TRTCVideoView videoView = mVideoViewList.get(i);
            // Both the user id and the stream type must match; the user's slots for other stream
            // types stay assigned.
            if (videoView != null && videoView.getUserId() != null && videoView.getUserId().equals(userId)) {
                int tag = (int) videoView.getTag(R.string.str_tag_type);
                if (type == tag) {
                    videoView.setUserId(null);
                    videoView.setVisibility(View.GONE);
                    break;
                }

            }
        }
    }

    public void onRoomEnter() {
        // Reapplies the anchor and non-anchor placement to the slots claimed so far.
        initFloatLayout();
    }
}
