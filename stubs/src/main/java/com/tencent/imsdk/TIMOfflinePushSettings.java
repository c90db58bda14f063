package com.tencent.imsdk;

import android.net.Uri;

/** Part of the Tencent IM stand-in (an in-memory replacement; see TIMManager): the account's push settings. */
public class TIMOfflinePushSettings {
    boolean enabled = true;
    Uri c2cSound;
    Uri groupSound;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setC2cMsgRemindSound(Uri sound) {
        c2cSound = sound;
    }

    public void setGroupMsgRemindSound(Uri sound) {
        groupSound = sound;
    }
}
