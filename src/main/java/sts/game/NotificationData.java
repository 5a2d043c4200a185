/*
 * Immutable record of one scheduled notification: a key CRC, an optional instance key, two message
 * texts and a timestamp.
 */
package sts.game;

import java.util.zip.CRC32;

public class NotificationData {
    public NotificationData(int notificationKeyCrc, int instanceKey, String longMessage, String shortMessage, long timestamp) {
        m_notificationKeyCrc = notificationKeyCrc;
        m_instanceKey = instanceKey;
        m_longMessage = longMessage;
        m_shortMessage = shortMessage;
        m_timestamp = timestamp;
    }

    /**
     * A negative instance key keeps the key CRC as it is. Otherwise the CRC32 of text such as
     * "5:2" (key 5, instance 2) is truncated to int, so each instance gets its own key.
     */
    public int buildPendingIntentKey() {
        int pendingIntentKey = m_notificationKeyCrc;
        if (m_instanceKey >= 0)  {
            String complexUniqueKey = Integer.toString(m_notificationKeyCrc) + ":" + Integer.toString(m_instanceKey);

            CRC32 crc = new CRC32();
            crc.update(complexUniqueKey.getBytes());

            pendingIntentKey = (int)crc.getValue();
        }

        return pendingIntentKey;
    }

    public final int m_notificationKeyCrc;
    public final int m_instanceKey;
    public final String m_longMessage;
    public final String m_shortMessage;
    public final long m_timestamp;
}
