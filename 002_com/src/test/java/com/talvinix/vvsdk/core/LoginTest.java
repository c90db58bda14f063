/*
 * Drives an SdkHost through lists of text steps and checks login and logout from the outside: the
 * host's recorded notifier, toast, dialog and activity entries, the test server's session count
 * and AccountManager's logged-in flag. Each test starts a new host, a server and init. The tests
 * take mark() before a run and read since(mark, ...) as what that run added, while last() gives
 * the latest match.
 */
package com.talvinix.vvsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talneto.sanguo.example.SdkHost;
import com.talvinix.vvsdk.event.EventPublisher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** bin/sdk login and logout: the login screen, the server's answer, the account history and the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init"));
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void register() throws Exception {
        host.run(SdkHost.NEW_PLAYER);
    }

    private static int eventReceivers() throws Exception {
        // Reads the size of EventPublisher's private receivers list through reflection, so a login
        // that leaves a receiver behind shows up as a larger number afterwards.
        Field receivers = EventPublisher.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        return ((List<?>) receivers.get(EventPublisher.instance())).size();
    }

    @Test
    public void aRegisteredPlayerReachesTheHostLoggedIn() throws Exception {
        int receivers = eventReceivers();
        register();
        assertEquals("success", host.last("notifier", "login").getString("result"));
        assertEquals(1, host.server.sessions());
        assertTrue(AccountManager.hasLoggedInAccount());
        assertTrue(host.last("finished", "com.talvinix.vvsdk.ui.activity.AtyLoginRegister") != null);
        // The count before registering must equal the count after, so every receiver added while
        // logging in has been removed again.
        assertEquals(receivers, eventReceivers());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldStaysOnTheScreen() throws Exception {
        register();
        // Logs out, reopens the login screen and tries a wrong password, which must bring the 密码错误
        // toast. Clearing the password then gives the empty-field toast, and after both tries
        // nobody is logged in.
        host.run(Arrays.asList("logout", "login", "type:edit_password", "bad", "click:登录"));
        assertEquals("密码错误", host.last("toast", "密码错误").getString("toast"));
        host.run(Arrays.asList("type:edit_password", "", "click:登录"));
        assertEquals("账号或密码不能为空", host.last("toast", "账号或密码不能为空").getString("toast"));
        assertTrue(!AccountManager.hasLoggedInAccount());
    }

    @Test
    public void theEncryptedAccountFileBringsEarlierAccountsBackAfterAReinstall() throws Exception {
        register();
        int mark = host.mark();
        // After a reinstall no login may happen on its own. Agreeing through the protocol link and
        // opening the account list must still offer the earlier account, alice.
        host.run(Arrays.asList("wait:300", "reinstall", "init", "login", "web:sqsdk://agree", "click:iv_accountListArrow"));
        assertTrue(host.since(mark, "notifier", "login").isEmpty());
        assertEquals(new JSONArray().put("alice").toString(), host.since(mark, "dialog", null).get(0).getJSONArray("dialog").toString());
        host.run(Arrays.asList("click:alice", "type:edit_password", "pw1", "click:登录"));
        assertEquals("success", host.since(mark, "notifier", "login").get(0).getString("result"));
    }

    @Test
    public void afterOneLoginTheNextStartLogsInWithTheSavedPasswordUnlessTheProtocolChanged() throws Exception {
        register();
        int mark = host.mark();
        // Logging out, restarting and logging in must succeed with no screen started. Raising the
        // server's protocol version to 2 then makes the next start show AtyPopupH5 and hold the
        // login back until the agree link.
        host.run(Arrays.asList("logout", "restart", "init", "login"));
        assertEquals("success", host.since(mark, "notifier", "login").get(0).getString("result"));
        assertTrue(host.since(mark, "startedActivity", null).isEmpty());
        host.server.setProtocolVersion(2);
        mark = host.mark();
        host.run(Arrays.asList("restart", "init", "login"));
        assertEquals("com.talvinix.vvsdk.ui.activity.AtyPopupH5", host.since(mark, "startedActivity", null).get(0).getString("startedActivity"));
        assertTrue(host.since(mark, "notifier", "login").isEmpty());
        host.run(Arrays.asList("web:sqsdk://agree"));
        assertEquals("success", host.since(mark, "notifier", "login").get(0).getString("result"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheHostOnlyWhenSomeoneIsLoggedIn() throws Exception {
        register();
        host.run(Arrays.asList("logout"));
        assertEquals("success", host.last("notifier", "logout").getString("result"));
        assertEquals(0, host.server.sessions());
        // A second logout, with nobody logged in, only toasts 请先登录.
        host.run(Arrays.asList("logout"));
        assertEquals("请先登录", host.last("toast", "请先登录").getString("toast"));
    }
}
