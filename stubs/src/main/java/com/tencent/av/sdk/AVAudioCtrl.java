package com.tencent.av.sdk;

/** Stand-in for the AV SDK's audio control: it keeps the mic, speaker and voice state. */
public class AVAudioCtrl {
    private boolean micOn;
    private boolean speakerOn;
    private int voiceType;

    public abstract static class EnableMicCompleteCallback {
        protected void onComplete(boolean isEnable, int result) {
        }
    }

    public abstract static class EnableSpeakerCompleteCallback {
        protected void onComplete(boolean isEnable, int result) {
        }
    }

    public void enableMic(boolean enable, EnableMicCompleteCallback callback) {
        micOn = enable;
        AVContext.MAIN.post(() -> callback.onComplete(enable, 0));
    }

    /** 0 off, 1 on (2 and 3, the mic unusable, do not occur here). */
    public int getMicState() {
        return micOn ? 1 : 0;
    }

    public void enableSpeaker(boolean enable, EnableSpeakerCompleteCallback callback) {
        speakerOn = enable;
        AVContext.MAIN.post(() -> callback.onComplete(enable, 0));
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void resumeAudio() {
    }
}
