// Stands in for the APK expansion downloader's DownloadProgressInfo: the bytes of the download so far.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress)
    {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
