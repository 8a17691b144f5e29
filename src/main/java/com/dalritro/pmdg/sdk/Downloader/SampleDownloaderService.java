package com.dalritro.pmdg.sdk.Downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service. The base does all the work; no licence key is made
 * for it, and the base's licence check refuses regardless.
 */
public class SampleDownloaderService extends DownloaderService {
}
