/*
 * Reports a login result: username and token on success, otherwise failure.
 */
package sts.game.authentication.oppo;

public interface OppoLoginCallback
{
	void onSuccess(String username, String token);
	void onFailure();
}
