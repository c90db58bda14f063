package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.callback.ErrorCallback;
import com.talvinix.vvsdk.http.ApiClient;
import com.talvinix.vvsdk.http.model.Notice;
import com.tormevex.sdk.reactive.core.functions.Consumer;

/** Fetches what the platform has for the game once it is set up: its notices. */
public final class RefreshManager {
    private static final RefreshManager INSTANCE = new RefreshManager();

    public static RefreshManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        ApiClient.getInstance().fetchNotices().doOnNext(new Consumer<Notice>() {
            @Override
            public void accept(Notice notice) {
                NoticeRepository.setNotices(notice.getItems());
            }
        }).subscribe(new ErrorCallback());
    }
}
