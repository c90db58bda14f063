package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): one message. */
public class TIMMessage {
    private static final Random RANDOM = new Random();
    final List<TIMElem> elems;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    TIMConversation conversation;
    String sender;
    boolean self;
    boolean read;
    long seq;
    long rand;
    long timestamp;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

    public TIMMessage() {
        elems = new ArrayList<>();
    }

    /** The copy of a sent message that lands in one conversation. */
    TIMMessage copyInto(TIMConversation conversation, String sender, boolean self, long seq, long rand, long timestamp) {
        TIMMessage copy = new TIMMessage(this);
        copy.conversation = conversation;
        copy.sender = sender;
        copy.self = self;
        copy.read = self;
        copy.seq = seq;
        copy.rand = rand;
        copy.timestamp = timestamp;
        copy.status = TIMMessageStatus.SendSucc;
        return copy;
    }

    private TIMMessage(TIMMessage other) {
        elems = other.elems;
        offlinePushSettings = other.offlinePushSettings;
    }

    static long nextRand() {
        return RANDOM.nextInt() & 0xffffffffL;
    }

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i < elems.size() ? elems.get(i) : null;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public String getSender() {
        return sender;
    }

    public long timestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return seq + "-" + rand;
    }

    public long getMsgUniqueId() {
        return (seq << 32) | (rand & 0xffffffffL);
    }

    /**
     * Always Normal in this stub, whatever the message; the SDK reports the message's own
     * priority.
     */
    public TIMMessagePriority getPriority() {
        return TIMMessagePriority.Normal;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }

    public long getSeq() {
        return seq;
    }

    public long getRand() {
        return rand;
    }

    public boolean remove() {
        return conversation != null && conversation.messages.remove(this);
    }

    public void getSenderProfile(TIMValueCallBack<TIMUserProfile> callback) {
        callback.onSuccess(TIMFriendshipManager.getInstance().profile(sender));
    }

    /**
     * Always a card with an empty name in this stub; the SDK gives the sender's actual group
     * member info.
     */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return new TIMGroupMemberInfo("");
    }
}
