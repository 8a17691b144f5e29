/*
 * Gives the default error string's resource id a named constant under ResourceIds.ErrorStrings.
 */
package com.torrora.android.sdk.utils;

import com.torrora.android.sdk.res.R;

public class ResourceIds {
    public static class ErrorStrings {
        public static final int defaultMessage = R.string.error_default;
    }
}
