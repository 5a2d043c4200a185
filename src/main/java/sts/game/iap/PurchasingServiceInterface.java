package sts.game.iap;

/**
 * Interface for managing communication between the backend purchasing
 * service and UI code.
 */
public interface PurchasingServiceInterface
{
    /**
     * Handle sending a request to the backend purchase service.
     *
     * @param request The request data.
     * @param callback The callback routine called when the request has
     *        completed.
     */
    public void sendRequest(
        PurchasingServiceRequest request,
        PurchasingRequestCallback callback
    );


    /**
     * Notifies the system that a payment provider has been enabled.
     */
    public void onPaymentProviderEnabled();


    /**
     * Notifies the system that a payment provider has been disabled.
     */
    public void onPaymentProviderDisabled();


    /**
     * Notification that prices have been retrieved from the purchasing
     * service.
     *
     * @param products The product data.
     */
    public void onPricesReceived(ProductList products);


    /**
     * Notification that a purchase has been completed successfully.
     */
    public void onPurchaseSuccess();


    /**
     * Notification that a purchase has failed or was cancelled.
     */
    public void onPurchaseFailure();
}
