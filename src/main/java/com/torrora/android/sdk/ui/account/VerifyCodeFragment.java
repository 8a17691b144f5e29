/*
 * Shows a screen where the user enters a verification code and a password for the account given to
 * setAccount, and reports actions to the VerifyCodeListener given to setListener. onCreateView
 * picks a layout by QuickGameSDKImpl.isTwTomato. onActivityCreated finds the back area and the
 * submit and send buttons, binds their handlers, then builds the VerifyCodeForm that reads the
 * inputs. Send asks the listener to mail a code to the stored account and disables the button for
 * a 60-second countdown. The back key and back area both call onBack and cancel that countdown,
 * and onDestroy also cancels it.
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

public class VerifyCodeFragment extends BaseFragment {
    
    private View rootView = null;
    
    private FrameLayout container = null;
    private VerifyCodeForm presenter = null;
    private TextView submitButton = null;
    private TextView sendCodeButton = null;
    /**
     * Defaults to "", so without setAccount both onSendCode and onSubmit receive an empty account.
     */
    private String account = "";
    private VerifyCodeListener listener = null;
    /**
     * Holds the most recent countdown. It is null until send is first pressed, so each cancel
     * checks for null.
     */
    private CountDownTimer countDownTimer = null;
    
    public void setListener(VerifyCodeListener listener) {
        this.listener =listener;
    }
    
    public static interface VerifyCodeListener {
        void onSubmit(String account,String code, String password);
        void onBack();
        void onSendCode(String account);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.fragment_verify_code_tw,container,false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_verify_code,container,false);
        }
        return rootView;
    }
    
    @Override
    protected void onViewReady(View view) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The views must be found before handlers are attached to them. The form is built last,
        // but it is only read inside click handlers, which run later on the main thread.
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
        // Focus on the root lets its OnKeyListener receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onBack();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The countdown is cancelled before returning true, so onFinish will not touch
                    // the button, and the back key goes no further.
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
                // Both fields must be non-empty, or submit does nothing and gives no feedback.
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
                // The button stays unclickable until onFinish, so a second request cannot start a
                // second timer.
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
                // With 42 300 ms left, integer division shows "42s".
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                // Puts back the send label, clickability and normal background.
                sendCodeButton.setText(getString(R.string.send_code));
                sendCodeButton.setClickable(true);
                sendCodeButton.setBackgroundResource(R.drawable.button_bg);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // The countdown must not reach onFinish once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Sets the account used by both onSendCode and onSubmit.
     */
    public void setAccount(String account) {
        this.account = account;
    }

}
