/*
 * Holds one login's user data and reads the token from it on each call, so it needs a non-null
 * user.
 */
package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserData;

public class LoginSession {
    private final QGUserData userData;

    public LoginSession(QGUserData userData) {
        this.userData = userData;
    }

    public QGUserData getUserData() {
        return userData;
    }

    public String getToken() {
        return userData.getToken();
    }
}
