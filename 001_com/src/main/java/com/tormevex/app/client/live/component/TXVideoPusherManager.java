/*
 * Exposes TXVideoPusher as a React Native native view and turns JavaScript commands into calls on
 * it. getCommandsMap publishes each command name with an integer id. When JavaScript sends a
 * command by name, receiveCommand gets that id, reads the positional arguments and calls the
 * matching method on the view. If a command that needs arguments arrives with too few, it is
 * ignored. An id with no case does nothing.
 */
package com.tormevex.app.client.live.component;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class TXVideoPusherManager extends ViewGroupManager<TXVideoPusher> {

    /**
     * getName returns this string, so the JavaScript side must use exactly this name to mount the
     * view.
     */
    protected static final String REACT_CLASS = "TXVideoPusher";
    /**
     * Each command is an id and name pair. Every id must be unique and must match a case in
     * receiveCommand. The name is what JavaScript dispatches.
     */
    private static final int INIT_SYSTEM_ID = 10;
    private static final String INIT_SYSTEM_NAME = "initSystem";
    private static final int DESTROY_SYSTEM_ID = 11;
    private static final String DESTROY_SYSTEM_NAME = "destroySystem";
    private static final int PRE_VIEW_ID = 12;
    private static final String PRE_VIEW_NAME = "preView";
    private static final int DESTROY_PREVIEW_ID = 13;
    private static final String DESTROY_PREVIEW_NAME = "destroyPreView";
    private static final int ENTER_ROOM_ID = 14;
    private static final String ENTER_ROOM_NAME = "enterRoom";
    private static final int QUIT_ROOM_ID = 15;
    private static final String QUIT_ROOM_NAME = "quitRoom";
    private static final int SWITCH_CAMERA_ID = 16;
    private static final String SWITCH_CAMERA_NAME = "switchCamera";
    private static final int OPEN_MIC_ID = 17;
    private static final String OPEN_MIC_NAME = "openMic";
    private static final int SET_BEAUTY_ID = 18;  // 设置磨皮
    private static final String SET_BEAUTY_NAME = "setBeauty";
    private static final int SET_WHITEN_ID = 19;  // 设置美白
    private static final String SET_WHITE_NAME = "setWhite";
    private static final int SET_FACE_SLIM_LEVEL_ID = 20;  // 设置瘦脸
    private static final String SET_FACE_SLIM_LEVEL_NAME = "setFaceSlimLevel";
    private static final int SET_EYE_SCALE_LEVEL_ID = 21;  // 设置大眼
    private static final String SET_EYE_SCALE_LEVEL_NAME = "setEyeScaleLevel";
    private static final int SET_RUDDY_ID = 22; // 设置红润
    private static final String SET_RUDDY_NAME = "setRuddy";
    private static final int SET_BEAUTY_TYPE_ID = 23;  // 设置美颜风格
    private static final String SET_BEAUTY_TYPE_NAME = "setBeautyStyle";
    private static final int SET_MIRROR_ID = 24;
    private static final String SET_MIRROR_NAME = "setMirror";
    private static final int SET_VOICE_TYPE_ID = 25;
    private static final String SET_VOICE_TYPE_NAME = "setVoiceType";
    /**
     * enableMic is a second name for the same handler as openMic, so both ids reach
     * root.enableMic.
     */
    private static final int SET_ENABLE_MIC_ID = 26;
    private static final String SET_ENABLE_MIC_NAME = "enableMic";
    /**
     * Ids do not have to be consecutive. They only need to be distinct integers.
     */
    private static final int SET_ENABLE_SPEAKER_ID = 29;
    private static final String SET_ENABLE_SPEAKER_NAME = "openSpeaker";
    private static final int SET_PREFACE_PARAMS_ID = 30;
    private static final String SET_PREFACE_PARAMS_NAME = "setPrefaceParams";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public TXVideoPusher createViewInstance(ThemedReactContext context) {
        // A new pusher is created for each mounted view, so every view instance has its own state.
        return new TXVideoPusher(context);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // To add a command you need an entry here and a case in receiveCommand. Without the entry
        // JavaScript cannot reach the command by name. Without the case the command falls through
        // to default and is dropped.
        return MapBuilder.<String, Integer>builder()
                .put(INIT_SYSTEM_NAME, INIT_SYSTEM_ID)
                .put(DESTROY_SYSTEM_NAME, DESTROY_SYSTEM_ID)
                .put(PRE_VIEW_NAME, PRE_VIEW_ID)
                .put(DESTROY_PREVIEW_NAME, DESTROY_PREVIEW_ID)
                .put(ENTER_ROOM_NAME, ENTER_ROOM_ID)
                .put(QUIT_ROOM_NAME, QUIT_ROOM_ID)
                .put(SWITCH_CAMERA_NAME, SWITCH_CAMERA_ID)
                .put(OPEN_MIC_NAME, OPEN_MIC_ID)
                .put(SET_BEAUTY_NAME, SET_BEAUTY_ID)
                .put(SET_WHITE_NAME, SET_WHITEN_ID)
                .put(SET_FACE_SLIM_LEVEL_NAME, SET_FACE_SLIM_LEVEL_ID)
                .put(SET_EYE_SCALE_LEVEL_NAME, SET_EYE_SCALE_LEVEL_ID)
                .put(SET_RUDDY_NAME, SET_RUDDY_ID)
                .put(SET_BEAUTY_TYPE_NAME, SET_BEAUTY_TYPE_ID)
                .put(SET_MIRROR_NAME, SET_MIRROR_ID)
                .put(SET_VOICE_TYPE_NAME, SET_VOICE_TYPE_ID)
                .put(SET_ENABLE_MIC_NAME, SET_ENABLE_MIC_ID)
                .put(SET_ENABLE_SPEAKER_NAME, SET_ENABLE_SPEAKER_ID)
                .put(SET_PREFACE_PARAMS_NAME, SET_PREFACE_PARAMS_ID)
                .build();
    }

    @Override
    @ReactProp(name = "backgroundColor", customType = "Color")
    public void setBackgroundColor(TXVideoPusher view, int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void receiveCommand(TXVideoPusher root, int commandId, @Nullable ReadableArray args) {
        // Arguments are read by position. Each case checks the count it needs before reading, so
        // an argument missing from the end skips the call and does not throw.
        switch (commandId) {
            case INIT_SYSTEM_ID:
                // The argument order is different from the init parameter order. For args
                // ["a","b","c"], accountType is "a", identify is "b" and sdkAppId is "c", so init
                // gets ("c","a","b"). With fewer than three args nothing happens.
                if (args.size() >= 3) {
                    String accountType = args.getString(0);
                    String identify = args.getString(1);
                    String sdkAppId = args.getString(2);
                    root.init(sdkAppId, accountType, identify);
                }
                break;
            case ENTER_ROOM_ID:
                // Index 0 is the role and index 1 is the room id. Both are read as strings and
                // passed on unchanged.
                if (args.size() >= 2) {
                    String roomRoleValue = args.getString(0);
                    String roomId = args.getString(1);
                    root.enterRoom(roomRoleValue, roomId);
                }
                break;
            // Lifecycle and camera commands take no arguments, so they run without any size check.
            case DESTROY_SYSTEM_ID:
                root.onHostDestroy();
                break;
            case PRE_VIEW_ID:
                root.startCameraPreview();
                break;
            case DESTROY_PREVIEW_ID:
                root.stopCameraPreview();
                break;
            case QUIT_ROOM_ID:
                root.exitRoom();
                break;
            case SWITCH_CAMERA_ID:
                root.switchCamera();
                break;
            // The two ids share this body through fall-through, so openMic and enableMic act the
            // same.
            case SET_ENABLE_MIC_ID:
            case OPEN_MIC_ID:
                if (args.size() >= 1) {
                    boolean enable = args.getBoolean(0);
                    root.enableMic(enable);
                }
                break;
            case SET_BEAUTY_ID:
                if (args.size() >= 1) {
                    // The level is read with getInt and passed on without any range check, so
                    // limits are up to the view.
                    int grade = args.getInt(0);
                    root.setBeauty(grade);
                }
                break;
            case SET_WHITEN_ID:
                if (args.size() >= 1) {
                    int grade = args.getInt(0);
                    root.setWhitening(grade);
                }
                break;
            case SET_FACE_SLIM_LEVEL_ID:
                if (args.size() >= 1) {
                    int grade = args.getInt(0);
                    root.setFaceSlimLevel(grade);
                }
                break;
            case SET_EYE_SCALE_LEVEL_ID:
                if (args.size() >= 1) {
                    int grade = args.getInt(0);
                    root.setEyeScaleLevel(grade);
                }
                break;
            case SET_RUDDY_ID:
                if (args.size() >= 1) {
                    int grade = args.getInt(0);
                    root.setRuddy(grade);
                }
                break;
            case SET_BEAUTY_TYPE_ID:
                if (args.size() >= 1) {
                    // The style is sent as an int index, with the same handling as the beauty
                    // levels.
                    int grade = args.getInt(0);
                    root.setBeautyStyle(grade);
                }
                break;
            case SET_MIRROR_ID:
                if (args.size() >= 1) {
                    boolean isMirror = args.getBoolean(0);
                    root.setMirror(isMirror);
                }
                break;
            case SET_VOICE_TYPE_ID:
                if (args.size() >= 1) {
                    // The voice type is passed on as a raw int, and its meaning is left to the
                    // view.
                    int type = args.getInt(0);
                    root.setVoiceType(type);
                }
                break;
            case SET_ENABLE_SPEAKER_ID:
                if (args.size() >= 1) {
                    boolean isEnable = args.getBoolean(0);
                    root.enableSpeaker(isEnable);
                }
                break;
            case SET_PREFACE_PARAMS_ID:
                if (args.size() >= 1) {
                    // The whole map is passed to the view without reading any keys here.
                    ReadableMap map = args.getMap(0);
                    root.setPrefaceParams(map);
                }
                break;
            // Ids 10 to 30 that have no case, and any other id, are ignored without error.
            default:
                break;
        }
    }
}
