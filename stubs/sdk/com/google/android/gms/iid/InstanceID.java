// Stands in for Google Play services' InstanceID. It contacts no server: a token is made from the
// package, the sender and the scope, so it stays the same for the same request.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final String m_packageName;

    private InstanceID(String packageName)
    {
        m_packageName = packageName;
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        return UUID.nameUUIDFromBytes((m_packageName + " " + authorizedEntity + " " + scope).getBytes("UTF-8")).toString();
    }
}
