/*
 * Receives whether the U8 SDK payment step succeeded or failed.
 */
package sts.game.iap.u8;

public interface U8IAPCallback {

	void onSuccess();

	void onFailure();
}
