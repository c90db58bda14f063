package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): which group fields to fetch. */
public class TIMGroupSettings {
    Options groupInfoOptions = new Options();

    public void setGroupInfoOptions(Options options) {
        groupInfoOptions = options;
    }

    public static class Options {
        long flags;
        final List<String> customTags = new ArrayList<>();

        public void setFlags(long flags) {
            this.flags = flags;
        }

        public void addCustomTag(String tag) {
            customTags.add(tag);
        }
    }
}
