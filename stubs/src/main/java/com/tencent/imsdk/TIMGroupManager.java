package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): groups and members. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();
    private final Map<String, Group> groups = new LinkedHashMap<>();

    /** A group as the server keeps it. */
    static final class Group {
        final String id;
        final String owner;
        final long createTime = System.currentTimeMillis() / 1000;
        long lastInfoTime = createTime;
        final Map<String, TIMGroupReceiveMessageOpt> members = new LinkedHashMap<>();
        final Map<String, byte[]> custom = new LinkedHashMap<>();

        Group(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static class ModifyMemberInfoParam {
        final String groupId;
        final String identifier;
        TIMGroupReceiveMessageOpt receiveMessageOpt;

        /** Throws IllegalStateException without a group or a user (nobody logged in). */
        public ModifyMemberInfoParam(String groupId, String identifier) {
            if (groupId == null || groupId.isEmpty() || identifier == null || identifier.isEmpty()) {
                throw new IllegalStateException("groupId and identifier are required");
            }
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setReceiveMessageOpt(TIMGroupReceiveMessageOpt opt) {
            receiveMessageOpt = opt;
            return this;
        }
    }

    synchronized boolean isMember(String groupId, String user) {
        Group group = groups.get(groupId);
        return group != null && group.members.containsKey(user);
    }

    synchronized List<String> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? Collections.emptyList() : new ArrayList<>(group.members.keySet());
    }

    synchronized TIMGroupReceiveMessageOpt receiveOpt(String groupId, String user) {
        Group group = groups.get(groupId);
        TIMGroupReceiveMessageOpt opt = group == null ? null : group.members.get(user);
        return opt == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : opt;
    }

    private static String user() {
        return TIMManager.getInstance().getLoginUser();
    }

    /**
     * In this stub reason is ignored and the user becomes a member at once; the SDK passes the
     * reason on and, for groups that need approval, waits for an admin's answer.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        if (user() == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        joinAs(user(), groupId);
        callback.onSuccess();
    }

    /** The stand-in's own call: user joins the group (made on first join); members online hear of it. */
    public void joinAs(String user, String groupId) {
        Group group;
        synchronized (this) {
            group = groups.computeIfAbsent(groupId, id -> new Group(id, user));
            group.members.put(user, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        }
        tips(group, TIMGroupTipsType.Join, user, Collections.singletonList(user), null);
    }

    /** The stand-in's own call: a custom field of the group changes; members online hear of it. */
    public void setCustom(String groupId, String key, String value) {
        Group group;
        synchronized (this) {
            group = groups.get(groupId);
            group.custom.put(key, value.getBytes());
            group.lastInfoTime = System.currentTimeMillis() / 1000;
        }
        tips(group, TIMGroupTipsType.ModifyGroupInfo, group.owner, new ArrayList<>(),
                new TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType.ModifyCustom, key + "=" + value));
    }

    private void tips(Group group, TIMGroupTipsType type, String opUser, List<String> users, TIMGroupTipsElemGroupInfo info) {
        String me = user();
        TIMGroupEventListener listener = TIMManager.getInstance().userConfig.groupEventListener;
        if (me == null || me.equals(opUser) || listener == null || !isMember(group.id, me)) {
            return;
        }
        TIMGroupTipsElem elem = new TIMGroupTipsElem(group.id, group.id, type, opUser, users, group.members.size());
        if (info != null) {
            elem.groupInfoList.add(info);
        }
        listener.onGroupTipsEvent(elem);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        synchronized (this) {
            Group group = groups.get(groupId);
            if (user() == null || group == null || group.members.remove(user()) == null) {
                callback.onError(10007, "not a member of group " + groupId);
                return;
            }
        }
        callback.onSuccess();
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callback) {
        if (user() == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        List<String> tags = TIMManager.getInstance().userConfig.groupSettings.groupInfoOptions.customTags;
        List<TIMGroupDetailInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (String id : groupIds) {
                Group group = groups.get(id);
                if (group == null) {
                    continue;
                }
                Map<String, byte[]> custom = new LinkedHashMap<>();
                for (String tag : tags) {
                    if (group.custom.containsKey(tag)) {
                        custom.put(tag, group.custom.get(tag));
                    }
                }
                TIMConversation conversation = TIMManager.getInstance().conversation(user(), TIMConversationType.Group, id);
                TIMMessage last = conversation.getLastMsg();
                // This stub reports a group as AVChatRoom only when its id starts with "A" and as
                // Public otherwise, and gives the id as the name; the SDK gives the group's real
                // type and name.
                results.add(new TIMGroupDetailInfoResult(id, id, group.id.startsWith("A") ? "AVChatRoom" : "Public",
                        group.owner, group.createTime, group.lastInfoTime, last == null ? 0 : last.timestamp(),
                        group.members.size(), custom));
            }
        }
        callback.onSuccess(results);
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack callback) {
        synchronized (this) {
            Group group = groups.get(param.groupId);
            if (group == null || !group.members.containsKey(param.identifier)) {
                callback.onError(10007, "not a member of group " + param.groupId);
                return;
            }
            if (param.receiveMessageOpt != null) {
                group.members.put(param.identifier, param.receiveMessageOpt);
            }
        }
        callback.onSuccess();
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> callback) {
        if (user() == null || !isMember(groupId, user())) {
            callback.onError(10007, "not a member of group " + groupId);
            return;
        }
        callback.onSuccess(new TIMGroupSelfInfo(receiveOpt(groupId, user())));
    }
}
