package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small working replacement for Walle's channel reader: it reads the channel that
 * {@link ChannelWriter} put into the APK Signing Block (the ID-value pair 0x71777777, a JSON
 * object whose "channel" key is the channel and whose other keys are extras).
 */
public class ChannelReader {
    static final int CHANNEL_BLOCK_ID = 0x71777777;
    static final String MAGIC = "APK Sig Block 42";

    public static ChannelInfo get(File apkFile) {
        try {
            byte[] value = readPairs(apkFile).get(CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            JSONObject object = new JSONObject(new String(value, StandardCharsets.UTF_8));
            Map<String, String> extras = new HashMap<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"channel".equals(key)) {
                    extras.put(key, object.getString(key));
                }
            }
            return new ChannelInfo(object.optString("channel", null), extras);
        } catch (Exception e) {
            return null;
        }
    }

    /** The APK's layout: where the signing block starts and where the central directory is. */
    static final class Layout {
        long blockStart;
        long cdOffset;
        long eocdOffset;
    }

    static Layout layout(RandomAccessFile apk) throws IOException, SignatureNotFoundException {
        long length = apk.length();
        int tail = (int) Math.min(length, 65535 + 22);
        byte[] end = new byte[tail];
        apk.seek(length - tail);
        apk.readFully(end);
        ByteBuffer buffer = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (buffer.getInt(i) == 0x06054b50) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("not a zip file");
        }
        Layout layout = new Layout();
        layout.eocdOffset = length - tail + eocd;
        layout.cdOffset = buffer.getInt(eocd + 16) & 0xffffffffL;
        if (layout.cdOffset < 32) {
            throw new SignatureNotFoundException("no APK Signing Block");
        }
        byte[] footer = new byte[24];
        apk.seek(layout.cdOffset - 24);
        apk.readFully(footer);
        if (!MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
            throw new SignatureNotFoundException("no APK Signing Block");
        }
        long size = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
        layout.blockStart = layout.cdOffset - size - 8;
        return layout;
    }

    /** The ID-value pairs of the APK Signing Block, in their order. */
    static Map<Integer, byte[]> readPairs(File apkFile) throws IOException, SignatureNotFoundException {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            Layout layout = layout(apk);
            byte[] block = new byte[(int) (layout.cdOffset - layout.blockStart)];
            apk.seek(layout.blockStart);
            apk.readFully(block);
            ByteBuffer buffer = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            Map<Integer, byte[]> pairs = new LinkedHashMap<>();
            int position = 8;
            // Unlike Walle, this does not check a pair's length against the bytes left, and it
            // never compares the block's leading size with its footer size. A damaged block ends
            // in an exception, which get turns into null.
            while (position < block.length - 24) {
                long pairLength = buffer.getLong(position);
                int id = buffer.getInt(position + 8);
                byte[] value = new byte[(int) pairLength - 4];
                System.arraycopy(block, position + 12, value, 0, value.length);
                pairs.put(id, value);
                position += 8 + (int) pairLength;
            }
            return pairs;
        }
    }
}
