/*
 * Receives the outcome of the U8 SDK login: a user ID and key, or a failure.
 */
package sts.game.authentication.u8;

public interface U8LoginCallback {

	void onSuccess(String userID, String key);

	void onFailure();
}
