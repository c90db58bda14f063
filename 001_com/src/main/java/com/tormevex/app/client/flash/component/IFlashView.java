/*
 * Declares the settings a flash animation view accepts: source directory, animation and file
 * names, loop count, per-item scales, frame range, stop index and cache mode.
 */
package com.tormevex.app.client.flash.component;

import java.util.ArrayList;

public interface IFlashView {
    void setFlashDir(String mFlashDir);
    void setAnimName(ArrayList<String> animNames);
    void setFlashName(ArrayList<String> files);
    void setLoopTimes(int t);

    void setExtraScale(float[] xScales, float[] yScales);
    void stopWithIndex(int index);
    void setFromIndex(int index);
    void setToIndex(int index);
    void setCacheImageMode(int mode);
}
