// Stands in for Google Analytics v1's Item: the tracker records nothing, so it holds nothing.
package com.google.android.apps.analytics;

public class Item
{
    public static class Builder
    {
        public Builder(String orderId, String itemSku, double itemPrice, long itemCount)
        {
        }

        public Item build()
        {
            return new Item();
        }
    }
}
