package com.xiaomi.mipush.sdk;

import java.util.Map;

/** Stand-in for the Xiaomi push SDK's message (a push service). */
public class MiPushMessage {
    /**
     * Unlike Xiaomi's message, has no id or title.
     */
    private final String content;
    private final Map<String, String> extra;

    MiPushMessage(String content, Map<String, String> extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
