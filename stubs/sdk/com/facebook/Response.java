// Stands in for the Facebook SDK 3 Response: the answer to a Request, with its error if it failed.
package com.facebook;

public class Response
{
    private final FacebookRequestError m_error;

    Response(FacebookRequestError error)
    {
        m_error = error;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }
}
