package com.talvinix.vvsdk.support;

import java.io.File;

/**
 * The market the player came from, as the platform's H5 market left it in the shared folder
 * (market.info.vv: JSON with gameId, mcId and scId); null when there is none.
 */
public final class MarketInfo {
    private MarketInfo() {
    }

    public static String readMarket() {
        File file = new File(AppInfo.getDataDir(), "market.info.vv");
        if (!file.exists()) {
            return null;
        }
        return FileIo.read(file.getAbsolutePath(), "utf-8").toString();
    }
}
