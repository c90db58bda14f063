package com.tencent.trtc;

/** Stand-in for TRTC's statistics (see TRTCCloud). */
public class TRTCStatistics {
    public int rtt;
}
