/*
 * Supplies the expansion downloader service with the licensing public key, the salt and the alarm
 * receiver class. The receiver named here is ApkExpansionDownloadReceiver, which starts this
 * service again.
 */
package sts.game;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ApkExpansionDownloadService extends DownloaderService
{
    /**
     * Returned as it is by getPublicKey, so it stays null until something assigns it.
     */
    public static String ms_publicKey;
    private static final byte[] ms_salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; 
    
    @Override
    public String getPublicKey() 
    {
        return ms_publicKey;
    }

    @Override
    public byte[] getSALT() 
    {
        return ms_salt;
    }

    @Override
    public String getAlarmReceiverClassName()
    {
        return ApkExpansionDownloadReceiver.class.getName();
    }
}
