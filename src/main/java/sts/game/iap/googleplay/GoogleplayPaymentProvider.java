/*
 * Adapts the PaymentProvider interface to the static GoogleplayPurchaseService by forwarding each
 * call unchanged. The provider holds no state of its own, so every instance shares one service
 * queue, helper and listener.
 */
package sts.game.iap.googleplay;

import java.util.Map;
import java.util.Set;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

//--------------------------------------------------------------------------------------------------
public class GoogleplayPaymentProvider implements PaymentProvider
{

//--------------------------------------------------------------------------------------------------
public GoogleplayPaymentProvider(PurchasingServiceInterface paymentProviderInterface,
	GameActivity activity, Map<String,PurchasingActionData> actionData)
{
	// Construction runs setup, which starts helper setup asynchronously; a second provider
	// replaces the listener but keeps an existing helper.
	GoogleplayPurchaseService.setup(paymentProviderInterface, activity, actionData);
}

//--------------------------------------------------------------------------------------------------
public void shutdown()
{
	// While operations are queued or setup is running, disposal waits until the queue drains.
	GoogleplayPurchaseService.shutdown();
}

//--------------------------------------------------------------------------------------------------
public void setServiceInterface(PurchasingServiceInterface paymentProviderInterface)
{
	GoogleplayPurchaseService.setServiceInterface(paymentProviderInterface);
}

//--------------------------------------------------------------------------------------------------
public void getPurchasePrices(Set<String> purchaseIds)
{
	// Requests are queued and run one at a time, with results delivered on the render thread.
	GoogleplayPurchaseService.retrieveProductPrices(purchaseIds);
}

//--------------------------------------------------------------------------------------------------
public void beginPurchase(String transactionId, String purchaseId)
{
	GoogleplayPurchaseService.initiatePurchase(transactionId, purchaseId);
}

//--------------------------------------------------------------------------------------------------

} // class GoogleplayPaymentProvider
