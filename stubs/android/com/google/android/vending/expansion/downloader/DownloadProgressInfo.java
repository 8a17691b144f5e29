package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion-file downloader library's progress figures (the library is not
 * available here). Sizes in bytes, time in milliseconds, speed in bytes per millisecond.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
