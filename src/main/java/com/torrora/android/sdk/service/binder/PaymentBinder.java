/*
 * Gives bound clients the request that checks a Google Play purchase with the server. The request
 * runs on the service's worker thread, so callers listen for ACTION_VERIFY rather than wait for a
 * return value.
 */
package com.torrora.android.sdk.service.binder;

import android.os.Binder;

import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.ResponseParser;
import com.torrora.android.sdk.service.QuickGameSdkService;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentBinder extends Binder {
    public static final String ACTION_VERIFY = "com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_NOT_PAYING";

    private QuickGameSdkService sdkService;

    public PaymentBinder(QuickGameSdkService sdkService) {
        this.sdkService = sdkService;
    }

    /**
     * Asks the server to verify a Google Play purchase for an SDK order. The answer comes as the
     * ACTION_VERIFY broadcast: the server's JSON under "data", or under "error_data" when refused.
     */
    public void verifyPurchase(final String originalJson, final String signatureVersion, final String orderNumber) {
        sdkService.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("originalJson", originalJson);
                params.put("signatureVersion", signatureVersion);
                params.put("orderNumber", orderNumber);
                // buildParams adds the device fields to this map. None of their keys clash with
                // the three purchase keys, so those reach the server unchanged.
                JSONObject result = ResponseParser.verifyGooglePlay(ApiRequest.buildParams(sdkService, params));
                // optBoolean is false when "result" is missing or not a boolean, and a failed
                // network call answers result false, so both take the error branch.
                if (result.optBoolean("result")) {
                    sdkService.sendResultBroadcast(ACTION_VERIFY, true, result.toString());
                } else {
                    sdkService.sendErrorBroadcast(ACTION_VERIFY, result.toString());
                }
            }
        });
    }
}
