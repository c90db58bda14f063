/*
 * Holds layout fields; setUsers replaces the user list with a map's values.
 */
package io.agora.rtc.live;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Agora's CDN mix layout (see RtcEngine). */
public class LiveTranscoding {
    public int width;
    public int height;
    public int videoBitrate;
    public int audioChannels;
    private final List<TranscodingUser> users = new ArrayList<>();

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha;
        public int audioChannel;
    }

    public void setUsers(Map<Integer, TranscodingUser> users) {
        this.users.clear();
        this.users.addAll(users.values());
    }

    public List<TranscodingUser> getUsers() {
        return users;
    }
}
