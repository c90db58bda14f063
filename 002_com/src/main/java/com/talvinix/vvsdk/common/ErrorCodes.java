package com.talvinix.vvsdk.common;

/** The texts of the SDK's own request failures (negative codes); a server code has a generic text. */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case -1:
                return "网络不可用，请检查网络设置";
            case -2:
                return "数据解析失败";
            case -4:
                return "网络请求失败";
            case -5:
                return "网络请求超时";
            case -9:
                return "无法解析服务器域名";
            default:
                return "请求失败(" + code + ")";
        }
    }
}
