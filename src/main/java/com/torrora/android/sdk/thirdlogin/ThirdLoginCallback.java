/*
 * A one-method callback interface; its implementer is told of a logout through onLogout, which
 * takes no arguments.
 */
package com.torrora.android.sdk.thirdlogin;

public interface ThirdLoginCallback {
    void onLogout();
}
