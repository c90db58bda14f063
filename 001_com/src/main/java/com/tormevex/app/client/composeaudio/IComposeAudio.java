package com.tormevex.app.client.composeaudio;

/** Told when an audio job on the compose thread ends. */
public interface IComposeAudio {
    void completed(boolean isSuccess);
}
