/*
 * PaymentProvider that forwards every call to the static methods of UCPurchaseService, so all
 * instances share one set of state. The constructor runs setup, which stores the activity and
 * action data and enables the provider on the service interface. Shutdown disables the provider
 * and drops the interface.
 */
package sts.game.iap.uc;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

public class UCPaymentProvider implements PaymentProvider {

    public UCPaymentProvider(PurchasingServiceInterface serviceInterface, GameActivity activity,  Map<String, PurchasingActionData> iapActions) {
        Log.i(GameActivity.ms_packageName, "UCPaymentProvider setup");
        UCPurchaseService.setup(serviceInterface, activity, iapActions);
    }

    @Override
    public void shutdown() {
        UCPurchaseService.shutdown();
    }

    @Override
    public void setServiceInterface(PurchasingServiceInterface serviceInterface) {
        UCPurchaseService.setServiceInterface(serviceInterface);
    }

    /**
     * Prices arrive later through the service interface's onPricesReceived, not as a return value.
     */
    @Override
    public void getPurchasePrices(Set<String> productIds) {
        UCPurchaseService.retrieveProductPrices(productIds);
    }

    @Override
    public void beginPurchase(String transactionId, String productId) {
        Log.i(GameActivity.ms_packageName, "UCPaymentProvider beginPurchase");
        UCPurchaseService.beginPurchase(transactionId, productId);
    }
}
