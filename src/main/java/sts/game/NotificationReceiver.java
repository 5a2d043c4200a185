/*
 * Turns broadcasts into status-bar notifications: scheduled local alarms, legacy C2DM push
 * registration results and messages, and two configurable actions that add a message to a stored
 * stack or clear it. onReceive first shows any "alarm_message" extra, whatever the action, and
 * then dispatches on the action string; every path checks the LocalNotificationManager preferences
 * before calling showNotification. The public static fields are configuration that
 * showNotification, addNotification and onReceive read, so they must be filled in before
 * broadcasts arrive. addNotification and clearNotifications share the "notification_stack"
 * preference file: the first appends and saves, the second cancels the stored entries and empties
 * it.
 */
package sts.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Declared abstract although it has no abstract methods, so only a concrete subclass can be
 * instantiated as the receiver.
 */
public abstract class NotificationReceiver extends BroadcastReceiver
{
    private static final String ms_packageName = "sts.game";

    /**
     * Used both as the notification key crc that marks a push message and as the crc passed for
     * C2DM messages, so a local key crc of 1 is treated as push.
     */
    public static final int ms_pushNotificationId = 1;

    /**
     * Written only when a registration succeeds, just before the token is handed to native code.
     */
    private static String ms_c2dmPushNotificationDeviceToken;

    public static Class<?> ms_notificationReceiverClass = null;
    public static Class<?> ms_notificationLaunchClass = null;

    /**
     * Resource ids left at 0 until configured; a layout id of 0 makes showNotification keep the
     * standard template instead of the custom view.
     */
    public static int ms_notificationSmallIcon = 0;
    /**
     * Read as a format string that takes the stack size as its one argument, for example 3 for "3
     * new messages".
     */
    public static int ms_notificationStackFormatString = 0;
    /**
     * Compared with the action by equals, so while these stay null their branches in onReceive can
     * never match.
     */
    public static String ms_addAction = null;
    public static String ms_clearAction = null;
    public static int ms_notificationLayout = 0;
    public static int ms_notificationLayoutTitle = 0;
    public static int ms_notificationLayoutContent = 0;
    public static int ms_notificationLayoutIcon = 0;

    /**
     * Asks the C2DM service for a registration id for this sender; the answer comes back later as
     * a REGISTRATION broadcast handled by handleRegistration.
     */
    public static void register(Context context, String senderId)
    {
        Log.w(ms_packageName, "NotificationReceiver::register");
        Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The "app" extra is a PendingIntent the service uses to identify the calling application.
        regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        regIntent.putExtra("sender", senderId);
        context.startService(regIntent);
    }

    /**
     * The result arrives as a REGISTRATION broadcast carrying an "unregistered" extra.
     */
    public static void unregister(Context context)
    {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Preferences are loaded again on every broadcast, so a setting changed elsewhere applies
        // to the next message.
        LocalNotificationManager lnm = new LocalNotificationManager();
        lnm.load(context);

        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null)
        {
            String msg = intentExtras.getString("alarm_message");
            // Missing int extras read as 0 and a missing boolean as false, so an alarm without a
            // key crc carries no launch type.
            int notificationKeyCRC = intentExtras.getInt("notification_key_crc");
            int instanceKey = intentExtras.getInt("instance_key");
            boolean restoredFromThePast = intentExtras.getBoolean("restored_from_the_past");

            // Checked before the action dispatch, so an alarm shows even when the intent has no
            // action.
            if ((msg != null) &&
                lnm.getNotificationsPreferenceExists() &&
                lnm.getLocalNotificationsEnabled())
            {
                // A notification restored from the past is shown silently: with sound enabled, a
                // restored alarm still gets showSound false.
                boolean localSoundNotification = (restoredFromThePast == false) ? lnm.getNotificationSoundEnabled() : false;
                boolean localVibrateNotification = (restoredFromThePast == false) ? lnm.getNotificationVibrateEnabled() : false;

                showNotification(context, msg, notificationKeyCRC, instanceKey, localSoundNotification, localVibrateNotification, null);
            }
        }

        String action = intent.getAction();
        // Everything below needs an action; alarm-only intents end here.
        if (action == null)
            return;

        if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
            handleRegistration(context, intent);
        else if (action.equals("com.google.android.c2dm.intent.RECEIVE") && (intentExtras != null))
        {
            String msg = intentExtras.getString("message");

            // Push messages always use notification id 1 and instance -1, and are never treated as
            // restored, so sound and vibrate follow the preferences directly.
            if ((msg != null) &&
                    lnm.getNotificationsPreferenceExists() &&
                    lnm.getPushNotificationsEnabled())
                showNotification(context, msg, ms_pushNotificationId, -1, lnm.getNotificationSoundEnabled(), lnm.getNotificationVibrateEnabled(), null);
         }
        else if (action.equals(ms_addAction) && (intentExtras != null))
            addNotification(context, intentExtras, lnm);
        else if (action.equals(ms_clearAction))
            clearNotifications(context);
    }

    /**
     * Adds a message to the stack kept in the "notification_stack" preferences and shows it: one
     * message with its short text and the long text as big text, several as one count line.
     * Push messages (key crc 1) follow the push setting, others the local one.
     */
    private void addNotification(Context context, Bundle extras, LocalNotificationManager lnm)
    {
        int notificationKeyCRC = extras.getInt("notification_key_crc");
        int instanceKey = extras.getInt("instance_key");
        boolean restoredFromThePast = extras.getBoolean("restored_from_the_past");
        String shortMessage = extras.getString("short_message");
        String longMessage = extras.getString("long_message");

        // Returns without saving when the short text is missing, the preference file does not
        // exist, or the setting for this kind of message is off.
        if ((shortMessage == null) || !lnm.getNotificationsPreferenceExists() ||
            !(notificationKeyCRC == ms_pushNotificationId ? lnm.getPushNotificationsEnabled() : lnm.getLocalNotificationsEnabled()))
            return;

        SharedPreferences stack = context.getSharedPreferences("notification_stack", Context.MODE_PRIVATE);
        NotificationList notifications = new NotificationList();
        notifications.load(stack);
        // The timestamp is stored in whole seconds.
        notifications.add(new NotificationData(notificationKeyCRC, instanceKey, longMessage, shortMessage, System.currentTimeMillis() / 1000L));
        SharedPreferences.Editor editor = stack.edit();
        notifications.save(editor);
        // Committed synchronously so the saved stack already counts this message when its size is
        // read below.
        editor.commit();

        // With one stored message the short text is shown and the long text becomes big text; with
        // three, the format string gets 3 and no style is set.
        boolean single = (notifications.size() == 1);
        String text = single ? shortMessage : String.format(context.getString(ms_notificationStackFormatString), notifications.size());
        showNotification(context, text, notificationKeyCRC, instanceKey,
            !restoredFromThePast && lnm.getNotificationSoundEnabled(), !restoredFromThePast && lnm.getNotificationVibrateEnabled(),
            single ? new NotificationCompat.BigTextStyle().bigText(longMessage) : null);
    }

    /**
     * Forgets the stacked messages and takes their notifications down.
     */
    private void clearNotifications(Context context)
    {
        SharedPreferences stack = context.getSharedPreferences("notification_stack", Context.MODE_PRIVATE);
        NotificationList notifications = new NotificationList();
        notifications.load(stack);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each stored entry is cancelled by the key it computes for itself.
        for (NotificationData notificationData : notifications)
            notificationManager.cancel(notificationData.buildPendingIntentKey());
        // The stack is cleared only after it has been loaded and its notifications cancelled,
        // since clearing first would leave nothing to cancel.
        stack.edit().clear().commit();
    }

    /**
     * Checks the error extra first, then "unregistered", then the registration id, so a reply
     * carrying an error never stores a token.
     */
    private void handleRegistration(Context context, Intent intent)
    {
        String registration = intent.getStringExtra("registration_id");
        if (intent.getStringExtra("error") != null)
        {
            String extraError = intent.getStringExtra("error");

            // Known C2DM error codes are only logged; no retry is scheduled.
            if (extraError.equals("SERVICE_NOT_AVAILABLE"))
                Log.w(ms_packageName, "NotificationReceiver::SERVICE_NOT_AVAILABLE");
            else if (extraError.equals("ACCOUNT_MISSING"))
                Log.w(ms_packageName, "NotificationReceiver::ACCOUNT_MISSING");
            else if (extraError.equals("AUTHENTICATION_FAILED"))
                Log.w(ms_packageName, "NotificationReceiver::AUTHENTICATION_FAILED");
            else if (extraError.equals("TOO_MANY_REGISTRATIONS"))
                Log.w(ms_packageName, "NotificationReceiver::TOO_MANY_REGISTRATIONS");
            else if (extraError.equals("INVALID_SENDER"))
                Log.w(ms_packageName, "NotificationReceiver::INVALID_SENDER");
            else if (extraError.equals("PHONE_REGISTRATION_ERROR"))
                Log.w(ms_packageName, "NotificationReceiver::PHONE_REGISTRATION_ERROR");
            else
                Log.w(ms_packageName, "NotificationReceiver::UNHANDLED_ERROR");
        }
        else if (intent.getStringExtra("unregistered") != null)
        {
            Log.w(ms_packageName, String.format("NotificationReceiver::unregistered"));
        }
        else if (registration != null)
        {
            ms_c2dmPushNotificationDeviceToken = registration;
            // The token is passed to native code on each successful registration, including
            // repeats.
            GameActivity.Jni.updatePushNotificationDeviceToken(ms_c2dmPushNotificationDeviceToken);
        }
    }

    /**
     * Builds and posts a notification only while the game is not in the foreground; messages
     * arriving while it is in front are dropped, though addNotification has already stored them.
     */
    private static void showNotification(Context context, String msg, int notificationKeyCRC, int instanceKey, boolean showSound, boolean vibrate, NotificationCompat.Style style)
    {
        if ((context != null) && (GameActivity.ms_applicationInForeground == false))
        {
            Resources resources = context.getResources();
            resources.getText(resources.getIdentifier("app_name", "string", context.getPackageName()));

            // Create the custom notification UI
            RemoteViews contentView = new RemoteViews(context.getPackageName(), ms_notificationLayout);
            contentView.setTextViewText(ms_notificationLayoutTitle, GameActivity.ms_applicationName);
            contentView.setTextViewText(ms_notificationLayoutContent, msg);
            contentView.setImageViewResource(ms_notificationLayoutIcon, ms_notificationSmallIcon);

            // Below Gingerbread the custom layout copies colours and sizes from the platform's own
            // notification text, read by NotificationStyleExtractor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            {
                NotificationStyleExtractor nse = new NotificationStyleExtractor(context);
                contentView.setTextColor(ms_notificationLayoutTitle, nse.m_titleTextColor);
                contentView.setFloat(ms_notificationLayoutTitle, "setTextSize", nse.m_titleTextSize);
                contentView.setTextColor(ms_notificationLayoutContent, nse.m_contentTextColor);
                contentView.setFloat(ms_notificationLayoutContent, "setTextSize", nse.m_contentTextSize);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(ms_notificationSmallIcon);
            builder.setContentTitle(GameActivity.ms_applicationName);
            builder.setContentText(msg);
            builder.setTicker(msg);
            // Only a version that gives a custom layout shows it; others use the standard template.
            if (ms_notificationLayout != 0)
                builder.setContent(contentView);
            builder.setStyle(style);

            Intent notificationIntent = new Intent(context, ms_notificationLaunchClass);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The launch type tells the opened activity where it came from: crc 1 gives push, any
            // other nonzero crc local, and 0 adds no type.
            if (notificationKeyCRC == ms_pushNotificationId)
                notificationIntent.putExtra("notification_launch_type", "push_notification");
            else if (notificationKeyCRC != 0)
                notificationIntent.putExtra("notification_launch_type", "local_notification");
            notificationIntent.putExtra("notification_key_crc", notificationKeyCRC);
            // This value is both the PendingIntent request code and the notification id, so a
            // second message with the same crc and instance replaces the first, and
            // FLAG_CANCEL_CURRENT drops the earlier PendingIntent.
            int intentRequestCode = LocalNotificationManager.buildPendingIntentKey(notificationKeyCRC, instanceKey);
            PendingIntent contentIntent = PendingIntent.getActivity(context, intentRequestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification n = builder.build();
            // Lights are always on; sound and vibration depend on the flags passed in.
            n.defaults |= Notification.DEFAULT_LIGHTS;
            if (showSound)
                n.defaults |= Notification.DEFAULT_SOUND;
            if (vibrate)
                n.defaults |= Notification.DEFAULT_VIBRATE;
            // Auto-cancel removes the notification when it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(intentRequestCode, n);
        }
    }

    //Small utility class used to extract default system settings for notification text styles
    private static class NotificationStyleExtractor
    {
        /**
         * These defaults, black text at size 10, stay in use whenever the platform layout cannot
         * be read.
         */
        public Integer m_titleTextColor = Color.BLACK;
        public float m_titleTextSize = 10;

        public Integer m_contentTextColor = Color.BLACK;
        public float m_contentTextSize = 10;

        /**
         * Text set into the standard layout so the title and content TextViews can be told apart
         * by content.
         */
        private static String ms_sentinelTitleText = "SpacetimeStudiosSentinelTitle";
        private static String ms_sentinelContentText = "SpacetimeStudiosSentinelContent";

        public NotificationStyleExtractor(Context context)
        {
            Notification notification = null;
            try
            {
                notification = new Notification();
                // This builds the platform's standard notification view and inflates it into a
                // throwaway parent, only so its TextView styles can be read.
                // Called by name: the method is gone from the platform levels this builds against.
                Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
                    .invoke(notification, context, ms_sentinelTitleText, ms_sentinelContentText, null);
                ViewGroup parent = new LinearLayout(context);
                // Inflating into a LinearLayout parent gives the views real styles without showing
                // anything.
                ViewGroup group = (ViewGroup)notification.contentView.apply(context, parent);
                findStyles(context, group);
                // The inflated views are discarded once their styles are copied.
                group.removeAllViews();
            }
            catch (Exception e) { } //keep the default styles if the platform layout can't be inspected
        }
        /**
         * Walks the view tree depth first, recursing into nested groups and taking colour and size
         * from each TextView whose text equals a sentinel.
         */
        private void findStyles(Context context, ViewGroup group)
        {
            int count = group.getChildCount();
            for(int i = 0; i < count; i++)
            {
                if(group.getChildAt(i) instanceof TextView)
                {
                    TextView textView = (TextView)group.getChildAt(i);
                    String text = textView.getText().toString();
                    if(text.equals(ms_sentinelTitleText) || text.equals(ms_sentinelContentText))
                    {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(displayMetrics);

                        if(text.equals(ms_sentinelTitleText))
                        {
                            m_titleTextColor = textView.getTextColors().getDefaultColor();
                            m_titleTextSize = textView.getTextSize();
                            // getTextSize returns pixels; dividing by scaledDensity gives sp, the
                            // unit setTextSize(float) uses, so 21 px at scaledDensity 1.5 becomes
                            // 14 sp.
                            m_titleTextSize /= displayMetrics.scaledDensity;
                        }
                        else if(text.equals(ms_sentinelContentText))
                        {
                            m_contentTextColor = textView.getTextColors().getDefaultColor();
                            m_contentTextSize = textView.getTextSize();
                            m_contentTextSize /= displayMetrics.scaledDensity;
                        }
                    }
                }
                else if(group.getChildAt(i) instanceof ViewGroup)
                {
                    findStyles(context, (ViewGroup)group.getChildAt(i));
                }
            }
        }
    }
}
