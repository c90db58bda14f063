/*
 * Wraps a GLFlashTextureView in a FrameLayout so React Native can drive a flash animation. The
 * prop setters only store values or pass them to the inner view. reactPropSetup then reloads the
 * named animations, applies texture swaps and starts playback, so it must run after the setters.
 * If reload fails and a zip URL is set, it downloads the first named animation and retries on the
 * UI thread, or sends a STOP event to JS when the download fails. Events from the inner view are
 * forwarded to JS through a callback that holds this view weakly. Host pause and resume detach and
 * reattach the inner view, and destroy stops it and cancels any pending download callback.
 */
package com.tormevex.app.client.flash.component;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zenravo.view.FlashDataParser;
import com.zenravo.view.GLFlashTextureView;
import com.zenravo.view.FlashViewDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RCTFlashTextureView extends FrameLayout implements IRCTFlashView {

  private ThemedReactContext mContext;
  private GLFlashTextureView mFlashView;
  // update-layout param
  private FrameLayout.LayoutParams mLayoutParam;

  private ArrayList<String> mFlashName = new ArrayList<>();
  private String mFlashDir = "flashAnims";
  private ArrayList<String> mDefaultAnimName = new ArrayList<>();
  private int mDefaultFromIndex = 0;
  private int mDefaultToIndex = -1;
  /**
   * Passed to every reload; no setter in this class changes it from 750.
   */
  private int mDesignWidthResolution = 750;
  private int mSetLoopTimes = 1;
  private String mFlashZipUrl = null;
  private ReadableArray mReplaceTexs;
  /**
   * Last texture array that was applied, compared by reference so the same array object is applied
   * only once.
   */
  private ReadableArray mOldReplaceTexs;

  private FlashViewDownloader mLoader = null;
  private FlashViewEventCallback mCallback;

  /**
   * Non-null only while a download started by reactPropSetup is pending; onComplete clears it, and
   * it is the handle used to cancel that download.
   */
  private FlashViewDownloader.DownloadCallback mDownloadCallback = null;


  public RCTFlashTextureView(ThemedReactContext context) {
    super(context);
    mContext = context;
    mFlashView = new GLFlashTextureView(context);
    mLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.addView(mFlashView, mLayoutParam);
    context.addLifecycleEventListener(this);
    mCallback = new FlashViewEventCallback(this);
    mFlashView.setEventCallback(mCallback);
  }

  @Override
  public void setFlashName(ArrayList<String> nameList) {
    mFlashName = nameList;
  }

  @Override
  public void setFlashDir(String flashDir) {
    mFlashDir = flashDir;
  }

  @Override
  public void setAnimName(ArrayList<String> animName) {
    mDefaultAnimName = animName;
  }

  @Override
  public void setCacheImageMode(int mode) {
    mFlashView.setCacheImageMode(mode);
  }

  @Override
  public void setLoopTimes(int loopTimes) {
    mSetLoopTimes = loopTimes;
  }

  @Override
  public void setExtraScale(float[] sx, float[] sy) {
    mFlashView.setExtraScale(sx, sy);
  }

  @Override
  public void stopWithIndex(int index) {
    mFlashView.stopWithIndex(index);
  }

  @Override
  public void setFromIndex(int fromIndex) {
    mDefaultFromIndex = fromIndex;
  }

  @Override
  public void setToIndex(int toIndex) {
    mDefaultToIndex = toIndex;
  }

  @Override
  public void setFlashZipUrl(String flashZipUrl) {
    // Cancels only when the URL really changes while a download is pending, because the pending
    // callback is registered under the old URL; switching to null also cancels, since equals(null)
    // is false.
    if (mFlashZipUrl != null && !mFlashZipUrl.equals(flashZipUrl) && mLoader != null && mDownloadCallback != null) {
      mLoader.cancelCallback(mFlashZipUrl, mDownloadCallback);
    }
    mFlashZipUrl = flashZipUrl;
  }

  @Override
  public void replaceFrameTexture(ReadableArray param) {
    mReplaceTexs = param;
  }

  /**
   * Each entry is a map read as anim, from, to, oldTex and newTex, where "from" is passed as the
   * frame index and "to" as the layer index; e.g. {anim:"a", from:2, to:0, …} swaps on frame 2,
   * layer 0.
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
      mFlashView.replaceFrameTexture(animName, frameIndex, layerIndex, oldTex, newTex);
    }
  }

  /**
   * Does nothing without flash names; playback or a download fallback happens only when default
   * animation names are also set.
   */
  @Override
  public void reactPropSetup() {
    Log.d("FlashView", "RCTFlashView-reactPropSetup");
    if (mFlashName.size() > 0) {
      // A Boolean is returned here and unboxed in the branch below.
      Boolean ret = mFlashView.reload(mFlashName, mFlashDir, mDesignWidthResolution);
      if (mDefaultAnimName.size() > 0) {
        if (ret) {
          doReplaceTextures();
          mFlashView.play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, mDefaultToIndex);
        } else {
          if (mFlashZipUrl != null) {
            // The downloader is created once and reused by later setups, pointed at the same
            // folder that reload reads from.
            if (mLoader == null) {
              mLoader = new FlashViewDownloader(getContext());
              mLoader.setDownloadFlashDir(mFlashDir);
            }
            // A new callback replaces the field each time, so setFlashZipUrl and onHostDestroy
            // cancel only the latest download.
            mDownloadCallback = new FlashViewDownloader.DownloadCallback() {
              public void onProgress(float offset) {

              }

              public void onComplete(final boolean succ) {
                // Cleared first so a later URL change or destroy does not try to cancel a download
                // that has already finished.
                mDownloadCallback = null;
                // The completion may arrive on a worker thread, so the reload and play are moved
                // onto the UI thread.
                UiThreadUtil.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (succ) {
                      if (mFlashView.reload(mFlashName, mFlashDir, mDesignWidthResolution)) {
                        doReplaceTextures();
                        mFlashView.play(mDefaultAnimName, mSetLoopTimes, mDefaultFromIndex, mDefaultToIndex);
                      } else {
                        Log.d("FlashView", "unkown error");
                      }
                    } else {
                      // A failed download is reported to JS as a STOP event with no payload, and
                      // any error while sending it is only printed.
                      try {
                        RCTEventEmitter emitter = mContext.getJSModule(RCTEventEmitter.class);
                        emitter.receiveEvent(getId(), FlashDataParser.FlashViewEvent.STOP.toString(), null);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }
                });
              }
            };
            // Only the first flash name is used to name the downloaded file.
            mLoader.downloadAnimFile(mFlashZipUrl, mFlashName.get(0), false, mDownloadCallback);
          }
        }
      }
    } 
  }

  @Override
  public void onHostResume() {
    Log.d("FlashView", "RCTFlashView-onHostResume");
    if (mFlashView.getParent() == null) {
      this.addView(mFlashView, mLayoutParam);
    }
  }

  @Override
  public void onHostPause() {
    Log.d("FlashView", "RCTFlashView-onHostPause");
    // Detaching the inner view while the host is paused lets onHostResume add it back.
    if (mFlashView.getParent() != null) {
      this.removeView(mFlashView);
    }
  }

  @Override
  public void onHostDestroy() {
    Log.d("FlashView", "RCTFlashView-onHostDestroy");
    // Unregisters first so no later lifecycle calls reach a view whose bitmaps are being cleared.
    mContext.removeLifecycleEventListener(this);
    mFlashView.stop();
    mFlashView.clearBitmap();
    if (mLoader != null && mDownloadCallback != null) {
      mLoader.cancelCallback(mFlashZipUrl, mDownloadCallback);
    }
  }

  /**
   * Holds the view weakly so the inner view's callback does not keep this wrapper alive; events
   * after it is collected are dropped.
   */
  private static class FlashViewEventCallback implements FlashDataParser.IFlashViewEventCallback {
    WeakReference<View> mView;
    public FlashViewEventCallback(View view) {
      mView = new WeakReference<View>(view);
    }

    @Override
    public void onEvent(FlashDataParser.FlashViewEvent event, FlashDataParser.FlashViewEventData data) {
      try {
        WritableMap map = null;
        // The payload map carries only the event's mark and is null when the event has no data.
        if (data != null) {
          map = Arguments.createMap();
          map.putString("mark", data.mark);
        }
        View view = mView.get();
        if (view != null) {
          // Assumes the view's context is a ReactContext; a failed cast or send is caught and
          // printed.
          RCTEventEmitter emitter = ((ReactContext)view.getContext()).getJSModule(RCTEventEmitter.class);
          emitter.receiveEvent(view.getId(), event.toString(), map);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
