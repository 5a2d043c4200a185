// Stands in for Google Analytics v1's Transaction: an order and its total, shown as text.
package com.google.android.apps.analytics;

public class Transaction
{
    private String m_text;

    public static class Builder
    {
        private final String m_orderId;
        private final double m_totalCost;
        private String m_storeName;

        public Builder(String orderId, double totalCost)
        {
            m_orderId = orderId;
            m_totalCost = totalCost;
        }

        public Builder setStoreName(String storeName)
        {
            m_storeName = storeName;
            return this;
        }

        public Transaction build()
        {
            Transaction transaction = new Transaction();
            transaction.m_text = "transaction " + m_orderId + " " + m_storeName + " " + m_totalCost;
            return transaction;
        }
    }

    @Override
    public String toString()
    {
        return m_text;
    }
}
