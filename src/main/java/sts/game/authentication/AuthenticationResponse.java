package sts.game.authentication;

import java.util.UUID;

/**
 * The authentication service's answer to an AuthenticationRequest.
 */
public class AuthenticationResponse
{
	public enum Result
	{
		R_Success,
		R_Failure
	}

	private final Result m_result;
	private final UUID m_authenticationToken;
	private final String m_resultMessage;

	/**
	 * @param authenticationToken The token on success, else null.
	 * @param resultMessage The id of the message the engine shows on failure.
	 */
	public AuthenticationResponse(Result result, UUID authenticationToken, String resultMessage)
	{
		m_result = result;
		m_authenticationToken = authenticationToken;
		m_resultMessage = resultMessage;
	}

	public Result getResult()
	{
		return m_result;
	}

	public UUID getAuthenticationToken()
	{
		return m_authenticationToken;
	}

	public String getResultMessage()
	{
		return m_resultMessage;
	}
}
