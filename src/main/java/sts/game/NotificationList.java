/*
 * List of NotificationData that can be searched by key and written to or read from
 * SharedPreferences. Each entry is stored under five keys prefixed with its list index, plus one
 * "count" key. Because load reads back exactly count entries, save and load must agree on that
 * naming.
 */
package sts.game;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class NotificationList extends ArrayList<NotificationData> {

    /**
     * Returns the first entry whose key CRC matches. A negative instanceKey acts as a wildcard;
     * otherwise the instance key must match too. Returns null when nothing matches.
     */
    public NotificationData find(int notificationKeyCrc, int instanceKey) {
        NotificationData foundNotification = null;
        for (NotificationData notificationData: this) {
            if (notificationData.m_notificationKeyCrc == notificationKeyCrc && (instanceKey < 0 || notificationData.m_instanceKey == instanceKey)) {
                foundNotification = notificationData;
                break;
            }
        }

        return foundNotification;
    }

    /**
     * Only puts values on the editor, so the caller must commit or apply it. Entries left from a
     * longer earlier save are not removed, but load ignores them because it stops at count.
     */
    public void save(SharedPreferences.Editor editor) {
        String notificationPrefix;
        int index = 0;

        for (NotificationData notificationData : this) {
            notificationPrefix = Integer.toString(index);
            String notificationKeyCrc = notificationPrefix + ":notificationKeyCrc";
            String instanceKey = notificationPrefix + ":instanceKey";
            String longMessage = notificationPrefix + ":longMessage";
            String shortMessage = notificationPrefix + ":shortMessage";
            String timestamp = notificationPrefix + ":timestamp";

            editor.putInt(notificationKeyCrc, notificationData.m_notificationKeyCrc);
            editor.putInt(instanceKey, notificationData.m_instanceKey);
            editor.putString(longMessage, notificationData.m_longMessage);
            editor.putString(shortMessage, notificationData.m_shortMessage);
            editor.putLong(timestamp, notificationData.m_timestamp);

            index++;
        }
        editor.putInt("count", index);        
    }

    public void load(SharedPreferences settings) {
        // Clearing first makes load replace the list instead of appending to it.
        clear();

        int numNotifications = settings.getInt("count", 0);
        for (int i = 0; i < numNotifications; i++) {
            // Parse out all relevant data
            String notificationPrefix = Integer.toString(i);
            String notificationKeyCrcKey = notificationPrefix + ":notificationKeyCrc";
            String instanceKey = notificationPrefix + ":instanceKey";
            String longMessage = notificationPrefix + ":longMessage";
            String shortMessage = notificationPrefix + ":shortMessage";
            String timestamp = notificationPrefix + ":timestamp";

            // Missing values fall back to defaults: key 0, instance -1 (which
            // buildPendingIntentKey treats as no instance), empty messages and timestamp 0.
            int notificationKeyCrc = settings.getInt(notificationKeyCrcKey, 0);
            int instanceId = settings.getInt(instanceKey, -1);
            String longMsg = settings.getString(longMessage, "");
            String shortMsg = settings.getString(shortMessage, "");
            long timestampValue = settings.getLong(timestamp, 0);

            // Add the notification data to our list
            NotificationData data = new NotificationData(notificationKeyCrc, instanceId, longMsg, shortMsg, timestampValue);

            add(data);
        }
    }
}
