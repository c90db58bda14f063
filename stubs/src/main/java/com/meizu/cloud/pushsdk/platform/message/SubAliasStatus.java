package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for a Meizu push SDK status (a push service). */
public class SubAliasStatus {
}
