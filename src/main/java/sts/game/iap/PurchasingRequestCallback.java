package sts.game.iap;

/**
 * Classes implementing this interface will have a function called when a server
 * transaction (which can take a decent amount of time) is completed.
 */
public interface PurchasingRequestCallback
{
    /**
     * Called once per request with either a success or a failure response.
     */
    public void execute(PurchasingServiceResponse response);
}
