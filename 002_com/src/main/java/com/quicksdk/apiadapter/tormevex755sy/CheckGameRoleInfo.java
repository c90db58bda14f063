package com.quicksdk.apiadapter.tormevex755sy;

import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/** The game's last reported role, checked for the fields the channel needs. */
public class CheckGameRoleInfo {
    private static GameRoleInfo roleInfo;

    /** Keeps the role; a role without an id, name or server is logged, as the channel cannot use it. */
    public static void setGameRoleInfo(GameRoleInfo info) {
        roleInfo = info;
        if (info == null || info.getGameRoleID() == null || info.getGameRoleName() == null || info.getServerID() == null) {
            Log.w("CheckGameRoleInfo", "game role info is incomplete");
        }
    }

    /** The role's balance, null before any role was reported. */
    public static String getGameBalance() {
        return roleInfo == null ? null : roleInfo.getGameBalance();
    }
}
