/*
 * Older surface-based flash view for React Native. It registers as a lifecycle listener at
 * construction and removes itself on host destroy. Every animation event is sent to JS as a direct
 * event named by the event's string form, with no payload. Setup reloads the inherited file names
 * and plays them. If that reload fails and a URL was set, it downloads the zip first and then
 * retries.
 */
package com.tormevex.app.client.flash.component;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zenravo.view.FlashDataParser;
import com.zenravo.view.FlashSurfaceView;
import com.zenravo.view.FlashViewDownloader;

@Deprecated
public class RCTFlashSurfaceView extends FlashSurfaceView implements LifecycleEventListener {

    public RCTFlashSurfaceView(final ThemedReactContext context) {
        super(context);
        context.addLifecycleEventListener(this);
        setEventCallback(new FlashDataParser.IFlashViewEventCallback() {
            @Override
            public void onEvent(FlashDataParser.FlashViewEvent event, FlashDataParser.FlashViewEventData data) {
                // Emission errors are printed and swallowed, so a failed delivery does not
                // propagate into the animation's event callback.
                try {
                    context.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), event.toString(), null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private String mFlashZipUrl = null;
    public void setFlashZipUrl(String flashZipUrl){
        this.mFlashZipUrl = flashZipUrl;
    }

    /**
     * Does nothing until flash names are set. Play or download happens only when the default
     * animation list is non-empty, and a failed reload without a URL leaves the view unplayed.
     */
    public void reactPropSetup(){
        if(mFlashName != null){
            Boolean okay = reload(mFlashName,  mFlashDir, mDesignDPI);
            if(mDefaultAnimName.size() > 0){
                if(okay){
                    play();
                }else{
                    if(mFlashZipUrl != null){
                        FlashViewDownloader d = new FlashViewDownloader(getContext());
                        d.setDownloadFlashDir(mFlashDir);
                        // Only the first file name is passed to the download, and the target is
                        // the same directory that reload reads from.
                        d.downloadAnimFile(mFlashZipUrl, mFlashName.get(0), false, new FlashViewDownloader.DownloadCallback() {
                            @Override
                            public void onComplete(boolean okay) {
                                if(okay){
                                    // post runs the second reload on the view's UI thread. Play
                                    // follows only if that reload succeeds, and a failed download
                                    // does nothing.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if( reload(mFlashName, mFlashDir, mDesignDPI)){
                                                play();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProgress(float p) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Host resume and pause are ignored, so playback is not paused or resumed with the host.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        ((ThemedReactContext) getContext()).removeLifecycleEventListener(this);
    }
}
