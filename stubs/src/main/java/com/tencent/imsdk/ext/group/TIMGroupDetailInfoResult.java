package com.tencent.imsdk.ext.group;

import java.util.Map;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): one group's answer. */
public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    public TIMGroupDetailInfoResult(String groupId, String groupName, String groupType, String groupOwner, long createTime,
                                    long lastInfoTime, long lastMsgTime, long memberNum, Map<String, byte[]> custom) {
        super(groupId, groupName, groupType, groupOwner, createTime, lastInfoTime, lastMsgTime, memberNum, custom);
    }
}
