package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library's client callbacks (the library is not
 * available here). The state numbers are the library's usual ones.
 */
public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
