package sts.game.iap;

import java.util.Set;

/**
 * Generic interface for payment providers.
 */
public interface PaymentProvider
{
    /**
     * The id associated with the get pricing action.
     */
    public static final String ms_getPricingActionId = "get_pricing";

    /**
     * The id associated with the purchase action.
     */
    public static final String ms_purchaseActionId = "purchase";


    /**
     * This call sets the objectwide service interface object.
     * @param purchasingServiceInterface The interface used for communication
     *        between the app's UI and the backend purchasing service.
     */
    public void setServiceInterface(
        PurchasingServiceInterface purchasingServiceInterface
    );


    /**
     * Shut down the payment provider.
     */
    public void shutdown();


    /**
     * Retrieve the purchase prices for a set of in-app purchase products.
     * @param productSKUs The product SKUs which can be used to look up
     *        reference information in an appropriate in-app purchase
     *        store.
     */
    public void getPurchasePrices(Set<String> productSKUs);


    /**
     * In-app purchase has been created on the server - begin the purchase here.
     * @param providerTransactionId The server's transaction id.
     * @param sku The identity of the product being purchased.
     */
    public void beginPurchase(String providerTransactionId, String sku);
}
