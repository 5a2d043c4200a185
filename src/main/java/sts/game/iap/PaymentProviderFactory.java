package sts.game.iap;

import java.util.Map;

import sts.game.GameActivity;

/**
 * A factory interface used to create objects inheriting
 * from PaymentProvider.
 */
public interface PaymentProviderFactory
{
    /**
     * Create (or recreate) an object inheriting from PaymentProvider.
     *
     * @param gameActivity The core GameActivity instance.
     * @param actionData In-app purchase action data to load into the object.
     *
     * @param purchasingServiceInterface The purchasing service interface used
     * by the GameActivity.
     */
    public PaymentProvider createPaymentProvider(
        PurchasingServiceInterface purchasingServiceInterface,
        GameActivity gameActivity,
        Map<String, PurchasingActionData> actionData
    );
}
