/*
 * Static, shared state for buying products through UCApiClientHelper and checking the result
 * against the game's own server. Prices are fetched from the pricing action's getPrice_url and
 * kept in ms_products. beginPurchase looks the product up there and asks the helper to pay. Once
 * the order is created, it polls the purchase action's validation_url until the answer is success
 * or another result, or 15 seconds pass. Every outcome is reported to the service interface, so
 * setup must run before any other call.
 */
package sts.game.iap.uc;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.Product;
import sts.game.iap.ProductList;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingRequestCallback;
import sts.game.iap.PurchasingServiceInterface;
import sts.game.iap.PurchasingServiceRequest;
import sts.game.iap.PurchasingServiceResponse;
import sts.game.uc.UCApiClientHelper;

public class UCPurchaseService {

    /**
     * When true, LogInfo writes to the info log; otherwise it does nothing.
     */
    private static final boolean ms_debug=true;
    private static PurchasingServiceInterface ms_serviceInterface = null;
    private static GameActivity ms_activity = null;
    /**
     * Set when order creation succeeds. Polling stops once a reply arrives more than
     * ms_timeOutTimer (15000 ms) after this time.
     */
    private static long ms_startTime = 0;
    private static final int ms_timeOutTimer = 15*1000;
    /**
     * Filled by GetPrice and searched by beginPurchase; buying a product that has not yet been
     * priced fails.
     */
    private static List<Product> ms_products = new ArrayList<Product>();

    /**
     * Action data keyed by action id. The pricing and purchase entries supply the URLs used below.
     */
    private static java.util.Map<String, PurchasingActionData> ms_actionData;

    private static void LogInfo(String msg) {
        if ( ms_debug ) {
            Log.i("arcanelegends_g3", msg);
        }
    }

    public static void setup(PurchasingServiceInterface serviceInterface, GameActivity activity,  Map<String, PurchasingActionData> iapActions) {
        LogInfo("UCPurchaseService setup");

        ms_activity = activity;
        ms_actionData = iapActions;
        setServiceInterface(serviceInterface);
    }

    public static void shutdown() {
        if (ms_serviceInterface != null) {
            ms_serviceInterface.onPaymentProviderDisabled();
        }
        // Cleared after the disable notice; retrieveProductPrices does nothing while it is null.
        ms_serviceInterface = null;
    }

    /**
     * Passing null just clears the interface, without any enable notice.
     */
    public static void setServiceInterface(PurchasingServiceInterface serviceInterface) {
        ms_serviceInterface = serviceInterface;
        if (ms_serviceInterface != null) {
            LogInfo("UCPurchaseService setServiceInterface");
            ms_serviceInterface.onPaymentProviderEnabled();
        }
    }

    public static void retrieveProductPrices(Set<String> productIds) {
        if(ms_serviceInterface!=null)
        {
            LogInfo("UCPurchaseService retrieveProductPrices");
            GetPrice(productIds);
        }

    }

    public static void GetPrice(final Set<String> productIds)
    {
        // The price request has no parameters and the product ids are not sent; the reply is read
        // by product id.
        String getPriceUrlString = ms_actionData.get(PaymentProvider.ms_getPricingActionId).getValue("getPrice_url");
        LogInfo("getPriceUrlString: "+ getPriceUrlString);

        Map<String, String> parameters = new TreeMap<String, String>();
        PurchasingServiceRequest request;
        try {
            request = new PurchasingServiceRequest(new URL(getPriceUrlString), parameters);
        } catch (MalformedURLException exception) {
            // A malformed URL ends the call quietly, with no price callback.
            return;
        }

        ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
            @Override
            public void execute(PurchasingServiceResponse response) {
                if (response.getResult() == PurchasingServiceResponse.Result.R_Success)
                {
                    // Each requested id is paired with the reply value under that id and appended
                    // to ms_products, and then the whole list is sent on.
                    for (String productId: productIds) {
                        ms_products.add(new Product(productId, response.getValues().get(productId)));
                    }
                    ms_serviceInterface.onPricesReceived(new ProductList(ms_products));
                }
                else
                {
                    LogInfo("GetPrice request failed: " + response.getResultMessage());
                }
            }
        });
    }

    public static void beginPurchase(final String transactionId, String productId)
    {
        LogInfo("UCPurchaseService beginPurchase");

        Product product = null;
        // The loop does not stop at a match, so if several entries share a sku the last one is
        // used. If nothing matches, the purchase is reported as failed.
        for(Product listedProduct:ms_products){
            if(listedProduct.getSku().equals(productId)){
                product = listedProduct;
            }
        }
        if(null != product){
            UCApiClientHelper.getInstance().setIAPCallback(new UCIAPCallback() {
                @Override
                public void onSuccess() {
                    LogInfo("UCPurchaseService: create order finished, begin ValidatePurchase...");
                    // The 15 s validation window starts only here, after the order has been
                    // created, not when the purchase began.
                    ms_startTime = System.currentTimeMillis();
                    queryResult(transactionId);
                }

                @Override
                public void onFailure() {
                    ms_serviceInterface.onPurchaseFailure();
                    LogInfo("UCPurchaseService: purchase failed");
                }
            });

            // Results come back through the callback set just above, so it must be set before
            // paying.
            UCApiClientHelper.getInstance().sdkPay(product.getSku(), new String(product.getPrice()), transactionId);
        }else
        {
            ms_serviceInterface.onPurchaseFailure();
            LogInfo("UCPurchaseService beginPurchase: product is null");
        }
    }

    public static void queryResult(final String transactionId)
    {
        // A missing validation URL or a malformed one fails the purchase at once.
        String validationUrlString = ms_actionData.get(PaymentProvider.ms_purchaseActionId).getValue("validation_url");

        if (validationUrlString == null) {
            LogInfo("validationUrlString is null");
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        Map<String, String> parameters = new TreeMap<String, String>();
        // Only the transaction id is sent, under the name cpOrderId.
        parameters.put("cpOrderId", transactionId);

        PurchasingServiceRequest request;
        try {
            request = new PurchasingServiceRequest(new URL(validationUrlString), parameters);
        } catch (MalformedURLException exception) {
            LogInfo("Exception:"+exception.toString());
            ms_serviceInterface.onPurchaseFailure();
            return;
        }
        sendPurchaseValidationRequest(request);
    }

    public static void sendPurchaseValidationRequest(final PurchasingServiceRequest request)
    {
        ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
            @Override
            public void execute(PurchasingServiceResponse response) {
                if (response.getResult() == PurchasingServiceResponse.Result.R_Success)
                {
                    // Only the "result" values "unknown" and "success" have special meaning.
                    if(response.getValues().get("result").equals("unknown")){
                        // Keep polling until the order is resolved or the timeout runs out
                        if (System.currentTimeMillis() <= ms_startTime + ms_timeOutTimer) {
                            // The same request is sent again as soon as the reply arrives. For
                            // example, with ms_startTime 1000, a reply at 16000 is still within
                            // 1000 + 15000 and is resent, while one at 16001 fails the purchase.
                            sendPurchaseValidationRequest(request);
                        }else
                        {
                            ms_serviceInterface.onPurchaseFailure();
                        }
                    }else if(response.getValues().get("result").equals("success"))
                    {
                        ms_serviceInterface.onPurchaseSuccess();
                    }else
                    {
                        LogInfo("Validation request failed for transaction id : "+response.getResultMessage());
                        ms_serviceInterface.onPurchaseFailure();
                    }
                }
                else
                {
                    // A non-success response fails the purchase without retrying, even inside the
                    // 15 s window.
                    LogInfo("Validation request failed for transaction id : "+response.getResultMessage());
                    ms_serviceInterface.onPurchaseFailure();
                }
            }
        });
    }

}
