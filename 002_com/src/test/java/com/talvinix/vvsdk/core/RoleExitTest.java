/*
 * Checks which role reports reach the test server and how exit behaves, after a registered login
 * done in setUp. reportedTypes reads the dataType of each role report the server received, in the
 * order received.
 */
package com.talvinix.vvsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talneto.sanguo.example.SdkHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** bin/sdk role and exit: the role reports the server gets, and the exit question's two answers. */
@RunWith(RobolectricTestRunner.class)
public class RoleExitTest {
    /**
     * Left without its closing brace, so each step appends either } or ,"create":true} to finish
     * the JSON.
     */
    private static final String ROLE = "{\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"gameRoleLevel\":\"5\"";
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost(false).boot();
        host.run(Arrays.asList("server:0", "init"));
        host.run(SdkHost.NEW_PLAYER);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private List<Integer> reportedTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (JSONObject role : host.server.roles()) {
            types.add(role.getInt("dataType"));
        }
        return types;
    }

    @Test
    public void creatingEnteringAndLevellingUpReachTheServerAsTypes1To3AndBadDataIsRefused() throws Exception {
        // A create report arrives as type 1, the next as 2 and the one after as 3. A role without
        // gameRoleID is refused with a toast and sends nothing.
        host.run(Arrays.asList("role", ROLE + ",\"create\":true}", "role", ROLE + "}", "role", ROLE + "}"));
        assertEquals(Arrays.asList(1, 2, 3), reportedTypes());
        host.run(Arrays.asList("role", "{\"gameRoleName\":\"Hero\",\"serverID\":\"s1\",\"serverName\":\"S1\"}"));
        assertEquals("submitRoleData: roleId不能为空!", host.last("toast", "submitRoleData: roleId不能为空!").getString("toast"));
        assertEquals(3, reportedTypes().size());
    }

    @Test
    public void exitAsksAndOnConfirmReportsTheRoleLogsOutAndTellsTheHost() throws Exception {
        // The second role, with an empty gameRoleID, is never sent, so exit's type-4 report
        // carries r1 from the first. Cancel keeps the session, while OK ends it, logs out and
        // reports success.
        host.run(Arrays.asList("role", ROLE + "}", "role", "{\"gameRoleID\":\"\",\"gameRoleName\":\"Hero\",\"serverName\":\"S1\"}",
                "exit", "click:Cancel"));
        assertEquals("cancel", host.last("notifier", "exit").getString("message"));
        assertEquals(1, host.server.sessions());
        host.run(Arrays.asList("exit", "click:OK"));
        assertEquals("success", host.last("notifier", "exit").getString("result"));
        assertEquals(Arrays.asList(2, 4), reportedTypes());
        assertEquals("r1", host.server.roles().get(1).getString("roleId"));
        assertEquals(0, host.server.sessions());
        assertTrue(!AccountManager.hasLoggedInAccount());
    }
}
