/*
 * Plays one audio clip at a time through a single MediaPlayer held by a process-wide instance, and
 * reports each clip's outcome once to the PlayState passed to play. play takes transient audio
 * focus and sets up a phone-state receiver, then resets the player and prepares the new source
 * asynchronously; the prepared listener starts playback. A natural end reports true. stop, a focus
 * change other than a gain, or an incoming or outgoing call report false through innerStop, which
 * clears the callback so it fires at most once.
 */
package com.tormevex.app.client.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class MediaUtil {
  private static final String TAG = "MediaUtil";
  /**
   * Created eagerly, so the one MediaPlayer exists from the first use of the class.
   */
  private static MediaUtil instance = new MediaUtil();
  private MediaPlayer player;
  private PlayState mPlayState;
  private AudioManager mAudioManager;
  private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
  /** Registered by the first play and unregistered when a call comes; one at a time. */
  private PhoneStateReceiver mPhoneStateReceiver;
  public static MediaUtil getInstance() {
    return instance;
  }

  private MediaUtil() {
    player = new MediaPlayer();
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "播放完成");
        // Clearing the callback after it fires keeps a later stop from reporting this clip a
        // second time.
        if (mPlayState != null) {
          mPlayState.playComplete(true);
          mPlayState = null;
        }
        if (mOnAudioFocusChangeListener != null) {
          mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
      }
    });
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "Prepared完成");
        if (player != null) {
          player.start();
        }

      }
    });
  }

  public void play(String path, Context context, PlayState playState) throws Exception{

    if (TextUtils.isEmpty(path)) {
      return;
    }
    requestAudioFocus(context);
    // Stored before preparing so that the completion listener finds it.
    this.mPlayState = playState;
    // Reset returns the player to the idle state from any state, which setDataSource requires;
    // prepareAsync then leads to the prepared listener starting playback.
    player.reset();
    player.setDataSource(path);
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.prepareAsync();
  }

  /**
   * Also drops a clip still preparing; the caller hears that it did not finish, and the audio
   * focus is given back.
   */
  public void stop() {
    if (player !=  null && player.isPlaying()) {
      player.stop();
    }
    player.reset();
    innerStop();
    if (mOnAudioFocusChangeListener != null) {
      mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }
  }

  private void innerStop() {
    if (player !=  null && player.isPlaying()) {
      player.pause();
    }
    if (mPlayState != null) {
      mPlayState.playComplete(false);
      mPlayState = null;
    }
  }

  private void requestAudioFocus(Context context) {
    IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    // Created once and kept until a call unregisters it, so repeated plays do not register it
    // again.
    if (mPhoneStateReceiver == null) {
      mPhoneStateReceiver = new PhoneStateReceiver();
      context.registerReceiver(mPhoneStateReceiver, filter);
    }
    if (mAudioManager == null) {
      mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
    }
    if (mOnAudioFocusChangeListener == null) {
      mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
          Log.d(TAG, "focusChange:"+focusChange);
          // Any loss of focus, short or permanent, pauses the clip and reports it as not finished.
          if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
            innerStop();
          }
        }
      };
    }
    mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
  }

  class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        innerStop();
        // Unregistered here so that the next play registers a fresh receiver.
        context.unregisterReceiver(this);
        mPhoneStateReceiver = null;
      } else {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
          innerStop();
          context.unregisterReceiver(this);
          mPhoneStateReceiver = null;
        }
      }
    }
  }
  interface PlayState {
    /**
     * true when the clip played to its end, false when it was cut off.
     */
    void playComplete(Boolean isNatural);
  }
}
