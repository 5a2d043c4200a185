/*
 * Keeps the game's scheduled local notifications and its notification settings. Scheduling arms an
 * AlarmManager broadcast to NotificationReceiver and records the entry in a list. Cancelling
 * removes matching entries together with their alarms and shown notifications, and rescheduling
 * arms every recorded entry again. load and save move the settings and the list to the
 * local_notifications preferences file, using a count plus index-prefixed keys for each entry. The
 * list lives only in this instance, so callers load before changing or rescheduling and save
 * afterwards. Timestamps are in seconds and are multiplied by 1000 wherever they meet the
 * millisecond clock.
 */
package sts.game;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.CRC32;

public class LocalNotificationManager
{
    private static final String ms_packageName = "sts.game";

    /**
     * load sets this to false when the file lacks the flag. The other four flags default to true
     * in load but to false in a fresh instance.
     */
    private boolean m_notificationsPreferenceExists;
    private boolean m_localNotificationsEnabled;
    private boolean m_pushNotificationsEnabled;
    private boolean m_notificationSoundEnabled;
    private boolean m_notificationVibrateEnabled;
    
    /**
     * May hold several entries with the same key and instance, because scheduling appends without
     * checking. Cancelling removes all of them.
     */
    private ArrayList<LocalNotification> m_localNotificationList;
    
    /**
     * Derives the request code shared by the alarm's PendingIntent and the shown notification. A
     * negative instance key returns the notification key unchanged, so (12345, -1) gives 12345.
     * Otherwise the result is the CRC32 of the text "12345:2" for (12345, 2), cast to int, so
     * different instances of one notification get distinct codes unless the CRC collides.
     */
    public static int buildPendingIntentKey(int notificationKeyCrc, int instanceKey)
    {
        int pendingIntentKey = notificationKeyCrc;
        
        if (instanceKey >= 0)
        {
            String combinedUniqueKey = Integer.toString(notificationKeyCrc) + ':' + Integer.toString(instanceKey);
            CRC32 crc = new CRC32();
            crc.update(combinedUniqueKey.getBytes());

            // getValue holds an unsigned 32-bit value in a long. The cast keeps its low 32 bits,
            // so the key can be negative.
            pendingIntentKey = (int)crc.getValue();
        }
        
        return pendingIntentKey;
    }
    
    public LocalNotificationManager()
    {
        m_notificationsPreferenceExists = false;
        
        m_localNotificationsEnabled = false;
        m_pushNotificationsEnabled = false;
        m_notificationSoundEnabled = false;
        m_notificationVibrateEnabled = false;
        
        m_localNotificationList = new ArrayList<LocalNotification>();
    }
    
    public void load(Context context)
    {
        // Replaces any entries held in memory, so calling load after scheduling drops the entries
        // that were not saved.
        m_localNotificationList.clear();
        
        SharedPreferences localNotificationsFile = context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
        
        m_notificationsPreferenceExists = localNotificationsFile.getBoolean("notifications_preference_exists", false);
        
        // Missing flags count as enabled, so with no saved file every kind of notification is on.
        m_localNotificationsEnabled = localNotificationsFile.getBoolean("local_notifications_enabled", true);
        m_pushNotificationsEnabled = localNotificationsFile.getBoolean("push_notifications_enabled", true);
        m_notificationSoundEnabled = localNotificationsFile.getBoolean("notification_sound_enabled", true);
        m_notificationVibrateEnabled = localNotificationsFile.getBoolean("notification_vibrate_enabled", true);

        // count tells how many index-prefixed groups to read; count 2 reads 0:message and
        // 1:message. Missing fields fall back to crc 0, instance -1, an empty message and time 0.
        int notificationCount = localNotificationsFile.getInt("count", 0);
        for (int i = 0; i < notificationCount; ++i)
        {
            String index = Integer.toString(i);
            
            String keyNotificationKeyCrc = index + ":notificationKeyCrc";
            String keyInstanceKey = index + ":instanceKey";
            String keyMessage = index + ":message";
            String keyTimestamp = index + ":timestamp";

            int notificationKeyCrc = localNotificationsFile.getInt(keyNotificationKeyCrc, 0);
            int instanceKey = localNotificationsFile.getInt(keyInstanceKey, -1);
            String message = localNotificationsFile.getString(keyMessage, "");
            long timestamp = localNotificationsFile.getLong(keyTimestamp, 0);
            
            m_localNotificationList.add(new LocalNotification(notificationKeyCrc, instanceKey, message, timestamp));
        }
    }
    
    public void save(Context context)
    {
        SharedPreferences localNotificationsFile = context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localNotificationsFile.edit();
        
        // Taken once so that every entry is compared against the same instant.
        long utcNowInMilliseconds = System.currentTimeMillis();
        
        // Clears the whole file first, so entries from a longer earlier list do not linger under
        // higher indexes.
        editor.clear();
        
        editor.putBoolean("notifications_preference_exists", m_notificationsPreferenceExists);
        
        editor.putBoolean("local_notifications_enabled", m_localNotificationsEnabled);
        editor.putBoolean("push_notifications_enabled", m_pushNotificationsEnabled);
        editor.putBoolean("notification_sound_enabled", m_notificationSoundEnabled);
        editor.putBoolean("notification_vibrate_enabled", m_notificationVibrateEnabled);
        
        int notificationCount = 0;
        
        for (LocalNotification notification : m_localNotificationList)
        {
            int notificationKeyCrc = notification.m_notificationKeyCrc;
            int instanceKey = notification.m_instanceKey;
            String message = notification.m_message;
            long timestamp = notification.m_timestamp;
            
            // Only entries still in the future are written, numbered again from 0 without gaps.
            // With entries due at 1000 s, 5000 s and 9000 s and now at 6000 s, a single entry is
            // saved with index 0.
            if (1000L * timestamp > utcNowInMilliseconds)
            {            
                String index = Integer.toString(notificationCount);

               String keyNotificationKeyCrc = index + ":notificationKeyCrc";
               String keyInstanceKey = index + ":instanceKey";
               String keyMessage = index + ":message";
               String keyTimestamp = index + ":timestamp";

               editor.putInt(keyNotificationKeyCrc, notificationKeyCrc);
               editor.putInt(keyInstanceKey, instanceKey);
               editor.putString(keyMessage, message);
               editor.putLong(keyTimestamp, timestamp);

               ++notificationCount;
            }
        }
        
        // count is the number of entries written, not the size of the list.
        editor.putInt("count", notificationCount);
        
        // commit writes synchronously, so the file is updated before save returns.
        editor.commit();
    }
    
    public boolean getNotificationsPreferenceExists()
    {
        return m_notificationsPreferenceExists;
    }
    
    public void setNotificationsPreferenceExists(boolean notificationsPreferenceExists)
    {
        m_notificationsPreferenceExists = notificationsPreferenceExists;
    }
    
    public boolean getLocalNotificationsEnabled()
    {
        return m_localNotificationsEnabled;
    }
    
    public void setLocalNotificationsEnabled(boolean localNotificationsEnabled)
    {
        m_localNotificationsEnabled = localNotificationsEnabled;
    }
    
    public boolean getPushNotificationsEnabled()
    {
        return m_pushNotificationsEnabled;
    }
    
    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled)
    {
        m_pushNotificationsEnabled = pushNotificationsEnabled;
    }
    
    public boolean getNotificationSoundEnabled()
    {
        return m_notificationSoundEnabled;
    }
    
    public void setNotificationSoundEnabled(boolean notificationSoundEnabled)
    {
        m_notificationSoundEnabled = notificationSoundEnabled;
    }
    
    public boolean getNotificationVibrateEnabled()
    {
        return m_notificationVibrateEnabled;
    }
    
    public void setNotificationVibrateEnabled(boolean notificationVibrateEnabled)
    {
        m_notificationVibrateEnabled = notificationVibrateEnabled;
    }
    
    public void clearActivePushNotifications(Context context)
    {
        // The negative instance key makes the cancel key equal the push id. It also matches every
        // recorded entry that has that key.
        int notificationKeyCrc = NotificationReceiver.ms_pushNotificationId;
        int pushInstanceKey = -1;

        cancelLocalNotification(context, notificationKeyCrc, pushInstanceKey);
    }
    
    public void scheduleLocalNotification(Context context, int notificationKeyCrc, int instanceKey, String message, long timestamp)
    {
        long nowInMilliseconds = System.currentTimeMillis();

        // True when the time has already passed, for example when rescheduleAllLocalNotifications
        // arms an entry whose time has gone by. The receiver gets this flag as
        // restored_from_the_past.
        boolean restoredFromThePast = ((1000L * timestamp) < nowInMilliseconds) ? true : false;

        // Schedule a notification call to be fired once.
        Intent intent = new Intent(context, NotificationReceiver.ms_notificationReceiverClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("alarm_message", message);
        intent.putExtra("notification_key_crc", notificationKeyCrc);
        intent.putExtra("instance_key", instanceKey);
        intent.putExtra("restored_from_the_past", restoredFromThePast);

        int requestKey = buildPendingIntentKey(notificationKeyCrc, instanceKey);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // scheduling one key and instance again moves its alarm instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestKey, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(1000L * timestamp);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP, a time that is already past makes AlarmManager fire at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        
        // The entry is appended even if one with the same key and instance exists;
        // cancelLocalNotification loops to remove all of them.
        m_localNotificationList.add(new LocalNotification(notificationKeyCrc, instanceKey, message, timestamp));
    }
    
    public void cancelLocalNotification(Context context, int notificationKeyCrc, int instanceKey)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shown notification and the alarm use the key they were made with.
        notificationManager.cancel(buildPendingIntentKey(notificationKeyCrc, instanceKey));

        // A negative instance key matches entries of any instance, so the loop can cancel several
        // instances of one notification in turn.
        LocalNotification notification = findLocalNotification(notificationKeyCrc, instanceKey);
        
        while (notification != null)
        {
            // Uses the entry's own instance key, because with a negative argument the matched
            // entry may have a different one.
            int requestKey = buildPendingIntentKey(notificationKeyCrc, notification.m_instanceKey);
            notificationManager.cancel(requestKey);

            Intent intent = new Intent(context, NotificationReceiver.ms_notificationReceiverClass);
            // This intent has no extras, but PendingIntent matching ignores extras. It therefore
            // refers to the same PendingIntent that scheduling created for this request code.
            PendingIntent sender = PendingIntent.getBroadcast(context, requestKey, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            
            // Removing the entry before searching again keeps the loop finite. A key with no
            // recorded entry still has its shown notification cancelled above.
            m_localNotificationList.remove(notification);
            
            notification = findLocalNotification(notificationKeyCrc, instanceKey);
        }
    }
    
    public void rescheduleAllLocalNotifications(Context context)
    {
        // Iterates over a copy and clears the list first, because scheduleLocalNotification
        // appends each entry back. Without the clear, every entry would be doubled.
        ArrayList<LocalNotification> rescheduledLocalNotificationList = new ArrayList<LocalNotification>();
       
        rescheduledLocalNotificationList.addAll(m_localNotificationList);
        
        m_localNotificationList.clear();

        for (LocalNotification notification : rescheduledLocalNotificationList)
        {
            int notificationKeyCrc = notification.m_notificationKeyCrc;
            int instanceKey = notification.m_instanceKey;
            String message = notification.m_message;
            long timestamp = notification.m_timestamp;
            
            // Past entries are armed again too, and they fire at once with restored_from_the_past
            // set.
            scheduleLocalNotification(context, notificationKeyCrc, instanceKey, message, timestamp);
        }
    }
    
    /**
     * One recorded notification: its key, its instance key (negative for none), its message text
     * and its due time in seconds.
     */
    private static class LocalNotification
    {
        public int m_notificationKeyCrc;
        public int m_instanceKey;
        public String m_message;
        public long m_timestamp;
        
        public LocalNotification(int notificationKeyCrc, int instanceKey, String message, long timestamp)
        {
            m_notificationKeyCrc = notificationKeyCrc;
            m_instanceKey = instanceKey;
            m_message = message;
            m_timestamp = timestamp;
        }
    }
    
    /**
     * Returns the first entry with the given key whose instance matches, or whose instance is any
     * when instanceKey is negative. Returns null when nothing matches.
     */
    private LocalNotification findLocalNotification(int notificationKeyCrc, int instanceKey)
    {
        for (LocalNotification notification : m_localNotificationList)
        {
            if (notification.m_notificationKeyCrc == notificationKeyCrc)
            {
                if (instanceKey < 0 || notification.m_instanceKey == instanceKey)
                {
                    return notification;
                }
            }
        }
        
        return null;
    }
}
