// Stands in for Google Play services' UserRecoverableAuthException: an auth failure that the
// activity in getIntent() lets the user resolve.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent)
    {
        super(message);
        m_intent = intent;
    }

    public Intent getIntent()
    {
        return m_intent;
    }
}
