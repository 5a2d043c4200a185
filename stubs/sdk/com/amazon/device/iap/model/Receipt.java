// Stands in for Amazon in-app purchasing's Receipt: one purchase of a sku, canceled when refunded.
package com.amazon.device.iap.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Receipt {

    private final String m_receiptId;
    private final String m_sku;
    private final boolean m_canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        m_receiptId = receiptId;
        m_sku = sku;
        m_canceled = canceled;
    }

    public boolean isCanceled() {
        return m_canceled;
    }

    public String getReceiptId() {
        return m_receiptId;
    }

    public String getSku() {
        return m_sku;
    }

    /**
     * Only these keys here; Amazon's Receipt JSON also carries product type and purchase date.
     */
    public JSONObject toJSON() {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("receiptId", m_receiptId);
        fields.put("sku", m_sku);
        fields.put("canceled", m_canceled);
        return new JSONObject(fields);
    }
}
