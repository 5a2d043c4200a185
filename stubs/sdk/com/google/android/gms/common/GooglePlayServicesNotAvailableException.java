// Stands in for Google Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
    public GooglePlayServicesNotAvailableException(int errorCode)
    {
        super("Google Play services is not available: " + errorCode);
    }
}
