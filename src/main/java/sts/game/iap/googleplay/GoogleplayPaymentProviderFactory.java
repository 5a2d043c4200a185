/*
 * Builds Google Play payment providers behind the generic factory interface, passing its arguments
 * straight to the provider constructor, which runs the shared service setup.
 */
package sts.game.iap.googleplay;

import java.util.Map;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.PaymentProviderFactory;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingServiceInterface;

//--------------------------------------------------------------------------------------------------
public class GoogleplayPaymentProviderFactory implements PaymentProviderFactory
{

//--------------------------------------------------------------------------------------------------
public PaymentProvider createPaymentProvider(PurchasingServiceInterface paymentProviderInterface, GameActivity activity, Map<String,PurchasingActionData> actionData)
{
	// Each call returns a new object, yet all of them drive the same static service.
	return new GoogleplayPaymentProvider(paymentProviderInterface, activity, actionData);
}

//--------------------------------------------------------------------------------------------------

} // class GoogleplayPaymentProviderFactory
