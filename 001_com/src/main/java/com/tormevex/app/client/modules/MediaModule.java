/*
 * Gives JS two kinds of playback: short effects preloaded into one SoundPool and played by name,
 * and longer clips streamed through the shared MediaUtil player. The constructor loads the effect
 * files from the app assets once. playSound maps a name to the sample id those loads produced and
 * plays it at the music-stream volume, which it reads again before each play. playAudio and
 * stopPlay forward to MediaUtil, and a playAudio promise is settled by MediaUtil's completion
 * callback, not when playback starts.
 */
package com.tormevex.app.client.modules;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.io.IOException;
import java.util.Map;

@ReactModule(name = MediaModule.NAME)
public class MediaModule extends ReactContextBaseJavaModule {
  public static final String NAME = "MediaModule";
  private ReactApplicationContext mContext;
  private SoundPool pool;
  /**
   * Ratio of current to maximum music-stream volume, from 0 to 1, used as both the left and the
   * right gain.
   */
  private float Volume;
  public MediaModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
    // Read once here so the field holds a value before the first playSound.
    refreshVolume();
    AssetManager am = reactContext.getAssets();
    // Room for one stream at a time on the music stream; the third argument is the source quality,
    // passed as 0.
    pool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
    try {
      // Loads run in the background. playSound assumes the pool hands out ids 1, 2, 3 and so on in
      // this call order, so adding, removing or moving a load means renumbering the matching
      // branch there.
      pool.load(am.openFd("sound/up_mic.ogg"),0);
      pool.load(am.openFd("sound/down_mic.ogg"),0);
      pool.load(am.openFd("sound/coin_sound.ogg"),0);
      pool.load(am.openFd("sound/tree_pick.ogg"),0);
      pool.load(am.openFd("sound/pet_sex_man.ogg"),0);
      pool.load(am.openFd("sound/pet_sex_woman.ogg"),0);
      pool.load(am.openFd("sound/pet_level_up_man.ogg"),0);
      pool.load(am.openFd("sound/pet_level_up_woman.ogg"),0);
      pool.load(am.openFd("sound/pet_adopt.ogg"),0);
      pool.load(am.openFd("sound/fight_bbcy.ogg"),0);
      pool.load(am.openFd("sound/fight_fail.ogg"),0);
      pool.load(am.openFd("sound/fight_hsqj.ogg"),0);
      pool.load(am.openFd("sound/fight_htmd.ogg"),0);
      pool.load(am.openFd("sound/fight_peace.ogg"),0);
      pool.load(am.openFd("sound/fight_victory.ogg"),0);
      pool.load(am.openFd("sound/magic_bxs.ogg"),0);
      pool.load(am.openFd("sound/magic_fail.ogg"),0);
      pool.load(am.openFd("sound/magic_fzs.ogg"),0);
      pool.load(am.openFd("sound/magic_lds.ogg"),0);
      pool.load(am.openFd("sound/magic_lhs.ogg"),0);
      pool.load(am.openFd("sound/magic_qzs.ogg"),0);
      pool.load(am.openFd("sound/magic_xns.ogg"),0);
      pool.load(am.openFd("sound/download_sound.ogg"),0);

      pool.load(am.openFd("sound/DJ音效.mp3"),0);
      pool.load(am.openFd("sound/弹簧声.mp3"),0);
      pool.load(am.openFd("sound/鼓掌欢呼.mp3"),0);
      pool.load(am.openFd("sound/欢畅音乐.mp3"),0);
      pool.load(am.openFd("sound/欢呼尖叫.mp3"),0);
      pool.load(am.openFd("sound/回答错误.mp3"),0);
      pool.load(am.openFd("sound/激烈鼓掌.mp3"),0);
      pool.load(am.openFd("sound/奸笑.mp3"),0);
      pool.load(am.openFd("sound/群众欢笑.mp3"),0);
      pool.load(am.openFd("sound/乌鸦飞过.mp3"),0);
      pool.load(am.openFd("sound/香吻一个.mp3"),0);
      pool.load(am.openFd("sound/邪恶的笑.mp3"),0);
      pool.load(am.openFd("sound/元宝掉落声音.mp3"),0);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void refreshVolume() {
    try {
      AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
      // 最大音量
      float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // 当前音量
      float cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // For example, volume 7 of a maximum 15 gives about 0.47; a failure leaves the previous
      // value in place.
      Volume = cur / max;
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public Map<String, Object> getConstants() {
    // No constants are exported, so JS gets an empty object.
    final Map<String, Object> constants = MapBuilder.newHashMap();

    return constants;
  }

  @ReactMethod
  public  void playAudio(String path, final Promise promise) {
    try {
      MediaUtil.getInstance().play(path, mContext, new MediaUtil.PlayState() {
        @Override
        public void playComplete(Boolean complete) {
          // Resolves 0 when the clip ran to its end, and 1 when stopPlay, lost audio focus or a
          // phone call cut it short. An empty path makes MediaUtil return without a callback, so
          // in that case the promise is never settled.
          promise.resolve(complete?0:1);
        }
      });
    } catch (Exception e) {
      // Catches failures thrown synchronously by MediaUtil.play, such as a path the player cannot
      // open.
      promise.reject("error", e);
    }

  }
  @ReactMethod
  public void stopPlay(Promise promise) {
    // This stop resolves any waiting playAudio promise with 1 before this call resolves 0.
    MediaUtil.getInstance().stop();
    promise.resolve(0);
  }

  @ReactMethod
  public void playSound(String name) {
    // Reading the volume again lets each effect follow the current system volume.
    refreshVolume();
    if (name.equals("up_mic")) {
      // The arguments after the two gains are priority 0, no loop, and rate 1 for normal speed; id
      // 1 is the first sample loaded in the constructor.
      pool.play(1, Volume,Volume,0,0,1);
    } else if (name.equals("down_mic")) {
      pool.play(2, Volume,Volume,0,0,1);
    } else if (name.equals("coin_sound")) {
      pool.play(3, Volume,Volume,0,0,1);
    } else if (name.equals("tree_pick")) {
      pool.play(4, Volume,Volume,0,0,1);
    } else if (name.equals("pet_sex_man")) {
      pool.play(5, Volume,Volume,0,0,1);
    } else if (name.equals("pet_sex_woman")) {
      pool.play(6, Volume,Volume,0,0,1);
    } else if (name.equals("pet_level_up_man")) {
      pool.play(7, Volume,Volume,0,0,1);
    } else if (name.equals("pet_level_up_woman")) {
      pool.play(8, Volume,Volume,0,0,1);
    } else if (name.equals("pet_adopt")) {
      pool.play(9, Volume,Volume,0,0,1);
    } else if (name.equals("fight_bbcy")) {
      pool.play(10, Volume,Volume,0,0,1);
    } else if (name.equals("fight_fail")) {
      pool.play(11, Volume,Volume,0,0,1);
    } else if (name.equals("fight_hsqj")) {
      pool.play(12, Volume,Volume,0,0,1);
    } else if (name.equals("fight_htmd")) {
      pool.play(13, Volume,Volume,0,0,1);
    } else if (name.equals("fight_peace")) {
      pool.play(14, Volume,Volume,0,0,1);
    } else if (name.equals("fight_victory")) {
      pool.play(15, Volume,Volume,0,0,1);
    } else if (name.equals("magic_bxs")) {
      pool.play(16, Volume,Volume,0,0,1);
    } else if (name.equals("magic_fail")) {
      pool.play(17, Volume,Volume,0,0,1);
    } else if (name.equals("magic_fzs")) {
      pool.play(18, Volume,Volume,0,0,1);
    } else if (name.equals("magic_lds")) {
      pool.play(19, Volume,Volume,0,0,1);
    } else if (name.equals("magic_lhs")) {
      pool.play(20, Volume,Volume,0,0,1);
    } else if (name.equals("magic_qzs")) {
      pool.play(21, Volume,Volume,0,0,1);
    } else if (name.equals("magic_xns")) {
      pool.play(22, Volume,Volume,0,0,1);
    } else if (name.equals("download_sound")) {
      pool.play(23, Volume,Volume,0,0,1);
    } else if (name.equals("DJ音效")) {
      pool.play(24, Volume,Volume,0,0,1);
    } else if (name.equals("弹簧声")) {
      pool.play(25, Volume,Volume,0,0,1);
    } else if (name.equals("鼓掌欢呼")) {
      pool.play(26, Volume,Volume,0,0,1);
    } else if (name.equals("欢畅音乐")) {
      pool.play(27, Volume,Volume,0,0,1);
    } else if (name.equals("欢呼尖叫")) {
      pool.play(28, Volume,Volume,0,0,1);
    } else if (name.equals("回答错误")) {
      pool.play(29, Volume,Volume,0,0,1);
    } else if (name.equals("激烈鼓掌")) {
      pool.play(30, Volume,Volume,0,0,1);
    } else if (name.equals("奸笑")) {
      pool.play(31, Volume,Volume,0,0,1);
    } else if (name.equals("群众欢笑")) {
      pool.play(32, Volume,Volume,0,0,1);
    } else if (name.equals("乌鸦飞过")) {
      pool.play(33, Volume,Volume,0,0,1);
    } else if (name.equals("香吻一个")) {
      pool.play(34, Volume,Volume,0,0,1);
    } else if (name.equals("邪恶的笑")) {
      pool.play(35, Volume,Volume,0,0,1);
    } else if (name.equals("元宝掉落声音")) {
      // A name that matches no branch plays nothing, and a null name throws.
      pool.play(36, Volume,Volume,0,0,1);
    }
  }

  @Override
  public String getName() {
    return NAME;
  }
}
