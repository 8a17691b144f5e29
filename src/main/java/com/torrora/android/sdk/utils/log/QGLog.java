/*
 * Thin wrappers over android.util.Log; LogException logs an exception's full stack trace as one
 * error entry under the QuickGame tag.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

public class QGLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogException(Exception e) {
        Log.e("QuickGame", Log.getStackTraceString(e));
    }
}
