// Stands in for Google Play services' GooglePlayServicesAvailabilityException: an auth failure
// because the services themselves need attention.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    private final int m_connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent)
    {
        super(message, intent);
        m_connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode()
    {
        return m_connectionStatusCode;
    }
}
