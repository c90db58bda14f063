/*
 * React Native view manager that exposes RCTVideoView to JavaScript under the name RCTVideoView.
 * Props reach view setters through the @ReactProp methods, and the two region props are converted
 * from density-independent pixels to pixels on the way. Commands arrive by integer id, which
 * getCommandsMap pairs with a JS name, and receiveCommand unpacks their arguments and calls the
 * matching view method. getExportedCustomDirectEventTypeConstants lists the events JS can
 * subscribe to. createViewInstance returns the RCTVideoViewX86 placeholder when
 * AppInfoUtil.checkX86 returns true, and a real RCTVideoView otherwise.
 */
package com.tormevex.app.client.trtc;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tormevex.app.client.utils.AppInfoUtil;

import java.util.Map;

import javax.annotation.Nullable;

public class RCTVideoViewManager extends ViewGroupManager<RCTVideoView> {
    /**
     * Returned by getName; JS must use this same name to use the native component.
     */
    protected static final String REACT_CLASS = "RCTVideoView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    // --- COMMANDS ------------------------------------------------------------------------------

    private static final int INIT_SYSTEM_ID = 1;
    /**
     * Each command is a name and id pair. getCommandsMap gives the name to JS and receiveCommand
     * switches on the id, so a new command needs both an entry in the map and a case. Ids must be
     * distinct but need not be contiguous.
     */
    private static final String INIT_SYSTEM_NAME = "initSystem";

    private static final int DESTROY_SYSTEM_ID = 2;
    private static final String DESTROY_SYSTEM_NAME = "destroySystem";

    private static final int ENTER_ROOM_ID = 3;
    private static final String ENTER_ROOM_NAME = "enterRoom";

    private static final int QUIT_ROOM_ID = 4;
    private static final String QUIT_ROOM_NAME = "quitRoom";

    private static final int ENABLE_SPEAKER_ID = 5;
    /**
     * The JS name openSpeaker is routed to the view's enableSpeaker.
     */
    private static final String ENABLE_SPEAKER_NAME = "openSpeaker";

    private static final int SET_PLAYER_MIRROR_ID = 6;
    /**
     * Separate from SET_MIRROR (24). receiveCommand accepts this command but calls nothing on the
     * view.
     */
    private static final String SET_PLAYER_MIRROR_NAME = "setPlayerMirror";

    private static final int SET_ENABLE_MIC_ID = 7;
    private static final String SET_ENABLE_MIC_NAME = "enableMic";

    private static final int UP_DOWN_VIDEO_ID = 8;
    private static final String UP_DOWN_VIDEO_NAME = "upDownVideo";

    private static final int UP_DOWN_MIC_ID = 9;
    private static final String UP_DOWN_MIC_NAME = "upDownMic";

    private static final int TEST_PREVIEW_ID = 10;
    private static final String TEST_PREVIEW_NAME = "testPreview";

    private static final int RESET_TEST_PREVIEW_ID = 11;
    private static final String RESET_TEST_PREVIEW_NAME = "resetTestPreview";

    private static final int SWITCH_CAMERA_ID = 18;
    private static final String SWITCH_CAMERA_NAME = "switchCamera";

    private static final int SET_MIRROR_ID = 24;
    private static final String SET_MIRROR_NAME = "setMirror";

    private static final int SET_VOICE_TYPE_ID = 25;
    private static final String SET_VOICE_TYPE_NAME = "setVoiceType";

    private static final int SET_FULL_SCREEN_ID = 26;
    private static final String SET_FULL_SCREEN_NAME = "setFullScreen";

    private static final int SET_PREFACE_PARAMS_ID = 30;
    private static final String SET_PREFACE_PARAMS_NAME = "setPrefaceParams";

    private static final int PRE_VIEW_ID = 42;
    /**
     * The JS name initSysAndPreview calls initAndPreview with the same five arguments as
     * initSystem.
     */
    private static final String PRE_VIEW_NAME = "initSysAndPreview";
    // --------------------------------------------------------------------------------------------------


    @ReactProp(name = "anchorId")
    public void setAnchorId(RCTVideoView view, String anchorId) {
        view.setAnchorId(anchorId);
    }

    @ReactProp(name = "linkUserId")
    public void setLinkUserId(RCTVideoView view, String linkUserId) {
        // The linkUserId prop is stored through the view's setSecUserId.
        view.setSecUserId(linkUserId);
    }

    @ReactProp(name = "callNetworkQuality", defaultBoolean = false)
    public void callNetworkQuality(RCTVideoView view, Boolean callNetworkQuality) {

        // Assigned straight to the view's public field; no view method is called.
        view.callNetworkQuality = callNetworkQuality;
    }

    @ReactProp(name = "firstVideoRegion")
    public void setFirstVideoRegion(RCTVideoView view, @Nullable ReadableMap pos) {
        // A null map leaves the previously set region unchanged.
        if (pos == null) {
            return;
        }

        // Each of x, y, width and height is converted from dp to pixels and truncated by the int
        // cast. For example, width 100.3 at density 3 gives 300.9, which becomes 300.
        view.setFirstVideoRegion(
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("x")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("y")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("width")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("height"))
        );
    }

    @ReactProp(name = "secondVideoRegion")
    public void setSecondVideoRegion(RCTVideoView view, @Nullable ReadableMap pos) {
        if (pos == null) {
            return;
        }

        view.setSecondVideoRegion(
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("x")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("y")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("width")),
                (int) PixelUtil.toPixelFromDIP(pos.getDouble("height"))
        );
    }

    @Override
    public RCTVideoView createViewInstance(ThemedReactContext reactContext) {
        // When checkX86 returns true, the placeholder subclass is returned, so every prop and
        // command below reaches its empty overrides.
        boolean isRun = AppInfoUtil.checkX86(reactContext);
        if (isRun) {
            RCTVideoViewX86 rctVideoViewX86 = new RCTVideoViewX86(reactContext);
            return rctVideoViewX86;
        }
        RCTVideoView rctVideoView = new RCTVideoView(reactContext);


        return rctVideoView;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        // Each event's registrationName equals its key, so the JS handler prop has the same name
        // as the event.
        builder.put("onInit", MapBuilder.of("registrationName", "onInit"));
        builder.put("onEnterRoomComplete", MapBuilder.of("registrationName", "onEnterRoomComplete"));
        builder.put("onVideoResume", MapBuilder.of("registrationName", "onVideoResume"));
        builder.put("onVideoPause", MapBuilder.of("registrationName", "onVideoPause"));
        builder.put("onTRTCError", MapBuilder.of("registrationName", "onTRTCError"));
        builder.put("onTRTCErrorAndTry", MapBuilder.of("registrationName", "onTRTCErrorAndTry"));

        builder.put("onNetworkQuality", MapBuilder.of("registrationName", "onNetworkQuality"));
        builder.put("onMemberVoice", MapBuilder.of("registrationName", "onMemberVoice"));
        return builder.build();
    }

    // ----------------------------------------- Commands ----------------------------------------------
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps JS command names to the ids switched on in receiveCommand.
        return MapBuilder.<String, Integer>builder()
                .put(INIT_SYSTEM_NAME, INIT_SYSTEM_ID)
                .put(DESTROY_SYSTEM_NAME, DESTROY_SYSTEM_ID)

                .put(ENTER_ROOM_NAME, ENTER_ROOM_ID)
                .put(QUIT_ROOM_NAME, QUIT_ROOM_ID)

                .put(ENABLE_SPEAKER_NAME, ENABLE_SPEAKER_ID)
                .put(SET_PLAYER_MIRROR_NAME, SET_PLAYER_MIRROR_ID)
                .put(SET_ENABLE_MIC_NAME, SET_ENABLE_MIC_ID)
                .put(UP_DOWN_VIDEO_NAME, UP_DOWN_VIDEO_ID)
                .put(UP_DOWN_MIC_NAME, UP_DOWN_MIC_ID)

                .put(TEST_PREVIEW_NAME, TEST_PREVIEW_ID)
                .put(RESET_TEST_PREVIEW_NAME, RESET_TEST_PREVIEW_ID)

                .put(SWITCH_CAMERA_NAME, SWITCH_CAMERA_ID)
                .put(SET_MIRROR_NAME, SET_MIRROR_ID)
                .put(SET_VOICE_TYPE_NAME, SET_VOICE_TYPE_ID)
                .put(SET_PREFACE_PARAMS_NAME, SET_PREFACE_PARAMS_ID)
                .put(SET_FULL_SCREEN_NAME, SET_FULL_SCREEN_ID)

                .put(PRE_VIEW_NAME, PRE_VIEW_ID)

                .build();
    }

    @Override
    public void receiveCommand(RCTVideoView root, int commandId, @Nullable ReadableArray args) {
        // Role codes passed to enterRoom, upDownVideo and upDownMic. Any role string other than
        // liveAnchor, including null, becomes AUDIENCE_ROLE.
        int ANCHOR_ROLE = 20;
        int AUDIENCE_ROLE = 21;

        switch (commandId) {
            case INIT_SYSTEM_ID: {

                // The argument order is scene, userId, sdkAppId as a string, role as an int, then
                // isTest. With fewer than five arguments the command is ignored.
                if (args.size() >= 5) {
                    int scene = args.getInt(0);
                    String userId = args.getString(1);
                    String sdkAppIdStr = args.getString(2);
                    // Here role is already an int, unlike the role string used by enterRoom.
                    int role = args.getInt(3);
                    Boolean isTest = args.getBoolean(4);

                    // A sdkAppId string that is not a valid int makes Integer.parseInt throw
                    // NumberFormatException out of receiveCommand.
                    root.init(Integer.parseInt(sdkAppIdStr), userId, scene, role, isTest);
                }
            }
            break;

            case DESTROY_SYSTEM_ID: {
                root.destroySystem();
            }
            break;

            case ENTER_ROOM_ID: {
                // args: role; room id; user id
                if (args.size() >= 3) {
                    String role = args.getString(0);
                    String roomIdStr = args.getString(1);
                    String userId = args.getString(2);

                    // Example: liveAnchor, 1234, u1 gives enterRoom(20, 1234, "u1"); audience,
                    // 1234, u1 gives role 21.
                    int roleInt = "liveAnchor".equals(role) ? ANCHOR_ROLE : AUDIENCE_ROLE;
                    // roomIdStr must parse as an int, or NumberFormatException is thrown.
                    root.enterRoom(roleInt, Integer.parseInt(roomIdStr), userId);
                }

            }
            break;

            case QUIT_ROOM_ID: {

                root.exitRoom();
            }
            break;

            case ENABLE_SPEAKER_ID: {
                if (args.size() >= 1) {
                    Boolean isNormal = args.getBoolean(0);
                    root.enableSpeaker(isNormal);
                }

            }
            break;

            case SET_PLAYER_MIRROR_ID: {
                // Accepted but ignored
                args.size();
            }
            break;

            case SET_MIRROR_ID: {
                if (args.size() >= 1) {
                    root.setMirror(args.getBoolean(0));
                }
            }
            break;

            case SET_VOICE_TYPE_ID: {

                if (args.size() >= 1) {
                    root.setVoiceType(args.getInt(0));
                }
            }
            break;

            case SET_FULL_SCREEN_ID: {
                if (args.size() >= 1) {
                    root.setFullScreen(args.getBoolean(0));
                }
            }
            break;

            case SET_PREFACE_PARAMS_ID: {
                if (args.size() >= 1) {
                    // The map is passed to the view unchanged.
                    root.setPrefaceParams(args.getMap(0));
                }
            }
            break;

            case SET_ENABLE_MIC_ID: {
                if (args.size() >= 1) {
                    Boolean isOpen = args.getBoolean(0);
                    root.enableMic(isOpen);
                }
            }
            break;

            case UP_DOWN_VIDEO_ID: {
                // No size check here; only the first argument, the role string, is read and mapped
                // the same way as in enterRoom.
                String role = args.getString(0);
                root.upDownVideo("liveAnchor".equals(role) ? ANCHOR_ROLE : AUDIENCE_ROLE);
            }
            break;

            case UP_DOWN_MIC_ID: {

                // Uses the same role mapping as upDownVideo.
                String role = args.getString(0);
                root.upDownMic("liveAnchor".equals(role) ? ANCHOR_ROLE : AUDIENCE_ROLE);
            }
            break;

            case TEST_PREVIEW_ID: {
                // Takes no arguments; args is not read.
                root.startPreview();
            }
            break;

            case RESET_TEST_PREVIEW_ID: {
                root.stopPreview();
            }
            break;

            case SWITCH_CAMERA_ID: {
                root.switchCamera();
            }
            break;

            case PRE_VIEW_ID: {

                // Same five-argument layout and parsing as INIT_SYSTEM_ID.
                if (args.size() >= 5) {
                    int scene = args.getInt(0);
                    String userId = args.getString(1);
                    String sdkAppIdStr = args.getString(2);
                    int role = args.getInt(3);
                    Boolean isTest = args.getBoolean(4);

                    root.initAndPreview(Integer.parseInt(sdkAppIdStr), userId, scene, role, isTest);
                }

            }
            break;

            // Unknown ids are ignored.
            default:
                break;
        }
    }

}
