/*
 * Logs out of the Facebook SDK, then tells the callback given to setCallback, which is read when
 * logout runs.
 */
package com.torrora.android.sdk.thirdlogin;

import com.facebook.login.LoginManager;

/** Signs the player out of Facebook. */
public class FacebookLogin {
    private ThirdLoginCallback callback;

    public void setCallback(ThirdLoginCallback callback) {
        this.callback = callback;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        callback.onLogout();
    }
}
