/*
 * Signs the player in through the U8 SDK, then has the game's authentication server verify that
 * login. authenticate() keeps the interface and request in fields, registers a login callback on
 * the shared U8ApiClientHelper and starts the SDK login. A successful SDK login passes its user ID
 * and key to doAuthenticate, which sends the request and reports success or failure. A failed SDK
 * login is reported as a cancel, not a failure.
 */
package sts.game.authentication.u8;

import sts.game.authentication.AuthenticationInterface;
import sts.game.authentication.AuthenticationRequest;
import sts.game.authentication.AuthenticationRequestCallback;
import sts.game.authentication.AuthenticationResponse;
import sts.game.authentication.Authenticator;
import sts.game.u8.U8ApiClientHelper;

public class U8Authenticator implements Authenticator
{
	private AuthenticationInterface m_authenticationInterface;
	private AuthenticationRequest m_request;

	/**
	 * The SDK user ID and token are sent as "userId" and "token" on the request that
	 * authenticate() received.
	 */
	private void doAuthenticate(String userId, String token) {
		m_request.updateParameter("userId", userId);
		m_request.updateParameter("token", token);
		m_authenticationInterface.sendRequest(m_request, new AuthenticationRequestCallback() {
			@Override
			public void execute(AuthenticationResponse response) {
				// On success the server's authentication token is passed on, not the SDK key.
				if (response.getResult() == AuthenticationResponse.Result.R_Success) {
					m_authenticationInterface.onAuthenticationSuccess(response.getAuthenticationToken());
				} else {
					m_authenticationInterface.onAuthenticationFailure(response.getResultMessage());
				}
			}
		});
	}

	@Override
	public void authenticate(AuthenticationInterface authenticationInterface, AuthenticationRequest request)
	{
		m_authenticationInterface = authenticationInterface;
		m_request = request;
		U8ApiClientHelper u8ApiClientHelper = U8ApiClientHelper.getInstance();
		// The callback is registered before sdkLogin() so that the SDK login result has somewhere
		// to go.
		u8ApiClientHelper.setLoginCallback(new U8LoginCallback() {

			@Override
			public void onFailure() {
				m_authenticationInterface.onAuthenticationCancel();
			}

			@Override
			public void onSuccess(String userID, String key) {
				doAuthenticate(userID, key);
			}
		});

		u8ApiClientHelper.sdkLogin();
	}

	@Override
	public void shutdown()
	{
		// Nothing to do
	}

}
