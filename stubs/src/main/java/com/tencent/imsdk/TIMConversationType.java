package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager). */
public enum TIMConversationType { Invalid, C2C, Group, System }
