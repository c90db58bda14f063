package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): user profiles. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    synchronized TIMUserProfile profile(String user) {
        TIMUserProfile profile = profiles.get(user);
        if (profile == null) {
            profile = new TIMUserProfile(user);
            profiles.put(user, profile);
        }
        return profile;
    }

    /** The stand-in's own call: what a user has set as nick name and face. */
    public void setProfile(String user, String nickName, String faceUrl) {
        TIMUserProfile profile = profile(user);
        profile.nickName = nickName;
        profile.faceUrl = faceUrl;
    }

    /**
     * forceUpdate is ignored in this stub and profiles always come from memory; the SDK fetches
     * them from its server when it is true.
     */
    public void getUsersProfile(List<String> users, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callback) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        List<TIMUserProfile> result = new ArrayList<>();
        for (String user : users) {
            result.add(profile(user));
        }
        callback.onSuccess(result);
    }
}
