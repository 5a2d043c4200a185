/*
 * Callback passed to sendRequest; execute receives the resulting authentication response.
 */
package sts.game.authentication;

public interface AuthenticationRequestCallback
{
	void execute(AuthenticationResponse response);
}
