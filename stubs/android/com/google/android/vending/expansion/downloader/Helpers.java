package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the expansion-file downloader library's helpers (the library is not available
 * here). Names, locates and checks the expansion file and formats download figures.
 */
public class Helpers {

    /** "main.VERSION.PACKAGE.obb" or "patch.VERSION.PACKAGE.obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * Full path of the file in the app's obb folder on external storage,
     * EXTERNAL_STORAGE/Android/obb/PACKAGE (built by hand: getObbDir() is null under Robolectric).
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
                + File.separator + "obb" + File.separator + c.getPackageName() + File.separator + fileName;
    }

    /** True if the file exists with exactly that size; a file of another size is deleted only when asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** Bytes per millisecond as KB/s with two decimals, for example "12.34". */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** "H:MM:SS" from one hour on, "MM:SS" below. */
    public static String getTimeRemaining(long timeRemainingMillis) {
        // Unlike the library, which drops seconds past an hour, this always gives them: 3,725,000
        // ms is "1:02:05".
        long seconds = timeRemainingMillis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** For example "1.23MB / 623.20MB" (1MB = 1024 * 1024 bytes). */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB",
                overallProgress / (1024.0 * 1024.0), overallTotal / (1024.0 * 1024.0));
    }

    /**
     * Only an unused private method of the caller asks for this, and the app has no per-state
     * texts, so the ids are the framework's own: "OK" for a finished download, "Unknown" otherwise.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        if (state == IDownloaderClient.STATE_COMPLETED) {
            return android.R.string.ok;
        }
        return android.R.string.unknownName;
    }
}
