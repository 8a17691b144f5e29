/*
 * Binder that holds the QuickGameSdkService passed in when it is built.
 */
package com.torrora.android.sdk.service.binder;

import android.os.Binder;

import com.torrora.android.sdk.service.QuickGameSdkService;

public class ServiceBinder extends Binder {
    private QuickGameSdkService sdkService;

    public ServiceBinder(QuickGameSdkService sdkService) {
        this.sdkService = sdkService;
    }
}
