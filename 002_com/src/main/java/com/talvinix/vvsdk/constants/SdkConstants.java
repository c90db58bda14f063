package com.talvinix.vvsdk.constants;

/** Names the SDK's pages and links share. */
public final class SdkConstants {
    /** Added to the pages' user agent, so they know they run inside the SDK. */
    public static final String USER_AGENT_SUFFIX = " sqsdk";
    public static final String SCHEME_PAY_RESULT = "sqsdk://result";
    public static final String SCHEME_PAY_REDIRECT = "sqsdk://redirect";

    private SdkConstants() {
    }
}
