/*
 * Shows a tips screen with back and skip buttons and a "do not show again" check box, and saves
 * the check box choice in shared preferences each time the screen stops. The back key is
 * swallowed, so the only way out is through the two buttons, which call GuestTipsListener.
 * setListener must therefore be called before they are tapped. disableCheckBox only works if
 * called before onActivityCreated, because initViews reads the flag once. The choice is stored
 * under "guestTipsShow" in the private "information" file, and isGuestTipsShown reads it back.
 */
package com.torrora.android.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.R;

public class GuestTipsFragment extends BaseFragment {
    
    private View rootView = null;
    private TextView backButton = null;
    private TextView skipButton = null;
    private String text = "";
    /**
     * When true, the back button finishes the host activity instead of calling listener.onBack.
     */
    private boolean finishOnBack = false;
    private GuestTipsListener listener = null;
    private CheckBox doNotShowAgain = null;
    private boolean hideCheckBox = false;

    public static GuestTipsFragment newInstance() {
        return new GuestTipsFragment();
    }
    
    public void disableCheckBox() {
        hideCheckBox = true;
    }
    
    public void setListener(GuestTipsListener listener) {
        this.listener =listener;
    }
    
    public interface GuestTipsListener {
        void onSkip();
        void onBack();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.fragment_guest_tips_tw,container,false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_guest_tips,container,false);
        }
        // Sets the activity window's cutout mode to the default. That field exists only from API
        // 28 (P), hence the version check, but setAttributes runs on every version.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
        getActivity().getWindow().setAttributes(lp);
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
    }
    
    @Override
    public boolean isImmersive() {
        return false;
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.guest_back_button);
        skipButton = rootView.findViewById(R.id.guest_skip_button);
        doNotShowAgain = rootView.findViewById(R.id.guest_tips_check);
        // A hidden box keeps whatever checked state the layout gave it, and onStop still reads
        // that state.
        if (hideCheckBox) {
            doNotShowAgain.setVisibility(View.GONE);
        }
    }
    
    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Swallow the back key
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishOnBack) {
                    getActivity().finish();
                } else {
                    listener.onBack();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSkip();
            }
        });
    }
    
    @Override
    public void onStop() {
        // Saves the inverse of the box: checked saves false (do not show) and unchecked saves
        // true. This runs on every stop, so the last stop decides.
        if (doNotShowAgain.isChecked()) {
            saveGuestTipsShow(false);
        } else {
            saveGuestTipsShow(true);
        }
        super.onStop();
    }
    
    public void saveGuestTipsShow(boolean isShow) {
        SharedPreferences sp = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guestTipsShow", isShow);
        // commit writes synchronously before returning, so the flag is saved once onStop goes on.
        editor.commit();
    }
    /**
     * Defaults to true, so the tips count as shown-again until a stop has saved false.
     */
    public boolean isGuestTipsShown(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("information", Context.MODE_PRIVATE);
        return sp.getBoolean("guestTipsShow", true);
    }
}
