/*
 * Runs the UC SDK login, then authenticates the returned session id with the game server.
 * authenticate stores the parent interface and request in fields, registers a login callback on
 * the shared helper, and then starts the SDK login. The callbacks read those fields only when they
 * fire, so a second authenticate call replaces what a pending callback will use.
 */
package sts.game.authentication.uc;

import sts.game.authentication.AuthenticationInterface;
import sts.game.authentication.AuthenticationRequest;
import sts.game.authentication.AuthenticationRequestCallback;
import sts.game.authentication.AuthenticationResponse;
import sts.game.authentication.Authenticator;
import sts.game.uc.UCApiClientHelper;

public class UCAuthenticator implements Authenticator
{
	public void shutdown() {}

	public void authenticate(AuthenticationInterface authenticationInterface, AuthenticationRequest request)
	{
		m_authenticationInterface = authenticationInterface;
		m_request = request;
		
		UCApiClientHelper ucApiClientHelper = UCApiClientHelper.getInstance();
		ucApiClientHelper.setLoginCallback(new UCLoginCallback ()
			{
				public void execute(String sid)
				{
					// A null sid is reported as a cancellation, not as a failure.
					if(sid != null)
					{
						doAuthenticate(sid);
					}
					else
					{
						m_authenticationInterface.onAuthenticationCancel();
					}
				}
			}
		);
		ucApiClientHelper.sdkLogin();
	}
	
	/**
	 * Adds the sid to the stored request and sends it. R_Success yields success with the token;
	 * any other result yields failure with the server's message.
	 */
	private void doAuthenticate(String sid)
	{
		// set sid parameter
		m_request.updateParameter("sid", sid);
		
		// UC session id: authenticate with sts server
		m_authenticationInterface.sendRequest(m_request,
			new AuthenticationRequestCallback()
			{
				public void execute(AuthenticationResponse response)
				{
					if(response.getResult() == AuthenticationResponse.Result.R_Success)
						m_authenticationInterface.onAuthenticationSuccess(response.getAuthenticationToken());
					else
						m_authenticationInterface.onAuthenticationFailure(response.getResultMessage());
				}
			}
		);
	}
	
	private AuthenticationInterface m_authenticationInterface;
	private AuthenticationRequest m_request;
}
