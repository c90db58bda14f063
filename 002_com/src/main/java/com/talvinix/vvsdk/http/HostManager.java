package com.talvinix.vvsdk.http;

import java.util.ArrayList;
import java.util.List;

/** Where the platform's API is: the environment's server, and the hosts to try in order (the first is in use). */
public final class HostManager {
    public static String serverUrl;
    public static final List<String> hosts = new ArrayList<>();

    private HostManager() {
    }
}
