/*
 * Records microphone audio to a raw PCM file on a background thread, optionally while background
 * music plays, and on stop turns it into an MP3, mixing in the decoded music when there is some.
 * startRecord and stopRecord share the volatile isAudioRecoding flag as both the busy guard and
 * the capture loop's stop signal. stopRecord joins the capture thread before it converts the file.
 * Progress, finished files, playback completion and volume changes reach JavaScript as device
 * events, while playback and volume go through MediaUtil and the system AudioManager. Files use
 * fixed names in a ComposeAudio folder, so each recording replaces the previous one.
 */
package com.tormevex.app.client.modules;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tormevex.app.client.composeaudio.ComposeUtils;
import com.tormevex.app.client.composeaudio.IComposeAudio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ReactModule(name = "AudioManagerModule")
public class AudioManagerModule extends ReactContextBaseJavaModule {
    /**
     * getName also returns this value, so it is the name JavaScript uses for the module.
     */
    private static final String TAG = "AudioManagerModule";

    /**
     * These values set the capture format used for recording and passed to the MP3 and mixing
     * steps: 44100 Hz, mono, 16-bit, which is 88200 bytes of PCM per second.
     */
    static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO; //单通道
    static final int SAMPLE_RATE = 44100;
    static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Static so the static volumeChange can emit events without an instance; it holds the context
     * of the most recently constructed module.
     */
    private static ReactApplicationContext mContext;

    /**
     * Filled lazily by createAudioManager before any volume read or write.
     */
    private AudioManager mAudioManager;

    private String mStorageDirectoryPath;    //存储路径的文件夹
    /**
     * Volatile because the capture thread polls it while bridge calls on other threads set and
     * clear it.
     */
    private volatile boolean isAudioRecoding = false;
    private Thread mRecordThread;
    private String record_file_name;   //录音文件的名字
    /**
     * Recording length in milliseconds, updated by progress ticks and fixed when a stop is
     * requested; getAudioTime reports it in whole seconds.
     */
    private long audioTimeInterval = 0;
    private long audioStartTime;
    /**
     * Empty or null means voice only, and this choice decides which path stopRecord takes.
     */
    private String mBgmAudioPath = null;

    private static final String ON_RECORD_STOP = "onRecordStop";        //录音停止时调用
    private static final String ON_RECORD_PROGRESS = "onRecordProgress";        //录音进度
    private static final String ON_AUDIO_STOP = "onAudioStop";          //音频播放完
    private static final String ON_VOLUMN_CHANGE = "onVolumnChange";    //音量改变


    public AudioManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        initStorage();
    }


    private void initStorage(){
        // Uses the external storage root when it is mounted, else the app's private files
        // directory; either way the ComposeAudio folder is created if it is missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ComposeAudio/";
        } else {
            mStorageDirectoryPath = mContext.getFilesDir().getAbsolutePath() + "/ComposeAudio/";
        }

        File file = new File(mStorageDirectoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        record_file_name = mStorageDirectoryPath + "recordVoice.pcm";
    }

    private void createAudioManager(){
        if(mAudioManager==null){
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }


    /**
     * Resolves 0 once capture has started, or rejects with -1 when a recording is already running,
     * the file cannot be created, or setup fails. Audio is then written until stopRecord clears
     * the flag.
     */
    @ReactMethod
    public void startRecord(final String bgmAudioPath, final Promise promise){



        // The flag also serves as the stop signal for the capture loop below. It is set here, so
        // a second start at once is refused and a stop before capture begins is seen.
        if(isAudioRecoding){
            promise.reject("-1", "正在录音中");
            return;
        }
        isAudioRecoding = true;

        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The old capture file is deleted and recreated empty, so the PCM holds only this
                // take.
                final File file = new File(record_file_name);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    isAudioRecoding = false;
                    promise.reject("-1", "创建文件失败");
                    return;
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    // This minimum buffer size for the capture format sets both the AudioRecord
                    // buffer and the size of each read.
                    int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AUDIO_ENCODING);


                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                            SAMPLE_RATE, CHANNEL_CONFIGURATION,
                            AUDIO_ENCODING, bufferSize);
                    byte[] buffer = new byte[bufferSize];

                    mBgmAudioPath = bgmAudioPath;
                    // With background music, MediaUtil plays it during capture; without it,
                    // transient audio focus is requested on the music stream so other playback is
                    // asked to pause.
                    if(!TextUtils.isEmpty(mBgmAudioPath)){
                        //有背景音乐
                        MediaUtil.getInstance().play(mBgmAudioPath, mContext, null);
                    } else {
                        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT );
                    }
                    audioRecord.startRecording();

                    audioStartTime = System.currentTimeMillis();
                    long nextMsgTime = audioStartTime;
                    // The promise resolves only after startRecording, so a resolved start means
                    // capture is live.
                    promise.resolve(0);
                    Log.d(TAG, "开始录音");

                    while (isAudioRecoding) {
                        // Only positive counts are written, so error codes and empty reads leave
                        // the file untouched.
                        int read = audioRecord.read(buffer, 0, bufferSize);
                        if (read > 0) {
                            try {
                                fileOutputStream.write(buffer, 0, read);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Limits progress events to about one per second; e.g. at 3400 ms curTime
                        // is 3, since getAudioTime truncates, and curPeak is always 1.
                        if (System.currentTimeMillis() - nextMsgTime > 1000) {
                            nextMsgTime = System.currentTimeMillis();

                            WritableMap params = Arguments.createMap();
                            audioTimeInterval = System.currentTimeMillis() - audioStartTime;

                            params.putInt("curTime", getAudioTime());
                            params.putInt("curPeak", 1);

                            sendAudioEvent(ON_RECORD_PROGRESS, params);
                        }
                    }

                    // Reached after stopRecord clears the flag; the file is closed here, which the
                    // join in stopRecord waits for.
                    audioRecord.stop();
                    audioRecord.release();
                    fileOutputStream.close();
                } catch (Exception e) {
                    Log.d(TAG, "录音失败");
                    // Clearing the flag lets a later startRecord begin again.
                    isAudioRecoding = false;
                    promise.reject("-1", "录音失败");
                }
            }
        });

        recordThread.start();
        // Kept so stopRecord can join this thread.
        mRecordThread = recordThread;
    }


    /**
     * Does nothing unless a recording is running. When isCancel is false, the output is
     * composeVoice.mp3, and a successful conversion sends onRecordStop with its path and duration
     * in seconds.
     */
    @ReactMethod
    public void stopRecord(boolean isCancel){
        if (isAudioRecoding) {
            isAudioRecoding = false;
            // The duration is fixed at the stop request, e.g. 12750 ms is reported as 12 s.
            audioTimeInterval = System.currentTimeMillis() - audioStartTime;
            // The capture thread ends its last read and closes the PCM file before it is read.
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A cancelled recording keeps its PCM file and sends no onRecordStop; its background
            // music stops.
            if (isCancel) {
                if (!TextUtils.isEmpty(mBgmAudioPath)) {
                    MediaUtil.getInstance().stop();
                }
                return;
            }

            // Voice-only recordings are encoded straight from the PCM; a failed encode is only
            // logged, so JavaScript receives no onRecordStop.
            if(TextUtils.isEmpty(mBgmAudioPath)){
                /**
                 * pcm转mp3格式
                 */
                final String targetFile = mStorageDirectoryPath + "composeVoice.mp3";
                confirmFile(targetFile);

                ComposeUtils.getInstance().toMp3(record_file_name, targetFile,SAMPLE_RATE,64, new IComposeAudio() {
                    @Override
                    public void completed(boolean isSuccess) {
                        if (isSuccess) {
                            WritableMap params = Arguments.createMap();
                            params.putString("exportUrl", targetFile);
                            params.putInt("duration", getAudioTime());
                            sendAudioEvent(ON_RECORD_STOP, params);
                        } else {
                            Log.i(TAG, "pcm语音文件转成MP3失败");
                        }
                    }
                });
            }else{
                /**
                 * 与背景音乐合成
                 */
                MediaUtil.getInstance().stop();
                // The music is decoded to a temporary PCM, with 0 and the recording length in
                // seconds as range arguments. It is then mixed with the voice PCM, with the
                // current music-volume fraction and 1 passed as the two mix factors.
                final String tmpV = mStorageDirectoryPath + "bgTmpVoice.pcm";
                confirmFile(tmpV);
                ComposeUtils.getInstance().decodeToPCM(mBgmAudioPath, tmpV, 0, getAudioTime(), SAMPLE_RATE, new IComposeAudio() {
                    @Override
                    public void completed(boolean isSuccess) {
                        // A failed decode ends quietly, with no mixing and no event.
                        if (isSuccess) {
                            final String targetFilePath = mStorageDirectoryPath + "composeVoice.mp3";
                            confirmFile(targetFilePath);
                            ComposeUtils.getInstance().doCompose(tmpV, record_file_name, targetFilePath,
                                    SAMPLE_RATE, 64, (float)getCurrentVolumn(), (float)1, new IComposeAudio() {

                                @Override
                                public void completed(boolean isSuccess) {
                                    if(isSuccess){
                                        WritableMap params = Arguments.createMap();
                                        params.putString("exportUrl", targetFilePath);
                                        params.putInt("duration", (int)(audioTimeInterval / 1000));
                                        sendAudioEvent(ON_RECORD_STOP, params);
                                    } else {
                                        Log.i(TAG, "语音文件与bgm文件合成失败");
                                    }
                                }
                            });
                        }
                    }
                });

            }

        }
    }


    /**
     * Removes any earlier output so the encoder writes a fresh file; a missing file is ignored.
     */
    private void confirmFile(String file){
        File targetFile = new File(file);
        if(targetFile.exists()){
            targetFile.delete();
        }
    }


    /**
     * Resolves 0 as soon as playback is started; completion arrives later as onAudioStop, with
     * state 1 when isComplete is true and -2 otherwise.
     */
    @ReactMethod
    public void playAudio(final String audioPath,final Promise promise){
        try {
            MediaUtil.getInstance().play(audioPath, mContext, new MediaUtil.PlayState() {
                @Override
                public void playComplete(Boolean isComplete) {
                    final WritableMap params = Arguments.createMap();
                    params.putInt("state", isComplete ? 1 : -2);
                    sendAudioEvent(ON_AUDIO_STOP, params);
                }
            });
            promise.resolve(0);
        }catch (Exception e){
            promise.reject("error", e);
        }

    }

    @ReactMethod
    public void stopPlayAudio(){
        MediaUtil.getInstance().stop();
    }

    @ReactMethod
    public void getAudioDuration(final Promise promise){
        // Reports the last recording's length in whole seconds, which is 0 before any progress
        // tick or stop.
        promise.resolve(getAudioTime());
    }

    private int getAudioTime(){
        return (int)(audioTimeInterval / 1000);
    }

    @ReactMethod
    public void clearAudio(String audioPath, Promise promise){
        // A missing file is not an error; the promise resolves 0 in both cases.
        File targetFile = new File(audioPath);
        if(targetFile.exists()){
            targetFile.delete();
        }
        promise.resolve(0);
    }



    /**
     * Music-stream volume as a fraction of its maximum, e.g. level 9 of 15 gives 0.6.
     */
    private double getCurrentVolumn(){
        createAudioManager();
        int value = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (double) value/maxVolumn;
    }

    @ReactMethod
    public void getVolumn(final Promise promise){
        promise.resolve(getCurrentVolumn());
    }


    @ReactMethod
    public void setVolumn(double volumn){
        createAudioManager();
        int maxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales a 0 to 1 fraction to a stream level and truncates it, e.g. 0.5 of 15 becomes 7.
        int toValue = (int)(maxVolumn*volumn);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toValue, AudioManager.FLAG_PLAY_SOUND);
    }


    @ReactMethod
    public void getAudioMetaInfo(String audioPath, final Promise promise){
        if(TextUtils.isEmpty(audioPath)){
            promise.reject("-1", "audioPath is empty");
            return;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(audioPath);
            String title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds and is truncated to seconds; a missing
            // value fails the parse and rejects with fail.
            int duration = Integer.parseInt(durationStr) / 1000;
            WritableMap result = Arguments.createMap();
            result.putString("title", title);
            result.putString("artist", artist);
            result.putInt("duration", duration);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("-1", "fail");
        }
    }

    /**
     * On a worker thread, reads the file as big-endian 16-bit sample pairs and turns each pair
     * into 20·log10 of the mean of their absolute values. E.g. 100 and -1000 give a mean of 550
     * and a level of 54, while silence stays 0.
     */
    private void getPCMData(final String filePath, final Promise promise){
        Thread misc = new Thread(new Runnable(){
            @Override
            public void run(){
                List<Integer> volums = new ArrayList<>();
                File file = new File(filePath);
                try {
                    DataInputStream dis = new DataInputStream(new BufferedInputStream(
                            new FileInputStream(file)));
                    while (dis.available() > 0) {
                        short data1 = dis.readShort();
                        short data2 = dis.readShort();
                        double sAprHz = (Math.abs(data1) + Math.abs(data2)) / 2.0;
                        int volum = 0;
                        if(sAprHz > 0){
                            volum = (int)(20*Math.log10(sAprHz));
                        }
                        volums.add(volum);
                    }
                    dis.close();
                    promise.resolve(volums);
                } catch (Exception e) {
                    promise.reject("-1", e);
                }

            }
        });
        misc.start();
    }


    /**
     * Any exception while emitting is caught and printed, so a failed event never reaches the
     * caller.
     */
    private void sendAudioEvent(String eventName, WritableMap readableMap) {
        try{
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, readableMap);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Static entry point for code outside the module; it emits onVolumnChange only after a module
     * instance has stored its context.
     */
    public static void volumeChange(double volumn){
        try {
            if(mContext != null){
                final WritableMap params = Arguments.createMap();
                params.putDouble("volumn", volumn);
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(ON_VOLUMN_CHANGE, params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public String getName() {
        return TAG;
    }

}
