package com.switfpass.pay;

/** Stand-in for SwiftPass's trade types (a billing service; see activity.PayPlugin). */
public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
