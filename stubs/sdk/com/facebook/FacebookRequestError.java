// Stands in for the Facebook SDK 3 FacebookRequestError: why a request got no answer.
package com.facebook;

public class FacebookRequestError
{
    private final String m_message;

    FacebookRequestError(String message)
    {
        m_message = message;
    }

    @Override
    public String toString()
    {
        return "FacebookRequestError: " + m_message;
    }
}
