/*
 * Robolectric tests of SDKManager.SendRoleInfo for a logged-in guest. Each call is checked three
 * ways: in the app-event log, in the role records that the Device.server() server keeps for the
 * uid, and in the reports it receives at /v1/user/updateGameRoleInfo. Role ids carry
 * System.nanoTime() so that records from other calls on the server do not match.
 */
package com.dalritro.pmdg.sdk;

import static org.junit.Assert.*;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.ray.lhsl.Device;

import java.util.*;
import java.util.stream.Collectors;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoleInfoTest {
    private Device device;
    private StandInServer server;
    private String uid;

    @Before
    public void start() throws Exception {
        // facebook-core's own debug log shows each app event it creates ("Created app event").
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        device = new Device();
        server = Device.server();
        uid = device.loginAsGuest();
    }

    @After
    public void close() {
        device.close();
    }

    /**
     * Builds the role JSON that SendRoleInfo takes, with every value a string; typeRules removes
     * gangname from it to check the failure.
     */
    private static String role(String type, String id, String level) {
        return "{\"type\":\"" + type + "\",\"playerid\":\"" + id + "\",\"playername\":\"Ann\",\"playerlevel\":\"" + level
                + "\",\"serverid\":\"s1\",\"viplevel\":\"1\",\"gangname\":\"g\"}";
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().anyMatch(l -> l.msg.contains("\"_eventName\":\"" + event + "\""));
    }

    /**
     * The kind of each role record stored for the uid under this role id, such as submit or
     * create.
     */
    private List<String> kinds(String id) {
        return server.roles(uid).stream().filter(r -> id.equals(r.optString("roleId"))).map(r -> r.optString("kind")).collect(Collectors.toList());
    }

    private List<JSONObject> tracked(String id) {
        return server.tracking.reports("/v1/user/updateGameRoleInfo").stream().filter(r -> id.equals(r.optString("gameRoleId"))).collect(Collectors.toList());
    }

    /** Type "2" reaches the server as a created role and the tracking server with isCreate 1, and logs the registration. */
    @Test
    public void createdRole() throws Exception {
        String id = "c" + System.nanoTime();
        SDKManager.getInstance().SendRoleInfo(role("2", id, "1"));
        assertTrue(logged(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION));
        // Server reports arrive asynchronously, so the test polls until both role records and the
        // tracking report exist.
        Device.waitFor("role reports", () -> kinds(id).size() == 2 && tracked(id).size() == 1);
        assertTrue(kinds(id).containsAll(Arrays.asList("submit", "create")));
        assertEquals("1 " + uid, tracked(id).get(0).getString("isCreate") + " " + tracked(id).get(0).getString("uid"));
    }

    /** Type "16" is only submitted and logs Vip1; type "4" level 30 updates and logs Level30; no "gangname" throws. */
    @Test
    public void typeRules() throws Exception {
        String id = "t" + System.nanoTime();
        SDKManager.getInstance().SendRoleInfo(role("16", id, "29"));
        assertTrue(logged("Vip1"));
        SDKManager.getInstance().SendRoleInfo(role("4", id, "30"));
        assertTrue(logged("Level30"));
        // Only the type 4 call reaches the tracking path, with level 30 and isCreate 0; type 16
        // adds a role record but no tracking report.
        Device.waitFor("role reports", () -> kinds(id).size() == 3 && tracked(id).size() > 0);
        assertEquals("30 0", tracked(id).get(0).getString("gameRoleLevel") + " " + tracked(id).get(0).getString("isCreate"));
        assertEquals(1, tracked(id).size());
        assertEquals(Arrays.asList("submit", "submit", "update"), kinds(id).stream().sorted().collect(Collectors.toList()));
        // Without gangname, SendRoleInfo throws JSONException on the calling thread.
        assertThrows(JSONException.class, () -> SDKManager.getInstance().SendRoleInfo(role("4", id, "30").replace(",\"gangname\":\"g\"", "")));
    }
}
