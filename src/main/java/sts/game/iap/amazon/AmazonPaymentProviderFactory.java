/*
 * Builds the Amazon PaymentProvider; each call immediately runs AmazonPurchaseService.setup
 * through the provider's constructor.
 */
package sts.game.iap.amazon;

import java.util.Map;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PaymentProviderFactory;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

/**
 * A factory class to create the Amazon in-app purchasing PaymentProvider.
 */
public class AmazonPaymentProviderFactory implements PaymentProviderFactory {

    /**
     * Nothing is cached, so every call registers a fresh Amazon listener.
     */
    public PaymentProvider createPaymentProvider(PurchasingServiceInterface serviceInterface, GameActivity gameActivity, Map<String, PurchasingActionData> actionData) {
        return new AmazonPaymentProvider(serviceInterface, gameActivity, actionData);
    }
}
