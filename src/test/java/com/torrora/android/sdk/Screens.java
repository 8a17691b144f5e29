package com.torrora.android.sdk;

import static com.ray.lhsl.Device.waitFor;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalritro.pmdg.sdk.SDKManager;
import com.ray.lhsl.Device;
import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.ui.account.RegisterFragment;

import org.junit.After;
import org.junit.Before;

/** The account screens as a player uses them. */
abstract class Screens {
    static int emails;
    Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void close() {
        // Resets the tw flag that twLayouts sets, before the device closes.
        QuickGameSDKImpl.isTwTomato = false;
        device.close();
    }

    AccountActivity open() {
        SDKManager.getInstance().Login("Quick");
        AccountActivity a = device.launch(AccountActivity.class);
        waitFor("register screen", () -> screen(a) instanceof RegisterFragment && a.findViewById(R.id.email_edit) != null);
        return a;
    }

    static String email() {
        return "acct" + (++emails) + "@example.com";
    }

    static Fragment screen(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor("idle", () -> true);
    }

    static String code(String email) {
        // The code reaches the server asynchronously after the click, so the test polls for it.
        waitFor("code", () -> codeOf(email) != null);
        return codeOf(email);
    }

    static String codeOf(String email) {
        try {
            return Device.server().code(email);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a code, then registers with the agreement ticked. */
    static void register(AccountActivity a, String email) {
        type(a, R.id.email_edit, email);
        click(a, R.id.send_code_button);
        // Waits until the server has issued the code; the code itself isn't typed in.
        code(email);
        type(a, R.id.password_edit, "pw-" + email);
        ((CheckBox) a.findViewById(R.id.agreement_check)).setChecked(true);
        click(a, R.id.register_button);
    }

    static String message(FragmentActivity a) {
        // Throws if no message dialog is showing.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("message");
        return ((TextView) d.getDialog().findViewById(R.id.message_text)).getText().toString();
    }

    static String uid() {
        return GameSessionManager.getInstance().getLoginSession().getUserData().getUid();
    }
}
