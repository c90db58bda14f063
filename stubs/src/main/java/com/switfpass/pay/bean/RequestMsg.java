package com.switfpass.pay.bean;

import java.io.Serializable;

/** Stand-in for SwiftPass's payment request (a billing service; see activity.PayPlugin). */
public class RequestMsg implements Serializable {
    private String tokenId;
    private String appId;
    private String miniProgramId;
    private int miniProgramType;
    private String pathVersion;
    private String isBack;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setPathVersion(String pathVersion) {
        this.pathVersion = pathVersion;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeType() {
        return tradeType;
    }
}
