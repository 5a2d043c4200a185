/*
 * Broadcast receiver that, for each broadcast it receives, asks the expansion downloader library
 * to start ApkExpansionDownloadService when a download is still required.
 */
package sts.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ApkExpansionDownloadReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        try 
        {     
            // If the package lookup fails, the error is only printed and the broadcast is dropped
            // without a retry.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, 
                    intent, ApkExpansionDownloadService.class);
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
    }

}
