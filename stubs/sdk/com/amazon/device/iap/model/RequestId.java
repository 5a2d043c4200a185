// Stands in for Amazon in-app purchasing's RequestId: a unique id for each request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String m_id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return m_id;
    }
}
