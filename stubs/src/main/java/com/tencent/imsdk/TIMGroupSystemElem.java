package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): a group system notice. */
public class TIMGroupSystemElem extends TIMElem {
    private final String groupId;
    private final String opUser;
    private final String opReason;
    private final TIMGroupSystemElemType subtype;

    TIMGroupSystemElem(String groupId, String opUser, String opReason, TIMGroupSystemElemType subtype) {
        this.groupId = groupId;
        this.opUser = opUser;
        this.opReason = opReason;
        this.subtype = subtype;
    }

    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public String getOpReason() {
        return opReason;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    /**
     * Always null in this stub; the SDK gives the custom data attached to the notice.
     */
    public byte[] getUserData() {
        return null;
    }
}
