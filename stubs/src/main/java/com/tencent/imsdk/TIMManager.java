package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent IM SDK (native code and a server): a small working replacement that
 * keeps users, conversations, groups and messages in memory. What one user sends is what the
 * other's history returns, unread counts and read marks add up, and a message that another user
 * sends (the stand-in's own {@link #deliver}) reaches the logged-in user's listeners.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    /** Every user's conversations, by "type/peer". */
    private final Map<String, Map<String, TIMConversation>> conversations = new LinkedHashMap<>();
    private final Map<String, TIMOfflinePushSettings> pushSettings = new LinkedHashMap<>();
    final Map<String, TIMOfflinePushToken> pushTokens = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private boolean inited;
    private String loginUser;
    TIMUserConfig userConfig = new TIMUserConfig();
    private long seq;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        inited = true;
        return true;
    }

    /** Drops the message listeners along with the login, as the SDK does. */
    public void unInit() {
        inited = false;
        loginUser = null;
        listeners.clear();
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void login(String user, String userSig, TIMCallBack callback) {
        if (!inited) {
            callback.onError(6013, "sdk not initialized");
            return;
        }
        if (user == null || user.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(70001, "userSig invalid");
            return;
        }
        loginUser = user;
        callback.onSuccess();
        if (userConfig.connectionListener != null) {
            userConfig.connectionListener.onConnected();
        }
        if (userConfig.refreshListener != null) {
            userConfig.refreshListener.onRefresh();
        }
    }

    public void logout(TIMCallBack callback) {
        if (loginUser == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        loginUser = null;
        callback.onSuccess();
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with peer; null when nobody is logged in. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return loginUser == null ? null : conversation(loginUser, type, peer);
    }

    synchronized TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        return own.computeIfAbsent(type + "/" + peer, k -> new TIMConversation(owner, type, peer));
    }

    public synchronized List<TIMConversation> getConversationList() {
        Map<String, TIMConversation> own = loginUser == null ? null : conversations.get(loginUser);
        return own == null ? new ArrayList<>() : new ArrayList<>(own.values());
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = loginUser == null ? null : conversations.get(loginUser);
        return own != null && own.remove(type + "/" + peer) != null;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callback) {
        pushTokens.put(loginUser, token);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getOfflinePushSettings(TIMValueCallBack<TIMOfflinePushSettings> callback) {
        if (loginUser == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        callback.onSuccess(pushSettings.computeIfAbsent(loginUser, k -> new TIMOfflinePushSettings()));
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        pushSettings.put(loginUser, settings);
    }

    /**
     * The stand-in's own call: from sends msg to a user (C2C) or a group. Each side's conversation
     * gets its copy; the logged-in user's listeners hear of a copy that is not their own. keep
     * false: an online message, kept in no history. Returns the sender's copy.
     */
    public TIMMessage deliver(String from, TIMConversationType type, String peer, TIMMessage msg, boolean keep) {
        long messageSeq;
        synchronized (this) {
            messageSeq = ++seq;
        }
        long rand = TIMMessage.nextRand();
        long time = System.currentTimeMillis() / 1000;
        List<String> receivers = new ArrayList<>();
        if (type == TIMConversationType.Group) {
            receivers.addAll(TIMGroupManager.getInstance().members(peer));
        } else {
            receivers.add(peer);
        }
        TIMMessage own = msg.copyInto(conversation(from, type, peer), from, true, messageSeq, rand, time);
        if (keep) {
            add(own);
        }
        for (String receiver : receivers) {
            if (receiver.equals(from)) {
                continue;
            }
            TIMMessage copy = msg.copyInto(conversation(receiver, type, type == TIMConversationType.Group ? peer : from),
                    from, false, messageSeq, rand, time);
            if (type == TIMConversationType.Group) {
                copy.recvFlag = TIMGroupManager.getInstance().receiveOpt(peer, receiver);
                if (copy.recvFlag == TIMGroupReceiveMessageOpt.NotReceive) {
                    continue;
                }
            }
            if (keep) {
                add(copy);
            }
            if (receiver.equals(loginUser)) {
                List<TIMMessage> news = new ArrayList<>();
                news.add(copy);
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(news);
                }
            }
        }
        return own;
    }

    private static void add(TIMMessage message) {
        synchronized (message.conversation) {
            message.conversation.messages.add(message);
        }
    }

    /** The stand-in's own call: the account logged in elsewhere. */
    public void forceOffline() {
        loginUser = null;
        if (userConfig.userStatusListener != null) {
            userConfig.userStatusListener.onForceOffline();
        }
    }

    /** The stand-in's own call: the login's signature ran out. */
    public void expireUserSig() {
        if (userConfig.userStatusListener != null) {
            userConfig.userStatusListener.onUserSigExpired();
        }
    }

    /** The stand-in's own call: the connection to the server dropped. */
    public void disconnect(int code, String desc) {
        if (userConfig.connectionListener != null) {
            userConfig.connectionListener.onDisconnected(code, desc);
        }
    }
}
