/*
 * Connects a React Native JavaScript layer to an Agora-based voice room through AgoraManager.
 * JavaScript calls can join and leave a channel, switch the microphone and remote audio, route
 * output, and play accompaniment tracks and sound effects, and each call answers through a
 * Promise. Nearly every bridge method posts its work to the UI thread, and most engine callbacks
 * hop there too, so the room, mic, speaker and accompaniment fields are read and written on that
 * one thread. Joining happens in two phases. __enterRoom starts the join and stores its Promise in
 * mEnterPromise, and the join-success or rejection callback resolves it later. Engine callbacks
 * also reach JavaScript as device events such as onMemberVoice, onQuitRoom and
 * onAccompanyComplete.
 */
package com.tormevex.app.client.modules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tormevex.app.client.manager.AgoraManager;
import com.tormevex.app.client.utils.AppInfoUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;
import java.util.Map;

@ReactModule(name = "ILVBModule")
public class ILVBModule extends ReactContextBaseJavaModule {
    private static  final String TAG = "ILVBModule";

    private Context mContext;
    /**
     * Set by the constructor and cleared in onCatalystInstanceDestroy; the static convertFilePath
     * reads it to reach the app's files directory.
     */
    private static ILVBModule instance;
    
    public static final int STATE_NONE              = 0x0;
    public static final int STATE_AUDIO             = 0x1;
    public static final int STATE_VIDEO             = 0x20;
    
    /**
     * Numeric form of the user ID parsed in __enterRoom; the volume callback reports it in place
     * of uid 0.
     */
    private int mUid;
    /**
     * Channel name recorded on join success and cleared after onLeaveChannel. Non-null means in a
     * room, which the duplicate-join check in __enterRoom and the branch in getDelayTick depend
     * on.
     */
    private String     mNowRoomId = null;
    /**
     * Mic state the user asked for, set at entry and on a successful toggle. Stopping or pausing
     * an accompaniment returns the local stream to this value.
     */
    private boolean    m_bMicEnable = false;
    private boolean    m_bSpeakerEnable = false;

    /**
     * The path stays set while an accompaniment is paused, which is what lets resumeAccompany
     * proceed. It is cleared on stop, finish or quitRoom. mAccompanyPlaying is true only while
     * mixing runs.
     */
    private String     mAccompanyFilePath = null;
    private boolean    mAccompanyPlaying = false;
    /**
     * Loop count and volume of the last started or set accompaniment. enableMic reuses the loop
     * count when it restarts mixing, and getAccompanyVolumeDB reports the stored volume, which is
     * 100 until set.
     */
    private int        mAccompanyLoopCount = -1;
    private int        mAudioMixingVolume = 100;

    /**
     * Last loopback flag given to startAccompany; enableMic passes its inverse again when it
     * restarts mixing.
     */
    private boolean    mMixingLoopback = true;

    /**
     * Promise of a join in flight, resolved by onJoinChannelSuccess or by error 17. It is then
     * nulled, so it resolves at most once.
     */
    private Promise mEnterPromise;
    private IRtcEngineEventHandler mRtcEngineHandler;
    private AgoraManager mAgManager;
    /**
     * True from the start of a join until it succeeds, fails or is rejected; quitRoom refuses to
     * run while it is set.
     */
    private boolean mEntering = false;
    /**
     * Lets __enableAudio answer a repeat request without calling the engine.
     */
    private boolean mAudioEnable = true;

    /**
     * Engine setup goes through runOnUiThread, which runs at once on the UI thread and otherwise
     * posts. Until that runnable has run, mAgManager is null.
     */
    public ILVBModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAgManager = AgoraManager.getInstance();
                mAgManager.initializeAgoraEngine(mContext);
            }
        });
        instance = this;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        return constants;
    }

    /**
     * Builds the Agora event handler and registers it with AgoraManager on the UI thread. The
     * handler owns the second half of the join flow and turns engine callbacks into JavaScript
     * events. onCatalystInstanceDestroy removes this same handler object, so mRtcEngineHandler
     * must keep referring to it until then.
     */
    @Override
    public void initialize() {
        
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mRtcEngineHandler = new IRtcEngineEventHandler() {
                    
                    // Engine callbacks arrive off the UI thread, so the state change is posted
                    // there. Only code 17 ends a pending join, and every other code is ignored
                    // here. The promise resolves rather than rejects, with result 17 in the map.
                    @Override
                    public void onError(final int err) {
                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 17: joining the channel was rejected
                                if(err == 17) {
                                    mEntering = false;
                                    if (mEnterPromise != null) {
                                        mEnterPromise.resolve(callBackInfoToWritableMap(err, ""));
                                        mEnterPromise = null;
                                    }
                                }
                            }
                        });
                    }

                    // Completes the join started in __enterRoom. It clears mEntering, applies the
                    // mic flag chosen at entry through sendLocalAudioStream, records the channel
                    // and resolves the stored promise with result 0. The channel is recorded only
                    // here, so a repeat enterRoom for the same room is refused only after this has
                    // run.
                    @Override
                    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {

                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mEntering = false;
                                mAgManager.sendLocalAudioStream(m_bMicEnable);
                                mNowRoomId = channel;
                                if (mEnterPromise != null) {
                                    mEnterPromise.resolve(callBackInfoToWritableMap(0, ""));
                                    mEnterPromise = null;
                                }
                            }
                        });
                    }

                    // Turns each speaker entry into {memberId, status} and emits them as one
                    // onMemberVoice array. A null speakers array returns early. An empty array
                    // creates no WritableArray, so no event is sent.
                    @Override
                    public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, final int totalVolume) {
                        
                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (speakers == null) {
                                    return;
                                }
                                WritableArray memberStatusArray = null;
                                int memberId = 0;
                                int status = 0;
                                
                                for(int i = 0 ; i < speakers.length ; i++){
                                    // uid 0 stands for the local user
                                    if (0 != speakers[i].uid) {
                                        memberId = speakers[i].uid;
                                    } else {
                                        memberId = mUid;
                                    }
                                    WritableMap map = Arguments.createMap();
                                    map.putString("memberId", String.valueOf(memberId));
                                    // A volume above 30 counts as speaking: 31 gives status 1,
                                    // while 30 gives 0.
                                    status = speakers[i].volume > 30 ? 1 : 0;
                                    map.putInt("status", status);
                                    if (memberStatusArray == null) {
                                        memberStatusArray = Arguments.createArray();
                                    }
                                    memberStatusArray.pushMap(map);
                                }
                                
                                if (memberStatusArray != null) {
                                    sendEvent("onMemberVoice", memberStatusArray);
                                }
                            }
                        });
                    }

                    // Emits onQuitRoom with the room just left before clearing mNowRoomId.
                    // Clearing first would send a null roomName.
                    @Override
                    public void onLeaveChannel(final RtcStats stats) {
                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Log.i(TAG, "onExitRoomComplete");
                                sendJsQuitRoom(mNowRoomId);
                                mNowRoomId = null;
                            }
                        });
                    }

                    // Left empty, like the user, video, microphone, connection and rejoin
                    // callbacks below. The engine still calls them, but nothing reaches
                    // JavaScript.
                    @Override
                    public void onClientRoleChanged(int oldRole, int newRole) {

                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                    }

                    @Override
                    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                    }

                    @Override
                    public void onUserMuteVideo(int uid, boolean muted) {
                    }
                    
                    @Override	
                    public void onMicrophoneEnabled(boolean enabled) {
                    }

                    // Playback reached its end. Both accompaniment fields are cleared, so
                    // resumeAccompany becomes a no-op, and JavaScript is told through
                    // onAccompanyComplete.
                    @Override
                    public void onAudioMixingFinished() {
                        UiThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mAccompanyFilePath = null;
                                mAccompanyPlaying = false;
                                sendAccompanyComplete();
                            }
                        });
                    }
                    
                    @Override	
                    public void onConnectionLost() {
                    }

                    @Override	
                    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                    }

                    // Emitted straight from the callback thread. The event carries the token, and
                    // renewToken is the bridge method that hands a new one to the engine.
                    @Override	
                    public void onTokenPrivilegeWillExpire(String token) {
                        WritableMap map = Arguments.createMap();
                        map.putString("token", token);
                        sendEvent("onTokenPrivilegeWillExpire", map);
                    }

                    // Sent with a null payload, through the sendEvent variant without a body.
                    @Override
                    public void onRequestToken() {
                        sendEvent("onRequestToken");
                    }

                };
                mAgManager.addEventHandler(mRtcEngineHandler);
            }
        });
        
        super.initialize();
    }

    /**
     * instance is cleared before teardown. Handler removal is posted to the UI thread, the thread
     * that registered it in initialize.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        instance = null;
        super.onCatalystInstanceDestroy();
        
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgManager.removeEventHandler(mRtcEngineHandler);
            }
        });
    }

    @Override
    public String getName(){
        return "ILVBModule";
    };

    private Context getAVManagerContext(){
        return getCurrentActivity();
    }

    /**
     * Resolves 1 when the engine is missing or the engine call returned a negative value, and 0
     * otherwise. m_bMicEnable changes only on success, so a failed toggle leaves the remembered
     * state as it was. While an accompaniment plays, the local stream is kept on even when the mic
     * closes. The mic choice is then carried by the third startAudioMixing argument, !bMic.
     */
    private void enableMic(boolean bMic, Promise promise) {
        if (mAgManager.getRtcEngine() == null) {
            promise.resolve(1);
            return;
        }
        int res = -0x1;
        if (mAccompanyPlaying) {
            // restart the mixing so the new mic state takes effect, keeping the play position
            mAgManager.sendLocalAudioStream(true);
            int position = mAgManager.getRtcEngine().getAudioMixingCurrentPosition();
            mAgManager.stopAudioMixing();
            // Example: closing the mic mid-track with mMixingLoopback false calls
            // startAudioMixing(path, true, true, loopCount), then seeks back to the position read
            // before the stop.
            res = mAgManager.startAudioMixing(mAccompanyFilePath, !mMixingLoopback, !bMic, mAccompanyLoopCount);
            mAgManager.getRtcEngine().setAudioMixingPosition(position);
        } else {
            res = mAgManager.sendLocalAudioStream(bMic);
        }
        if (res < 0) {
            promise.resolve(1);
        } else {
            m_bMicEnable = bMic;
            promise.resolve(0);
        }
    }

    /**
     * Works on reception of remote audio, not on the output route. A request equal to the current
     * flag resolves 0 without an engine call. Otherwise the engine's return code is passed
     * through, and the flag changes only when that code is 0.
     */
    private void enableSpeaker(boolean bSpeaker, Promise promise) {
        if (mAgManager.getRtcEngine() == null) {
            promise.resolve(1);
            return;
        }
        
        if (m_bSpeakerEnable == bSpeaker) {
            promise.resolve(0);
            return;
        }

        int ret = mAgManager.receiveRemoteAudioStreams(bSpeaker);
        if (0 == ret) {
            m_bSpeakerEnable = bSpeaker;
        }
        promise.resolve(ret);
    }

    /**
     * Follows the same pattern as enableSpeaker, for enabling or disabling the engine's audio
     * module as a whole. It resolves 1 with no engine, 0 for a repeat request, and otherwise the
     * engine's code, with mAudioEnable updated only on 0.
     */
    private void __enableAudio(boolean bAudioEnable, Promise promise) {
        if (mAgManager.getRtcEngine() == null) {
            promise.resolve(1);
            return;
        }
        
        if (mAudioEnable == bAudioEnable) {
            promise.resolve(0);
            return;
        }

        int ret = bAudioEnable ? mAgManager.getRtcEngine().enableAudio() : mAgManager.getRtcEngine().disableAudio();
        if (0 == ret) {
            mAudioEnable = bAudioEnable;
        }
        promise.resolve(ret);
    }

    /**
     * Shape used by the room-entry and role calls: {result, error_info}, where result 0 means
     * success.
     */
    private static WritableMap callBackInfoToWritableMap(int ret_code, String error_info) {
        WritableMap map = new WritableNativeMap();
        map.putInt("result", ret_code);
        map.putString("error_info", error_info);
        return map;
    }
    
    /**
     * Exceptions thrown while emitting are printed and dropped, so the engine callbacks that call
     * this keep running.
     */
    private void sendEvent(String eventName, WritableMap params) {
        try {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Variant without a payload; JavaScript receives null as the event body.
     */
    private void sendEvent(String eventName) {
        try {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Array variant, used for onMemberVoice.
     */
    private void sendEvent(String eventName, WritableArray memberInfo) {
        try {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, memberInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * roomName is whatever mNowRoomId held, which is null if no join was recorded before the
     * leave.
     */
    private void sendJsQuitRoom(String name) {
        WritableMap params = Arguments.createMap();
        params.putString("roomName", name);
        sendEvent("onQuitRoom", params);
    }

    private void sendAccompanyComplete() {
        sendEvent("onAccompanyComplete");
    }

    /**
     * The url and roomRole arguments are not read here. Null goes to __enterRoom where
     * enterRoomWithToken passes url.
     */
    @ReactMethod
    public void enterRoom(final int audioScenario, final String url, String roomRole, final String userID, final String roomID, final boolean bMic, final boolean bSpeaker, final Promise promise) {
        __enterRoom(audioScenario, null, userID, roomID, bMic, bSpeaker, promise);
    }

    /**
     * Same entry path, but url is passed through to joinChannel.
     */
    @ReactMethod
    public void enterRoomWithToken(final int audioScenario, final String url, 
            final String userID, final String roomID, final boolean bMic, final boolean bSpeaker,
            final Promise promise) {
        __enterRoom(audioScenario, url, userID, roomID, bMic, bSpeaker, promise);
    }

    /**
     * Runs on the UI thread and resolves the promise at once only on refusal or failure. It
     * resolves -1 when already in roomID, joinChannel's nonzero code when the join is refused, and
     * 1 with the exception text when anything throws. On a 0 return the promise is left for the
     * engine callbacks.
     */
    private void __enterRoom(final int audioScenario, final String url, 
            final String userID, final String roomID, final boolean bMic, final boolean bSpeaker,
            final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // A null roomID throws here and lands in the catch with result 1.
                    if (roomID.equals(mNowRoomId)) {
                        promise.resolve(callBackInfoToWritableMap(-1, ""));
                        return;
                    }

                    mEntering = true;
                    // userID must be a decimal integer string. "42" gives uid 42, while "u42"
                    // throws NumberFormatException and resolves result 1 through the catch, which
                    // also resets mEntering.
                    mUid = Integer.valueOf(userID);
                    m_bMicEnable = bMic;
                    Log.d(TAG, "scenario: " + audioScenario);
                    // Audio configuration, scenario, remote-audio reception and client role are
                    // all set before joinChannel. Only a 0 from receiveRemoteAudioStreams updates
                    // m_bSpeakerEnable.
                    mAgManager.initAudioConf(1);
                    mAgManager.setSoundMode(audioScenario);
                    if (0 == mAgManager.receiveRemoteAudioStreams(bSpeaker)) {
                        m_bSpeakerEnable = bSpeaker;
                    }
                    //加入房间默认选择观众
                    mAgManager.setClientRole(2);
                    // A nonzero return means the join never started, so mEntering is reset and the
                    // promise resolves now instead of waiting for a callback.
                    int ret = mAgManager.joinChannel(roomID, mUid, url);
                    if (ret != 0) {
                        mEntering = false;
                        promise.resolve(callBackInfoToWritableMap(ret, ""));
                        return;
                    }
                    // Stored only after a successful start, so the callbacks never get a promise
                    // that was already resolved above.
                    mEnterPromise = promise;

                }catch (Exception e){
                    e.printStackTrace();
                    mEntering = false;
                    promise.resolve(callBackInfoToWritableMap(1, e.toString()));
                }
            }
        });
    }

    /**
     * Rejects with code "0" while mEntering is true, so a leave never runs during a pending join.
     * Otherwise it clears the accompaniment state and resolves leaveChannel's return code. The
     * onQuitRoom event follows later, from onLeaveChannel.
     */
    @ReactMethod
    public void quitRoom(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mEntering == true) {
                    promise.reject("0", "");
                    return ;
                }
                mAccompanyFilePath = null;
                mAccompanyPlaying = false;
                int result = mAgManager.leaveChannel();
                promise.resolve(result);
            }
        });
    }


    /**
     * Any role other than "anchor", including null, maps to 2. A missing engine resolves {result:
     * 1003}.
     */
    @ReactMethod
    public void changeAVControlRole(final String role, final Promise promise){
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(callBackInfoToWritableMap(1003, ""));
                    return ;
                }
                // 1: broadcaster, 2: audience
                int type = "anchor".equals(role) ? 1 : 2;
                int result = mAgManager.setClientRole(type);
                promise.resolve(callBackInfoToWritableMap(result, ""));
            }
        });
    }

    @ReactMethod
    public void openMic(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enableMic(true, promise);
            }
        });
    }

    @ReactMethod
    public void closeMic(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enableMic(false, promise);
            }
        });
    }

    @ReactMethod
    public void enableAudio(final boolean bAudioEnable, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                __enableAudio(bAudioEnable, promise);
            }
        });
    }

    /**
     * Resolves a fixed 0 once setLocalViceType returns, or 1003 when there is no engine.
     */
    @ReactMethod
    public void setVoiceType(final int type, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(1003);
                    return ;
                }
                
                mAgManager.setLocalViceType(type);
                promise.resolve(0);
            }
        });
    }

    /**
     * Passes the engine's renewToken return code straight to JavaScript.
     */
    @ReactMethod
    public void renewToken(final String token, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(1003);
                    return ;
                }
                
                int result = mAgManager.getRtcEngine().renewToken(token);
                promise.resolve(result);
            }
        });
    }
    
    /**
     * Resolves a boolean, or the number 1003 when the engine is missing, so the result type
     * depends on engine state.
     */
    @ReactMethod
    public void isSpeakerphoneEnabled(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(1003);
                    return ;
                }

                promise.resolve(mAgManager.getRtcEngine().isSpeakerphoneEnabled());
            }
        });
    }

    /**
     * Flips the output route and resolves the new state rather than an engine code: 1 when the
     * speakerphone is now on, 0 when it is now off.
     */
    @ReactMethod
    public void switchSpeaker(final  Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(1003);
                    return ;
                }
                
                if (mAgManager.getRtcEngine().isSpeakerphoneEnabled()) {
                    mAgManager.getRtcEngine().setEnableSpeakerphone(false);
                    promise.resolve(0);
                } else {
                    mAgManager.getRtcEngine().setEnableSpeakerphone(true);
                    promise.resolve(1);
                }
            }
        });
    }

    /**
     * Turning the speakerphone on while getheadsetStatus reports a wired or connected Bluetooth
     * headset (1 or 2) resolves 0 and leaves the route alone. Turning it off always reaches the
     * engine.
     */
    @ReactMethod
    public void setEnableSpeakerphone(final boolean enable, final  Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(1003);
                    return ;
                }
                if (enable && getheadsetStatus() > 0) {
                    promise.resolve(0);
                } else {
                    int result = mAgManager.getRtcEngine().setEnableSpeakerphone(enable);
                    promise.resolve(result);
                }
            }
        });
    }

    /**
     * Checks the wired headset first, so a wired headset wins even when Bluetooth is also
     * connected. It returns 1 for wired, 2 for a connected A2DP, headset or health profile, -1 for
     * no Bluetooth adapter, and -2 for an adapter that is off or has nothing connected. Only
     * positive values mean a headset is present, which is how setEnableSpeakerphone reads it.
     */
    public int getheadsetStatus() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = am.isWiredHeadsetOn();
        if (isWiredHeadsetOn) {
            return 1;
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter==null) {
            return -1;
        }
        if(!mBluetoothAdapter.isEnabled()) {
            return -2;
        }
        boolean ble = (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) ||
                (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) ||
                (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTED);
        if (ble) {
            return 2;
        }
        return -2;
    }


    /**
     * openSpeaker and closeSpeaker are thin UI-thread wrappers; enableSpeaker decides their result
     * codes.
     */
    @ReactMethod
    public void openSpeaker(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enableSpeaker(true, promise);
            }
        });
    }

    @ReactMethod
    public void closeSpeaker(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enableSpeaker(false, promise);
            }
        });
    }

    /**
     * Resolves null before any successful startAccompany and after stop, finish or quitRoom. A
     * paused track still reports its path.
     */
    @ReactMethod
    public void getAccompanyFilePath(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                promise.resolve(mAccompanyFilePath);
            }
        });
    }


    /**
     * False while paused as well as when stopped.
     */
    @ReactMethod
    public void isAccompanyPlaying(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                promise.resolve(mAccompanyPlaying);
            }
        });
    }

    /**
     * Uses 3 for a missing engine, as all the accompaniment and effect calls do. After a 0 from
     * startAudioMixing, the local stream is switched on with sendLocalAudioStream(true) whatever
     * the mic state. The path, loopback and loop count are then remembered for enableMic's restart
     * and for resumeAccompany.
     */
    @ReactMethod
    public void startAccompany(final String filePath, final boolean bLoopback, final int loopCount, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                // Both flags are passed inverted: with bLoopback true and the mic open, the call
                // is startAudioMixing(path, false, false, loopCount).
                int result = mAgManager.startAudioMixing(filePath, !bLoopback, !m_bMicEnable, loopCount);
                if (0 == result) {
                    mAgManager.sendLocalAudioStream(true);
                    mMixingLoopback = bLoopback;
                    mAccompanyFilePath = filePath;
                    mAccompanyPlaying = true;
                    mAccompanyLoopCount = loopCount;
                }
                promise.resolve(result);
            }
        });
    }

    /**
     * delayInSeconds is not read, and the stop is immediate. When nothing plays, including while
     * paused, it resolves 0 without an engine call and the path stays set. On success the local
     * stream goes back to the user's mic choice.
     */
    @ReactMethod
    public void stopAccompany(final int delayInSeconds, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                if (!mAccompanyPlaying) {
                    promise.resolve(0);
                    return ;
                }

                int result = mAgManager.stopAudioMixing();

                if (0 == result) {
                    mAgManager.sendLocalAudioStream(m_bMicEnable);
                    mAccompanyFilePath = null;
                    mAccompanyPlaying = false;
                }
                promise.resolve(result);
            }
        });
    }

    /**
     * Keeps mAccompanyFilePath so resumeAccompany can continue. The local stream drops back to the
     * mic choice while paused.
     */
    @ReactMethod
    public void pauseAccompany(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                if (!mAccompanyPlaying) {
                    promise.resolve(0);
                    return ;
                }

                int result = mAgManager.pauseAudioMixing();

                if (0 == result) {
                    mAgManager.sendLocalAudioStream(m_bMicEnable);
                    mAccompanyPlaying = false;
                }
                promise.resolve(result);
            }
        });
    }

    /**
     * Proceeds only for a paused track. No path (never started, stopped or finished), or a track
     * already playing, resolves 0 without an engine call. On success the local stream is switched
     * on again, as startAccompany does.
     */
    @ReactMethod
    public void resumeAccompany(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                if (null == mAccompanyFilePath || mAccompanyPlaying) {
                    promise.resolve(0);
                    return ;
                }
                int result = mAgManager.resumeAudioMixing();

                if (0 == result) {
                    mAccompanyPlaying = true;
                    mAgManager.sendLocalAudioStream(true);
                }
                promise.resolve(result);
            }
        });
    }

    
    /**
     * Stores nDB for getAccompanyVolumeDB and resolves the engine's return code.
     */
    @ReactMethod
    public void setAccompanyVolumeDB(final int nDB, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                int result = mAgManager.getRtcEngine().adjustAudioMixingVolume(nDB);
                mAudioMixingVolume = nDB;
                promise.resolve(result);
            }
        });

    }

    /**
     * Reports the stored value rather than reading it from the engine.
     */
    @ReactMethod
    public void getAccompanyVolumeDB(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                promise.resolve(mAudioMixingVolume);
            }
        });

    }
    

    /**
     * This and the current-position getter pass the engine's millisecond value straight through.
     */
    @ReactMethod
    public void getAccompanyFileTotalTimeByMs(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                int result = mAgManager.getRtcEngine().getAudioMixingDuration();
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void getAccompanyFileCurrentPlayedTimeByMs(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                
                int result = mAgManager.getRtcEngine().getAudioMixingCurrentPosition();
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void enableAccompanyLoopBack(final boolean bLoopback, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                int result = -1;
                promise.resolve(result);
            }
        });
    }

    public static void adjustAudioMixingVolume(double volume1, double volume2) {
    }

    /**
     * Outside a room it resolves 10000. Inside one it resolves getNetworkQuality's value, or 3
     * when the engine is missing. The room check comes first, so a missing engine outside a room
     * still yields 10000.
     */
    @ReactMethod
    public void getDelayTick(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mNowRoomId != null) {
                    if (mAgManager.getRtcEngine() == null) {
                        promise.resolve(3);
                        return ;
                    }
                    promise.resolve(mAgManager.getNetworkQuality());
                }
                else {
                    promise.resolve(10000);
                }
            }
        });
    }

    /**
     * When AppInfoUtil.checkEmu reports true, the path goes through convertFilePath before
     * reaching the Agora effect manager; otherwise it is used as given. The effect manager's
     * return code is resolved unchanged.
     */
    @ReactMethod
    public void playEffect(final int soundId, final String filePath, final int loopCount, final double pitch, final double pan, final double gain, final boolean publish, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                String filePath1;
                if (AppInfoUtil.checkEmu(mContext)) {
                    filePath1 = convertFilePath(filePath);
                } else {
                    filePath1 = filePath;
                }
                int result = mAgManager.getRtcEngine().getAudioEffectManager().playEffect(soundId, filePath1, loopCount, pitch, pan, gain, publish);
                promise.resolve(result);
            }
        });
    }

    /**
     * Uses the same path handling as playEffect, so for a given input the preloaded and played
     * effects point at the same file.
     */
    @ReactMethod
    public void preloadEffect(final int soundId, final String filePath, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                String filePath1;
                if (AppInfoUtil.checkEmu(mContext)) {
                    filePath1 = convertFilePath(filePath);
                } else {
                    filePath1 = filePath;
                }

                int result = mAgManager.getRtcEngine().getAudioEffectManager().preloadEffect(soundId,filePath1);
                promise.resolve(result);
            }
        });
    }

    // maps "/assets/sound/..." to the copy under the app's files dir
    private static String convertFilePath(String filePath) {
        // Example: "/assets/sound/ding.mp3" loses its 14-character prefix, leaving "ding.mp3", and
        // becomes the absolute path of sound/ding.mp3 under the files directory. Null, empty and
        // other paths come back unchanged.
        if(filePath == null || filePath.length() == 0)
            return filePath;
        if(filePath.startsWith("/assets/sound/")) {
            File file = new File(instance.getReactApplicationContext().getFilesDir(), "sound/" + filePath.substring(14));
            return file.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * This and the two volume calls below share one shape: 3 without an engine, otherwise the
     * effect manager's return code.
     */
    @ReactMethod
    public void unloadEffect(final int soundId, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                int result = mAgManager.getRtcEngine().getAudioEffectManager().unloadEffect(soundId);
                promise.resolve(result);
            }
        });
    }

    

    @ReactMethod
    public void setEffectsVolume(final double volume, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                int result = mAgManager.getRtcEngine().getAudioEffectManager().setEffectsVolume(volume);
                promise.resolve(result);
            }
        });
    }


    @ReactMethod
    public void setVolumeOfEffect(final int soundId, final double volume, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAgManager.getRtcEngine() == null) {
                    promise.resolve(3);
                    return ;
                }
                int result = mAgManager.getRtcEngine().getAudioEffectManager().setVolumeOfEffect(soundId, volume);
                promise.resolve(result);
            }
        });
    }

    /**
     * Takes no Promise, so JavaScript gets neither a result nor an error.
     */
    @ReactMethod
    public void muteRemoteAudioStream(final int uid, final boolean muted) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAgManager.muteRemoteAudioStream(uid, muted);
            }
        });
    }

    /**
     * Resolves a fixed 0 after the AgoraManager call; removePublishStreamUrl below does the same.
     */
    @ReactMethod
    public void setPublishStreamUrl(final String url, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAgManager.setPublishStreamUrl(url);
                promise.resolve(0);
            }
        });
    }

    @ReactMethod
    public void removePublishStreamUrl(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAgManager.removePublishStreamUrl();
                promise.resolve(0);
            }
        });
    }

    /**
     * Changes the audio scenario outside of room entry and resolves AgoraManager's result
     * unchanged.
     */
    @ReactMethod
    public void changeSoundMode(final int audioScenario, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int result = mAgManager.changeSoundMode(audioScenario);
                promise.resolve(result);
            }
        });
    }
}
