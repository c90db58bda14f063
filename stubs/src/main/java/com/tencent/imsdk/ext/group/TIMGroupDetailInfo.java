package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupAddOpt;

import java.util.Map;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a group's profile. */
public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final String groupOwner;
    private final long createTime;
    private final long lastInfoTime;
    private final long lastMsgTime;
    private final long memberNum;
    private final Map<String, byte[]> custom;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupType, String groupOwner, long createTime,
                              long lastInfoTime, long lastMsgTime, long memberNum, Map<String, byte[]> custom) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupOwner = groupOwner;
        this.createTime = createTime;
        this.lastInfoTime = lastInfoTime;
        this.lastMsgTime = lastMsgTime;
        this.memberNum = memberNum;
        this.custom = custom;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * This stub always returns an empty string here, and for the introduction and notification,
     * whereas the SDK returns what the group has set.
     */
    public String getFaceUrl() {
        return "";
    }

    public String getGroupIntroduction() {
        return "";
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupNotification() {
        return "";
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public TIMGroupAddOpt getAddOption() {
        return TIMGroupAddOpt.TIM_GROUP_ADD_ANY;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastInfoTime() {
        return lastInfoTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public long getMemberNum() {
        return memberNum;
    }

    /**
     * This stub fixes this at 6000 and the add option at any, whereas the SDK returns the group's
     * own values.
     */
    public long getMaxMemberNum() {
        return 6000;
    }

    public Map<String, byte[]> getCustom() {
        return custom;
    }
}
