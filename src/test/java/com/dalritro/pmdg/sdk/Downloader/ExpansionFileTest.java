/*
 * Robolectric tests of the expansion-file check at start: with no file, or one of the wrong size,
 * the game starts the download service and reports download states to Unity, while a file of
 * exactly 653477273 bytes yields only the zip-file check. Progress sent to the download client is
 * checked as the JSON that Unity receives.
 */
package com.dalritro.pmdg.sdk.Downloader;

import static com.ray.lhsl.Device.unity;
import static com.ray.lhsl.Device.waitFor;
import static com.google.android.vending.expansion.downloader.DownloaderClientMarshaller.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.dalritro.pmdg.sdk.SDKManager;
import com.ray.lhsl.Device;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
    /**
     * Prefix of every Unity message these tests wait for; the method name and arguments follow it.
     */
    private static final String UI = "UI Root ObbUpdating_Korean/UpdatePanel/CloseTween/HintConfirm.";
    private Device device;

    @After
    public void close() {
        device.close();
    }

    /** Places a file of that size where the game looks for the expansion file, then starts again. */
    private void restartWithFile(long size) throws Exception {
        File file = new File(SDKManager.getInstance().getObbFilePath_Export());
        file.getParentFile().mkdirs();
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            // setLength fixes the file's size without writing any content, so only the byte count
            // matters to the check.
            sparse.setLength(size);
        }
        // A new Device reruns the start with the file in place; clearing ShadowLog keeps the
        // earlier start's logs out of later checks.
        device.close();
        ShadowLog.clear();
        device = new Device();
    }

    /** A missing file asks the download service (refused, then paused); the right file is found. */
    @Test
    public void expansionFile() throws Exception {
        device = new Device();
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(device.activity()).getNextStartedService().getComponent().getClassName());
        waitFor("state", () -> unity().contains(UI + "OnDownloadStateChangedCallback(15)"));
        // Pauses the download through the manager; the next state Unity must get is 7.
        SDKManager.getInstance().setDownloadState_Export(false);
        waitFor("paused", () -> unity().contains(UI + "OnDownloadStateChangedCallback(7)"));
        SDKManager.getInstance().openWifiSetting_Export();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(device.activity()).getNextStartedActivity().getAction());
        assertTrue(SDKManager.getInstance().getObbFilePath_Export().endsWith("/main.1.com.dalritro.pmdg.obb"));

        restartWithFile(653477273L);
        assertEquals(List.of(UI + "OnCheckXAPKZipFilesCallback()"), unity());
    }

    /** A file one byte short counts as missing; progress sent to the client becomes Unity's JSON. */
    @Test
    public void wrongSizeAndProgress() throws Exception {
        device = new Device();
        // One byte under 653477273, so this start goes to the download states just as with no
        // file.
        restartWithFile(653477272L);
        waitFor("state", () -> unity().contains(UI + "OnDownloadStateChangedCallback(15)"));

        Bundle data = new Bundle();
        data.putLong(PARAM_OVERALL_TOTAL, 653477273L);
        data.putLong(PARAM_OVERALL_PROGRESS, 326738637L);
        data.putLong(PARAM_TIME_REMAINING, 3723000L);
        data.putFloat(PARAM_CURRENT_SPEED, 1.024f);
        Message message = Message.obtain(null, MSG_ONDOWNLOADPROGRESS);
        message.setData(data);
        // Delivers the progress message to a client stub's messenger, as the download service
        // would.
        CreateStub(new ObbDownloaderSDK(device.activity()), SampleDownloaderService.class).getMessenger().send(message);
        // Traced from the bundle: 326738637 of 653477273 is 50%, 3723000 ms is 1:02:03, bytes /
        // 1048576 give 311.60MB and 623.20MB, and the JSON totals equal bytes / 256 with the
        // fraction dropped (653477273 gives 2552645).
        waitFor("progress", () -> unity().contains(UI + "OnDownloadProgressChangedCallback({\"speedStr\":\"1.00 KB\\/s\","
                + "\"timeRemainingStr\":\"Time remaining: 1:02:03\",\"precentStr\":\"50%\",\"overallTotal\":2552645,"
                + "\"overallProgress\":1276322,\"fractionStr\":\"311.60MB \\/ 623.20MB\"})"));
    }
}
