/*
 * Makes FlashView itself a React Native view: prop setters store the zip URL and texture swaps,
 * and reactPropSetup reloads, applies swaps and plays. When reload fails and a zip URL is set, it
 * downloads the first named animation, then retries on the view's message queue or sends STOP to
 * JS on failure. Animation events reach JS through a weakly held callback. Pause and resume only
 * log, and destroy unregisters the listener, stops playback and clears bitmaps.
 */
package com.tormevex.app.client.flash.component;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zenravo.view.FlashDataParser;
import com.zenravo.view.FlashView;
import com.zenravo.view.FlashViewDownloader;

import java.lang.ref.WeakReference;

public class RCTFlashView extends FlashView implements IRCTFlashView {

  private ThemedReactContext mContext;
  /**
   * Only stored here and read by reactPropSetup as the download source when reload fails.
   */
  private String mFlashZipUrl = null;
  private ReadableArray mReplaceTexs;
  /**
   * Compared by reference so an unchanged texture array is not applied twice.
   */
  private ReadableArray mOldReplaceTexs;

  private FlashViewEventCallback mCallback;
  public RCTFlashView(ThemedReactContext context) {
    super(context);
    mContext = context;
    context.addLifecycleEventListener(this);
    mCallback = new FlashViewEventCallback(this);
    this.setEventCallback(mCallback);
  }

  @Override
  public void setFlashZipUrl(String flashZipUrl) {
    mFlashZipUrl = flashZipUrl;
  }

  @Override
  public void replaceFrameTexture(ReadableArray param) {
    mReplaceTexs = param;
  }

  /**
   * Applies each {anim, from, to, oldTex, newTex} entry once per new array, passing "from" as the
   * frame index and "to" as the layer index.
   */
  private void doReplaceTextures() {
    if (mReplaceTexs == null) {
      return;
    }
    if (mOldReplaceTexs == mReplaceTexs) {
      return;
    }
    mOldReplaceTexs = mReplaceTexs;

    int size = mReplaceTexs.size();
    for (int i = 0; i < size; i++) {
      ReadableMap param = mReplaceTexs.getMap(i);
      String animName = param.getString("anim");
      int frameIndex = param.getInt("from");
      int layerIndex = param.getInt("to");
      String oldTex = param.getString("oldTex");
      String newTex = param.getString("newTex");
      this.replaceFrameTexture(animName, frameIndex, layerIndex, oldTex, newTex);
    }
  }

  /**
   * Runs only with flash names set; playback or the download fallback also needs default animation
   * names.
   */
  @Override
  public void reactPropSetup() {
    Log.d("FlashView", "RCTFlashView-reactPropSetup");
    if (mFlashName.size() > 0) {
      Boolean ret = reload(mFlashName, mFlashDir, mDesignWidthResolution);
      if (mDefaultAnimName.size() > 0) {
        if (ret) {
          doReplaceTextures();
          play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, mDefaultToIndex);
        } else {
          if (mFlashZipUrl != null) {
            // A fresh downloader is made on each fallback and writes to the same folder that
            // reload reads from.
            FlashViewDownloader loader = new FlashViewDownloader(getContext());
            loader.setDownloadFlashDir(mFlashDir);
            loader.downloadAnimFile(mFlashZipUrl, mFlashName.get(0), false, new FlashViewDownloader.DownloadCallback() {
              public void onProgress(float offset) {

              }

              public void onComplete(final boolean succ) {
                // Posting moves the retry onto this view's UI thread queue, since the completion
                // may come from another thread.
                RCTFlashView.this.post(new Runnable() {
                  @Override
                  public void run() {
                    if (succ) {
                      // If reload still fails after a good download, nothing is played and nothing
                      // is sent to JS.
                      if (reload(mFlashName, mFlashDir, mDesignWidthResolution)) {
                        doReplaceTextures();
                        play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, mDefaultToIndex);
                      }
                    } else {
                      try {
                        RCTEventEmitter emitter = mContext.getJSModule(RCTEventEmitter.class);
                        // A failed download is reported as a STOP event with a null payload; send
                        // errors are only printed.
                        emitter.receiveEvent(getId(), FlashDataParser.FlashViewEvent.STOP.toString(), null);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                });
              }
            });
          }
        }
      }
    }
  }

  @Override
  public void onHostResume() {
    Log.d("FlashView", "RCTFlashView-onHostResume");
  }

  @Override
  public void onHostPause() {
    Log.d("FlashView", "RCTFlashView-onHostPause");
  }

  @Override
  public void onHostDestroy() {
    Log.d("FlashView", "RCTFlashView-onHostDestroy");
    // Unregisters before stopping so no further host events reach a view whose bitmaps are
    // cleared.
    mContext.removeLifecycleEventListener(this);
    stop();
    clearBitmap();
  }

  private static class FlashViewEventCallback implements FlashDataParser.IFlashViewEventCallback {
    /**
     * Weak so the callback does not keep the view alive; events after collection are silently
     * dropped.
     */
    WeakReference<FlashView> mView;
    public FlashViewEventCallback(FlashView view) {
      mView = new WeakReference<FlashView>(view);
    }

    @Override
    public void onEvent(FlashDataParser.FlashViewEvent event, FlashDataParser.FlashViewEventData data) {
      try {
        WritableMap map = null;
        if (data != null) {
          map = Arguments.createMap();
          map.putString("mark", data.mark);
        }
        FlashView view = mView.get();
        if (view != null) {
          // Assumes the context is a ReactContext; a failed cast or send falls into the catch and
          // is printed.
          RCTEventEmitter emitter = ((ReactContext)view.getContext()).getJSModule(RCTEventEmitter.class);
          emitter.receiveEvent(view.getId(), event.toString(), map);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
