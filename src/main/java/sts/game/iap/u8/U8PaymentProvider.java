/*
 * Adapts U8PurchaseService to the game's PaymentProvider interface by passing each call straight
 * to its static methods.
 */
package sts.game.iap.u8;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

public class U8PaymentProvider implements PaymentProvider
{

	public U8PaymentProvider(
			PurchasingServiceInterface purchasingServiceInterface,
			GameActivity gameActivity,
			Map<String, PurchasingActionData> actionData)
	{
		Log.i(GameActivity.ms_packageName, "U8PaymentProvider setup");
		// The service keeps static state, so constructing a provider replaces the activity, action
		// data and service interface set by any earlier provider.
		U8PurchaseService.setup(purchasingServiceInterface, gameActivity, actionData);
	}

	@Override
	public void beginPurchase(String transactionId, String productId)
	{
		Log.i(GameActivity.ms_packageName, "U8PaymentProvider beginPurchase");
		U8PurchaseService.beginPurchase(transactionId, productId);
	}

	@Override
	public void getPurchasePrices(Set<String> productIds)
	{
		// Prices are stored inside the service, and beginPurchase fails for any product that has
		// not been priced yet.
		U8PurchaseService.retrieveProductPrices(productIds);
	}

	@Override
	public void setServiceInterface(PurchasingServiceInterface purchasingServiceInterface)
	{
		U8PurchaseService.setServiceInterface(purchasingServiceInterface);
	}

	@Override
	public void shutdown()
	{
		U8PurchaseService.shutdown();
	}

}
