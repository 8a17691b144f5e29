/*
 * Holds the register screen's email, password and user name fields for reading, shows messages in
 * a MessageDialog, and moves the focus to the email field on start. The constructor only stores
 * the activity and root view; init must run before any getter or onStart, or the fields are still
 * null.
 */
package com.torrora.android.sdk.ui.account.form;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.ui.account.MessageDialog;

/** The fields of the register screen; the user name field exists only in the _tw layout. */
public class RegisterForm {
    private final FragmentActivity activity;
    private final View rootView;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText userNameEdit;

    public RegisterForm(FragmentActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void init() {
        emailEdit = rootView.findViewById(R.id.email_edit);
        passwordEdit = rootView.findViewById(R.id.password_edit);
        // findViewById gives null where the layout has no such view, so getUserName works only
        // with the layout that has a user name field.
        userNameEdit = rootView.findViewById(R.id.user_name_edit);
    }

    public String getEmail() {
        return emailEdit.getText().toString().trim();
    }

    public String getPassword() {
        // The password is returned untrimmed, so leading or trailing spaces stay part of it,
        // unlike the trimmed email and user name.
        return passwordEdit.getText().toString();
    }

    public String getUserName() {
        return userNameEdit.getText().toString().trim();
    }

    public void showMessage(String message) {
        // The dialog is shown through the activity's support fragment manager under the tag
        // "message".
        MessageDialog.newInstance(0, message).show(activity.getSupportFragmentManager(), "message");
    }

    /** The email field takes the focus whenever the screen comes back. */
    public void onStart() {
        emailEdit.requestFocus();
    }
}
