// Stands in for Google Analytics v1's Transaction: the tracker records nothing, so it holds nothing.
package com.google.android.apps.analytics;

public class Transaction
{
    public static class Builder
    {
        public Builder(String orderId, double totalCost)
        {
        }

        public Builder setStoreName(String storeName)
        {
            return this;
        }

        public Transaction build()
        {
            return new Transaction();
        }
    }
}
