// Stands in for the APK expansion downloader's DownloaderClientMarshaller: starts the download
// service and makes the activity's stub, which binds to the service and passes the state the
// service reports to the client on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
    {
        // Both overloads ignore the notification client and never look at files already on
        // storage, so NO_DOWNLOAD_REQUIRED is never returned, unlike the real marshaller when the
        // expansion files are complete.
        return startDownloadService(context, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException
    {
        return startDownloadService(context, serviceClass);
    }

    // Nothing has been downloaded, so the service is started to check the licence first.
    private static int startDownloadService(Context context, Class<?> serviceClass) throws NameNotFoundException
    {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                // Only state changes are forwarded; progress messages are dropped, so
                // onDownloadProgress is never called, unlike the real stub.
                if (message.what == MSG_ONDOWNLOADSTATE_CHANGED)
                {
                    client.onDownloadStateChanged(message.arg1);
                }
            }
        });

        final ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        };

        return new IStub()
        {
            private boolean m_bound;

            @Override
            public Messenger getMessenger()
            {
                return messenger;
            }

            @Override
            public void connect(Context c)
            {
                if (!m_bound)
                {
                    m_bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context c)
            {
                if (m_bound)
                {
                    c.unbindService(connection);
                    m_bound = false;
                }
            }
        };
    }
}
