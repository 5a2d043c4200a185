/*
 * Fetches a GCM registration token for the game's sender id on the IntentService worker thread. It
 * then broadcasts the token to the game activity's token receiver in the same package. Failures,
 * including those from getToken, are only logged and send no broadcast.
 */
package sts.game;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public abstract class PushNotificationRegistrationService extends IntentService {
    public PushNotificationRegistrationService() {
        super("PushNotificationRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Locking on the class makes token requests from this process run one at a time.
            synchronized (PushNotificationRegistrationService.class) {
                InstanceID instanceID = InstanceID.getInstance(this);

                String token = instanceID.getToken(GameActivity.ms_gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i(GameActivity.ms_packageName, "GCM Registration Token received");

                // Hand the token over to the game activity's token receiver
                Intent tokenUpdateCallbackIntent = new Intent();

                tokenUpdateCallbackIntent.setAction(GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction);
                tokenUpdateCallbackIntent.setPackage(GameActivity.ms_packageName);

                tokenUpdateCallbackIntent.putExtra("token", token);

                sendBroadcast(tokenUpdateCallbackIntent);
            }
        } catch (Exception e) {
            Log.w(GameActivity.ms_packageName, "Failed to complete token refresh: ", e);
        }
    }

    /**
     * Concrete class to start for registration, since this class is abstract; the token refresh
     * service needs it to be set.
     */
    public static Class<?> ms_pushNotificationRegistrationClass = null;
}
