// Stands in for Amazon in-app purchasing's ProductDataResponse: the known products among those
// asked for.
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus m_status;
    private final Map<String, Product> m_products;

    public ProductDataResponse(RequestStatus status, Map<String, Product> products) {
        m_status = status;
        m_products = products;
    }

    public RequestStatus getRequestStatus() {
        return m_status;
    }

    public Map<String, Product> getProductData() {
        return m_products;
    }
}
