/*
 * Wraps one RTC engine behind a lazily created singleton that tracks channel membership, client
 * role, audio mute flags, audio mixing playback and CDN publishing. The class registers itself as
 * the engine's event handler, updates its own state in the join, leave, error, user and network
 * callbacks, and then forwards each callback to every handler added through addEventHandler. Two
 * one-permit semaphores pair each join or leave request with the callback that returns the permit,
 * so a later request waits up to five seconds for the earlier one to finish. Changing the sound
 * mode inside a channel leaves and rejoins with the same channel and uid, and a flag hides that
 * cycle from listeners and blocks public join and leave calls. Phone-call and audio-focus events
 * switch engine audio off and on, and switching it back on replays the saved mute flags and the
 * mixing file at its saved position.
 */
package com.tormevex.app.client.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.UiThreadUtil;
import com.tormevex.app.client.libagora.R;
import com.tormevex.app.client.utils.AppInfoUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.Logging;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AgoraManager extends IRtcEngineEventHandler {

    private static final String TAG = AgoraManager.class.getSimpleName();
    /**
     * Created on the first getInstance call; the constructor is private, so this is the only way
     * to get an instance.
     */
    private static AgoraManager sInstance =null;
    /**
     * Set once by initializeAgoraEngine; while it is null most methods return early with 1 or 2014
     * or do nothing.
     */
    private static RtcEngine mRtcEngine = null;
    /**
     * Current channel and uid, set in onJoinChannelSuccess and reset to null and -1 in
     * onLeaveChannel. Both callbacks skip the update while a sound-mode change is rejoining, so
     * the values survive for the rejoin.
     */
    private String mChannelName = null;
    private int mUid = -1;
    /**
     * Used as a concurrent set of listeners; the Integer value is always 0 and never read.
     * Iterating its key set while handlers are added or removed does not throw, so a listener may
     * register or unregister from inside a callback.
     */
    private final ConcurrentHashMap<IRtcEngineEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    private Context mContext;
    private int mRole;
    /**
     * CDN transcoding layout keyed by uid, so a second entry for the same uid replaces the first.
     * Entries are kept even before publishing starts, so the first push includes every user who
     * joined earlier.
     */
    private Map<Integer, LiveTranscoding.TranscodingUser> mUserList = new HashMap<Integer, LiveTranscoding.TranscodingUser>();
    private String mPublishStreamUrl = null;
    /**
     * True once addPublishStreamUrl has been issued for the stored URL. It stops pushStreamToCDN
     * from adding the URL twice and makes the add and remove helpers resend the layout. Cleared by
     * removePublishStreamUrl and on leaving a channel.
     */
    private Boolean mPublishStreamUrlAdded = false;

    private LiveTranscoding mLiveTranscoding;
    /**
     * Each semaphore holds one fair permit, taken before a join or leave request and returned by
     * the matching success callback or by onError. Taking a permit and releasing it at once is how
     * callers wait for an earlier request's callback to arrive.
     */
    private Semaphore mJoinRoomSemaphore = new Semaphore(1, true);
    private Semaphore mLeaveRoomSemaphore = new Semaphore(1, true);
    /**
     * Non-null exactly while the phone receiver is registered; register and unregister check it so
     * each runs at most once per join.
     */
    private PhoneStateReceiver mPhoneStateReceiver = null;
    private AudioFocusChangeListener mOnAudioFocusChangeListener = new AudioFocusChangeListener();
    /**
     * Desired send and receive audio states, changed only when the engine accepts the mute call,
     * so they can be reapplied after a rejoin or after audio is switched back on.
     */
    private boolean mLocalAudioStreamEnable = false;
    private boolean mRemoteAudioStreamEnable = false;
    /**
     * Arguments of the last successful startAudioMixing, kept so the file can be restarted with
     * the same options; a null path means there is nothing to restore.
     */
    private String mAudioMixingFilePath;
    private boolean mAudioMixingLoopback;
    private boolean mAudioMixingReplace;
    private int mAudioMixingCycle;
    private boolean mAudioMixingPause = false;
    /**
     * Mixing position read before a rejoin or an audio disable, and passed to
     * setAudioMixingPosition when mixing is restarted.
     */
    private int mAudioMixingCurPosition;
    /**
     * True while engine audio is on; enableAudioState and disableAudioState check it, so repeated
     * ring, idle or focus events do nothing.
     */
    private boolean mAudioEnableState = true;
    private AudioManager mAudioManager;
    /**
     * Set for the whole of changeSoundMode. The engine callbacks read it to skip state resets and
     * listener forwarding during the internal leave and rejoin; it is volatile so callbacks on
     * other threads see the current value.
     */
    private volatile boolean mSoundModeChanging = false;
    /**
     * Larger of the tx and rx values from the last network quality report for uid 0.
     */
    private int mNetworkQuality = 0;
    /**
     * Scenario last applied by setSoundMode. A value of -1 means none has been applied, so the
     * next call always applies its profile; leaveChannel resets it to -1.
     */
    private int mScenario = -1;

    private AgoraManager() {

    }


    /**
     * Returns the shared instance and creates it on first use; the engine itself still needs
     * initializeAgoraEngine.
     */
    public static AgoraManager getInstance() {
        if (sInstance == null) {
            sInstance = new AgoraManager();
        }
        return sInstance;
    }

    public RtcEngine getRtcEngine(){
        return mRtcEngine;
    }

    /**
     * Handles phone-state broadcasts and ignores outgoing-call intents. A ringing state turns
     * engine audio off, and an idle state turns it back on one second later, logging any failure
     * during that resume instead of throwing it. Other states, such as off-hook, change nothing.
     */
    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (! action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    disableAudioState();
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    // new Handler() binds to the looper of the thread running onReceive, so the
                    // delayed resume runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                enableAudioState();
                            } catch (Exception e) {
                                Logging.e("RtcEngine", "fail to resume ", e);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Reacts to changes in the focus requested by registerPhoneReceiver. A gain switches audio
     * back on after one second and a transient loss switches it off; any other change is only
     * logged.
     */
    class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "focusChange:" + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            enableAudioState();
                        } catch (Exception e) {
                            Logging.e("RtcEngine", "fail to resume ", e);
                        }
                    }
                }, 1000);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                disableAudioState();
            }
        }
    }

    /**
     * Called from onJoinChannelSuccess on the UI thread. Registers for outgoing-call and
     * phone-state broadcasts and requests transient audio focus on the music stream. Any exception
     * is swallowed, and the receiver field keeps whatever value it had been given.
     */
    private void registerPhoneReceiver() {
        try {
            if (mPhoneStateReceiver == null) {
                mPhoneStateReceiver = new PhoneStateReceiver();
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                mContext.registerReceiver(mPhoneStateReceiver, intentFilter);
                mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Undoes registerPhoneReceiver when a channel is left: unregisters the receiver, abandons
     * focus and clears the field so the next join registers again.
     */
    private void unregisterPhoneReceiver() {
        try {
            if (mPhoneStateReceiver != null) {
                mContext.unregisterReceiver(mPhoneStateReceiver);
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
                mPhoneStateReceiver = null;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Creates the engine once, with the app id from resources and this object as its event
     * handler. A second call changes nothing. The context and audio manager are stored before the
     * app id check, so they are set even when an empty app id or a failed create leaves the engine
     * null.
     */
    public void initializeAgoraEngine(Context context) {
        if (mRtcEngine != null) {
            return;
        }

        mContext = context;
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        String appId = mContext.getString(R.string.agora_app_id);
        if (TextUtils.isEmpty(appId)) {
            Log.i(TAG, "isEmptyAppId");
            return;
        }

        try {
            mRtcEngine = RtcEngine.create(mContext, appId, this);
            mRtcEngine.setLogFile("/sdcard/agora-sdk.log");
            mRtcEngine.setParameters("{\"che.audio.start_debug_recording\":\"noname\"}");
        } catch (Exception e) {
            Log.i(TAG, "Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Scenario 0 on a phone: the same profile arguments as normalSoundMode, plus engine parameters
     * that set two audio processing options to false, with the shared codec and bitrate settings.
     */
    private void phoneSoundCardMode() {
        mRtcEngine.setAudioProfile(5, 3);
        mRtcEngine.setParameters("{\"che.audio.enable.aec\":false}");
        mRtcEngine.setParameters("{\"che.audio.enable.ns\":false}");
        mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        mRtcEngine.setParameters("{\"che.audio.codec.bitrate\":64000}");
    }

    /**
     * Scenario 0 on an emulator: the same as phoneSoundCardMode, with one more processing option
     * set to false.
     */
    private void emulatorSoundCardMode() {
        mRtcEngine.setAudioProfile(5, 3);
        mRtcEngine.setParameters("{\"che.audio.enable.aec\":false}");
        mRtcEngine.setParameters("{\"che.audio.enable.ns\":false}");
        mRtcEngine.setParameters("{\"che.audio.enable.agc\":false}");
        mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        mRtcEngine.setParameters("{\"che.audio.codec.bitrate\":64000}");
    }

    /**
     * Scenarios 1 and 3: raises recording volume to 200 and applies the shared codec and bitrate
     * parameters.
     */
    private void normalSoundMode() {
        mRtcEngine.adjustRecordingSignalVolume(200);
        mRtcEngine.setAudioProfile(5, 3);
        mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        mRtcEngine.setParameters("{\"che.audio.codec.bitrate\":64000}");
    }

    /**
     * Scenario 5: the same recording volume with different audio profile arguments and no extra
     * parameters.
     */
    private void gameSoundMode() {
        mRtcEngine.adjustRecordingSignalVolume(200);
        mRtcEngine.setAudioProfile(4, 5);
    }

    /**
     * Applies a scenario's profile only when it differs from mScenario. A value other than 0, 1, 3
     * or 5 is recorded but changes nothing, and a repeat call with that value is then skipped too.
     * Needs the engine to exist, because the helpers call it directly.
     */
    public void setSoundMode(int scenario) {
        if (mScenario == scenario) {
            return;
        }
        mScenario = scenario;
        Log.d(TAG, "scenario:" + scenario);
        switch(scenario) {
            case 0:
                // AppInfoUtil.checkEmu selects the emulator variant of scenario 0.
                if(AppInfoUtil.checkEmu(mContext)) {
                    emulatorSoundCardMode();
                } else {
                    phoneSoundCardMode();
                }
                break;
            case 5:
                gameSoundMode();
                break;
            case 1:
            case 3:
                normalSoundMode();
                break;
        }
    }

    /**
     * Switches scenario while keeping the user in the same channel. Outside a channel it only
     * applies the profile and returns 0. Inside one it saves the mixing position, leaves, waits
     * for onLeaveChannel, applies the profile, rejoins with the saved channel and uid, waits for
     * onJoinChannelSuccess, then restores mute flags and mixing. Returns 1 without an engine, or
     * the engine's code when the leave or the join is refused.
     */
    public int changeSoundMode(int scenario) {
        if (mRtcEngine == null) {
            return 1;
        }
        // Raised before the leave so the callbacks keep mChannelName and mUid and do not notify
        // listeners; every return path below clears it.
        mSoundModeChanging = true;

        if (mChannelName == null) {
            setSoundMode(scenario);
            mSoundModeChanging = false;
            return 0;
        }

        if (mAudioMixingFilePath != null) {
            mAudioMixingCurPosition = mRtcEngine.getAudioMixingCurrentPosition();
        }

        try {
            // Takes the leave permit before issuing the leave; onLeaveChannel, or onError with
            // code 18, returns it.
            mLeaveRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A refused leave gets no callback, so the permit is returned here before exiting.
        int ret = mRtcEngine.leaveChannel();
        if (ret != 0) {
            mLeaveRoomSemaphore.release();
            mSoundModeChanging = false;
            return ret;
        }

        try {
            // Blocks until onLeaveChannel returns the permit or five seconds pass, then gives the
            // permit back so the next request can take it.
            mLeaveRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
            mLeaveRoomSemaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // Same pattern for the join: the permit is taken here, and the success callback
            // returns it.
            mJoinRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        setSoundMode(scenario);

        // Rejoins with a null first argument and the channel and uid from the original join; for
        // example, channel "room" with uid 42 is rejoined as "room" with 42.
        ret = mRtcEngine.joinChannel(null, mChannelName, "", mUid);
        if (ret != 0) {
            mJoinRoomSemaphore.release();
            mSoundModeChanging = false;
            return ret;
        }

        try {
            mJoinRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
            mJoinRoomSemaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reapplies the saved send and receive flags once the rejoin has completed.
        mRtcEngine.muteAllRemoteAudioStreams(!mRemoteAudioStreamEnable);
        mRtcEngine.muteLocalAudioStream(!mLocalAudioStreamEnable);

        // Restarts the file with its saved options, seeks to the position saved before leaving,
        // and pauses again if it was paused.
        if (mAudioMixingFilePath != null) {
            mRtcEngine.startAudioMixing(mAudioMixingFilePath, mAudioMixingLoopback,
                    mAudioMixingReplace, mAudioMixingCycle);
            mRtcEngine.setAudioMixingPosition(mAudioMixingCurPosition);
            if (mAudioMixingPause) {
                mRtcEngine.pauseAudioMixing();
            }
        }
        mSoundModeChanging = false;
        return 0;
    }

    /**
     * Sets channel profile 1, switches video on and enables dual-stream mode; does nothing without
     * an engine.
     */
    public void initLiveConf() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setChannelProfile(1);
        mRtcEngine.enableVideo();

        mRtcEngine.enableDualStreamMode(true);
    }

    /**
     * The argument goes straight to setChannelProfile. Also requests volume reports every 500 ms,
     * routes audio to the speakerphone by default, sets the stereo parameter and enables web SDK
     * interoperability.
     */
    public void initAudioConf(int audience) {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setChannelProfile(audience);
        mRtcEngine.enableAudioVolumeIndication(500, 3, true);
        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        mRtcEngine.setParameters("{\"che.audio.stereo\":true}");
        mRtcEngine.enableWebSdkInteroperability(true);
    }

    /**
     * Sets fixed-portrait 840x480 encoding at 30 fps, passing the bitrate argument as 0. The role
     * then goes through setClientRole, so a broadcaster role can start CDN publishing.
     */
    public void configEngine(int cRole) {
        if (mRtcEngine == null) {
            return;
        }

        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_840x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        setClientRole(cRole);
    }

    /**
     * Mutes when enabled is false, and returns 2014 without an engine. The saved flag changes only
     * when the engine returns 0, so it always holds the last accepted request.
     */
    public int sendLocalAudioStream(boolean enabled) {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.muteLocalAudioStream(!enabled);
        if (ret == 0) {
            mLocalAudioStreamEnable = enabled;
        }
        return ret;
    }

    /**
     * Mirror of sendLocalAudioStream for all remote streams, with the same return codes and the
     * same rule for updating the flag.
     */
    public int receiveRemoteAudioStreams(boolean enabled) {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.muteAllRemoteAudioStreams(!enabled);
        if (ret == 0) {
            mRemoteAudioStreamEnable = enabled;
        }
        return ret;
    }

    /**
     * On success, records the mixing arguments so they can be replayed after a rejoin or audio
     * re-enable. The saved position restarts at 0, and the new file plays unpaused.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.startAudioMixing(filePath, loopback, replace, cycle);
        if (ret == 0) {
            mAudioMixingFilePath = filePath;
            mAudioMixingLoopback = loopback;
            mAudioMixingReplace = replace;
            mAudioMixingCycle = cycle;
            mAudioMixingCurPosition = 0;
            mAudioMixingPause = false;
        }
        return ret;
    }

    /**
     * On success clears the saved file and options, so a later rejoin or audio re-enable does not
     * restart it. The saved position and pause flag are left as they are; they are only read while
     * a path is stored.
     */
    public int stopAudioMixing() {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.stopAudioMixing();
        if (ret == 0) {
            mAudioMixingFilePath = null;
            mAudioMixingLoopback = false;
            mAudioMixingReplace = false;
            mAudioMixingCycle = 0;
        }
        return ret;
    }

    /**
     * The pause flag changes only on success, so a restart after a rejoin replays the last
     * accepted pause state.
     */
    public int resumeAudioMixing() {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.resumeAudioMixing();
        if (ret == 0) {
            mAudioMixingPause = false;
        }
        return ret;
    }

    public int pauseAudioMixing() {
        if (mRtcEngine == null) {
            return 2014;
        }
        int ret = mRtcEngine.pauseAudioMixing();
        if (ret == 0) {
            mAudioMixingPause = true;
        }
        return ret;
    }

    /**
     * Switches engine audio back on after a call or a focus loss. Does nothing when audio is
     * already on or there is no engine, and leaves the flag false if enableAudio fails so a later
     * event can retry. On success it reapplies both mute flags and restarts mixing at the saved
     * position, paused if it was paused.
     */
    public void enableAudioState() {
        if (mAudioEnableState) {
            return;
        }

        if (mRtcEngine == null) {
            return;
        }

        if (mRtcEngine.enableAudio() != 0) {
            return;
        }

        // Goes through the public setters, which write the same values back into the flags when
        // the engine accepts them.
        receiveRemoteAudioStreams(mRemoteAudioStreamEnable);
        sendLocalAudioStream(mLocalAudioStreamEnable);

        if (mAudioMixingFilePath != null) {
            mRtcEngine.startAudioMixing(mAudioMixingFilePath, mAudioMixingLoopback,
                    mAudioMixingReplace, mAudioMixingCycle);
            mRtcEngine.setAudioMixingPosition(mAudioMixingCurPosition);
            if (mAudioMixingPause) {
                mRtcEngine.pauseAudioMixing();
            }
        }

        mAudioEnableState = true;
    }

    /**
     * Reads the mixing position before disabling so enableAudioState can seek back to it. If
     * disableAudio fails, the flag stays true and the next call tries again.
     */
    public void disableAudioState() {
        if (! mAudioEnableState) {
            return;
        }

        if (mRtcEngine == null) {
            return;
        }

        if (mAudioMixingFilePath != null) {
            mAudioMixingCurPosition = mRtcEngine.getAudioMixingCurrentPosition();
        }

        if (mRtcEngine.disableAudio() != 0) {
            return;
        }

        mAudioEnableState = false;
    }

    /**
     * Only role 1 counts as broadcaster. mRole starts at 0 and changes only when setClientRole
     * succeeds.
     */
    public boolean isBroadcaster() {
        return mRole == 1;
    }

    /**
     * Returns 1 without an engine. On success it stores the role and tries to start CDN
     * publishing, which goes ahead only for a broadcaster in a channel with a URL set.
     */
    public int setClientRole(int role) {
        if (mRtcEngine == null) {
            return 1;
        }
        if (mRtcEngine == null) {
            return 2014;
        }

        int ret = mRtcEngine.setClientRole(role);
        if (ret == 0) {
            mRole = role;
            pushStreamToCDN();
        }
        return ret;
    }

    /**
     * Stores the URL even when publishing can't start yet; role changes and join success retry the
     * push. If a URL was already added, the new one is stored but not pushed until
     * removePublishStreamUrl clears the added flag.
     */
    public void setPublishStreamUrl(String url) {
        if (mRtcEngine == null) {
            return;
        }
        mPublishStreamUrl = url;
        pushStreamToCDN();
    }

    /**
     * Removes the stored URL from the engine and clears both the URL and the added flag, so a
     * later setPublishStreamUrl can push again. Does nothing when no URL is stored.
     */
    public void removePublishStreamUrl() {
        if (mRtcEngine == null) {
            return;
        }

        if (mPublishStreamUrl == null) {
            return;
        }

        mRtcEngine.removePublishStreamUrl(mPublishStreamUrl);
        mPublishStreamUrl = null;
        mPublishStreamUrlAdded = false;
    }

    /**
     * Passes the mute straight to the engine for one uid. No state is kept, so a rejoin does not
     * reapply it.
     */
    public void muteRemoteAudioStream(int uid, boolean muted) {
        mRtcEngine.muteRemoteAudioStream(uid, muted);
    }

    /**
     * Built on first use and reused afterwards: 16x16, bitrate 1 and one audio channel. The add
     * and remove helpers attach the user list to it later.
     */
    private LiveTranscoding getTransCoding() {
        if (mLiveTranscoding == null){
            mLiveTranscoding = new LiveTranscoding();
            mLiveTranscoding.width = 16;
            mLiveTranscoding.height = 16;
            mLiveTranscoding.videoBitrate = 1;

            mLiveTranscoding.audioChannels = 1;
        }
        return mLiveTranscoding;
    }

    /**
     * Starts CDN publishing once per URL, when all four conditions hold. The added flag is set
     * before addUserToPushStream so that helper attaches the user list and sends the transcoding
     * before the URL is added with transcoding on.
     */
    private void pushStreamToCDN() {
        if (isBroadcaster() && mChannelName != null && mPublishStreamUrl != null && !mPublishStreamUrlAdded) {
            getTransCoding();
            mPublishStreamUrlAdded = true;
            // Adds the local uid to the layout; mUserList already holds any remote users that
            // joined earlier.
            addUserToPushStream(mUid);
            mRtcEngine.addPublishStreamUrl(mPublishStreamUrl, true);
        }
    }

    /**
     * Adds, or replaces, a 16x16 layout entry at the origin for the uid. The map is updated even
     * when not publishing, but the transcoding goes to the engine only after publishing has begun.
     */
    private void addUserToPushStream(int uid) {
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = uid;
        user.alpha = 1.0f;
        user.zOrder = 0;
        user.audioChannel = 0;
        user.x = 0;
        user.y = 0;
        user.width = 16;
        user.height = 16;
        mUserList.put(uid, user);
        if (!mPublishStreamUrlAdded) return;
        mLiveTranscoding.setUsers(mUserList);
        mRtcEngine.setLiveTranscoding(mLiveTranscoding);
    }

    /**
     * Drops the uid from the layout and resends the layout only while publishing; a uid that isn't
     * in the map leaves it unchanged.
     */
    private void removeUserToPushStream(int uid) {
        mUserList.remove(uid);
        if (!mPublishStreamUrlAdded) return;
        mLiveTranscoding.setUsers(mUserList);
        mRtcEngine.setLiveTranscoding(mLiveTranscoding);
    }

    /**
     * Registers a listener for forwarded callbacks; adding the same handler twice keeps one entry,
     * and removeEventHandler ignores handlers that were never added.
     */
    public void addEventHandler(IRtcEngineEventHandler handler) {
        mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(IRtcEngineEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    /**
     * Returns 1 without an engine and 2017 while a sound-mode change runs. Otherwise takes the
     * join permit, waiting up to five seconds for an earlier join. A request for the channel and
     * uid already held skips the engine: the success callback is replayed, which returns the
     * permit and notifies listeners again. A request for another channel first leaves the current
     * one and waits for onLeaveChannel.
     */
    public int joinChannel(String channelName, int uid, String info) {
        Log.i(TAG, "joinChannel" + channelName + "  uid " + uid);
        if (mRtcEngine == null) {
            return 1;
        }
        if (mSoundModeChanging) {
            return 2017;
        }
        try {
            // Continues after five seconds whether or not the permit was obtained.
            mJoinRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);

        } catch (InterruptedException e){
            e.printStackTrace();
        }

        if (TextUtils.equals(channelName, mChannelName) && uid == mUid) {
            onJoinChannelSuccess(mChannelName, mUid, 0);
            return 0;
        }
        if (mChannelName != null) {

            try {
                // The first acquire takes the leave permit, the leave callback returns it, and the
                // acquire-and-release pair below waits for that callback.
                mLeaveRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRtcEngine.leaveChannel();
            try {
                mLeaveRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
                mLeaveRoomSemaphore.release();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Passes info as the first argument, where changeSoundMode passes null, with an empty
        // third argument.
        int ret = mRtcEngine.joinChannel(info, channelName, "", uid);
        // A refused join gets no callback to return the permit, so it is returned here.
        if (ret != 0) {
            mJoinRoomSemaphore.release();
        }
        return ret;

    }

    /**
     * Returns 1 without an engine and 2017 during a sound-mode change. When not in a channel it
     * gives the permit straight back and returns 0; otherwise onLeaveChannel, or onError with code
     * 18, returns it. Saved mixing arguments are cleared on success so a later join does not
     * replay them.
     */
    public int leaveChannel() {
        if (mRtcEngine == null)
            return 1;
        if (mSoundModeChanging) {
            return 2017;
        }

        try {
            mLeaveRoomSemaphore.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e){
            e.printStackTrace();
        }

        if (mChannelName == null) {
            mLeaveRoomSemaphore.release();
            return 0;
        }

        int ret = mRtcEngine.leaveChannel();
        if (ret == 0) {
            mAudioMixingFilePath = null;
            mAudioMixingLoopback = false;
            mAudioMixingReplace = false;
            mAudioMixingCycle = 0;
        }
        // Reset even when the leave is refused, so the next setSoundMode always applies its
        // profile.
        mScenario = -1;
        return ret;
    }

    public int getNetworkQuality() {
        return mNetworkQuality;
    }

    /**
     * Applies one of six preset equalizer and reverb settings chosen by type; any other type
     * leaves the voice unchanged. Each preset's arguments follow setLocalVoice's parameter order.
     */
    public void setLocalViceType(int type){

        switch (type) {
            case 1: {
                setLocalVoice(80, -15, 0, 6, 1, -4, 1, -10, -5, 3,3, 0, 90, 43, -12, -12);
                break;
            }

            case 2: {
                setLocalVoice(123, 15, 11, -3, -5, -7, -7, -9, -15, -15,-15, 0, 91, 44, 4, 2);
                break;
            }

            case 3: {
                setLocalVoice(60, 12, -9, -9, 3, -3, 11, 1, -8, -8,-9, 34, 0, 39, -14, -8);
                break;
            }

            case 4: {
                setLocalVoice(100, -8, -8, 5, 13, 2, 12, -3, 7, -2,-10, 72, 9, 69, -17, -13);
                break;
            }

            case 5: {
                setLocalVoice(50, -15, 3, -9, -8, -6, -4, -3, -2, -1,1, 76, 124, 78, 10, -9);
                break;
            }

            case 6: {
                setLocalVoice(145, 10, 6, 1, 1, -6, 13, 7, -14, 13,-13, 0, 31, 44, -11, -7);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sends the ten equalization values to band indices 0 to 9, then five reverb values: shift1,
     * gain1 and reverbSize to reverb keys 2, 3 and 4, and shift2 and gain2 to keys 0 and 1.
     * Nothing is applied without an engine.
     */
    public void setLocalVoice(int voiceGain, int band0, int band1, int band2, int band3,
                              int band4, int band5, int band6, int band7, int band8, int band9,
                              int shift1, int gain1, int reverbSize, int shift2, int gain2){
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setLocalVoiceEqualization(0, band0);
        mRtcEngine.setLocalVoiceEqualization(1, band1);
        mRtcEngine.setLocalVoiceEqualization(2, band2);
        mRtcEngine.setLocalVoiceEqualization(3, band3);
        mRtcEngine.setLocalVoiceEqualization(4, band4);
        mRtcEngine.setLocalVoiceEqualization(5, band5);
        mRtcEngine.setLocalVoiceEqualization(6, band6);
        mRtcEngine.setLocalVoiceEqualization(7, band7);
        mRtcEngine.setLocalVoiceEqualization(8, band8);
        mRtcEngine.setLocalVoiceEqualization(9, band9);
        mRtcEngine.setLocalVoiceReverb(2, shift1);
        mRtcEngine.setLocalVoiceReverb(3, gain1);
        mRtcEngine.setLocalVoiceReverb(4, reverbSize);
        mRtcEngine.setLocalVoiceReverb(0, shift2);
        mRtcEngine.setLocalVoiceReverb(1, gain2);
    }
    /**
     * Logs the uid masked with 0xFFFFFFFFL so it prints as unsigned, for example -1 as 4294967295,
     * then forwards. The forwarding methods below all loop over the listener key set this way.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.d(TAG, "onFirstRemoteVideoDecoded " + (uid & 0xFFFFFFFFL)  + width + " " + height + " " + elapsed);
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Log.d(TAG, "onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onFirstLocalVideoFrame(width, height, elapsed);
        }
    }

    /**
     * The layout change is posted to the UI thread, where the resets in onLeaveChannel also run.
     * Listeners are notified at once on the calling thread, so they may see the join before the
     * layout changes.
     */
    @Override
    public void onUserJoined(final int uid, int elapsed) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addUserToPushStream(uid);
            }
        });

        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    /**
     * Removal from the CDN layout is posted the same way, so listeners may get the callback before
     * the uid leaves the layout.
     */
    @Override
    public void onUserOffline(final int uid, int reason) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeUserToPushStream(uid);
            }
        });

        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        Log.d(TAG, "onUserMuteVideo " + uid + " " + muted);
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRtcStats(stats);
        }
    }

    /**
     * Returns the leave permit first so a waiting leave or join can continue. Publishing state,
     * the layout and the phone receiver are reset on the UI thread even during a sound-mode
     * change, and the rejoin's success callback sets them up again. Only outside a sound-mode
     * change are the channel and uid cleared and listeners told.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        mLeaveRoomSemaphore.release();

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishStreamUrlAdded = false;
                mUserList.clear();
                unregisterPhoneReceiver();
            }
        });

        if (mSoundModeChanging) {
            return;
        }
        mChannelName = null;
        mUid = -1;
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onLeaveChannel(stats);
        }
    }

    /**
     * Only forwards; mChannelName is kept, so joinChannel with the same channel and uid still
     * counts as already joined.
     */
    @Override
    public void onConnectionLost() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onConnectionLost();
        }
    }

    @Override
    public void onConnectionBanned() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onConnectionBanned();
        }
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onTokenPrivilegeWillExpire(token);
        }
    }

    @Override
    public void onRequestToken() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRequestToken();
        }
    }

    @Override
    public void onMicrophoneEnabled(boolean enabled) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onMicrophoneEnabled(enabled);
        }
    }

    @Override
    public void onActiveSpeaker(int uid) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onActiveSpeaker(uid);
        }
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onFirstLocalAudioFrame(elapsed);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onFirstRemoteAudioFrame(uid, elapsed);
        }
    }

    @Override
    public void onVideoStopped() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onVideoStopped();
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserMuteAudio(uid, muted);
        }
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserEnableVideo(uid, enabled);
        }
    }

    @Override
    public void onUserEnableLocalVideo(int uid, boolean enabled) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onUserEnableLocalVideo(uid, enabled);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
        }
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onAudioRouteChanged(routing);
        }
    }

    @Override
    public void onCameraReady() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onCameraReady();
        }
    }

    @Override
    public void onCameraFocusAreaChanged(Rect rect) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onCameraFocusAreaChanged(rect);
        }
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onAudioQuality(uid, quality, delay, lost);
        }
    }

    /**
     * Stores only reports for uid 0, keeping the larger of the two values: tx 2 and rx 4 give 4.
     * Reports for other uids are only forwarded.
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (uid == 0) {
            mNetworkQuality = Math.max(txQuality, rxQuality);
        }
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onLocalVideoStats(stats);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRemoteAudioTransportStats(uid, delay, lost, rxKBitRate);
        }
    }

    @Override
    public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRemoteVideoTransportStats(uid, delay, lost, rxKBitRate);
        }
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onAudioEffectFinished(soundId);
        }
    }

    /**
     * Only forwards the publish result; mPublishStreamUrlAdded stays as set by pushStreamToCDN
     * whatever the error code.
     */
    @Override
    public void onStreamPublished(String streamId, int errorCode) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onStreamPublished(streamId, errorCode);
        }
    }

    @Override
    public void onStreamUnpublished(String streamId) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onStreamUnpublished(streamId);
        }
    }

    @Override
    public void onTranscodingUpdated() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onTranscodingUpdated();
        }
    }

    @Override
    public void onStreamInjectedStatus(String url, int uid, int status) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onStreamInjectedStatus(url, uid, status);
        }
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onStreamMessage(uid, streamId, data);
        }
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onStreamMessageError(uid, streamId, error, missed, cached);
        }
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onMediaEngineLoadSuccess();
        }
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onMediaEngineStartCallSuccess();
        }
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onVideoSizeChanged(uid, width, height, rotation);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onLastmileQuality(quality);
        }
    }

    @Override
    public void onConnectionInterrupted() {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onConnectionInterrupted();
        }
    }

    /**
     * Volume reports follow the 500 ms interval set in initAudioConf and are forwarded as they
     * arrive.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    @Override
    public void onApiCallExecuted(int error, String api, String result) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onApiCallExecuted(error, api, result);
        }
    }

    /**
     * Code 17 returns the join permit and code 18 the leave permit, so a waiter does not have to
     * sit out the full five seconds; other codes leave the permits alone. Errors are not forwarded
     * during a sound-mode change.
     */
    @Override
    public void onError(int err) {
        if (err == 17) {
            mJoinRoomSemaphore.release();
        } else if (err == 18) {
            mLeaveRoomSemaphore.release();
        }
        if (mSoundModeChanging) {
            return;
        }
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onError(err);
        }
    }

    /**
     * Returns the join permit, then on the UI thread retries CDN publishing and registers the
     * phone receiver. These run even during a sound-mode rejoin, and that is how publishing
     * resumes after it. Outside a sound-mode change it records the channel and uid and notifies
     * listeners; joinChannel also calls this directly for a repeated join.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        Log.d(TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
        mJoinRoomSemaphore.release();

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pushStreamToCDN();
                registerPhoneReceiver();
            }
        });

        if (mSoundModeChanging) {
            return;
        }
        mChannelName = channel;
        mUid = uid;
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * Only logs and forwards; mRole is set by setClientRole when the engine accepts the request,
     * not here.
     */
    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        Log.d(TAG, "onClientRoleChanged " + oldRole + " " + newRole);
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onClientRoleChanged(oldRole, newRole);
        }
    }

    /**
     * Forwards the end of mixing but keeps the saved file path, so a later rejoin or audio
     * re-enable restarts the file.
     */
    @Override
    public void onAudioMixingFinished() {
        Log.d(TAG, "onAudioMixingFinished ");
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onAudioMixingFinished();
        }
    }

    /**
     * A rejoin leaves mChannelName, mUid and both permits untouched; only listeners are told.
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(TAG, "onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onRejoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * Warnings are forwarded even during a sound-mode change, unlike errors.
     */
    @Override
    public void onWarning(int warn) {
        Set<IRtcEngineEventHandler> keys =  mEventHandlerList.keySet();
        for (IRtcEngineEventHandler handler : keys) {
            handler.onWarning(warn);
        }
    }

}
