/*
 * React Native view manager for the flash animation view, registered under the name returned by
 * getName. Each prop setter converts its JS value and stores it on the view. React calls
 * onAfterUpdateTransaction after a batch of props has been applied, and that step runs
 * reactPropSetup, which loads and plays the animation. The two exported commands also just rerun
 * reactPropSetup. The four direct events route native event names to JS callback props. When a
 * view is dropped it is shut down and unregistered from its context's lifecycle listeners.
 */
package com.tormevex.app.client.flash.component;

import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Map;

public class FlashViewManager extends SimpleViewManager<RCTFlashTextureView> {

    /**
     * JS components refer to the native view by this name.
     */
    protected static final String REACT_CLASS = "RCTFlashView";
    private static final String RELOAD_CMD_NAME = "reload";
    private static final String PLAY_CMD_NAME = "play";
    /**
     * These ids are mapped to names in getCommandsMap, but receiveCommand does not read the id.
     */
    private static final int RELOAD_CMD_ID = 1;
    private static final int PLAY_CMD_ID = 2;

    @Override
    public RCTFlashTextureView createViewInstance(ThemedReactContext reactContext) {
        Log.d("FlashView", "RCTFlashView-createViewInstance");
        return new RCTFlashTextureView(reactContext);
    }

    @Override
    public void onDropViewInstance(RCTFlashTextureView view) {
        Log.d("FlashView", "RCTFlashView-onDropViewInstance");
        super.onDropViewInstance(view);
        view.onHostDestroy();
        ThemedReactContext context = (ThemedReactContext) view.getContext();
        context.removeLifecycleEventListener(view);
    }

    @Override
    protected void onAfterUpdateTransaction(RCTFlashTextureView view) {
        Log.d("FlashView", "RCTFlashView-onAfterUpdateTransaction");
        super.onAfterUpdateTransaction(view);
        view.reactPropSetup();
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put(
                "STOP",
                MapBuilder.of("registrationName", "onEnded"));
        builder.put(
                "START",
                MapBuilder.of("registrationName", "onStarted"));
        builder.put(
                "ONELOOPEND",
                MapBuilder.of("registrationName", "onLoopEnded"));
        builder.put(
                "MARK",
                MapBuilder.of("registrationName", "onFlashEvent"));
        return builder.build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
                .put(RELOAD_CMD_NAME, RELOAD_CMD_ID)
                .put(PLAY_CMD_NAME, PLAY_CMD_ID)
                .build();
    }

    /** reload and play both set the view up from its props again: files loaded, then played. */
    @Override
    public void receiveCommand(RCTFlashTextureView view, int commandId, ReadableArray args) {
        // commandId and args are ignored.
        view.reactPropSetup();
    }

    @ReactProp(name = "flashDir")
    public void setFlashDir(RCTFlashTextureView view, String dir) {
        view.setFlashDir(dir);
    }

    @ReactProp(name = "allAnims")
    public void setAnimName(RCTFlashTextureView view, ReadableArray arr) {
        // Copies the JS array element by element; each element is read as a string.
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0, len = arr.size(); i < len; i++) {
            arrayList.add(arr.getString(i));
        }
        view.setAnimName(arrayList);
    }

    @ReactProp(name = "flashFiles")
    public void setFlashName(RCTFlashTextureView view, ReadableArray arr) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0, len = arr.size(); i < len; i++) {
            arrayList.add(arr.getString(i));
        }
        view.setFlashName(arrayList);
    }

    @ReactProp(name = "extraMap")
    public void setExtraData(RCTFlashTextureView view, ReadableMap map) {
    }

    /**
     * When the prop is unset the value is 1, which selects cache mode 0; any other count, such as
     * 0 or 3, selects mode 1.
     */
    @ReactProp( name = "loopTimes", defaultInt = 1)
    public void setLoopTimes(RCTFlashTextureView view, int v) {
        view.setLoopTimes(v);
        if(v != 1){ // 循环动画需要缓存图片
            view.setCacheImageMode(1);
        }else{
            view.setCacheImageMode(0);
        }
    }

    @ReactProp(name = "url")
    public void setFlashZipUrl(RCTFlashTextureView view, String arr) {
        view.setFlashZipUrl(arr);
    }


    @ReactProp(name = "extraScale")
    public void setExtraScale(RCTFlashTextureView view, ReadableArray arr) {
        // Each element must be a map with numeric x and y; both arrays share one index, so
        // [{x:1,y:2}] gives xScale [1.0] and yScale [2.0].
        float[] xScale = new float[arr.size()];
        float[] yScale = new float[arr.size()];
        for (int i = 0, len = arr.size(); i < len; i++) {
            xScale[i] = (float)arr.getMap(i).getDouble("x");
            yScale[i] = (float)arr.getMap(i).getDouble("y");
        }
        view.setExtraScale(xScale, yScale);
    }

    /**
     * An unset prop passes -1 to the view unchanged.
     */
    @ReactProp(name = "stopWith", defaultInt = -1)
    public void stopWithIndex(RCTFlashTextureView view, int index) {
        view.stopWithIndex(index);
    }

    @ReactProp(name = "fromIndex", defaultInt = 0)
    public void setFromIndex(RCTFlashTextureView view, int index) {
        view.setFromIndex(index);
    }

    /**
     * Unset, the range runs from fromIndex 0 to toIndex -1, and both values go to the view
     * unchanged.
     */
    @ReactProp(name = "toIndex", defaultInt = -1)
    public void setToIndex(RCTFlashTextureView view, int index) {
        view.setToIndex(index);
    }

    @ReactProp(name = "replaceTexture")
    public void replaceFrameTexture(RCTFlashTextureView view, ReadableArray arr) {
        // The raw JS array is handed to the view without conversion.
        view.replaceFrameTexture(arr);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
