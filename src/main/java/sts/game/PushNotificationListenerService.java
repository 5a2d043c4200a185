/*
 * Turns each incoming GCM message into a broadcast to the app's notification receiver. The
 * broadcast asks it to add a notification whose short and long text are both the message's
 * "message" value.
 */
package sts.game;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public abstract class PushNotificationListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        Intent addNotificationIntent = new Intent(getApplicationContext(), NotificationReceiver.ms_notificationReceiverClass);
        addNotificationIntent.setAction(NotificationReceiver.ms_addAction);
        addNotificationIntent.setPackage(GameActivity.ms_packageName);

        int notificationKeyCrc = NotificationReceiver.ms_pushNotificationId; // Fixed value for notification key we don't care about application state(s)
        // With instance -1, buildPendingIntentKey returns the fixed push id itself and find
        // matches on that id alone.
        int notificationInstanceKey = -1; // We will only have a single notification so don't need an instance key

        // The foreground flag lets the receiver run at foreground priority. Replace-pending lets
        // this broadcast replace a matching one that has not yet been delivered.
        addNotificationIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_RECEIVER_REPLACE_PENDING);

        addNotificationIntent.putExtra("short_message", message);
        addNotificationIntent.putExtra("long_message", message);
        addNotificationIntent.putExtra("notification_key_crc", notificationKeyCrc);
        addNotificationIntent.putExtra("instance_key", notificationInstanceKey);
        addNotificationIntent.putExtra("restored_from_the_past", false);

        sendBroadcast(addNotificationIntent);
    }
}
