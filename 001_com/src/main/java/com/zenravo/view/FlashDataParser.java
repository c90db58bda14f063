/*
 * Parses flash descriptions into named animations and plays them with a state machine (IDLE,
 * PLAYING, PAUSED, STOPPED) driven by elapsed time. reload fills mAnims and mAnimOrder, and play
 * picks the animations and a frame range. The owner then calls handleStart once, increaseTotalTime
 * on each tick, and drawCanvas to paint the current frame. Textures are decoded on first draw and
 * cached until reload, clearBitmap, or the end of play in cache mode 0. The public instance
 * methods are synchronized, and event callbacks run inside that lock.
 */
package com.zenravo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.canvasgl.ICanvasGL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads flash animations and plays them: which frame is due, loops, marks, and drawing a frame's
 * layers. An animation file is {@code <dir>/<name>.flajson}, its textures
 * {@code <dir>/<name>/<texture>.png}; both are looked up in the assets first, then in
 * {@code /sdcard/.<package>/<dir>}. The description:
 * <pre>
 * {"frameRate": 24,
 *  "anims": [{"name": "burst", "frames": [
 *      {"mark": "boom", "layers": [{"texture": "star", "x": 375, "y": 300,
 *                                   "scaleX": 1, "scaleY": 1, "rotation": 0, "alpha": 1}]}]}]}
 * </pre>
 * Positions are in design-width units (a view as wide as the design width draws them 1:1); a
 * layer's position is its texture's centre.
 */
public class FlashDataParser {
    private static final String TAG = "FlashDataParser";

    /**
     * START comes from handleStart and ONELOOPEND from each wrap of the range. STOP comes only
     * when play ends by loop count or stop index, not from stop(). MARK fires once per marked
     * frame passed.
     */
    public enum FlashViewEvent { START, ONELOOPEND, STOP, MARK }

    /**
     * Carries the mark name for MARK events; the other events pass null data.
     */
    public static class FlashViewEventData {
        public String mark;
    }

    public interface IFlashViewEventCallback {
        void onEvent(FlashViewEvent event, FlashViewEventData data);
    }

    /**
     * One sprite in a frame: x and y place the texture's centre in design units, and alpha 0..1
     * becomes 0..255 when drawn.
     */
    private static class Layer {
        String texture;
        float x, y, scaleX, scaleY, rotation, alpha;
    }

    /**
     * file is the .flajson name the animation came from and locates its textures. marks and frames
     * hold one entry per frame, with null for a frame that has no mark.
     */
    private static class Anim {
        String file;
        List<String> marks = new ArrayList<>();
        List<List<Layer>> frames = new ArrayList<>();
    }

    /**
     * IDLE holds before the first play and after reload; isStoped treats IDLE and STOPPED alike.
     */
    private enum State { IDLE, PLAYING, PAUSED, STOPPED }

    private final Context mContext;
    private final List<String> mFlashName = new ArrayList<>();
    private String mFlashDir;
    private int mDesignWidth;
    private boolean mInitOk;
    /**
     * Seconds per frame; the default of 24 frames per second gives about 0.0417.
     */
    private double mOneFrameTime = 1 / 24.0;
    /**
     * A name repeated in a later file replaces the earlier entry here, while mAnimOrder then lists
     * it twice.
     */
    private final Map<String, Anim> mAnims = new HashMap<>();
    private final List<String> mAnimOrder = new ArrayList<>();
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();
    /**
     * Keyed by bare texture name, so an override applies in every file; reload and clearBitmap
     * leave these in place.
     */
    private final Map<String, Bitmap> mReplacedBitmaps = new HashMap<>();
    private IFlashViewEventCallback mCallback;
    private float mScale = 1;
    /**
     * Per-animation size factors, indexed by an animation's position in the list being drawn; the
     * arrays are kept by reference.
     */
    private float[] mExtraScaleX;
    private float[] mExtraScaleY;
    /**
     * 0 drops the decoded textures when play ends; any other value keeps them.
     */
    private int mCacheImageMode;

    private State mState = State.IDLE;
    private List<String> mRunningAnim = new ArrayList<>();
    private int mLoopTimes;
    private int mLoopsDone;
    private int mFromIndex;
    private int mToIndex;
    /**
     * -1 means no stop frame; play leaves it unchanged, so a value set earlier still applies.
     */
    private int mStopIndex = -1;
    private double mTotalTime;
    private int mIndex;
    /**
     * Highest frame whose marks have fired in this loop; starting at fromIndex - 1 lets the first
     * frame's marks fire.
     */
    private int mLastMarkIndex;

    public FlashDataParser(Context context, String flashName, String flashDir, int designWidth) {
        mContext = context;
        ArrayList<String> names = new ArrayList<>();
        // A null name leaves the parser empty, with isInitOk false, until reload is called.
        if (flashName != null) {
            names.add(flashName);
        }
        mFlashDir = flashDir;
        mDesignWidth = designWidth;
        if (!names.isEmpty()) {
            reload(names, flashDir, designWidth);
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public synchronized boolean isInitOk() {
        return mInitOk;
    }

    public synchronized List<String> getFlashName() {
        return mFlashName;
    }

    /** Loads the named files; true when every one was read. */
    public synchronized boolean reload(ArrayList<String> flashName, String flashDir, int designWidth) {
        // After the reset to IDLE the running names and frame range stay, but nothing draws until
        // play is called again.
        mState = State.IDLE;
        mFlashName.clear();
        mAnims.clear();
        mAnimOrder.clear();
        clearBitmap();
        mFlashDir = flashDir;
        mDesignWidth = designWidth;
        // An empty list yields false; a failing file sets false, but the loop still reads the
        // files after it.
        mInitOk = !flashName.isEmpty();
        for (String name : flashName) {
            try {
                JSONObject json = new JSONObject(new String(read(name + ".flajson"), StandardCharsets.UTF_8));
                // Only the first file read without error sets the frame rate, so files at 24 and
                // 30 fps play together at 24.
                if (mFlashName.isEmpty()) {
                    // frameRate 30 gives 1 / 30 ≈ 0.0333 s per frame.
                    mOneFrameTime = 1.0 / json.optDouble("frameRate", 24);
                }
                JSONArray anims = json.getJSONArray("anims");
                for (int a = 0; a < anims.length(); a++) {
                    JSONObject animJson = anims.getJSONObject(a);
                    Anim anim = new Anim();
                    anim.file = name;
                    JSONArray frames = animJson.getJSONArray("frames");
                    for (int f = 0; f < frames.length(); f++) {
                        JSONObject frame = frames.getJSONObject(f);
                        // The null fallback keeps one entry per frame when mark is absent.
                        anim.marks.add(frame.optString("mark", null));
                        List<Layer> layers = new ArrayList<>();
                        JSONArray layersJson = frame.optJSONArray("layers");
                        for (int l = 0; layersJson != null && l < layersJson.length(); l++) {
                            JSONObject layerJson = layersJson.getJSONObject(l);
                            Layer layer = new Layer();
                            // getString throws when texture is missing, and the whole file is then
                            // counted as failed.
                            layer.texture = layerJson.getString("texture");
                            layer.x = (float) layerJson.optDouble("x", 0);
                            layer.y = (float) layerJson.optDouble("y", 0);
                            layer.scaleX = (float) layerJson.optDouble("scaleX", 1);
                            layer.scaleY = (float) layerJson.optDouble("scaleY", 1);
                            layer.rotation = (float) layerJson.optDouble("rotation", 0);
                            layer.alpha = (float) layerJson.optDouble("alpha", 1);
                            layers.add(layer);
                        }
                        anim.frames.add(layers);
                    }
                    String animName = animJson.getString("name");
                    mAnims.put(animName, anim);
                    mAnimOrder.add(animName);
                }
                mFlashName.add(name);
            } catch (Exception e) {
                log("[ERROR] can't read " + name + ": " + e);
                mInitOk = false;
            }
        }
        return mInitOk;
    }

    /** A file of the flash folder, from the assets or else from the sdcard. */
    private byte[] read(String path) throws IOException {
        // The asset is tried first and the sdcard copy next; a missing sdcard file throws
        // FileNotFoundException to the caller.
        InputStream in;
        try {
            in = mContext.getAssets().open(mFlashDir + "/" + path);
        } catch (IOException e) {
            in = new FileInputStream(new File(sdcardDir(mContext, mFlashDir), path));
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The sdcard folder of flash files: /sdcard/.&lt;package&gt;/&lt;dir&gt;. */
    static File sdcardDir(Context context, String flashDir) {
        // For package p and dir flash, this is .p/flash under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/" + flashDir);
    }

    /**
     * Replacements win. Otherwise each texture is read once per file and cached, but a failed read
     * is not cached, so it is retried and logged on every draw.
     */
    private Bitmap bitmap(String file, String texture) {
        Bitmap replaced = mReplacedBitmaps.get(texture);
        if (replaced != null) {
            return replaced;
        }
        String key = file + "/" + texture;
        Bitmap bitmap = mBitmaps.get(key);
        if (bitmap == null) {
            try {
                byte[] png = read(key + ".png");
                bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                mBitmaps.put(key, bitmap);
            } catch (IOException e) {
                log("[ERROR] no texture " + key);
            }
        }
        return bitmap;
    }

    public synchronized void setEventCallback(IFlashViewEventCallback callback) {
        mCallback = callback;
    }

    private void event(FlashViewEvent event, String mark) {
        // Runs on the caller's thread while this object's lock is held; Java locks are reentrant,
        // so the callback may call the parser from that thread.
        IFlashViewEventCallback callback = mCallback;
        if (callback != null) {
            FlashViewEventData data = null;
            if (mark != null) {
                data = new FlashViewEventData();
                data.mark = mark;
            }
            callback.onEvent(event, data);
        }
    }

    public synchronized void setExtraScale(float[] extraScaleX, float[] extraScaleY) {
        mExtraScaleX = extraScaleX;
        mExtraScaleY = extraScaleY;
    }

    public synchronized void setScale(float scale, float extraScale, boolean extra) {
        // With extra, the two multiply: scale 2 and extraScale 1.5 give 3. Without extra, the
        // result stays 2.
        mScale = extra ? scale * extraScale : scale;
    }

    public synchronized void replaceBitmap(String textureName, Bitmap bitmap) {
        mReplacedBitmaps.put(textureName, bitmap);
    }

    /** In frames startIndex to endIndex of the animation, layers showing textureFrom show textureTo. */
    public synchronized void replaceFrameTexture(String animName, int startIndex, int endIndex,
                                                 String textureFrom, String textureTo) {
        // Edits the loaded layers themselves, so the change lasts until reload. For a 4-frame
        // animation, startIndex -1 and endIndex 9 touch frames 0 to 3.
        Anim anim = mAnims.get(animName);
        if (anim == null) {
            return;
        }
        for (int i = Math.max(0, startIndex); i <= endIndex && i < anim.frames.size(); i++) {
            for (Layer layer : anim.frames.get(i)) {
                if (layer.texture.equals(textureFrom)) {
                    layer.texture = textureTo;
                }
            }
        }
    }

    public synchronized String getDefaultTexTureName() {
        for (String name : mAnimOrder) {
            for (List<Layer> frame : mAnims.get(name).frames) {
                if (!frame.isEmpty()) {
                    return frame.get(0).texture;
                }
            }
        }
        return null;
    }

    public synchronized String getDefaultAnimName() {
        return mAnimOrder.isEmpty() ? null : mAnimOrder.get(0);
    }

    /**
     * Returns the frame count, not the last index: 10 frames give 10, and an unknown name gives 0.
     */
    public synchronized int getAnimFrameMaxIndex(String animName) {
        Anim anim = mAnims.get(animName);
        return anim == null ? 0 : anim.frames.size();
    }

    /** The last frame index of the longest animation loaded. */
    public synchronized int getParseFrameMaxIndex() {
        int max = 0;
        for (Anim anim : mAnims.values()) {
            max = Math.max(max, anim.frames.size());
        }
        // 10 frames give 9; with nothing loaded the result is -1.
        return max - 1;
    }

    public synchronized int getLength() {
        String name = mRunningAnim.isEmpty() ? getDefaultAnimName() : mRunningAnim.get(0);
        return getAnimFrameMaxIndex(name);
    }

    public synchronized double getOneFrameTime() {
        return mOneFrameTime;
    }

    public synchronized List<String> getRunningAnimName() {
        return mRunningAnim;
    }

    public synchronized int getLoopTimes() {
        return mLoopTimes;
    }

    public synchronized int getFromIndex() {
        return mFromIndex;
    }

    public synchronized int getToIndex() {
        return mToIndex;
    }

    public synchronized boolean isPlaying() {
        return mState == State.PLAYING;
    }

    public synchronized boolean isStoped() {
        return mState == State.STOPPED || mState == State.IDLE;
    }

    public synchronized boolean isPaused() {
        return mState == State.PAUSED;
    }

    public synchronized void setCacheImageMode(int mode) {
        mCacheImageMode = mode;
    }

    /** Plays the animations together from fromIndex to toIndex, loopTimes times (0: for ever). */
    public synchronized void play(ArrayList<String> animName, int loopTimes, int fromIndex, int toIndex) {
        // Copies the caller's list; names that were never loaded draw nothing and fire no marks,
        // and drawCanvas holds the last frame if toIndex runs past it.
        mRunningAnim = new ArrayList<>(animName);
        mLoopTimes = loopTimes;
        mFromIndex = fromIndex;
        mToIndex = toIndex;
        mLoopsDone = 0;
        mTotalTime = 0;
        mIndex = fromIndex;
        mLastMarkIndex = fromIndex - 1;
        mState = State.PLAYING;
    }

    /**
     * Call once after play and before the first tick; without it START never fires, and the
     * starting frame's marks wait for the first increaseTotalTime.
     */
    public synchronized void handleStart() {
        event(FlashViewEvent.START, null);
        fireMarks(mIndex);
    }

    /** Moves the playing animation on by seconds: frames, marks, loop ends and the end. */
    public synchronized void increaseTotalTime(double seconds) {
        if (mState != State.PLAYING) {
            return;
        }
        mTotalTime += seconds;
        // Frames 0 to 9 at 24 fps give length 10. mTotalTime 0.45 s maps to index 10, past
        // mToIndex, so one wrap follows.
        int length = mToIndex - mFromIndex + 1;
        int index = mFromIndex + (int) (mTotalTime / mOneFrameTime);
        // A loop rather than an if, so a long tick spanning several loops counts and reports each
        // one.
        while (index > mToIndex) {
            // Fires the marks left in this loop, so a large step skips none.
            fireMarks(mToIndex);
            mLoopsDone++;
            event(FlashViewEvent.ONELOOPEND, null);
            // loopTimes 0 never ends here; loopTimes 2 ends on the second wrap, showing mToIndex.
            if (mLoopTimes > 0 && mLoopsDone >= mLoopTimes) {
                end(mToIndex);
                return;
            }
            // Subtracting one loop keeps the remainder: 0.45 - 10 × 0.0417 ≈ 0.033 s, which maps
            // to index 0.
            mTotalTime -= length * mOneFrameTime;
            // Lets the next loop fire its marks again.
            mLastMarkIndex = mFromIndex - 1;
            index = mFromIndex + (int) (mTotalTime / mOneFrameTime);
        }
        // Checked after wrapping; a stop index below mFromIndex ends play on the next tick.
        if (mStopIndex >= 0 && index >= mStopIndex) {
            fireMarks(mStopIndex);
            end(mStopIndex);
            return;
        }
        mIndex = index;
        fireMarks(index);
    }

    private void fireMarks(int upTo) {
        for (int i = mLastMarkIndex + 1; i <= upTo; i++) {
            for (String name : mRunningAnim) {
                Anim anim = mAnims.get(name);
                if (anim != null && i < anim.marks.size() && anim.marks.get(i) != null) {
                    event(FlashViewEvent.MARK, anim.marks.get(i));
                }
            }
        }
        // max keeps the mark position from moving back when upTo is behind it.
        mLastMarkIndex = Math.max(mLastMarkIndex, upTo);
    }

    private void end(int index) {
        mIndex = index;
        // State is set before STOP fires, so the callback already sees isStoped true.
        mState = State.STOPPED;
        if (mCacheImageMode == 0) {
            mBitmaps.clear();
        }
        event(FlashViewEvent.STOP, null);
    }

    public synchronized void stop() {
        // Fires no STOP event and keeps the texture cache; resume cannot restart from here, only
        // play can.
        if (mState != State.IDLE) {
            mState = State.STOPPED;
        }
    }

    public synchronized void pause() {
        // Ticks are ignored while paused and mTotalTime is kept, so resume continues from the same
        // frame.
        if (mState == State.PLAYING) {
            mState = State.PAUSED;
        }
    }

    public synchronized void resume() {
        if (mState == State.PAUSED) {
            mState = State.PLAYING;
        }
    }

    /** Playing stops at this frame index; -1: plays to the end. */
    public synchronized void stopWithIndex(int index) {
        mStopIndex = index;
    }

    public synchronized void clearBitmap() {
        mBitmaps.clear();
    }

    /** Draws the playing frame; false when nothing plays. */
    public synchronized boolean drawCanvas(ICanvasGL canvas, boolean clear) {
        if (mState != State.PLAYING && mState != State.PAUSED) {
            return false;
        }
        // withMarks is false because increaseTotalTime already fires marks during play.
        drawCanvas(canvas, mIndex, new ArrayList<>(mRunningAnim), false, clear);
        return true;
    }

    /** Draws frame index of the animations; withMarks also reports the frame's marks. */
    public synchronized void drawCanvas(ICanvasGL canvas, int index, ArrayList<String> animName,
                                        boolean withMarks, boolean clear) {
        if (clear) {
            canvas.clearBuffer();
        }
        // Converts design units to pixels: a 1080-pixel canvas, design width 750 and mScale 1 give
        // 1.44, so x 375 lands at 540.
        float scale = mScale * canvas.getWidth() / (float) mDesignWidth;
        for (int a = 0; a < animName.size(); a++) {
            Anim anim = mAnims.get(animName.get(a));
            if (anim == null || anim.frames.isEmpty()) {
                continue;
            }
            // Clamped per animation, so a shorter animation holds its last frame while longer ones
            // go on; -3 draws frame 0.
            int frame = Math.min(Math.max(index, 0), anim.frames.size() - 1);
            float extraX = mExtraScaleX != null && a < mExtraScaleX.length ? mExtraScaleX[a] : 1;
            float extraY = mExtraScaleY != null && a < mExtraScaleY.length ? mExtraScaleY[a] : 1;
            for (Layer layer : anim.frames.get(frame)) {
                Bitmap bitmap = bitmap(anim.file, layer.texture);
                if (bitmap == null) {
                    continue;
                }
                canvas.save();
                canvas.translate(layer.x * scale, layer.y * scale);
                canvas.rotate(layer.rotation);
                // Only the size gets the extra scale; the position above uses scale alone.
                canvas.scale(layer.scaleX * scale * extraX, layer.scaleY * scale * extraY);
                canvas.setAlpha((int) (layer.alpha * 255));
                // Offsets by half the bitmap so the layer's point is its centre; integer division
                // makes a 101-pixel width start at -50.
                canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
                canvas.restore();
            }
            if (withMarks && anim.marks.get(frame) != null) {
                event(FlashViewEvent.MARK, anim.marks.get(frame));
            }
        }
    }
}
