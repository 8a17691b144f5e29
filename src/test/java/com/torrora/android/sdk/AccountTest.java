package com.torrora.android.sdk;

import static com.ray.lhsl.Device.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalritro.pmdg.sdk.SDKManager;
import com.ray.lhsl.Device;
import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.config.ServerConfig;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.ui.account.*;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Screens {
    /**
     * Throws IndexOutOfBoundsException if Unity has received nothing yet.
     */
    static String lastUnity() {
        List<String> all = Device.unity();
        return all.get(all.size() - 1);
    }

    /** Register through the screens (the code countdown outlives them), then token login (a refused token opens the screens), LoginRapidly, SwitchAccount. */
    @Test
    public void registerThenSessionLoginAndSwitchAccount() throws Exception {
        AccountActivity a = open();
        // The email field is still empty here, so the button must remain clickable.
        click(a, R.id.send_code_button);
        assertTrue(a.findViewById(R.id.send_code_button).isClickable());
        // Register without the agreement ticked must only show the agreement message.
        click(a, R.id.register_button);
        assertEquals(a.getString(R.string.agreement_required), message(a));
        register(a, email());
        waitFor("login", a::isFinishing);
        device.end(a);
        // Moves the looper clock 60 s past the activity's destruction, so the code countdown's
        // pending callbacks run against a destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String login = lastUnity();
        // The message has the form object.method(json). Cutting from the first '(' up to the last
        // character leaves the JSON, e.g. "X.M({...})" gives "{...}".
        JSONObject json = new JSONObject(login.substring(login.indexOf('(') + 1, login.length() - 1));
        assertEquals(uid(), json.getString("uid"));
        assertEquals(GameSessionManager.getInstance().getLoginSession().getToken(), json.getString("token"));
        // Recorded so the wait below can spot the next message.
        int count = Device.unity().size();
        SDKManager.getInstance().Login("Quick");
        waitFor("token login", () -> Device.unity().size() > count);
        assertTrue(lastUnity().contains("\"uid\":\"" + json.getString("uid") + "\""));
        // A valid saved token logs in without starting the screens, so nothing is there to launch.
        assertNull(device.launch(AccountActivity.class));
        String again = lastUnity();
        SDKManager.getInstance().LoginRapidly();
        assertEquals(again, lastUnity());
        // count + 2 is the token login plus LoginRapidly's repeat.
        assertEquals(count + 2, Device.unity().size());
        RuntimeEnvironment.getApplication().getSharedPreferences("qg_session", 0).edit().putString("token", "old").commit();
        SDKManager.getInstance().Login("Quick");
        // launch consumes started intents and builds the activity, so the condition also opens it.
        waitFor("refused token opens the screens", () -> device.launch(AccountActivity.class) != null);
        SDKManager.getInstance().Login("SwitchAccount");
        assertEquals("SDK_Object.OnLogout()", lastUnity());
        SDKManager.getInstance().Login("Quick");
        // After SwitchAccount has logged out, Quick must go straight to the screens.
        assertNotNull(device.launch(AccountActivity.class));
    }

    /** A registered email leads to the email-code screen; code + new password log in. */
    @Test
    public void registeredEmailResetsPasswordByCode() {
        String email = email();
        AccountActivity old = open();
        register(old, email);
        waitFor("login", old::isFinishing);
        String first = uid();
        SDKManager.getInstance().Login("SwitchAccount");
        AccountActivity a = open();
        register(a, email);
        // The view check is needed because the fragment can be current before its views exist.
        waitFor("email code", () -> screen(a) instanceof EmailCodeFragment && a.findViewById(R.id.code_edit) != null);
        click(a, R.id.send_code_button);
        type(a, R.id.code_edit, code(email));
        type(a, R.id.password_edit, "new-pw");
        click(a, R.id.verify_submit_button);
        waitFor("login", a::isFinishing);
        // Resetting the password keeps the same account, so the uid matches the first
        // registration.
        assertEquals(first, uid());
    }

    /** Tips back/skip, do-not-show-again saved, then back logs a guest in at once. */
    @Test
    public void guestTips() {
        AccountActivity a = open();
        click(a, R.id.back_container);
        assertTrue(screen(a) instanceof GuestTipsFragment);
        click(a, R.id.guest_back_button);
        assertTrue(screen(a) instanceof RegisterFragment);
        click(a, R.id.back_container);
        click(a, R.id.guest_tips_check);
        click(a, R.id.guest_skip_button);
        waitFor("guest login", a::isFinishing);
        device.end(a);
        String guest = uid();
        // A new fragment reads the saved choice through activity a, so the tick must have been
        // stored.
        assertFalse(new GuestTipsFragment().isGuestTipsShown(a));
        SDKManager.getInstance().Login("SwitchAccount");
        AccountActivity b = open();
        // With the tips turned off, back logs a guest in without the tips screen.
        click(b, R.id.back_container);
        waitFor("guest login", b::isFinishing);
        assertEquals(guest, uid());
    }

    /** WaitingDialog during a request (back, not another key, dismisses it through its CancelListener), MessageDialog gone after 1 s. */
    @Test
    public void dialogs() throws Exception {
        AccountActivity a = open();
        // Binds a free port, but nothing here ever reads from or answers a connection, so the
        // request stays pending while the waiting dialog is shown.
        try (ServerSocket silent = new ServerSocket(0)) {
            ServerConfig.serverUrls[0] = "http://127.0.0.1:" + silent.getLocalPort() + "/qg";
            type(a, R.id.email_edit, email());
            click(a, R.id.send_code_button);
            DialogFragment waiting = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.waiting));
            assertTrue(waiting.getDialog().isShowing());
            // A key other than back must leave the dialog in place.
            waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(waiting.isAdded());
            waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(waiting.isAdded());
        }
        waitFor("error", () -> a.getSupportFragmentManager().findFragmentByTag("message") != null);
        assertEquals("Network error, please try again.", message(a));
        // Moving the clock on 1 s must be enough for the message dialog to remove itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("message"));
    }

    /** isTwTomato: the _tw screens, the user name sent on register, the 15-character message cut. */
    @Test
    public void twLayouts() {
        // A static flag that Screens.close resets so later tests get the normal layouts.
        QuickGameSDKImpl.isTwTomato = true;
        AccountActivity a = open();
        click(a, R.id.register_button);
        // The message is cut to its first 15 characters, followed by "...".
        assertEquals(a.getString(R.string.agreement_required).substring(0, 15) + "...", message(a));
        type(a, R.id.user_name_edit, "Tomato");
        register(a, email());
        waitFor("login", a::isFinishing);
        assertEquals("Tomato", GameSessionManager.getInstance().getLoginSession().getUserData().getUserName());
    }

    /** The agreement page is fetched once, then opened from the cache. */
    @Test
    public void agreementFetchedOnceThenCached() {
        // Clears the cached text so the first click has to fetch it.
        QuickGameSDKImpl.agreementContent = null;
        AccountActivity a = open();
        click(a, R.id.agreement_link);
        RedeemCode page = waitForPage();
        ViewGroup content = page.findViewById(android.R.id.content);
        String text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text.startsWith("User agreement"));
        // Points the server at port 1, where nothing is expected to answer, so the second page can
        // only come from the cache.
        ServerConfig.serverUrls[0] = "http://127.0.0.1:1/qg";
        click(a, R.id.agreement_link);
        assertNotNull(waitForPage());
    }

    RedeemCode waitForPage() {
        // A one-element array because the lambda can only capture effectively final locals.
        RedeemCode[] page = new RedeemCode[1];
        waitFor("agreement page", () -> (page[0] = device.launch(RedeemCode.class)) != null);
        assertEquals("AGREEMENT", page[0].getIntent().getStringExtra("type"));
        return page[0];
    }
}
