/*
 * Holds the platform's notices for the game as a list of items, each with a notice id, a title and
 * an HTML body. The list given to the constructor is kept as it is, so later changes to it show
 * through getItems.
 */
package com.talvinix.vvsdk.http.model;

import java.util.List;

/** The platform's notices for the game. */
public class Notice {
    private final List<Item> items;

    public Notice(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    /** One notice: its id, title and HTML content. */
    public static class Item {
        private final String noticeId;
        private final String title;
        private final String info;

        public Item(String noticeId, String title, String info) {
            this.noticeId = noticeId;
            this.title = title;
            this.info = info;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public String getTitle() {
            return title;
        }

        public String getInfo() {
            return info;
        }
    }
}
