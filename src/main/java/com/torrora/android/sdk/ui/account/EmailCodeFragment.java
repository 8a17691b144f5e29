/*
 * Shows a screen where the user enters an emailed code and a password for a preset account, and
 * passes each action to an EmailCodeListener. The host must call setListener and setAccount before
 * the user can press anything, because every handler calls the listener with the stored account.
 * onCreateView inflates the layout, and onActivityCreated finds the views, binds their handlers
 * and builds the VerifyCodeForm that reads the inputs. Pressing send starts a 60-second countdown
 * that keeps the send button disabled. Going back or onStop cancels that countdown.
 */
package com.torrora.android.sdk.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.ui.account.form.VerifyCodeForm;

public class EmailCodeFragment extends BaseFragment {

    private View rootView = null;
    private FrameLayout container = null;
    private VerifyCodeForm presenter = null;
    private TextView submitButton = null;
    private TextView sendCodeButton = null;
    /**
     * Defaults to "", so without setAccount the listener receives an empty account.
     */
    private String account = "";
    private EmailCodeListener listener = null;
    /**
     * Holds the most recent countdown from startCountdown. It stays null until send is first
     * pressed, which is why every cancel checks for null.
     */
    private CountDownTimer countDownTimer = null;

    public static EmailCodeFragment newInstance() {
        return new EmailCodeFragment();
    }

    public void setListener(EmailCodeListener listener) {
        this.listener =listener;
    }

    public interface EmailCodeListener {
        void onSubmit(String account,String code, String password);
        void onBack();
        void onSendCode(String account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isTwTomato flag picks one of two layouts, and both must provide the ids looked up in
        // initViews.
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.fragment_email_code_tw,container,false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_email_code,container,false);
        }
        return rootView;
    }

    @Override
    protected void onViewReady(View view) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before bindListeners, because the handlers are attached to the views
        // it stores. The form is built afterwards, but it is only read inside click handlers,
        // which run on the main thread after this method returns.
        initViews();
        bindListeners();
        presenter = new VerifyCodeForm(getActivity(),rootView);
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    private void initViews() {
        container = rootView.findViewById(R.id.back_container);
        submitButton = rootView.findViewById(R.id.verify_submit_button);
        sendCodeButton = rootView.findViewById(R.id.send_code_button);
    }

    private void bindListeners() {
        // Making the root focusable and giving it focus lets its OnKeyListener receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The countdown is cancelled so its onFinish does not change the button after
                    // leaving. Returning true stops the back key from going any further.
                    listener.onBack();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    return true;
                }
                return false;
            }
        });
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = presenter.getCode();
                String pwd = presenter.getPassword();
                // Both fields must be non-empty, or the tap does nothing and shows no message. For
                // example, a code of "123456" with an empty password sends nothing.
                boolean codeFlag = !"".equals(code);
                boolean pwdFlag = !"".equals(pwd);
                if (pwdFlag&codeFlag) {
                    listener.onSubmit(account, code, pwd);
                }
            }
        });

        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendCode(account);
                // A duration of 60 becomes 60 000 ms with ticks every 1000 ms. The button cannot
                // be clicked again until onFinish or onStop restores it.
                startCountdown(60);
            }
        });
    }

    private void startCountdown(long sec) {
        sendCodeButton.setClickable(false);
        sendCodeButton.setBackgroundResource(R.drawable.button_disabled_bg);
        countDownTimer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 42 300 ms left shows "42s".
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                // Undoes the first two steps of startCountdown and puts back the button's normal
                // label.
                sendCodeButton.setText(getString(R.string.send_code));
                sendCodeButton.setClickable(true);
                sendCodeButton.setBackgroundResource(R.drawable.button_bg);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onStop() {
        // Stop a running countdown and restore the send button
        if (countDownTimer != null) {
            countDownTimer.cancel();
            sendCodeButton.setText(getString(R.string.send_code));
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(R.drawable.button_bg);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the account passed to both onSendCode and onSubmit.
     */
    public void setAccount(String account) {
        this.account = account;
    }
}
