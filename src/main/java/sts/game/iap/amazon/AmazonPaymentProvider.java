/*
 * Forwards every PaymentProvider call to the static AmazonPurchaseService, so all instances share
 * one listener, activity and service interface. Constructing an instance runs setup, which
 * registers with Amazon and enables the service interface. shutdown disables it.
 */
package sts.game.iap.amazon;

import java.util.Map;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

/**
 * A payment provider implementation for Amazon's in-app purchasing services.
 */
public class AmazonPaymentProvider implements PaymentProvider {

    /**
     * Creating a second provider re-runs setup and replaces the shared static state of the first.
     */
    public AmazonPaymentProvider(PurchasingServiceInterface serviceInterface, GameActivity gameActivity, Map<String, PurchasingActionData> actionData) {
        AmazonPurchaseService.setup(serviceInterface, gameActivity, actionData);
    }

    public void shutdown() {
        AmazonPurchaseService.shutdown();
    }

    public void setServiceInterface(PurchasingServiceInterface serviceInterface) {
        AmazonPurchaseService.setServiceInterface(serviceInterface);
    }

    /**
     * Prices are not returned here; they reach the service interface later through
     * onPricesReceived.
     */
    public void getPurchasePrices(Set<String> productIds) {
        AmazonPurchaseService.retrieveProductPrices(productIds);
    }

    public void beginPurchase(String transactionId, String productId) {
        AmazonPurchaseService.initiatePurchase(transactionId, productId);
    }
}
