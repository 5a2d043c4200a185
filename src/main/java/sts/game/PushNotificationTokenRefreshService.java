/*
 * When the instance ID token is refreshed, starts the class stored in
 * PushNotificationRegistrationService.ms_pushNotificationRegistrationClass to fetch and broadcast
 * a new token.
 */
package sts.game;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public abstract class PushNotificationTokenRefreshService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token
        Intent intent = new Intent(this.getApplicationContext(), PushNotificationRegistrationService.ms_pushNotificationRegistrationClass);
        startService(intent);
    }    
}
