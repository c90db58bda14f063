/*
 * Holds one MediaRecorder for the whole process and records microphone audio as AAC in an ADTS
 * stream to a path the caller gives. startRecording releases any recorder still running before
 * creating a new one. stopRecording returns the elapsed wall-clock time in whole seconds, or -1
 * when there is nothing to stop or stop fails.
 */
package com.tormevex.app.client.modules;

import android.media.MediaRecorder;
import android.util.Log;

public class RecorderUtil {

    private static RecorderUtil instance = new RecorderUtil();

    private String mFileName = null;
    private static final String TAG = "RecorderUtil";

    private boolean isRecording = false;
    private long startTime;
    private MediaRecorder mRecorder = null;

    private long timeInterval;

    private RecorderUtil() {}

    public static RecorderUtil getInstance() {
        return instance;
    }

    public Boolean startRecording(String fileName) {
        mFileName = fileName;

        // A recording still in progress is released without calling stop before the new recorder
        // starts.
        if (isRecording) {
            mRecorder.release();
            mRecorder = null;
        }
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mRecorder.setOutputFile(mFileName);
            mRecorder.prepare();
            mRecorder.start();

            startTime = System.currentTimeMillis();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            return false;
        }
        return true;
    }

    public int stopRecording() {
        if (mFileName == null) {
            return -1;
        }
        if (mRecorder == null){
            return -1;
        }
        // Measured before stop(), so the time stop takes is not counted; for example, 2500 ms
        // elapsed returns 2, because integer division truncates.
        timeInterval = System.currentTimeMillis() - startTime;
        try {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            mFileName = null;
        } catch (Exception e) {
            Log.e(TAG,"release() failed");
            // A stop right after the start captured nothing; the microphone is let go all the same.
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            mFileName = null;
            return -1;
        }
        return (int)(timeInterval / 1000);
    }

    public String getFilePath() {
        return mFileName;
    }
}
