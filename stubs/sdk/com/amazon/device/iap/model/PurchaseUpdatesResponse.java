// Stands in for Amazon in-app purchasing's PurchaseUpdatesResponse: one page of the user's
// receipts.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId m_requestId;
    private final RequestStatus m_status;
    private final UserData m_userData;
    private final List<Receipt> m_receipts;
    private final boolean m_hasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, UserData userData, List<Receipt> receipts, boolean hasMore) {
        m_requestId = requestId;
        m_status = status;
        m_userData = userData;
        m_receipts = receipts;
        m_hasMore = hasMore;
    }

    public RequestId getRequestId() {
        return m_requestId;
    }

    public RequestStatus getRequestStatus() {
        return m_status;
    }

    public UserData getUserData() {
        return m_userData;
    }

    public List<Receipt> getReceipts() {
        return m_receipts;
    }

    public boolean hasMore() {
        return m_hasMore;
    }
}
