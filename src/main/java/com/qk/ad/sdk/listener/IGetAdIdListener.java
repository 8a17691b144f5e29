/*
 * Receives the advertising id from SdkUtils.setGoogleAdId, which QkAdSdk.init waits on.
 */
package com.qk.ad.sdk.listener;

public interface IGetAdIdListener {
    void onReturn(String sAdIdStr);
}
