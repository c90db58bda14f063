/*
 * Measures elapsed wall-clock time per tag: start and end each record the current time in
 * milliseconds under a tag, with a shared default tag used for null or empty names.
 * getTotalTimeDesc subtracts the two and formats the result as hours, minutes, seconds and
 * milliseconds.
 */
package com.tormevex.app.client.helper;

import java.util.HashMap;
import java.util.Map;

public class TimeTotalUtils{
    private Map<String,Long> mapStartTime = new HashMap<String, Long>();
    private Map<String,Long> mapEndTime = new HashMap<String, Long>();
    private static final String DEFAULT_TAG = "TAG";
    private final int hour = 3600 * 1000;
    private final int minute = 60 * 1000;
    private final int second = 1000;

    public TimeTotalUtils() { }

    /** 设置计时开始 */
    public void start(String tag) {
        if (tag != null && tag.length() > 0) {
            mapStartTime.put(tag, System.currentTimeMillis());
        } else {
            mapStartTime.put(DEFAULT_TAG, System.currentTimeMillis());
        }
    }

    /** 设置计时开始 */
    public void start() {
        start(null);
    }

    /** 设置计时结束 */
    public void end() {
        end(null);
    }

    /** 设置计时结束 */
    public void end(String tag) {
        if (tag != null && tag.length() > 0) {
            mapEndTime.put(tag, System.currentTimeMillis());
        } else {
            mapEndTime.put(DEFAULT_TAG, System.currentTimeMillis());
        }
    }

    public String getTotalTimeDesc() {
        return getTotalTimeDesc(null);
    }

    public String getTotalTimeDesc(String tag) {
        if (tag == null || tag.length() <= 0) {
            tag = DEFAULT_TAG;
        }
        // Both start and end must have been called for the tag; a missing entry unboxes to null
        // and throws NullPointerException.
        long total = mapEndTime.get(tag) - mapStartTime.get(tag);
        // For example, 3,723,456 ms gives h=1, leaving 123,456; then f=2, leaving 3,456; then
        // ms=3, leaving 456, which formats as 1小时2分3秒456毫秒.
        long h = total/(hour);
        long last = total%(hour);
        long f =last/minute;
        last=last%minute;
        long ms =last/second;
        last=last % second;
        String msg = h + "小时" + f + "分" + ms + "秒" + last % second + "毫秒";
        return tag + ": " + msg;
    }
}
