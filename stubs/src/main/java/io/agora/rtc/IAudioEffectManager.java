package io.agora.rtc;

/** Stand-in for Agora's sound effect player (see RtcEngine). */
public interface IAudioEffectManager {
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int preloadEffect(int soundId, String filePath);

    int unloadEffect(int soundId);

    int setEffectsVolume(double volume);

    int setVolumeOfEffect(int soundId, double volume);
}
