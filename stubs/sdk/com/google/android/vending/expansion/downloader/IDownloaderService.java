// Stands in for the APK expansion downloader's IDownloaderService: what the activity asks of the
// download service, through DownloaderServiceMarshaller.CreateProxy.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
    int FLAGS_DOWNLOADS_CONTINUE_NOW = 1;

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
