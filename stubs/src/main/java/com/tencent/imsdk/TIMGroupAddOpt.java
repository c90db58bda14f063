package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager). */
public enum TIMGroupAddOpt { TIM_GROUP_ADD_FORBID, TIM_GROUP_ADD_AUTH, TIM_GROUP_ADD_ANY }
