/*
 * Delivers the UC session id; UCAuthenticator treats a null sid as cancellation.
 */
package sts.game.authentication.uc;

public interface UCLoginCallback
{
	void execute(String sid);
}
