/*
 * Finds the code and password fields in the constructor and returns their text: the code is
 * trimmed and the password is not.
 */
package com.torrora.android.sdk.ui.account.form;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torrora.android.sdk.res.R;

/** Reads the code and new-password fields of a verify-code screen. */
public class VerifyCodeForm {
    private final EditText codeEdit;
    private final EditText passwordEdit;

    public VerifyCodeForm(Activity activity, View rootView) {
        codeEdit = rootView.findViewById(R.id.code_edit);
        passwordEdit = rootView.findViewById(R.id.password_edit);
    }

    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    public String getPassword() {
        // Not trimmed, so spaces the user typed stay part of the new password.
        return passwordEdit.getText().toString();
    }
}
