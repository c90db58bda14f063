package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): one user's side of a chat. */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public synchronized long getUnreadMessageNum() {
        return messages.stream().filter(m -> !m.read).count();
    }

    public synchronized TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        send(msg, true, callback);
    }

    /** Online messages reach whoever is online and are kept nowhere. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        send(msg, false, callback);
    }

    private void send(TIMMessage msg, boolean keep, TIMValueCallBack<TIMMessage> callback) {
        TIMManager manager = TIMManager.getInstance();
        if (!owner.equals(manager.getLoginUser())) {
            callback.onError(6014, "not logged in");
            return;
        }
        if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer, owner)) {
            callback.onError(10007, "not a member of group " + peer);
            return;
        }
        // The callback runs at once on the calling thread in this stub, whereas the SDK answers
        // asynchronously once its server replies.
        callback.onSuccess(manager.deliver(owner, type, peer, msg, keep));
    }

    /** Messages before last (all when last is null), newest first, at most count. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        callback.onSuccess(result);
    }

    public void findMessages(List<TIMMessageLocator> locators, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            for (TIMMessageLocator locator : locators) {
                for (TIMMessage message : messages) {
                    if (message.seq == locator.getSeq() && message.rand == locator.getRand()) {
                        result.add(message);
                    }
                }
            }
        }
        callback.onSuccess(result);
    }

    /** Marks every message read (the stand-in ignores which message is given). */
    public synchronized void setReadMessage(TIMMessage last, TIMCallBack callback) {
        for (TIMMessage message : messages) {
            message.read = true;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
