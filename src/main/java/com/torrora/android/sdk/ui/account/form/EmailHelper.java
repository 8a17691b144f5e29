/*
 * Looks up the email field once, in the constructor, under the given root view, and getEmail
 * returns its current text with surrounding whitespace trimmed.
 */
package com.torrora.android.sdk.ui.account.form;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torrora.android.sdk.res.R;

/** Reads the email field of an account screen. */
public class EmailHelper {
    private final EditText emailEdit;

    public EmailHelper(Activity activity, View rootView) {
        emailEdit = rootView.findViewById(R.id.email_edit);
    }

    public String getEmail() {
        return emailEdit.getText().toString().trim();
    }
}
