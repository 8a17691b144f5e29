/*
 * Drives the user-center binder of QuickGameSdkService and the AccountActivity screens, and checks
 * each outcome by its broadcast. bind() registers a receiver for seven actions, all prefixed with
 * SDK, then binds the service and waits for the binder. The receiver collects intents into got;
 * next() waits for the first intent of an action and removes it, so each broadcast is read once.
 * Every test calls bind(), which unbind() depends on after the test. The failures test rewrites
 * the shared ServerConfig.serverUrls[0], first to a closed loopback port, then to a local
 * HttpServer.
 */
package com.torrora.android.sdk;

import static com.ray.lhsl.Device.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.dalritro.pmdg.sdk.SDKManager;
import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.config.ServerConfig;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.binder.UserCenterBinder;
import com.torrora.android.sdk.ui.account.RegisterFragment;
import com.torrora.android.sdk.ui.account.VerifyCodeFragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends Screens {
    /**
     * This prefix is added to each action both in the filter and in next(), so callers pass short
     * names such as "GET_USERINFO".
     */
    static final String SDK = "com.torrora.android.sdk.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every received intent of the filtered actions; next() removes them one at a time.
     */
    final List<Intent> got = new ArrayList<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }
    };
    /**
     * Stays null until onServiceConnected runs; bind() polls for this.
     */
    UserCenterBinder binder;
    final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service returning a UserCenterBinder for ACTION_USER_CENTER.
            binder = (UserCenterBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @After
    public void unbind() {
        // Unregistering a receiver that was never registered throws, so each test must have called
        // bind().
        app.unregisterReceiver(receiver);
        app.unbindService(connection);
    }

    UserCenterBinder bind() {
        IntentFilter filter = new IntentFilter();
        for (String action : "GET_USERINFO GET_USERINFO_ERROR THIRD_LOGIN_BIND THIRD_LOGIN_UNBIND MODIYF_PASSWORD GET_CDKEY_SUCCESS GET_CDKEY_FAIL".split(" ")) {
            filter.addAction(SDK + action);
        }
        // Not exported, so only broadcasts from within the app reach this receiver.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        app.bindService(new Intent(app, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_USER_CENTER), connection, Context.BIND_AUTO_CREATE);
        // bindService connects asynchronously, so the binder is not usable until this wait ends.
        waitFor("bound", () -> binder != null);
        return binder;
    }

    /** The next broadcast of that action. */
    Intent next(String action) {
        waitFor(action, () -> got.stream().anyMatch(i -> i.getAction().equals(SDK + action)));
        Intent intent = got.stream().filter(i -> i.getAction().equals(SDK + action)).findFirst().get();
        // Removing the matched intent lets a later next() of the same action get the next one. In
        // binderCalls the two THIRD_LOGIN_BIND broadcasts for one type are read in turn: first
        // result true, then "already bound".
        got.remove(intent);
        return intent;
    }

    /** ShowCenter opens the verify-code screen, refreshes the user data; code + new password change it; the countdown outlives the screen. */
    @Test
    public void centerRefreshesUserAndChangesPasswordByCode() {
        String email = email();
        AccountActivity login = open();
        register(login, email);
        waitFor("login", login::isFinishing);
        // A stale displayUid is written to the saved session and reloaded. The refresh check then
        // proves ShowCenter fetched fresh user data rather than keeping the stored value.
        app.getSharedPreferences("qg_session", 0).edit().putString("displayUid", "stale").commit();
        GameSessionManager.getInstance().restore(app);
        SDKManager.getInstance().ShowCenter();
        AccountActivity a = device.launch(AccountActivity.class);
        assertTrue(screen(a) instanceof VerifyCodeFragment);
        // The expected displayUid is "G" followed by the uid, e.g. uid 42 gives "G42".
        waitFor("refresh", () -> ("G" + uid()).equals(GameSessionManager.getInstance().getLoginSession().getUserData().getdisplayUid()));
        click(a, R.id.send_code_button);
        // The code typed here is the one read for this email after send_code_button is clicked.
        type(a, R.id.code_edit, code(email));
        type(a, R.id.password_edit, "changed");
        click(a, R.id.verify_submit_button);
        // Success is shown as a fragment tagged "message".
        waitFor("changed", () -> a.getSupportFragmentManager().findFragmentByTag("message") != null);
        assertEquals(a.getString(R.string.password_changed), message(a));
        device.end(a);
        // The main looper clock is advanced 60 seconds after the activity has ended, so the
        // delayed tasks of the send-code countdown run with no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // "changed" is used as the old password here, which succeeds only if the change made on
        // the screen reached the server.
        bind().changePassword("changed", "again");
        assertTrue(next("MODIYF_PASSWORD").getBooleanExtra("result", false));
    }

    /** Each binder call ends in its broadcast; a refused bind logs the third party out. */
    @Test
    public void binderCalls() {
        device.loginAsGuest();
        UserCenterBinder b = bind();
        b.fetchUserInfo();
        assertTrue(next("GET_USERINFO").getBooleanExtra("result", false));
        // Each of the two types is bound twice: the first bind succeeds and the second is refused
        // as already bound.
        for (String type : new String[] {"8", "6"}) {
            b.bindThirdLogin("open" + uid(), "name", type, "t", "a");
            assertTrue(next("THIRD_LOGIN_BIND").getBooleanExtra("result", false));
            b.bindThirdLogin("open" + uid(), "name", type, "t", "a");
            assertTrue(next("THIRD_LOGIN_BIND").getStringExtra("data").contains("already bound"));
        }
        // Two refusals, one per type, so the test waits for exactly two log lines ending in
        // "logout".
        waitFor("logouts", () -> ShadowLog.getLogsForTag("QGUserCenterBinder").stream()
                .filter(l -> l.msg.endsWith("logout")).count() == 2);
        b.unbindThirdLogin("open" + uid(), "8");
        assertTrue(next("THIRD_LOGIN_UNBIND").getBooleanExtra("result", false));
        b.changePassword("wrong", "new");
        // The binder passes the server's text "Wrong password." in error_data.
        assertEquals("Wrong password.", next("MODIYF_PASSWORD").getStringExtra("error_data"));
        b.fetchCdkey();
        assertTrue(next("GET_CDKEY_SUCCESS").getStringExtra("data").contains("cdkey"));
    }

    /** Without a login, or with a server that does not answer (or answers without data), each call ends in its failure broadcast; ShowCenter opens the login. */
    @Test
    public void failures() throws Exception {
        // Binds with no login, so round 0 fails before any request.
        UserCenterBinder b = bind();
        for (int round = 0; round < 2; round++) {
            // Round 0 expects the error_default string; round 1 expects the network message.
            String error = round == 0 ? app.getString(R.string.error_default) : "Network error, please try again.";
            b.fetchUserInfo();
            assertEquals(error, next("GET_USERINFO_ERROR").getStringExtra("error_data"));
            b.bindThirdLogin("x", "x", "6", "t", "a");
            assertFalse(next("THIRD_LOGIN_BIND").getBooleanExtra("result", true));
            b.unbindThirdLogin("x", "6");
            assertFalse(next("THIRD_LOGIN_UNBIND").getBooleanExtra("result", true));
            b.changePassword("a", "b");
            assertEquals(error, next("MODIYF_PASSWORD").getStringExtra("error_data"));
            b.fetchCdkey();
            // The cdkey failure carries its text under error_data in round 0 and under data in
            // round 1, so the check uses contains.
            assertTrue(next("GET_CDKEY_FAIL").getStringExtra(round == 0 ? "error_data" : "data").contains(error));
            // Runs after round 0 only. ShowCenter with no login opens the register screen; then a
            // guest login is made, and the first server URL is pointed at loopback port 1, so
            // round 1 gets no answer.
            if (round == 0) {
                SDKManager.getInstance().ShowCenter();
                AccountActivity a = device.launch(AccountActivity.class);
                waitFor("login screen", () -> screen(a) instanceof RegisterFragment);
                device.loginAsGuest();
                ServerConfig.serverUrls[0] = "http://127.0.0.1:1/qg";
            }
        }
        // Port 0 lets the system choose a free port, which is read back through getAddress().
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            // This answer has result true but no data, which is still expected to end in
            // GET_CDKEY_FAIL.
            byte[] body = "{\"result\":true}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            ServerConfig.serverUrls[0] = "http://127.0.0.1:" + odd.getAddress().getPort() + "/qg";
            b.fetchCdkey();
            next("GET_CDKEY_FAIL");
        } finally {
            // The server stops in finally, so it is stopped even when next() fails its wait.
            odd.stop(0);
        }
    }
}
