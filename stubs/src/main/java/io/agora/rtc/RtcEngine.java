/*
 * Callbacks run on the calling thread, inside the engine's lock for synchronized methods, except
 * mixing and effect ends, which come from the daemon timer thread; the SDK delivers events from
 * its own threads.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for Agora's RTC engine (native code and a media server): it keeps the state the calls
 * set (channel, role, mute flags, speakerphone, the mixing file and where it is, effects,
 * published addresses) and answers through the event handler the way the SDK would. No audio
 * moves. Durations are read from WAV headers. Its own calls (remoteUserJoined, speak,
 * tokenPrivilegeWillExpire, requestToken) play the other users and the server.
 */
public class RtcEngine {
    private static final String CHANNEL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 !#$%&()+-:;<=.>?@[]^_{}|~,";
    private final IRtcEngineEventHandler handler;
    private final Timer timer = new Timer("agora-engine", true);
    private String channel;
    private int uid;
    private int role = 2;
    private boolean audioEnabled = true;
    private boolean localMuted;
    private boolean allRemoteMuted;
    private final Set<Integer> remoteMuted = new HashSet<>();
    private boolean speakerphone;
    private int recordingVolume = 100;
    private final Map<String, Object> parameters = new HashMap<>();
    private final Set<String> publishUrls = new HashSet<>();
    private LiveTranscoding transcoding;
    private VideoEncoderConfiguration videoConfiguration;
    private String mixingPath;
    private int mixingDuration;
    private int mixingCycle;
    private int mixingVolume = 100;
    private long mixingStartedAt;
    private int mixingOffset;
    private boolean mixingPaused;
    private TimerTask mixingEnd;
    private final Map<Integer, String> effects = new HashMap<>();
    private double effectsVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Only a null or empty app ID fails here; no native library is loaded and the context is
     * ignored.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        return new RtcEngine(handler);
    }

    public int setLogFile(String path) {
        return 0;
    }

    public int setParameters(String parameters) {
        // Stores the whole string as a key without parsing it, so nothing changes, unlike the SDK,
        // which applies the JSON settings.
        this.parameters.put(parameters, Boolean.TRUE);
        return 0;
    }

    /** Joins (channel names as the SDK allows them: up to 64 of its characters; else -2). */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty() || channelName.length() > 64) {
            return -2;
        }
        for (char c : channelName.toCharArray()) {
            if (CHANNEL_CHARS.indexOf(c) < 0) {
                return -2;
            }
        }
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        // A zero uid becomes a random non-negative int here instead of one the Agora service
        // assigns.
        uid = optionalUid != 0 ? optionalUid : (int) (Math.random() * Integer.MAX_VALUE);
        handler.onJoinChannelSuccess(channel, uid, 0);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        stopAudioMixing();
        // Reports all-zero stats, where the SDK reports the call's duration and user count.
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    public int renewToken(String token) {
        return token == null || token.isEmpty() ? -2 : 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public synchronized int setClientRole(int newRole) {
        int old = role;
        role = newRole;
        if (channel != null && old != newRole) {
            handler.onClientRoleChanged(old, newRole);
        }
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoConfiguration = config;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int remoteUid, boolean muted) {
        if (muted) {
            remoteMuted.add(remoteUid);
        } else {
            remoteMuted.remove(remoteUid);
        }
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        handler.onAudioRouteChanged(enabled ? 3 : 1);
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setLocalVoiceEqualization(int band, int gain) {
        return gain < -15 || gain > 15 ? -2 : 0;
    }

    public int setLocalVoiceReverb(int key, int value) {
        return 0;
    }

    /** WAV duration in ms from the header; 0 when the file is no WAV. */
    static int durationMs(String path) {
        // Reads the 44-byte WAV header, byte rate from bytes 28-31 little-endian: 1,764,000 data
        // bytes at 176,400 bytes/s give 10,000 ms. Other formats give 0, so their mixing and
        // effects end at once, though the SDK plays them.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            if (header[0] != 'R' || header[8] != 'W') {
                return 0;
            }
            int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
            return byteRate <= 0 ? 0 : (int) ((file.length() - 44) * 1000 / byteRate);
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (filePath == null || !new File(filePath).isFile()) {
            return -2;
        }
        stopAudioMixing();
        mixingPath = filePath;
        mixingDuration = durationMs(filePath);
        mixingCycle = cycle;
        mixingOffset = 0;
        mixingPaused = false;
        mixingStartedAt = System.currentTimeMillis();
        scheduleMixingEnd();
        return 0;
    }

    private void scheduleMixingEnd() {
        if (mixingEnd != null) {
            mixingEnd.cancel();
            mixingEnd = null;
        }
        if (mixingPath == null || mixingPaused || mixingCycle <= 0) {
            return;
        }
        long left = Math.max(0, (long) mixingDuration * mixingCycle - mixingOffset);
        mixingEnd = new TimerTask() {
            @Override
            public void run() {
                synchronized (RtcEngine.this) {
                    mixingPath = null;
                    mixingEnd = null;
                }
                handler.onAudioMixingFinished();
            }
        };
        timer.schedule(mixingEnd, left);
    }

    public synchronized int stopAudioMixing() {
        if (mixingEnd != null) {
            mixingEnd.cancel();
            mixingEnd = null;
        }
        mixingPath = null;
        return 0;
    }

    public synchronized int pauseAudioMixing() {
        if (mixingPath == null) {
            return -3;
        }
        mixingOffset = played();
        mixingPaused = true;
        scheduleMixingEnd();
        return 0;
    }

    public synchronized int resumeAudioMixing() {
        if (mixingPath == null) {
            return -3;
        }
        mixingPaused = false;
        mixingStartedAt = System.currentTimeMillis();
        scheduleMixingEnd();
        return 0;
    }

    private int played() {
        return mixingPaused ? mixingOffset : mixingOffset + (int) (System.currentTimeMillis() - mixingStartedAt);
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (mixingPath == null) {
            return -3;
        }
        int loopsDone = mixingDuration == 0 ? 0 : played() / mixingDuration;
        mixingOffset = loopsDone * mixingDuration + Math.min(pos, mixingDuration);
        mixingStartedAt = System.currentTimeMillis();
        scheduleMixingEnd();
        return 0;
    }

    public synchronized int getAudioMixingCurrentPosition() {
        if (mixingPath == null) {
            return 0;
        }
        return mixingDuration == 0 ? 0 : played() % mixingDuration;
    }

    public synchronized int getAudioMixingDuration() {
        return mixingPath == null ? 0 : mixingDuration;
    }

    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return -2;
        }
        mixingVolume = volume;
        return 0;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -2;
        }
        publishUrls.add(url);
        // Reports success at once with error 0, while the SDK reports once the server answers.
        handler.onStreamPublished(url, 0);
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        if (publishUrls.remove(url)) {
            handler.onStreamUnpublished(url);
        }
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        this.transcoding = transcoding;
        handler.onTranscodingUpdated();
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return effectManager;
    }

    private final IAudioEffectManager effectManager = new IAudioEffectManager() {
        @Override
        public int playEffect(final int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
            if (filePath == null || !new File(filePath).isFile()) {
                return -1;
            }
            effects.put(soundId, filePath);
            // Pitch, pan, gain and publish are ignored; a negative loopCount schedules no finish,
            // else it fires after duration times plays: a 2,000 ms WAV with loopCount 1 finishes
            // after 4,000 ms.
            if (loopCount >= 0) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.onAudioEffectFinished(soundId);
                    }
                }, (long) durationMs(filePath) * (loopCount + 1));
            }
            return 0;
        }

        @Override
        public int preloadEffect(int soundId, String filePath) {
            if (filePath == null || !new File(filePath).isFile()) {
                return -1;
            }
            effects.put(soundId, filePath);
            return 0;
        }

        @Override
        public int unloadEffect(int soundId) {
            effects.remove(soundId);
            return 0;
        }

        @Override
        public int setEffectsVolume(double volume) {
            if (volume < 0 || volume > 100) {
                return -2;
            }
            effectsVolume = volume;
            return 0;
        }

        @Override
        public int setVolumeOfEffect(int soundId, double volume) {
            // Checks the range and the id but stores no volume.
            return volume < 0 || volume > 100 ? -2 : effects.containsKey(soundId) ? 0 : -1;
        }
    };

    /** The stand-in's own call: another user joins the channel. */
    public void remoteUserJoined(int remoteUid) {
        handler.onUserJoined(remoteUid, 0);
    }

    /** The stand-in's own call: these users speak at these volumes (0-255); uid 0 is the local user. */
    public void speak(int[] uids, int[] volumes) {
        IRtcEngineEventHandler.AudioVolumeInfo[] speakers = new IRtcEngineEventHandler.AudioVolumeInfo[uids.length];
        int total = 0;
        for (int i = 0; i < uids.length; i++) {
            speakers[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
            speakers[i].uid = uids[i];
            speakers[i].volume = uids[i] == 0 && (localMuted || !audioEnabled) ? 0 : volumes[i];
            total = Math.max(total, speakers[i].volume);
        }
        handler.onAudioVolumeIndication(speakers, total);
    }

    /** The stand-in's own call: the channel token runs out in 30 s. */
    public void tokenPrivilegeWillExpire(String token) {
        handler.onTokenPrivilegeWillExpire(token);
    }

    /** The stand-in's own call: the channel token ran out. */
    public void requestToken() {
        handler.onRequestToken();
    }
}
