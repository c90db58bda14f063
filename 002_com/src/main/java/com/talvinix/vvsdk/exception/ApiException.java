package com.talvinix.vvsdk.exception;

/**
 * A failed platform request: the HTTP code when the server answered with another one, else the
 * platform's state code (negative for the SDK's own failures), with the text to show and the
 * server's message.
 */
public class ApiException extends Exception {
    private final String url;
    private final Integer httpErrorCode;
    private final int errorCode;
    private final String tipMsg;
    private final String serverMsg;

    public ApiException(String url, int errorCode, String tipMsg, String serverMsg) {
        super(url + ": " + errorCode + " " + tipMsg + (serverMsg == null ? "" : " " + serverMsg));
        this.url = url;
        this.httpErrorCode = null;
        this.errorCode = errorCode;
        this.tipMsg = tipMsg;
        this.serverMsg = serverMsg;
    }

    public ApiException(String url, int httpErrorCode) {
        super(url + ": HTTP " + httpErrorCode);
        this.url = url;
        this.httpErrorCode = httpErrorCode;
        this.errorCode = -4;
        this.tipMsg = "HTTP " + httpErrorCode;
        this.serverMsg = null;
    }

    public String getUrl() {
        return url;
    }

    public Integer getHttpErrorCode() {
        return httpErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getServerMsg() {
        return serverMsg;
    }
}
