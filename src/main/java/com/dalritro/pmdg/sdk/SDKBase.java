/*
 * Stores the host activity, set once by the constructor, for the SDK wrappers.
 */
package com.dalritro.pmdg.sdk;

import android.app.Activity;

public class SDKBase {
    protected static final String TAG = "UnityIS";

    protected Activity _activity;

    protected SDKBase(Activity activity) {
        _activity = activity;
    }
}
