/*
 * The React Native view manager for TXVideoPlayer: React Native asks getName for the view's name,
 * createViewInstance for one player per JS element, and getCommandsMap for the command IDs. Later
 * commands for an element arrive in receiveCommand and are passed, with their arguments, to that
 * element's player. Because receiveCommand turns the ID back into a name through the same COMMANDS
 * array, the map and the switch agree as long as every name in COMMANDS has a case spelled the
 * same way. A name without a case falls to default and does nothing.
 */
package com.tormevex.app.client.live.component;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Native side of the TXVideoPlayer view. JS sends commands by name; getCommandsMap maps each name
 * to its position in COMMANDS, the ID that receiveCommand switches on. A command with too few
 * arguments is dropped, as TXVideoPusherManager does.
 */
public class TXVideoPlayerManager extends ViewGroupManager<TXVideoPlayer> {

    /**
     * Returned by getName; React Native registers the view under this name.
     */
    protected static final String REACT_CLASS = "TXVideoPlayer";
    /**
     * Each name's index is its command ID: 29 names give IDs 0 to 28, and "enterRoom" at index 2
     * means ID 2 runs root.enterRoom.
     */
    private static final String[] COMMANDS = {"initSystem", "destroySystem", "enterRoom", "exitRoom", "stopContext",
            "setAnchorId", "setIsPCMode", "setFullScreen", "setIsBack", "enableSpeaker", "enableMic", "setVoiceType",
            "upDownMic", "upDownVideo", "startCameraPreview", "stopCameraPreview", "enableCameraPreview", "purePreview",
            "resetPurePreview", "switchCamera", "setMirror", "setPlayerMirror", "setBeauty", "setWhite", "setRuddy",
            "setBeautyStyle", "setFaceSlimLevel", "setEyeScaleLevel", "setPrefaceParams"};

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public TXVideoPlayer createViewInstance(ThemedReactContext context) {
        // Each JS element gets its own player, built on the themed context.
        return new TXVideoPlayer(context);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Rebuilt from COMMANDS on every call, so the map always follows the array's order.
        MapBuilder.Builder<String, Integer> commands = MapBuilder.builder();
        for (int i = 0; i < COMMANDS.length; i++) {
            commands.put(COMMANDS[i], i);
        }
        return commands.build();
    }

    /**
     * With customType "Color", the JS color arrives as an int and goes straight to the view.
     */
    @Override
    @ReactProp(name = "backgroundColor", customType = "Color")
    public void setBackgroundColor(TXVideoPlayer view, int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void receiveCommand(TXVideoPlayer root, int commandId, @Nullable ReadableArray args) {
        // IDs outside the array, such as -1 or 29, are ignored instead of throwing on the array
        // access.
        if (commandId < 0 || commandId >= COMMANDS.length) {
            return;
        }
        // Null args count as empty, so commands that need no arguments still run and those that
        // need some are skipped.
        int count = args == null ? 0 : args.size();
        switch (COMMANDS[commandId]) {
            case "initSystem":
                // Arguments arrive as accountType, identify, sdkAppId, as for the pusher.
                if (count >= 3) {
                    // init gets the arguments reordered: sdkAppId at index 2 first, then
                    // accountType at 0 and identify at 1.
                    root.init(args.getString(2), args.getString(0), args.getString(1));
                }
                break;
            case "destroySystem":
                // Any arguments are ignored; the player's host-destroy handler is called directly.
                root.onHostDestroy();
                break;
            case "enterRoom":
                if (count >= 2) {
                    // The first two arguments are passed in order as strings; only their count is
                    // checked, not their types.
                    root.enterRoom(args.getString(0), args.getString(1));
                }
                break;
            case "exitRoom":
                root.exitRoom();
                break;
            case "stopContext":
                root.stopContext();
                break;
            case "setAnchorId":
                if (count >= 1) {
                    root.setAnchorId(args.getString(0));
                }
                break;
            case "setIsPCMode":
                if (count >= 1) {
                    root.setIsPCMode(args.getInt(0));
                }
                break;
            case "setFullScreen":
                if (count >= 1) {
                    root.setFullScreen(args.getBoolean(0));
                }
                break;
            case "setIsBack":
                if (count >= 1) {
                    root.setIsBack(args.getBoolean(0));
                }
                break;
            case "enableSpeaker":
                if (count >= 1) {
                    root.enableSpeaker(args.getBoolean(0));
                }
                break;
            case "enableMic":
                if (count >= 2) {
                    // Both arguments must be booleans, passed in order.
                    root.enableMic(args.getBoolean(0), args.getBoolean(1));
                }
                break;
            case "setVoiceType":
                if (count >= 1) {
                    root.setVoiceType(args.getInt(0));
                }
                break;
            case "upDownMic":
                if (count >= 2) {
                    // The order of types matters: a boolean at index 0, then a string at index 1.
                    root.upDownMic(args.getBoolean(0), args.getString(1));
                }
                break;
            case "upDownVideo":
                if (count >= 2) {
                    root.upDownVideo(args.getBoolean(0), args.getString(1));
                }
                break;
            case "startCameraPreview":
                // This command and the other preview and camera commands take no arguments, and
                // any that are sent are ignored.
                root.startCameraPreview();
                break;
            case "stopCameraPreview":
                root.stopCameraPreview();
                break;
            case "enableCameraPreview":
                root.enableCameraPreview();
                break;
            case "purePreview":
                root.purePreview();
                break;
            case "resetPurePreview":
                root.resetPurePreview();
                break;
            case "switchCamera":
                root.switchCamera();
                break;
            case "setMirror":
                if (count >= 1) {
                    root.setMirror(args.getBoolean(0));
                }
                break;
            case "setPlayerMirror":
                if (count >= 2) {
                    // Unlike setMirror, this command also takes a string at index 1 alongside the
                    // boolean.
                    root.setPlayerMirror(args.getBoolean(0), args.getString(1));
                }
                break;
            case "setBeauty":
                if (count >= 1) {
                    root.setBeauty(args.getInt(0));
                }
                break;
            case "setWhite":
                if (count >= 1) {
                    // The JS name setWhite reaches setWhitening, so renaming either side breaks
                    // the link.
                    root.setWhitening(args.getInt(0));
                }
                break;
            case "setRuddy":
                if (count >= 1) {
                    root.setRuddy(args.getInt(0));
                }
                break;
            case "setBeautyStyle":
                if (count >= 1) {
                    root.setBeautyStyle(args.getInt(0));
                }
                break;
            case "setFaceSlimLevel":
                if (count >= 1) {
                    root.setFaceSlimLevel(args.getInt(0));
                }
                break;
            case "setEyeScaleLevel":
                if (count >= 1) {
                    root.setEyeScaleLevel(args.getInt(0));
                }
                break;
            case "setPrefaceParams":
                if (count >= 1) {
                    // The map at index 0 is handed to the player as it is.
                    root.setPrefaceParams(args.getMap(0));
                }
                break;
            default:
                // Reached only by a name in COMMANDS that has no case above.
                break;
        }
    }
}
