/*
 * Runs three audio jobs on one shared background thread and reports each outcome through an
 * IComposeAudio callback: decoding a music file to mono 16-bit PCM, mixing two PCM files into one
 * MP3, and encoding one PCM file to MP3. Mixing reads both inputs in fixed-size chunks into reused
 * buffers, blends each sample pair with separate voice and music weights, and streams the result
 * through the LameMp3 encoder. Because every job goes through the single-thread executor, jobs run
 * one at a time in submission order, which is what lets them share those buffers.
 */
package com.tormevex.app.client.composeaudio;

import com.tormevex.app.client.composeaudio.decode.DecodeEngine;
import com.tormevex.app.client.composeaudio.tool.CommonFunction;
import com.tormevex.app.client.composeaudio.tool.FileFunction;
import com.tormevex.app.client.composeaudio.tool.LameMp3;
import com.tormevex.app.client.composeaudio.tool.WeightShortRet;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ComposeUtils {

    /**
     * 441*2*2 = 1764 bytes per read, which holds 882 16-bit samples.
     */
    static final int BYTE_BUFFER_SIZE = 441 * 2 * 2;//直接buff 4倍 pcm buff
    private static ComposeUtils instance;
    /**
     * The executor is static and only one thread runs its jobs, so submitted jobs never overlap
     * and the instance buffers below are never used by two jobs at once.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ComposeAduioThread");
        }
    });

    private ComposeUtils() {
    }

    /**
     * Lazily creates the single instance, checking again inside the lock so two first callers
     * cannot both construct it.
     */
    public static ComposeUtils getInstance() {
        if (instance == null) {
            synchronized (ComposeUtils.class) {
                if (instance == null) {
                    instance = new ComposeUtils();
                }
            }
        }
        return instance;
    }

    public void stop() {
        // shutdownNow interrupts the running job and drops queued ones, whose callbacks then never
        // fire; the static executor is not recreated, so any later job submission is rejected.
        mExecutorService.shutdownNow();
    }

    //临时buff
    private byte[] mFristAudioByteBuffer = new byte[BYTE_BUFFER_SIZE];
    private byte[] mSecondAudioByteBuffer = new byte[BYTE_BUFFER_SIZE];
    /**
     * LAME's worst-case sizing of 1.25 times the input plus 7200, applied here to the byte count:
     * 7200 + 1764*1.25 = 9405 bytes, more than enough for the 882 samples of one chunk.
     */
    private byte[] mMp3Buffer = new byte[(int) (7200 + (BYTE_BUFFER_SIZE) * 1.25)];
    /**
     * One mixed sample per input sample pair, so 1764/2 = 882 entries.
     */
    private short[] mOutputShortArray = new short[BYTE_BUFFER_SIZE / 2];

    public void decodeToPCM(final String musicFileUrl, final String decodeFileUrl, final int startSecond, final int endSecond, final int sampleRate, final IComposeAudio cb) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Passes 1 channel and 16/8 = 2 bytes per sample, i.e. mono 16-bit PCM.
                boolean success = DecodeEngine.getInstance().decodeToPCM(musicFileUrl, decodeFileUrl, startSecond, endSecond, 1, 16 / 8, sampleRate);

                cb.completed(success);
            }
        });

    }

    //合成音频
    public void doCompose(final String musicFile, final String voiceFile, final String composeFile, final int sampleRate,
                          final int bitRate, final float musicVol, final float voiceVol,final IComposeAudio cb) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // composeAudio takes the voice file and voice volume first, so the file and volume
                // arguments are given in the reverse of this method's order; the output rate
                // equals the input rate and quality is 6.
                boolean success  = composeAudio(voiceFile,musicFile, composeFile,  sampleRate,1, sampleRate, bitRate, 6, voiceVol,musicVol);
                cb.completed(success);
            }
        });
    }

    /**
     * pcm -> mp3
     */
    public void toMp3(final String pcmFile, final String targetFile, final int sampleRate, final int outBitRate, final IComposeAudio cb) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DecodeEngine engine = DecodeEngine.getInstance();
                boolean success = engine.toMp3(pcmFile, targetFile, sampleRate, 1, sampleRate, outBitRate, 6);

                cb.completed(success);
            }
        });
    }

                /**
                 * 合成两个音频pcm文件
                 */
                public boolean composeAudio(final String voiceFile , final String sourceFile, final String composeFile, final int inSampleRate, final int numChannels,
                                            final int outSampleRate, final int bitRate, final int quality, final float voiceVol,final float musicVol) {

                    FileInputStream inRapStream = FileFunction.GetFileInputStreamFromFile(voiceFile);
                    FileInputStream inSourceStream = FileFunction.GetFileInputStreamFromFile(sourceFile);

                    FileOutputStream outputStream = FileFunction.GetFileOutputStreamFromFile(composeFile);

                    // The encoder is driven through static calls, so each job must init, encode,
                    // flush and close in this order.
                    LameMp3.lameInit(inSampleRate, numChannels, outSampleRate, bitRate, quality);//初始化MP3导出模块
                    try {
                        int chnl1SampleRead = 0;
                        int chnl2SampleRead = 0;
                        boolean isBigEndianTab = (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                        // One result holder reused for every sample, so the inner loop allocates
                        // nothing.
                        WeightShortRet weightRet = new WeightShortRet((short) 0, 1.0);
                        int interleaveMp3Write = 0;
                        while (( chnl1SampleRead = inRapStream.read(mFristAudioByteBuffer)) > 0) {
                            chnl2SampleRead = inSourceStream.read(mSecondAudioByteBuffer);
                            // The shorter read decides the chunk: voice 1764 bytes with music 1000
                            // gives 1000 bytes, 500 samples; if music is at end of file its -1
                            // wins and the check below stops the loop.
                            chnl1SampleRead = chnl2SampleRead > chnl1SampleRead ? chnl1SampleRead : chnl2SampleRead;//以短的数据长度为准
                            int shortReadCount = chnl1SampleRead / 2;
                            if (chnl1SampleRead <= 0) {
                                break;
                            }
                            for (int i = 0; i < shortReadCount; ++i) {
                                CommonFunction.WeightShort(mFristAudioByteBuffer[i * 2], mFristAudioByteBuffer[i * 2 + 1]
                                        , mSecondAudioByteBuffer[i * 2], mSecondAudioByteBuffer[i * 2 + 1]
                                        , voiceVol, musicVol, isBigEndianTab, weightRet);
                                mOutputShortArray[i] = weightRet.output;
                            }
                            // The same mono array is passed for both channels.
                            interleaveMp3Write = LameMp3.lameEncode(mOutputShortArray, mOutputShortArray, shortReadCount, mMp3Buffer);
                            if (interleaveMp3Write > 0) {
                                outputStream.write(mMp3Buffer, 0, interleaveMp3Write);
                            }
                        }
                        // Flush emits frames still held inside the encoder after the last chunk.
                        interleaveMp3Write = LameMp3.lameFlush(mMp3Buffer);
                        if (interleaveMp3Write > 0) {
                            outputStream.write(mMp3Buffer, 0, interleaveMp3Write);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The finally block still closes the streams and the encoder before false
                        // is returned.
                        return false;
                    } finally {
                        try {
                            inRapStream.close();
                            inSourceStream.close();
                            outputStream.close();
                            LameMp3.lameClose();
                        } catch (IOException e) {
                        }
                    }
                    return true;
                }

}
