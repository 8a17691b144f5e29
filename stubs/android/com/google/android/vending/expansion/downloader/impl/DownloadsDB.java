package com.google.android.vending.expansion.downloader.impl;

/**
 * Stand-in for the expansion-file downloader library's download records (the library is not
 * available here). Only its log tag is used.
 */
public class DownloadsDB {
    public static final String LOG_TAG = "DownloadsDB";
}
