package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library's service calls (the library is not
 * available here).
 */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
