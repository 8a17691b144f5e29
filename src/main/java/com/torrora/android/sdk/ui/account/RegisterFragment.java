/*
 * Shows an email registration screen: the user enters an email and password (plus a user name when
 * QuickGameSDKImpl.isTwTomato is set), requests an emailed code, accepts the agreement and
 * submits. onActivityCreated finds the views, binds their handlers, then builds the EmailHelper
 * and RegisterForm that read the inputs, and onStart passes through to the form. Actions go out
 * through the RegisterListener given to setListener. The agreement link shows the text cached in
 * QuickGameSDKImpl.agreementContent, fetching it once on a background thread. A 60-second
 * countdown blocks repeated code requests and is cancelled in onDestroy.
 */
package com.torrora.android.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.ResponseParser;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.ui.account.form.EmailHelper;
import com.torrora.android.sdk.ui.account.form.RegisterForm;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
    
    /**
     * Static, so it is shared by every instance. It is set through setSdkService and passed to
     * ApiRequest when the agreement is fetched.
     */
    public static QuickGameSdkService sdkService;
    private View rootView = null;
    
    private FrameLayout container = null;
    private RegisterForm presenter = null;
    private CheckBox agreementCheck = null;
    private TextView submitButton = null;
    private TextView agreementLink = null;
    private RegisterListener listener = null;
    private TextView sendCodeButton = null;
    private EmailHelper emailHelper = null;
    private String info ="";
    private CountDownTimer countDownTimer = null;
    
    public static void setSdkService(QuickGameSdkService service) {
        sdkService = service;
    }
    
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }
    
    public void setListener(RegisterListener listener) {
        this.listener =listener;
    }
    
    public interface RegisterListener {
        void onRegister(String email,String password,String uName);
        
        void onBack();
        
        void onSendCode(String email);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.fragment_register_tw,container,false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_register,container,false);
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
        bindListeners();
        emailHelper = new EmailHelper(getActivity(), rootView);
        // init runs here, before onStart uses presenter, because onActivityCreated always comes
        // before onStart.
        presenter = new RegisterForm(getActivity(),rootView);
        presenter.init();
    }
    
    @Override
    public boolean isImmersive() {
        return false;
    }

    private void initViews() {
        this.container = rootView.findViewById(R.id.back_container);
        agreementCheck = rootView.findViewById(R.id.agreement_check);
        submitButton = rootView.findViewById(R.id.register_button);
        agreementLink = rootView.findViewById(R.id.agreement_link);
        sendCodeButton = rootView.findViewById(R.id.send_code_button);
    }
    
    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onBack();
                    // Returning true stops the back key from reaching the activity. The countdown
                    // is left running until onDestroy cancels it.
                    return true;
                }
                return false;
            }
        });
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is checked first: if unchecked, a message is shown and no input is
                // read. If checked, the email and password must both be non-empty, or the tap does
                // nothing.
                if (agreementCheck.isChecked()) {
                    String pwd = presenter.getPassword();
                    String email = presenter.getEmail();
                    // Stays null with the non-tw layout, so onRegister then receives null as the
                    // user name.
                    String uName = null;
                    if (QuickGameSDKImpl.isTwTomato) {
                        uName = presenter.getUserName();
                    }
                    boolean pwdFlag = !"".equals(pwd);
                    boolean emailFlag = !"".equals(email);
                    if (emailFlag&pwdFlag) {
                        listener.onRegister(email, pwd, uName);
                    }
                } else {
                    presenter.showMessage(getString(R.string.agreement_required));
                }
            }
        });

        this.agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the text has not been fetched yet, so showAgreement fetches and
                // caches it before opening RedeemCode. Once cached, RedeemCode opens at once with
                // type "AGREEMENT".
                if(QuickGameSDKImpl.agreementContent == null) {
                    showAgreement();
                } else {
                    Intent intent = new Intent(getActivity(), RedeemCode.class);
                    intent.putExtra("type", "AGREEMENT");
                    getActivity().startActivity(intent);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request takes the email from EmailHelper, not RegisterForm. An empty
                // email returns early, so no request is sent and no countdown starts.
                String email = emailHelper.getEmail();
                Log.e("email_test","email:"+email);
                if ("".equals(email)) {
                    return;
                }
                listener.onSendCode(email);
                startCountdown(60);
            }
        });
    }

    private void startCountdown(long sec) {
        sendCodeButton.setClickable(false);
        sendCodeButton.setBackgroundResource(R.drawable.button_disabled_bg);
        // A duration of 60 gives 60 000 ms with ticks every second. With 42 300 ms left, the tick
        // shows "42s" because integer division drops the remainder.
        countDownTimer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                // Restores the label, clickability and background that startCountdown changed.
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

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The network request runs on a new thread instead of the main thread. If result is true, it
     * caches data.agreement and opens RedeemCode. If false, it only logs. Any exception, such as a
     * network, parse or missing-key error, ends the thread with no message.
     */
    public void showAgreement () {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String response = ApiRequest.requestAgreement(sdkService, null);
                    JSONObject responseObj = ResponseParser.parse(response);
                    Log.d("RegisterFragment", "agreement=" + responseObj.toString());
                    boolean result = responseObj.getBoolean("result");
                    if (result) {
                        JSONObject data = responseObj.getJSONObject("data");
                        String content = data.getString("agreement");
                        // The cached text makes later taps skip the request.
                        QuickGameSDKImpl.agreementContent = content;
                        Intent intent = new Intent(getActivity(), RedeemCode.class);
                        intent.putExtra("type", "AGREEMENT");
                        getActivity().startActivity(intent);
                    } else {
                        Log.d("RegisterFragment", "user agreement link error.");
                    }
                } catch (Exception e) {
                    return;
                }
            }
        };
        thread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // presenter is never null here, because it is built in onActivityCreated, which runs
        // before onStart.
        presenter.onStart();
    }
}
