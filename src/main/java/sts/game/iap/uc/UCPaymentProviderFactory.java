/*
 * Factory that builds a UCPaymentProvider. Creating it also runs UCPurchaseService setup, which
 * enables the provider on the given service interface.
 */
package sts.game.iap.uc;

import java.util.Map;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PaymentProviderFactory;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

public class UCPaymentProviderFactory implements PaymentProviderFactory {

    @Override
    public PaymentProvider createPaymentProvider(PurchasingServiceInterface serviceInterface, GameActivity activity,  Map<String, PurchasingActionData> iapActions) {
        return new UCPaymentProvider(serviceInterface, activity,iapActions);
    }
}
