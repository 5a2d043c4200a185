// Stands in for Google Analytics v1's Item: one line of an order, shown as text.
package com.google.android.apps.analytics;

public class Item
{
    private String m_text;

    public static class Builder
    {
        private final String m_text;

        public Builder(String orderId, String itemSku, double itemPrice, long itemCount)
        {
            m_text = "item " + orderId + " " + itemSku + " " + itemPrice + " x" + itemCount;
        }

        public Item build()
        {
            Item item = new Item();
            item.m_text = m_text;
            return item;
        }
    }

    @Override
    public String toString()
    {
        return m_text;
    }
}
