/*
 * Each fragment listener callback turns into a ResponseParser call run by request. Calls that sign
 * the user in go through login, which passes the answer to QuickGameManager.loginSucceeded and
 * closes the screen. A bound QuickGameSdkService fetches user info in user-center mode, and a
 * receiver shows the message from its error broadcast. When the login flow closes without a login,
 * onDestroy reports the cancel to the game.
 */
package com.torrora.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.ResponseParser;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.binder.UserCenterBinder;
import com.torrora.android.sdk.ui.account.EmailCodeFragment;
import com.torrora.android.sdk.ui.account.GuestTipsFragment;
import com.torrora.android.sdk.ui.account.MessageDialog;
import com.torrora.android.sdk.ui.account.RegisterFragment;
import com.torrora.android.sdk.ui.account.VerifyCodeFragment;
import com.torrora.android.sdk.ui.account.WaitingDialog;
import com.torrora.android.sdk.utils.SdkUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the account screens. It opens on the register screen, or, with EXTRA_USER_CENTER, on the
 * verify-code screen of the logged-in account. Server requests run off the main thread behind a
 * WaitingDialog; errors show the server's message in a MessageDialog.
 */
public class AccountActivity extends FragmentActivity implements RegisterFragment.RegisterListener,
        GuestTipsFragment.GuestTipsListener, EmailCodeFragment.EmailCodeListener,
        VerifyCodeFragment.VerifyCodeListener, WaitingDialog.CancelListener {
    /**
     * A boolean extra; any intent without it opens the login flow.
     */
    public static final String EXTRA_USER_CENTER = "user_center";
    /** The server's error id for an email that already has an account. */
    private static final int EMAIL_REGISTERED = 1002;
    /**
     * The broadcast action whose error_data extra is shown in a message dialog.
     */
    private static final String USER_INFO_ERROR = "com.torrora.android.sdk.GET_USERINFO_ERROR";

    private interface ServerCall {
        JSONObject call(HashMap<String, Object> params);
    }

    private interface Success {
        void onData(JSONObject data) throws JSONException;
    }

    /**
     * Read once from the intent. It decides the first screen, whether the service fetches user
     * info, which call onSubmit makes, and whether closing counts as a cancel.
     */
    private boolean userCenter;
    /**
     * Set only after loginSucceeded returns without throwing; onDestroy checks it.
     */
    private boolean loggedIn;
    /**
     * Holds the current waiting dialog so onKeyBack can dismiss it and clear it.
     */
    private WaitingDialog waitingDialog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast and asked for user info only in user-center mode.
            if (userCenter) {
                ((UserCenterBinder) service).fetchUserInfo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("error_data"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = getIntent().getBooleanExtra(EXTRA_USER_CENTER, false);
        IntentFilter filter = new IntentFilter(USER_INFO_ERROR);
        // Android 13 and newer accept the export flag here; RECEIVER_NOT_EXPORTED limits this
        // receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(errorReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(errorReceiver, filter);
        }
        // The service also serves the register screen's agreement request.
        bindService(new Intent(this, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_USER_CENTER),
                connection, BIND_AUTO_CREATE);
        // On recreation the fragment manager restores the screen that was showing, so a first
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            if (userCenter) {
                VerifyCodeFragment verify = new VerifyCodeFragment();
                // User-center mode assumes a login session exists;
                // QuickGameManager.enterUserCenter checks for one before opening this screen.
                verify.setAccount(GameSessionManager.getInstance().getLoginSession().getUserData().getUserName());
                verify.setListener(this);
                show(verify);
            } else {
                showRegister();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and the service binding made in onCreate.
        unregisterReceiver(errorReceiver);
        unbindService(connection);
        // isFinishing separates a real close from a configuration change. Only the login flow
        // reports a cancel, and only when no login happened.
        if (isFinishing() && !userCenter && !loggedIn) {
            QuickGameManager.getInstance().loginCanceled();
        }
        super.onDestroy();
    }

    private void show(Fragment screen) {
        // Allowing state loss lets a screen change that arrives after a background request still
        // go through once the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitAllowingStateLoss();
    }

    private void showRegister() {
        RegisterFragment register = RegisterFragment.newInstance();
        register.setListener(this);
        show(register);
    }

    private void showMessage(String message) {
        MessageDialog.newInstance(0, message).show(getSupportFragmentManager(), "message");
    }

    private void request(final ServerCall call, final HashMap<String, Object> params, final Success success) {
        waitingDialog = WaitingDialog.newInstance();
        waitingDialog.show(getSupportFragmentManager(), getString(R.string.waiting));
        new Thread(() -> {
            final JSONObject result = call.call(ApiRequest.buildParams(this, params));
            runOnUiThread(() -> {
                // Dismisses the waiting dialog before the answer is handled.
                onKeyBack();
                JSONObject error = result.optJSONObject("error");
                try {
                    // There are three outcomes. A true result passes data, possibly null, to the
                    // success handler. Error id 1002 switches to the email-code screen for the
                    // request's email. Any other error shows the server's message, or the default
                    // when there is no error object. A JSONException thrown by the success handler
                    // also shows the default.
                    if (result.optBoolean("result")) {
                        success.onData(result.optJSONObject("data"));
                    } else if (error != null && error.optInt("id") == EMAIL_REGISTERED) {
                        EmailCodeFragment emailCode = EmailCodeFragment.newInstance();
                        // The email comes from the request's own parameters and is null for calls
                        // that did not send one.
                        emailCode.setAccount((String) params.get("email"));
                        emailCode.setListener(this);
                        show(emailCode);
                    } else {
                        showMessage(error != null ? error.optString("message") : getString(R.string.error_default));
                    }
                } catch (JSONException e) {
                    showMessage(getString(R.string.error_default));
                }
            });
        }).start();
    }

    private void login(final ServerCall call, HashMap<String, Object> params) {
        // If loginSucceeded throws, request shows the default error, loggedIn stays false, and the
        // activity stays open.
        request(call, params, data -> {
            QuickGameManager.getInstance().loginSucceeded(this, data);
            loggedIn = true;
            finish();
        });
    }

    /**
     * Takes alternating keys and values, so the count must be even. For example, params("email",
     * "a@b") gives {email=a@b}, and params() gives an empty map.
     */
    private static HashMap<String, Object> params(String... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Override
    public void onSendCode(String email) {
        // The empty handler means a successful send only dismisses the waiting dialog; errors
        // still show.
        request(ResponseParser::sendCode, params("email", email), data -> { });
    }

    @Override
    public void onRegister(String email, String password, String uName) {
        // The password is sent only after SdkUtils2.encode, and userName is added only when one
        // was given.
        HashMap<String, Object> params = params("email", email, "password", SdkUtils2.encode(password));
        if (uName != null) {
            params.put("userName", uName);
        }
        login(ResponseParser::register, params);
    }

    /** Back on the register screen means playing as a guest; on the others it returns a step. */
    @Override
    public void onBack() {
        Fragment screen = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (screen instanceof RegisterFragment) {
            GuestTipsFragment tips = GuestTipsFragment.newInstance();
            // When isGuestTipsShown returns true, the tips screen opens; otherwise guest login
            // starts right away.
            if (tips.isGuestTipsShown(this)) {
                tips.setListener(this);
                show(tips);
            } else {
                onSkip();
            }
        } else if (screen instanceof VerifyCodeFragment) {
            // The verify screen is the first screen in user-center mode, so back closes the
            // activity.
            finish();
        } else {
            // Every other screen, such as the guest tips or the email code, goes back to register.
            showRegister();
        }
    }

    @Override
    public void onSkip() {
        // Guest login sends no fields of its own.
        login(ResponseParser::guestLogin, params());
    }

    @Override
    public void onSubmit(String account, String code, String password) {
        // In user-center mode the password changes under the "account" key and the screen stays
        // open with a confirmation. In the login flow, a reset under "email" signs the user in and
        // closes the screen.
        if (userCenter) {
            request(ResponseParser::changePasswordByCode,
                    params("account", account, "code", code, "password", SdkUtils2.encode(password)),
                    data -> showMessage(getString(R.string.password_changed)));
        } else {
            login(ResponseParser::resetPassword,
                    params("email", account, "code", code, "password", SdkUtils2.encode(password)));
        }
    }

    @Override
    public void onKeyBack() {
        // The null check lets this run twice, once from a request's answer and once from the
        // dialog's cancel, without error.
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
    }
}
