// Stands in for Google Play services' GoogleCloudMessaging: only the token scope the code asks for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
