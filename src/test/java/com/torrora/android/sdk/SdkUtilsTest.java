/*
 * Checks three SDK utilities under Robolectric: decoding asset text, collecting device info, and a
 * prefs cache that can also be mirrored to a JSON file on external storage. Each test builds its
 * own input and compares the result. The asset test writes a temp zip and reads it through an
 * AssetManager, the device test uses a Device with a guest login, and the cache test writes
 * through put(). Only deviceInfo sets the device field, and close() releases it after each test.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import com.qk.ad.sdk.QkAdSdk;
import com.ray.lhsl.Device;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.AssetTextReader;
import com.torrora.android.sdk.utils.DeviceInfo2;
import com.torrora.android.sdk.utils.PrefsCache;
import com.torrora.android.sdk.utils.SdkUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    final Application app = RuntimeEnvironment.getApplication();
    Device device;

    @After
    public void close() {
        // The null check is needed because only deviceInfo creates a Device; the other tests leave
        // the field null.
        if (device != null) {
            device.close();
        }
    }

    /** AssetTextReader picks the charset by BOM (GBK without one) and reads at most 200 lines. */
    @Test
    public void assetTextEncodings() throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        String text = "中文 text\nline 2";
        // Each row holds an asset name, the charset used to encode it, and a prefix. The BOM
        // prefix is encoded in that row's own charset, so each file starts with its charset's
        // marker; the GBK row has none.
        String[][] files = {{"u8", "UTF-8", "\uFEFF"}, {"le", "UTF-16LE", "\uFEFF"}, {"be", "UTF-16BE", "\uFEFF"}, {"gbk", "GBK", ""}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String[] f : files) {
                zip.putNextEntry(new ZipEntry("assets/" + f[0]));
                // Prefix and text are encoded together, so the BOM bytes come first in the entry.
                zip.write((f[2] + text).getBytes(Charset.forName(f[1])));
            }
            // The file has 250 lines, over the 200-line cap. It is GBK without a BOM, so it takes
            // the default path.
            zip.putNextEntry(new ZipEntry("assets/long"));
            zip.write("line\n".repeat(250).getBytes("GBK"));
        }
        // The temp zip is added as an asset path, so its "assets/" entries can be opened by bare
        // names such as "u8".
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Overriding getAssets makes readAssetText see only the temp zip, not the app's real
        // assets.
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        for (String[] f : files) {
            // Any BOM the reader leaves in the text is stripped first, so this passes whether or
            // not the reader drops it. The message f[0] names the failing encoding.
            assertEquals(f[0], text, AssetTextReader.readAssetText(context, f[0]).replace("\uFEFF", ""));
        }
        // 250 lines written and 200 expected: "line\n" repeated 200 times splits into 200 parts,
        // because split drops the trailing empty string.
        assertEquals(200, AssetTextReader.readAssetText(context, "long").split("\n").length);
    }

    /** DeviceInfo2.collect carries the product code and device ids, and the session token or an encoded time. */
    @Test
    public void deviceInfo() throws Exception {
        device = new Device();
        DeviceInfo2 info = DeviceInfo2.collect(app);
        assertEquals("YOUR_QUICKGAME_PRODUCT_CODE", info.getProductCode());
        assertEquals(QkAdSdk.getInstance().getDeviceId(app), info.getDeviceId());
        // Before any login the token is the encoded time string, e.g. time 1700 gives
        // encode("1700").
        assertEquals(SdkUtils2.encode("" + info.getTime()), info.getToken());
        device.loginAsGuest();
        // The check calls collect again because the first info holds the values from before the
        // login.
        assertEquals(GameSessionManager.getInstance().getLoginSession().getToken(), DeviceInfo2.collect(app).getToken());
    }

    /** PrefsCache keeps values in shared prefs, and with the storage permission also in info.qg, where a newer time wins. */
    @Test
    public void prefsCache() throws Exception {
        File info = new File(Environment.getExternalStorageDirectory(), "quickgame/linfo/" + app.getPackageName() + "/info.qg");
        put("k", "prefs");
        assertEquals("prefs", new PrefsCache(app, "t").getString("k", ""));
        // Without the storage permission the value stays in shared prefs and no file is created.
        assertFalse(info.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants the permission and sets the mounted state before it expects the file to
        // be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        put("k", "both");
        assertEquals("both", new JSONObject(new String(Files.readAllBytes(info.toPath()))).getJSONObject("t").getString("k"));
        assertEquals("both", app.getSharedPreferences("t", 0).getString("k", ""));
        assertTrue(app.getSharedPreferences("t", 0).getLong("update_time", 0) > 0);
        // The file is rewritten with k="file" and an update_time 60000 ms ahead, so the file is
        // newer than the prefs' time and its value is expected to win.
        Files.write(info.toPath(), new JSONObject().put("t", new JSONObject().put("k", "file")
                .put("update_time", System.currentTimeMillis() + 60000)).toString().getBytes());
        assertEquals("file", new PrefsCache(app, "t").getString("k", ""));
    }

    /**
     * Uses a fresh PrefsCache for each write and calls beginEdit, putString and commit in that
     * order.
     */
    void put(String key, String value) {
        PrefsCache cache = new PrefsCache(app, "t");
        cache.beginEdit();
        cache.putString(key, value);
        cache.commit();
    }
}
