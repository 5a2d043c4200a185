// Stands in for the Facebook SDK 3 GraphUser: a user's fields as the Graph API names them.
package com.facebook.model;

import java.util.Map;

public class GraphUser
{
    private final Map<String, Object> m_fields;

    public GraphUser(Map<String, Object> fields)
    {
        m_fields = fields;
    }

    public String getId()
    {
        return (String) m_fields.get("id");
    }

    public String getName()
    {
        return (String) m_fields.get("name");
    }

    public Map<String, Object> asMap()
    {
        return m_fields;
    }
}
