package com.tormevex.app.client.composeaudio.tool;

/** The sample arithmetic of mixing. */
public class CommonFunction {

    /**
     * Mixes one 16-bit sample of each stream (two bytes each, in the given byte order), weighted.
     * ret.factor scales the sum down where it would clip and recovers towards 1 afterwards, so
     * loud passages are not cut off; ret.output is the mixed sample.
     */
    public static void WeightShort(byte a1, byte a2, byte b1, byte b2, float weightA, float weightB,
                                   boolean bigEndian, WeightShortRet ret) {
        short first = bigEndian ? (short) ((a1 << 8) | (a2 & 0xff)) : (short) ((a2 << 8) | (a1 & 0xff));
        short second = bigEndian ? (short) ((b1 << 8) | (b2 & 0xff)) : (short) ((b2 << 8) | (b1 & 0xff));
        double mixed = (first * weightA + second * weightB) * ret.factor;
        if (Math.abs(mixed) > Short.MAX_VALUE) {
            ret.factor = ret.factor * Short.MAX_VALUE / Math.abs(mixed);
            mixed = mixed > 0 ? Short.MAX_VALUE : Short.MIN_VALUE;
        } else if (ret.factor < 1) {
            ret.factor += (1 - ret.factor) / 32;
        }
        ret.output = (short) mixed;
    }
}
