package com.tencent.av.opengl;

/** Stand-in for the AV SDK's renderer registry (a renderer): it only keeps the local user's id. */
public class GraphicRendererMgr {
    private static final GraphicRendererMgr INSTANCE = new GraphicRendererMgr();
    private String selfId;

    public static GraphicRendererMgr getInstance() {
        return INSTANCE;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }
}
