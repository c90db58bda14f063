package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A small working replacement for Walle's channel writer: it puts the channel and its extras into
 * the APK Signing Block as the ID-value pair 0x71777777 and moves the central directory after the
 * grown block. An APK without a signing block (v1 signing) is refused.
 */
public class ChannelWriter {

    public static void put(File apkFile, String channel, Map<String, String> extraInfo)
            throws IOException, SignatureNotFoundException {
        Map<Integer, byte[]> pairs = ChannelReader.readPairs(apkFile);
        JSONObject json = new JSONObject();
        try {
            if (extraInfo != null) {
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("channel", channel);
        } catch (Exception e) {
            throw new IOException(e);
        }
        pairs.put(ChannelReader.CHANNEL_BLOCK_ID, json.toString().getBytes(StandardCharsets.UTF_8));

        int pairsSize = 0;
        for (byte[] value : pairs.values()) {
            pairsSize += 12 + value.length;
        }
        ByteBuffer block = ByteBuffer.allocate(pairsSize + 32).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairsSize + 24);
        for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
            block.putLong(pair.getValue().length + 4);
            block.putInt(pair.getKey());
            block.put(pair.getValue());
        }
        block.putLong(pairsSize + 24);
        block.put(ChannelReader.MAGIC.getBytes(StandardCharsets.US_ASCII));

        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "rw")) {
            ChannelReader.Layout layout = ChannelReader.layout(apk);
            byte[] rest = new byte[(int) (apk.length() - layout.cdOffset)];
            apk.seek(layout.cdOffset);
            apk.readFully(rest);
            long newCdOffset = layout.blockStart + block.capacity();
            ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) (layout.eocdOffset - layout.cdOffset) + 16, (int) newCdOffset);
            apk.seek(layout.blockStart);
            apk.write(block.array());
            apk.write(rest);
            apk.setLength(newCdOffset + rest.length);
        }
    }
}
