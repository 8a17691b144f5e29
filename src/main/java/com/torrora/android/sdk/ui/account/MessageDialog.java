/*
 * Shows a short message in a dialog that closes itself about one second after being shown.
 * newInstance stores the text in the arguments under "info", onCreate reads it back, and
 * onCreateView puts it into the layout chosen by QuickGameSDKImpl.isTwTomato. Both show overloads
 * post a delayed message to DismissHandler, which then dismisses the dialog. An optional
 * OnDismissListener is called after the dialog's own dismiss handling.
 */
package com.torrora.android.sdk.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.res.R;

import java.lang.ref.WeakReference;

public class MessageDialog extends DialogFragment {
    
    private String message;
    private TextView messageView;
    
    private DialogInterface.OnDismissListener dismissListener;
    
    /**
     * Each dialog gets its own handler, which holds the dialog only through a WeakReference, so a
     * pending message does not keep it from being collected.
     */
    public final DismissHandler dismissHandler = new DismissHandler(this);
    
    public static MessageDialog newInstance(Integer type, String info) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("info", info);
        // The arguments survive when the fragment is re-created, so onCreate can always recover
        // the text.
        messageDialog.setArguments(args);
        return messageDialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_style);
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (QuickGameSDKImpl.isTwTomato) {
            rootView = inflater.inflate(R.layout.dialog_message_tw, container);
            messageView = rootView.findViewById(R.id.message_text);
            // Long messages are cut to 15 characters in this layout
            String msg;
            // A 20-character message shows its first 15 characters followed by "...", while one of
            // exactly 15 characters is shown whole.
            if (message.length() > 15) {
                msg = message.substring(0,15) + "...";
            } else {
                msg = message;
            }
            messageView.setText(msg);
        }else {
            rootView = inflater.inflate(R.layout.dialog_message, container);
            messageView = rootView.findViewById(R.id.message_text);
            messageView.setText(message);
        }
        return rootView;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Posts message 1 to run after 1000 ms. handleMessage does not check the message code, so
        // any message dismisses the dialog.
        dismissHandler.sendEmptyMessageDelayed(1, 1000);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
        dismissHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener == null) {
            return;
        }
        dismissListener.onDismiss(dialog);
    }
    
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static class DismissHandler extends Handler {
        WeakReference<MessageDialog> dialogRef;
        public DismissHandler(MessageDialog dialog) {
            this.dialogRef = new WeakReference<MessageDialog>(dialog);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageDialog dialog = dialogRef.get();
            if (dialog != null) {
                // dismissAllowingStateLoss likewise does not throw if the delay ends after state
                // was saved. If the dialog has already been collected, nothing happens.
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
