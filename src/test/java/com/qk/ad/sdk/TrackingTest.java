/*
 * Robolectric tests of the tracking reports the ad SDK posts to the server from Device.server():
 * the init report at start, the login or register report, and the rules of ApiUtils and
 * ConnectManager. That server's report lists keep growing across tests. So start counts the init
 * reports before building the Device and waits for one more, and the checks look reports up by a
 * value unique to the test.
 */
package com.qk.ad.sdk;

import static com.qk.ad.sdk.utils.Constant.*;
import static org.junit.Assert.*;

import com.qk.ad.sdk.net.ConnectManager;
import com.qk.ad.sdk.utils.*;
import com.ray.lhsl.Device;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Device device;
    private StandInServer server;
    private int inits;

    @Before
    public void start() throws Exception {
        server = Device.server();
        // Counted before the Device is built, so the wait below can only be met by this start's
        // report.
        inits = server.tracking.reports(REQ_INIT).size();
        device = new Device();
        Device.waitFor("init report", () -> server.tracking.reports(REQ_INIT).size() > inits);
    }

    @After
    public void close() {
        device.close();
    }

    private JSONObject report(String path, String key, String value) {
        // The last report on the path whose key holds the value, or null when none matches.
        return server.tracking.reports(path).stream().filter(r -> value.equals(r.optString(key))).reduce((a, b) -> b).orElse(null);
    }

    /** The start sends the init report (ad id, product code, version, device); a login sends a login or register report. */
    @Test
    public void startAndLoginReports() throws Exception {
        // Index inits is the first init report sent after this test's start.
        JSONObject init = server.tracking.reports(REQ_INIT).get(inits);
        assertEquals("YOUR_QUICKGAME_PRODUCT_CODE 1.0 1 android", init.getString("productCode") + " " + init.getString("gameVersion")
                + " " + init.getString("gameVersionCode") + " " + init.getString("osName"));
        assertEquals(QkAdSdk.getInstance().getDeviceId(device.activity()), init.getString("deviceId"));
        assertFalse(init.getString("adId").isEmpty());
        assertTrue(init.getInt("screenWidth") > 0 && !init.getString("deviceName").isEmpty());
        // The login and register reports already present; a guest login may send either kind, so
        // both are collected and removed afterwards.
        List<JSONObject> earlier = server.tracking.reports(REQ_LOGIN);
        earlier.addAll(server.tracking.reports(REQ_REGISTER));
        String uid = device.loginAsGuest();
        String name = com.torrora.android.sdk.service.GameSessionManager.getInstance().getLoginSession().getUserData().getUserName();
        Device.waitFor("login report", () -> server.tracking.reports(REQ_LOGIN).size() + server.tracking.reports(REQ_REGISTER).size() > earlier.size());
        List<JSONObject> all = server.tracking.reports(REQ_LOGIN);
        all.addAll(server.tracking.reports(REQ_REGISTER));
        all.removeAll(earlier);
        assertEquals(uid + " " + name, all.get(0).getString("uid") + " " + all.get(0).getString("username"));
    }

    /** The device id is made once and kept; a null context gives "". */
    @Test
    public void deviceIds() {
        String id = QkAdSdk.getInstance().getDeviceId(device.activity());
        assertFalse(id.isEmpty());
        assertEquals(id, QkAdSdk.getInstance().getDeviceId(device.activity()));
        assertEquals("", QkAdSdk.getInstance().getDeviceId(null));
    }

    /** Rules: empty username falls back to the uid; reports before init are dropped; doRequest's endpoints; three tries then {"result":false}. */
    @Test
    public void reportRules() throws Exception {
        String uid = "u" + System.nanoTime();
        QkAdSdk.getInstance().loginSuccess(uid, "");
        Device.waitFor("login report", () -> report(REQ_LOGIN, "uid", uid) != null);
        assertEquals(uid, report(REQ_LOGIN, "uid", uid).getString("username"));

        // Clears the static context ApiUtils keeps and saves it to restore afterwards, so the
        // login report meets the state before any init.
        Field context = ApiUtils.class.getDeclaredField("mContext"); // the state before any init
        context.setAccessible(true);
        Object kept = context.get(null);
        context.set(null, null);
        QkAdSdk.getInstance().loginSuccess(uid + "x", "n");
        CountDownLatch done = new CountDownLatch(1);
        // Waits up to ten seconds for a task queued after the login call to run on the same pool,
        // before the context is put back.
        ThreadPoolUtils.getInstance().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        context.set(null, kept);
        assertNull(report(REQ_LOGIN, "uid", uid + "x"));

        String[] types = {INIT, LOGIN, REGISTER, UPDATE_ROLE_INFO, PAY_SUCCESS};
        String[] paths = {REQ_INIT, REQ_LOGIN, REQ_REGISTER, REQ_UPDATE_ROLE_INFO, REQ_PAY_SUCCESS};
        // Each type goes through doRequest with a unique mark and must arrive on its own path.
        for (int i = 0; i < types.length; i++) {
            ApiUtils.doRequest(device.activity(), types[i], new HashMap<>(Collections.singletonMap("mark", uid + i)));
            assertNotNull(types[i], report(paths[i], "mark", uid + i));
        }

        int port;
        // Binding port 0 and then closing the socket leaves a port where nothing listens, so posts
        // there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        sConnectHostUrl = "http://127.0.0.1:" + port + "/ad/";
        JSONObject answer = ConnectManager.getInstance().post(REQ_LOGIN, null);
        // Restored before the asserts, so a failed assert still leaves later tests on the server's
        // URL.
        sConnectHostUrl = server.trackingUrl();
        assertEquals("{\"result\":false}", answer.toString());
        String tries = ShadowLog.getLogsForTag("qk.ad.sdk.cm").toString();
        // ConnectManager logs each try under qk.ad.sdk.cm; the third try must appear and no
        // fourth.
        assertTrue(tries.contains(REQ_LOGIN + ", try 3 time") && !tries.contains("try 4"));
    }
}
