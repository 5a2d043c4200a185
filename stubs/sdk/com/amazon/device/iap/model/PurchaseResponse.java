// Stands in for Amazon in-app purchasing's PurchaseResponse: the outcome of one purchase, with a
// receipt when it succeeded.
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED
    }

    private final RequestId m_requestId;
    private final UserData m_userData;
    private final RequestStatus m_status;
    private final Receipt m_receipt;

    public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus status, Receipt receipt) {
        m_requestId = requestId;
        m_userData = userData;
        m_status = status;
        m_receipt = receipt;
    }

    public RequestId getRequestId() {
        return m_requestId;
    }

    public UserData getUserData() {
        return m_userData;
    }

    public RequestStatus getRequestStatus() {
        return m_status;
    }

    public Receipt getReceipt() {
        return m_receipt;
    }
}
