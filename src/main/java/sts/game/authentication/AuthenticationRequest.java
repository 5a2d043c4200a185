package sts.game.authentication;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sign-in request to the game's authentication service: where it goes and the
 * parameters it carries, to which an Authenticator adds what its SDK's login gave.
 */
public class AuthenticationRequest
{
	private final URL m_destination;
	private final Map<String, String> m_parameters = new TreeMap<String, String>();

	public AuthenticationRequest(URL destination, Map<String, String> parameters)
	{
		m_destination = destination;
		if (parameters != null)
		{
			m_parameters.putAll(parameters);
		}
	}

	/**
	 * Adds the parameter, or replaces its value.
	 */
	public void updateParameter(String key, String value)
	{
		m_parameters.put(key, value);
	}

	public URL getDestination()
	{
		return m_destination;
	}

	public Map<String, String> getParameters()
	{
		return m_parameters;
	}
}
