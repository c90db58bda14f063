package com.umeng.socialize;

/** Stand-in for the Umeng share SDK's switches. */
public class Config {
    public static boolean isJumptoAppStore;
}
