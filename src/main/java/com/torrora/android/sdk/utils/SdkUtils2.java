package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

public class SdkUtils2 {
    private static final int SDK_VERSION = 1;

    /** Base64 of the text's UTF-8 bytes on one line, as the server expects passwords. */
    public static String encode(String text) {
        // NO_WRAP keeps the result on one line with no trailing newline; for example "abc" gives
        // "YWJj".
        return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    /** The game's version code, or 0 when the package can't be read. */
    public static int getGameVersion(Context context) {
        try {
            // Flags 0 are enough here, since only the basic PackageInfo is needed for the version
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
