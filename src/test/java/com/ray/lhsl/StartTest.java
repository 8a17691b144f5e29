package com.ray.lhsl;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Device device;

    @After
    public void close() {
        if (device != null) device.close();
    }

    @Test
    public void startsAndLogsIn() throws Exception {
        device = new Device();
        System.out.println("UNITY: " + Device.unity());
        com.dalritro.pmdg.sdk.SDKManager.getInstance().Login("Quick");
        com.torrora.android.sdk.activity.AccountActivity account = device.launch(com.torrora.android.sdk.activity.AccountActivity.class);
        assertTrue(account != null);
        System.out.println("UNITY: " + Device.unity());
    }
}
