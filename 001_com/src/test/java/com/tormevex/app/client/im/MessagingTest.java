/*
 * Robolectric tests that drive the IM, notification and push-receiver modules through JsHost.
 * host.js calls a module method with a JSON argument array and returns its settlement under
 * resolve, reject or callback. host.im feeds an IM happening (send, join, custom, disconnect and
 * so on) into the running app. host.out is the list of lines the host records, which tests scan or
 * compare by position. Several tests keep one host across logout and login, so stored messages
 * outlive the session that made them.
 */
package com.tormevex.app.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.tormevex.app.client.HwPushMessageReceiver;
import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IM, background notifications and push clicks, as JS and the push services drive them. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Boots a fresh host, runs initIM with 1400000 and logs the user in, failing the test unless
     * login resolves 0. The returned host is logged in as that user.
     */
    private static JsHost login(String user) throws Exception {
        JsHost host = new JsHost(false).boot(null);
        host.js("IMManagerModule.initIM", "[1400000]");
        assertEquals(0, host.js("IMManagerModule.login", "[\"" + user + "\", \"sig\", 1, 2, 3]").getInt("resolve"));
        return host;
    }

    /**
     * Returns the content of the first element of message i. getString throws JSONException if
     * that element has no content key.
     */
    private static String text(JSONArray messages, int i) throws Exception {
        return messages.getJSONObject(i).getJSONArray("elems").getJSONObject(0).getString("content");
    }

    @Test
    public void whatOneUserSendsIsWhatTheOtherReadsBack() throws Exception {
        JsHost host = login("ann");
        // ann sends ben one message with two elements: plain text, and a text element with a
        // custom payload. The payload is escaped twice, once for Java and once inside the JSON
        // argument, so JS receives the string {"k":1}.
        assertEquals(0, host.js("IMManagerModule.sendText", "[false, \"ben\", [{\"isText\": true, \"data\": \"hi ben\"},"
                + " {\"isText\": true, \"data\": \"card\", \"custom\": \"{\\\"k\\\":1}\"}], false, \"new message\", \"page=chat\", false]").getInt("resolve"));
        host.js("IMManagerModule.logout", "[]");
        // On the same host, ben logs in without a fresh initIM, and ann's message is still there
        // for him to read.
        host.js("IMManagerModule.login", "[\"ben\", \"sig\", 1, 2, 3]");
        // With seq -1 and time and rand 0, the query returns ann's single message. The count 10
        // only caps the result.
        JSONArray history = host.js("IMManagerModule.getC2CHistoryMsgs", "[\"ann\", 10, -1, 0, 0, false]").getJSONArray("resolve");
        assertEquals(1, history.length());
        JSONObject message = history.getJSONObject(0);
        assertEquals("ann", message.getString("sender"));
        assertFalse(message.getBoolean("isSelf"));
        assertEquals("hi ben", text(history, 0));
        assertEquals("{\"k\":1}", message.getJSONArray("elems").getJSONObject(1).getString("custom"));

        // Anchoring the query on the returned message's own seq, time and rand yields nothing, so
        // the anchor message is not returned again.
        JSONArray again = host.js("IMManagerModule.getC2CHistoryMsgs", "[\"ann\", 10, " + message.getLong("seq") + ", "
                + message.getLong("time") + ", " + message.getLong("rand") + ", false]").getJSONArray("resolve");
        assertEquals(0, again.length());
    }

    @Test
    public void unreadCountsReadMarksAndDeletes() throws Exception {
        JsHost host = login("cat");
        // initIM and login are repeated on a host that is already logged in. The counts below must
        // hold after this second round.
        host.js("IMManagerModule.initIM", "[1400000]");
        host.js("IMManagerModule.login", "[\"cat\", \"sig\", 1, 2, 3]");
        host.im("send", new JSONObject("{\"from\": \"dan\", \"to\": \"cat\", \"text\": \"one\"}"));
        host.im("send", new JSONObject("{\"from\": \"dan\", \"to\": \"cat\", \"text\": \"two\"}"));
        // Each injected message adds one onMsgNotify line. The latest notification carries "two"
        // as its first message.
        assertEquals(2, host.out.stream().filter(l -> l.contains("\"onMsgNotify\"")).count());
        assertEquals("two", text(host.last("event", "onMsgNotify").getJSONObject("data").getJSONArray("msgList"), 0));
        String who = "[[{\"isGroup\": false, \"id\": \"dan\"}, {\"isGroup\": true, \"id\": \"G9\"}]]";
        // Unread counts come back in the order the conversations were asked for: 2 for the C2C
        // chat with dan, and 0 for group G9, which had no traffic.
        assertEquals("[2,0]", host.js("IMManagerModule.getUnReadNum", who).getJSONArray("resolve").toString());
        // Marking the dan conversation read zeroes its count. setAllMsgRead then clears the third
        // message the same way.
        host.js("IMManagerModule.setReadMsg", "[false, \"dan\"]");
        assertEquals("[0,0]", host.js("IMManagerModule.getUnReadNum", who).getJSONArray("resolve").toString());
        host.im("send", new JSONObject("{\"from\": \"dan\", \"to\": \"cat\", \"text\": \"three\"}"));
        host.js("IMManagerModule.setAllMsgRead", "[]");
        assertEquals("[0,0]", host.js("IMManagerModule.getUnReadNum", who).getJSONArray("resolve").toString());

        // While logged in, deleteMsg resolves true and empties dan's history. After logout, the
        // same call resolves false rather than rejecting.
        assertTrue(host.js("IMManagerModule.deleteMsg", "[false, \"dan\"]").getBoolean("resolve"));
        assertEquals(0, host.js("IMManagerModule.getC2CHistoryMsgs", "[\"dan\", 10, -1, 0, 0, false]").getJSONArray("resolve").length());
        host.js("IMManagerModule.logout", "[]");
        assertFalse(host.js("IMManagerModule.deleteMsg", "[false, \"dan\"]").getBoolean("resolve"));
    }

    @Test
    public void groupDetailTagsReceiveOptionsAndEvents() throws Exception {
        JsHost host = login("eve");
        // Both joins come before the group events. G1 then gains fay and the custom fields, and G2
        // takes the receive option.
        host.js("IMManagerModule.applyJoinGroup", "[\"G1\"]");
        host.js("IMManagerModule.applyJoinGroup", "[\"G2\"]");
        host.im("join", new JSONObject("{\"user\": \"fay\", \"group\": \"G1\"}"));
        // fay's join reaches JS as an onGroupTipsEvent whose content lists her id.
        JSONObject tips = host.last("event", "onGroupTipsEvent").getJSONObject("data").getJSONObject("content");
        assertEquals("fay", tips.getJSONArray("userList").getJSONObject(0).getString("id"));
        // Only known custom keys reach the detail: password comes through as "42" and untracked is
        // dropped. memberNum 2 counts eve and fay.
        host.im("custom", new JSONObject("{\"group\": \"G1\", \"key\": \"password\", \"value\": \"42\"}"));
        host.im("custom", new JSONObject("{\"group\": \"G1\", \"key\": \"untracked\", \"value\": \"x\"}"));
        JSONObject detail = host.js("IMManagerModule.getGroupDetail", "[\"G1\"]").getJSONObject("resolve");
        assertEquals("42", detail.getString("password"));
        assertFalse(detail.has("untracked"));
        assertEquals(2, detail.getInt("memberNum"));
        // An unknown group rejects with "-1" as the first reject argument.
        assertEquals("-1", host.js("IMManagerModule.getGroupDetail", "[\"G404\"]").getJSONArray("reject").getString(0));

        // getSelfInfo returns one receive option per requested group, in request order: G1 keeps 0
        // and G2 shows the 1 just set.
        assertTrue(host.js("IMManagerModule.setModifyReceiveMessageOpt", "[\"G2\", 1]").getBoolean("resolve"));
        assertEquals("[0,1]", host.js("IMManagerModule.getSelfInfo", "[[\"G1\", \"G2\"]]").getJSONObject("resolve").getJSONArray("data").toString());
        host.js("IMManagerModule.quitGroup", "[\"G1\"]");
        // The first quit of G1 raises no error in this test. The second quit rejects with "-1".
        assertEquals("-1", host.js("IMManagerModule.quitGroup", "[\"G1\"]").getJSONArray("reject").getString(0));

        // The disconnect reaches JS as onIMDisconnected with its code kept, 6002 here.
        host.im("disconnect", new JSONObject("{\"code\": 6002, \"desc\": \"down\"}"));
        assertEquals(6002, host.last("event", "onIMDisconnected").getJSONObject("data").getInt("code"));
        host.im("expire", new JSONObject());
        host.im("offline", new JSONObject());
        assertTrue(host.last("event", "onUserSigExpired") != null && host.last("event", "onForceOffline") != null);
        // After the expiry and the forced offline, changing G2's receive option rejects with -1,
        // although the same kind of call resolved true earlier.
        assertEquals("-1", host.js("IMManagerModule.setModifyReceiveMessageOpt", "[\"G2\", 0]").getJSONArray("reject").getString(0));
    }

    @Test
    public void backgroundMessagesPostANotificationThatOpensTheApp() throws Exception {
        JsHost host = login("gus");
        // gus joins G7 and A7. The message sent before host.home() arrives with the app in front,
        // and the check on the hal key below covers it too.
        host.js("IMManagerModule.applyJoinGroup", "[\"G7\"]");
        host.js("IMManagerModule.applyJoinGroup", "[\"A7\"]");
        host.im("send", new JSONObject("{\"from\": \"hal\", \"to\": \"gus\", \"text\": \"seen in app\"}"));
        host.home();
        // In the background, a message to group A7 posts nothing keyed by the sender. The G7
        // message posts under the group id with the text "sender：text", using a full-width colon.
        host.im("send", new JSONObject("{\"from\": \"hal\", \"group\": \"A7\", \"text\": \"live room\"}"));
        assertEquals(null, host.last("notification", "hal"));
        host.im("send", new JSONObject("{\"from\": \"hal\", \"group\": \"G7\", \"text\": \"group news\"}"));
        assertEquals("hal：group news", host.last("notification", "G7").getString("text"));
        // A C2C message posts under the sender's id with the bare text, with no sender prefix. Its
        // ext is kept for the tap.
        host.im("send", new JSONObject("{\"from\": \"hal\", \"to\": \"gus\", \"text\": \"come back\", \"ext\": \"page=chat\"}"));
        assertEquals("come back", host.last("notification", "hal").getString("text"));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel 10001 must exist, or getNotificationChannel returns null and this line throws.
        // It must also have at least default importance.
        assertTrue(notifications.getNotificationChannel("10001").getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);

        // Tapping stores push data for JS. Here the content does carry the "hal：" prefix, unlike
        // the notification text, and it is followed by the ext.
        host.tapNotification();
        assertEquals("[\"hal：come back\",\"page=chat\"]", host.js("SchemeDataModule.getPushData", "[]").getJSONArray("callback").toString());

        // With notices off, a background message adds no out line that mentions notification.
        host.js("IMManagerModule.setNoNotice", "[true]");
        host.home();
        int before = host.out.size();
        host.im("send", new JSONObject("{\"from\": \"hal\", \"to\": \"gus\", \"text\": \"muted\"}"));
        assertFalse(host.out.subList(before, host.out.size()).toString().contains("notification"));
        host.js("IMManagerModule.logout", "[]");
        // settled counts the lines that name setNoNotice so far. Calling it after logout must add
        // exactly one more.
        long settled = host.out.stream().filter(l -> l.contains("IMManagerModule.setNoNotice")).count();
        host.js("IMManagerModule.setNoNotice", "[false]");
        assertEquals(settled + 1, host.out.stream().filter(l -> l.contains("IMManagerModule.setNoNotice")).count());
    }

    @Test
    public void pushClicksAreKeptForJs() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        // Each push receiver is sent an intent built from the JSON. A Mi click keeps its content
        // and ext for getPushData.
        host.intent("com.tormevex.app.client.MiPushMessageReceiver", new JSONObject("{\"type\": \"click\", \"content\": \"mi\", \"ext\": \"page=a\"}"), null);
        assertEquals("[\"mi\",\"page=a\"]", host.js("SchemeDataModule.getPushData", "[]").getJSONArray("callback").toString());
        // Push data is handed out once: the next read returns two empty strings.
        assertEquals("[\"\",\"\"]", host.js("SchemeDataModule.getPushData", "[]").getJSONArray("callback").toString());
        // Meizu carries the extra under selfDefined, which getPushData returns in the same slot as
        // Mi's ext.
        host.intent("com.tormevex.app.client.MeizuPushMessageReceiver", new JSONObject("{\"type\": \"click\", \"content\": \"mz\", \"selfDefined\": \"page=b\"}"), null);
        assertEquals("[\"mz\",\"page=b\"]", host.js("SchemeDataModule.getPushData", "[]").getJSONArray("callback").toString());
        // A Huawei intent with a token sets the receiver's static mToken. One with content and ext
        // is stored as push data like the others.
        host.intent("com.tormevex.app.client.HwPushMessageReceiver", new JSONObject("{\"token\": \"hw-token\"}"), null);
        assertEquals("hw-token", HwPushMessageReceiver.mToken);
        host.intent("com.tormevex.app.client.HwPushMessageReceiver", new JSONObject("{\"content\": \"hw\", \"ext\": \"page=c\"}"), null);
        assertEquals("[\"hw\",\"page=c\"]", host.js("SchemeDataModule.getPushData", "[]").getJSONArray("callback").toString());
    }
}
