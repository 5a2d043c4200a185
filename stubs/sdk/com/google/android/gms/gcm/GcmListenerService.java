// Stands in for Google Play services' GcmListenerService: a push message delivered to the service
// (action com.google.android.c2dm.intent.RECEIVE, sender in extra "from") reaches onMessageReceived
// with the other extras. No connection to the push servers is made.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    public void onMessageReceived(String from, Bundle data)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
            Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
