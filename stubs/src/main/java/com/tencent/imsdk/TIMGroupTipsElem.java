package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a group change. */
public class TIMGroupTipsElem extends TIMElem {
    private final String groupId;
    private final String groupName;
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final long memberNum;
    final List<TIMGroupTipsElemGroupInfo> groupInfoList = new ArrayList<>();
    final List<TIMGroupTipsElemMemberInfo> memberInfoList = new ArrayList<>();

    TIMGroupTipsElem(String groupId, String groupName, TIMGroupTipsType tipsType, String opUser,
                     List<String> userList, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList;
        this.memberNum = memberNum;
    }

    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    public List<TIMGroupTipsElemMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
