/*
 * On a received broadcast, loads the stored local notifications, arms an alarm again for each of
 * them and saves the list back. The save keeps only the entries whose time is still ahead.
 */
package sts.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BootReceiver extends BroadcastReceiver
{
    private static final String ms_packageName = "sts.game";
    public static Class<?> ms_bootReceiverClass = null;    
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        LocalNotificationManager localNotificationManager = new LocalNotificationManager();
        
        // load must run first, because rescheduling works from the in-memory list that load fills.
        localNotificationManager.load(context);
        
        localNotificationManager.rescheduleAllLocalNotifications(context);
        
        localNotificationManager.save(context);
    }
}
