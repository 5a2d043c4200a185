// Stands in for the Facebook SDK 3 AccessToken: a token string and the permissions it grants.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken
{
    final String m_token;
    final List<String> m_permissions;

    AccessToken(String token, List<String> permissions)
    {
        m_token = token;
        m_permissions = (permissions != null) ? new ArrayList<String>(permissions) : new ArrayList<String>();
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions)
    {
        return new AccessToken(accessToken, permissions);
    }
}
