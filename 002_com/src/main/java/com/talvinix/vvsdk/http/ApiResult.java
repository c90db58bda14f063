package com.talvinix.vvsdk.http;

/** A failed request's outcome for a callback: the HTTP code (none for a transport failure), the state code and the message. */
public class ApiResult {
    private Integer httpCode;
    private int state;
    private String message;

    public Integer getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The request did not get a proper answer (no HTTP 200). */
    public boolean isNetworkError() {
        return httpCode == null || httpCode != 200;
    }

    /** The number a network error is shown with: the HTTP code, else the state code. */
    public int getErrorNo() {
        return httpCode != null ? httpCode : state;
    }

    /** The platform's state code for the call. */
    public int getResultCode() {
        return state;
    }
}
