/*
 * Callback reporting whether creating a payment order succeeded or failed.
 */
package sts.game.iap.uc;

public interface UCIAPCallback {

    public void onSuccess();

    public void onFailure();
}
