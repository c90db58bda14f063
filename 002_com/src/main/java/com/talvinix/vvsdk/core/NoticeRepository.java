/*
 * Keeps the last notice list: a fetch replaces it whole through the setter, and readers get that
 * same list through the getter.
 */
package com.talvinix.vvsdk.core;

import com.talvinix.vvsdk.http.model.Notice;

import java.util.ArrayList;
import java.util.List;

/** The platform's notices for this game, as last fetched. */
public final class NoticeRepository {
    /**
     * Empty until the first fetch stores one.
     */
    private static List<Notice.Item> notices = new ArrayList<>();

    private NoticeRepository() {
    }

    public static synchronized List<Notice.Item> getNotices() {
        return notices;
    }

    public static synchronized void setNotices(List<Notice.Item> items) {
        notices = items;
    }
}
