package sts.game.iap;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds action data for purchasing subsystem calls.
 */
public class PurchasingActionData
{
    /**
     * The data.
     */
    private final Map<String, String> m_keyValuePairs
        = new TreeMap<String, String>();


    /**
     * Add data to the object.
     * @param key The key.
     * @param value The value.
     */
    public void add(String key, String value)
    {
        // Adding an existing key replaces its value. Keys are kept in sorted order.
        m_keyValuePairs.put(key, value);
    }


    /**
     * @param key The key.
     *
     * @return The associated value, or null if the key is not present in
     * the map.
     */
    public String getValue(String key)
    {
        return m_keyValuePairs.get(key);
    }
}
