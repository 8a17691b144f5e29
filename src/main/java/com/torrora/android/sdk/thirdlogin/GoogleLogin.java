package com.torrora.android.sdk.thirdlogin;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/** Signs the player out of Google; the callback hears of it whether or not Play services answer. */
public class GoogleLogin {
    private ThirdLoginCallback callback;

    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void logout() {
        // Needs the Facebook SDK initialized for its context. onLogout fires when sign-out
        // completes, whether it succeeded or failed, so setCallback must come first.
        GoogleSignIn.getClient(FacebookSdk.getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN)
                .signOut().addOnCompleteListener(task -> callback.onLogout());
    }
}
