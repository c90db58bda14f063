package com.tencent.imsdk;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager). */
public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(java.util.List<TIMConversation> conversations);
}
