/*
 * Configures the shared game activity base for this app. A static initializer writes the app name,
 * package, notification and push settings into static fields of sts.game classes, then loads the
 * native library. Nested receiver and service subclasses call forceInitialize from their own
 * static blocks, so this setup runs before any of them is used, even when the system starts one
 * without the activity.
 */
package com.g3.arcanelegends;

import sts.game.ApkExpansionDownloadService;
import sts.game.GameActivity;

public class ArcaneLegends extends GameActivity
{
    static
    {
        ms_applicationName = "Arcane Legends";
        ms_gcmSenderId = "";
        ms_packageName = "com.g3.arcanelegends";
        ms_googleAuthRedirectUri = "";
        ms_googleAuthClientId = "";
        ms_applicationInForeground = false;
        ms_expansionFileVersion = 0;
        ms_expansionFileSize = 0;

        // This action, like the notification add and clear actions below, is prefixed with the
        // package name.
        GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction = "com.g3.arcanelegends.notification_token.update";

        sts.game.BootReceiver.ms_bootReceiverClass = BootReceiver.class;
        sts.game.NotificationReceiver.ms_notificationReceiverClass = NotificationReceiver.class;
        sts.game.NotificationReceiver.ms_notificationLaunchClass = ArcaneLegends.class;
        sts.game.NotificationReceiver.ms_notificationSmallIcon = R.drawable.notification_bw;
        sts.game.NotificationReceiver.ms_notificationStackFormatString = R.string.notification_stack_format_string;
        sts.game.NotificationReceiver.ms_addAction = "com.g3.arcanelegends.notification.add";
        sts.game.NotificationReceiver.ms_clearAction = "com.g3.arcanelegends.notification.clear";
        sts.game.PushNotificationRegistrationService.ms_pushNotificationRegistrationClass = PushNotificationRegistrationService.class;

        ApkExpansionDownloadService.ms_publicKey = "";

        // System.loadLibrary maps "sts-alc" to libsts-alc.so. It runs last, after every field
        // above has been set.
        System.loadLibrary("sts-alc");
    }

    /**
     * The empty body is deliberate: calling it from another class makes the JVM initialize
     * ArcaneLegends, which runs the static block once, and later calls do nothing.
     */
    static void forceInitialize() {}

    /**
     * Each nested subclass adds no behaviour of its own; its static block only forces the outer
     * setup when the system loads that subclass directly.
     */
    public static class BootReceiver extends sts.game.BootReceiver
    { static { forceInitialize(); } }
    public static class NotificationReceiver extends sts.game.NotificationReceiver
    { static { ArcaneLegends.forceInitialize(); } }
    public static class InstallReferrerReceiver extends sts.game.InstallReferrerReceiver
    { static { forceInitialize(); } }
    public static class PushNotificationListenerService extends sts.game.PushNotificationListenerService
    { static { forceInitialize(); } }
    public static class PushNotificationRegistrationService extends sts.game.PushNotificationRegistrationService
    { static { forceInitialize(); } }
    public static class PushNotificationTokenRefreshService extends sts.game.PushNotificationTokenRefreshService
    { static { forceInitialize(); } }
}
