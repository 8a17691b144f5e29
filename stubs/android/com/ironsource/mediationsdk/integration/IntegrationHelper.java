package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad-mediation SDK's integration check (the SDK is not available here): there
 * are no ad-network adapters to check, so it only logs that it was asked.
 */
public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validateIntegration " + activity.getClass().getName() + ": no adapters to check");
    }
}
