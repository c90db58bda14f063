package com.tormevex.sdk.platform;

import java.util.Collections;
import java.util.List;

/** What the platform offers when its server has no list: the mainland's phone area code. */
public final class Defaults {
    public static final List<String> SERVER_URLS = Collections.singletonList("+86");

    private Defaults() {
    }
}
