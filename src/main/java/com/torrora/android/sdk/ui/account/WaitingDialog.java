/*
 * Shows a waiting dialog that cannot be cancelled, with the tag passed to show as its text. The
 * host activity must implement CancelListener, because the key listener casts getActivity to it on
 * every key event and calls onKeyBack when back is pressed. The layout is chosen by
 * QuickGameSDKImpl.isTwTomato. The text must be set through show before onCreateView runs, since
 * the view reads it only once.
 */
package com.torrora.android.sdk.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.res.R;

public class WaitingDialog extends DialogFragment {

    private String message = "";
    private TextView messageView;

    public WaitingDialog() {
        Log.d("quickGame","waitingDialog create");
    }

    public static WaitingDialog newInstance() {
        return new WaitingDialog();
    }

    public interface CancelListener {
        void onKeyBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.dialog_waiting_tw, container);
        } else {
            rootView = inflater.inflate(R.layout.dialog_waiting, container);
        }
        messageView = rootView.findViewById(R.id.waiting_text);
        messageView.setText(message);
        // With cancelable off, neither back nor an outside tap closes the dialog, so back reaches
        // only the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                CancelListener activity = (CancelListener) getActivity();
                // Only a back key press (ACTION_DOWN) cancels.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.onKeyBack();
                }
                // Returning false even for back passes the key on to the dialog, which stays open
                // because it cannot be cancelled.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag is also the text shown in the dialog
        message = tag;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }
}
