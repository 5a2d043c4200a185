/*
 * Creates a new U8PaymentProvider on each call. Each construction runs U8PurchaseService.setup, so
 * the latest arguments become the shared purchase state.
 */
package sts.game.iap.u8;

import java.util.Map;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PaymentProviderFactory;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

public class U8PaymentProviderFactory implements PaymentProviderFactory {

	@Override
	public PaymentProvider createPaymentProvider(PurchasingServiceInterface purchasingServiceInterface,
			GameActivity gameActivity,
			Map<String, PurchasingActionData> actionData) {

		return new U8PaymentProvider(
				purchasingServiceInterface,
				gameActivity,
				actionData);
	}

}
