/*
 * Placeholder video view used when AppInfoUtil.checkX86 is true. It adds a full-size white text
 * message and overrides RCTVideoView's engine, room, preview, audio and layout methods with empty
 * bodies. Props and commands routed by RCTVideoViewManager to those methods are therefore accepted
 * and do nothing.
 */
package com.tormevex.app.client.trtc;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

public class RCTVideoViewX86 extends RCTVideoView {

    public RCTVideoViewX86(ThemedReactContext reactContext) {
        super(reactContext, false);

        TextView textView = new TextView(reactContext);
        // Fixed message shown where the video would appear.
        textView.setText("模拟器不能看视频");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins in LayoutParams are in raw pixels, so where the text sits varies with screen
        // density.
        layoutParams.topMargin = 250;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.WHITE);
        // The single-argument setTextSize uses sp units.
        textView.setTextSize(40);
        // setTextAlignment exists only from API 17, so it is skipped on API 16 and below.
        if (Build.VERSION.SDK_INT > 16) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        this.addView(textView);

    }

    /**
     * Empty, so none of the parent's teardown runs.
     */
    @Override
    public void destroySystem() {


    }

    @Override
    public void init(int appID, String userId, int scene, int role, Boolean isTest) {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void setMirror(boolean bMirror) {
    }

    @Override
    public void setPrefaceParams(ReadableMap params) {
    }

    @Override
    public void enterRoom(int role, int roomID, String userId) {

    }

    @Override
    public void exitRoom() {

    }

    @Override
    public void initAndPreview(int appID, String userId, int scene, int role, Boolean isTest) {

    }

    @Override
    public void setAnchorId(String anchorId) {

    }

    @Override
    public void setFullScreen(Boolean isBool) {


    }

    @Override
    public void enableSpeaker(boolean isNormal) {


    }

    @Override
    public void setFirstVideoRegion(int xp, int yp, int width, int height) {

    }



    @Override
    public void setSecondVideoRegion(int xp, int yp, int width, int height) {

    }

    @Override
    public void setVoiceType(int voiceType) {

    }


    @Override
    public void enableMic(boolean isOpen) {


    }

    @Override
    public void upDownVideo(int role) {

    }

    @Override
    public void upDownMic(int role) {


    }

    @Override
    public void stopPreview() {


    }


    @Override
    public void switchCamera() {


    }
}
