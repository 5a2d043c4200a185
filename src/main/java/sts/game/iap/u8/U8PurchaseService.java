/*
 * Runs U8 in-app purchases through static state shared by every caller. setup stores the activity,
 * action data and service interface. retrieveProductPrices fetches prices from the pricing
 * action's URL into a product map. beginPurchase asks the server to create an order and hands that
 * order to the U8 SDK to pay. When the SDK reports success, queryResult polls the server until the
 * payment is confirmed, refused or timed out. Results go back through the
 * PurchasingServiceInterface as price, success or failure callbacks, so setup must run first and
 * prices must be fetched before any purchase.
 */
package sts.game.iap.u8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.g3.arcanelegends.R;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import sts.game.GameActivity;
import sts.game.iap.PaymentProvider;
import sts.game.iap.Product;
import sts.game.iap.ProductList;
import sts.game.iap.PurchasingActionData;
import sts.game.iap.PurchasingRequestCallback;
import sts.game.iap.PurchasingServiceInterface;
import sts.game.iap.PurchasingServiceRequest;
import sts.game.iap.PurchasingServiceResponse;
import sts.game.u8.U8ApiClientHelper;

public class U8PurchaseService {

    private static final String ms_logTag = "arcanelegends_g3";
    /**
     * Provides the main looper for scheduling validation retries and the UI thread for the
     * pay-closed dialog; setup sets it.
     */
    private static GameActivity ms_activity;

    /**
     * Marks when the current validation polling began. queryResult resets it, so it covers one
     * polling sequence at a time.
     */
    private static long ms_startTime = 0;

    /**
     * Delay in milliseconds before the next validation retry. It starts at 200 and doubles up to
     * 2000.
     */
    private static long ms_waitTime;
    private static final long ms_maxWaitTime = 2000;
    private static final long ms_initialWaitTime = 200;

    /**
     * These are values of the create-order response's "code" field. Any code other than
     * ORDER_SUCCESS fails the purchase, and ORDER_PAY_CLOSED also shows a dialog.
     */
    private static final int ORDER_SUCCESS = 0;
    private static final int ORDER_PAY_CLOSED = 2;


    /**
     * Number of extra price requests sent after the first one fails, giving at most four attempts
     * in all.
     */
    private static final int ms_maxGetPriceRetry = 3;

    /**
     * Validation polling gives up once an "unknown" result arrives more than 15 seconds after
     * queryResult started.
     */
    private final static int ms_timeOutTimer = 15 * 1000;
    private static PurchasingServiceInterface ms_serviceInterface;
    private static Map<String, PurchasingActionData> ms_actionData;
    /**
     * Maps a product id to display text, which is used as both the name and the description when
     * creating and paying for an order.
     */
    private static Map<String, String> ms_productDescription = new TreeMap<String, String>();

    /**
     * Price data parsed from one entry of the price response. price and crc are always set;
     * channelProductId is set only when the entry has a third field.
     */
    private static class ProductPrice {
        public ProductPrice(int price, String crc)  {this.price = price; this.crc = crc;}
        public int price;
        public String crc;
        public String channelProductId;	//optional
    }

    /**
     * Filled by tryGetPrice. beginPurchase fails for any product id missing from this map.
     */
    private static Map<String, ProductPrice> ms_productPriceMap = new TreeMap<String, ProductPrice>();

    /**
     * Clears all known prices before asking again, so every purchase fails as an invalid product
     * until the response arrives. The request carries no values, and its URL comes from the
     * pricing action's "getPrice_url".
     */
    public static void GetPrice(Set<String> productIds) {
        ms_productPriceMap.clear();

        PurchasingActionData getPricingAction = ms_actionData.get(PaymentProvider.ms_getPricingActionId);

        String getPriceUrlString = getPricingAction.getValue("getPrice_url");
        Log.i(ms_logTag, "getPriceUrlString: " + getPriceUrlString);

        try {
            Map<String, String> values = new TreeMap<String, String>();
            PurchasingServiceRequest request = new PurchasingServiceRequest(new URL(getPriceUrlString), values);
            tryGetPrice(productIds, request, ms_maxGetPriceRetry);
        }  catch (MalformedURLException e) {
        }
    }

    /**
     * Stores fixed display text for six known product ids. Any product not listed gets null as its
     * name and description.
     */
    private static void SetProductDescription() {
        ms_productDescription.put("com.spacetimestudios.alc.adventurers_kit", "冒险者套装");
        ms_productDescription.put("com.spacetimestudios.alc.platinum48", "一堆铂金");
        ms_productDescription.put("com.spacetimestudios.alc.platinum210", "一袋铂金币");
        ms_productDescription.put("com.spacetimestudios.alc.platinum440", "一大袋铂金");
        ms_productDescription.put("com.spacetimestudios.alc.platinum1600", "一盒铂金");
        ms_productDescription.put("com.spacetimestudios.alc.platinum3600", "一大箱铂金币");
    }

    /**
     * The price looked up here must come from a completed price request. An unknown id fails at
     * once, without contacting the server.
     */
    public static void beginPurchase(final String transactionId, final String productId) {
        final ProductPrice price = ms_productPriceMap.get(productId);
        if (price == null) {
            Log.e(ms_logTag, "Invalid product id: " + productId);
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        PurchasingActionData purchaseAction = ms_actionData.get(PaymentProvider.ms_purchaseActionId);

        String createOrderUrlString = purchaseAction.getValue("createOrder_url");

        // The game's transaction id travels in the order's extension as JSON, e.g.
        // {"transactionId":"T1"}.
        JSONObject extensionObject = new JSONObject();
        try {
            extensionObject.put("transactionId", transactionId);
        } catch (JSONException e) {
            Log.e(ms_logTag, "Invalid extension data: " + e.toString());
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        Map<String, String> values = new TreeMap<String, String>();
        // User and channel ids come from the U8 SDK's current login. Server and role values come
        // from GameActivity.m_iapData.
        values.put("userID", Integer.toString(U8SDK.getInstance().getUToken().getUserID()));
        values.put("channelID", Integer.toString(U8SDK.getInstance().getCurrChannel()));
        values.put("productID", productId);
        values.put("productName", ms_productDescription.get(productId));
        values.put("productDesc", ms_productDescription.get(productId));
        values.put("serverID", GameActivity.m_iapData.get("clusterId"));
        values.put("serverName", GameActivity.m_iapData.get("clusterName"));
        values.put("roleID", GameActivity.m_iapData.get("characterId"));
        values.put("roleName", GameActivity.m_iapData.get("characterName"));
        values.put("extension", extensionObject.toString());

        PurchasingServiceRequest request;

        try
        {
            request = new PurchasingServiceRequest(new URL(createOrderUrlString), values);
        }   catch(MalformedURLException e)
        {
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
            @Override
            public void execute(PurchasingServiceResponse response) {
                if (response.getResult() == PurchasingServiceResponse.Result.R_Success)
                {
                    // Parses "code" as an int. ORDER_SUCCESS moves on to payment; any other code
                    // ends in failure.
                    int result = Integer.parseInt(response.getValues().get("code"));
                    if (result == ORDER_SUCCESS) {
                        U8ApiClientHelper u8ApiClientHelper = U8ApiClientHelper.getInstance();
                        // Registered before pay() so that the SDK's payment result reaches either
                        // queryResult or the failure path.
                        u8ApiClientHelper.setIAPCallback(new U8IAPCallback() {

                            @Override
                            public void onSuccess() {
                                queryResult(transactionId);
                            }

                            @Override
                            public void onFailure() {
                                ms_serviceInterface.onPurchaseFailure();
                            }
                        });

                        // Payment uses the order id and extension returned by the server, not the
                        // values that were sent.
                        String orderId = response.getValues().get("orderID");
                        String extension = response.getValues().get("extension");
                        PayParams params = new PayParams();
                        // If the price entry named a channel product id, the SDK gets that id
                        // flagged as one; otherwise the crc field serves as the product id.
                        if (price.channelProductId != null) {
                            params.setProductId(price.channelProductId);
                            params.setChannelProductId(true);
                        }
                        else {
                            params.setProductId(price.crc);
                        }
                        params.setBuyNum(1);
                        params.setProductName(ms_productDescription.get(productId));
                        params.setProductDesc(ms_productDescription.get(productId));
                        params.setPrice(price.price);
                        params.setServerId(GameActivity.m_iapData.get("clusterId"));
                        params.setServerName(GameActivity.m_iapData.get("clusterName"));
                        params.setRoleId(GameActivity.m_iapData.get("characterId"));
                        params.setRoleName(GameActivity.m_iapData.get("characterName"));
                        // characterLevel must hold an integer string, or parseInt throws inside
                        // this callback.
                        params.setRoleLevel(Integer.parseInt(GameActivity.m_iapData.get("characterLevel")));
                        params.setOrderID(orderId);
                        params.setExtension(extension);
                        U8ApiClientHelper.getInstance().pay(params);
                    }
                    else {
                        if (result == ORDER_PAY_CLOSED)
                            showPayClosedDialog();
                        ms_serviceInterface.onPurchaseFailure();
                    }
                }
                else{
                    Log.w(ms_logTag, "CreateOrder request failed: " + response.getResultMessage());
                    ms_serviceInterface.onPurchaseFailure();
                }
            }
        });
    }

    /**
     * Starts validation of a transaction the SDK reported as paid by querying "queryResult_url"
     * with cpOrderId set to the game's transaction id. A missing or malformed URL fails the
     * purchase.
     */
    public static void queryResult(final String transactionId) {
        PurchasingActionData purchaseAction = ms_actionData.get(PaymentProvider.ms_purchaseActionId);
        String queryResultUrl = purchaseAction.getValue("queryResult_url");

        Log.i(ms_logTag, "queryResult_url is: " + queryResultUrl);

        if (queryResultUrl == null) {
            Log.w(ms_logTag, "queryResult_url is null");
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        PurchasingServiceRequest request;

        try {
            Map<String, String> values = new TreeMap<String, String>();
            values.put("cpOrderId", transactionId);
            URL url = new URL(queryResultUrl);
            request = new PurchasingServiceRequest(url, values);
        } catch (MalformedURLException e) {
            Log.e(ms_logTag, "Exception:" + e.toString());
            ms_serviceInterface.onPurchaseFailure();
            return;
        }

        // Start with the initial wait time; it doubles on each retry up to the max wait time
        ms_waitTime = ms_initialWaitTime;

        // Both polling values are reset here, so the 15-second limit and the backoff start over on
        // each call.
        ms_startTime = System.currentTimeMillis();

        sendPurchaseValidationRequest(request);
    }

    /**
     * Does nothing when no service interface is set, as after shutdown. Descriptions are filled
     * only after the price request has been sent.
     */
    public static void retrieveProductPrices(Set<String> productIds)
    {
        if (ms_serviceInterface != null)
        {
            Log.i(ms_logTag, "U8PurchaseService retrieveProductPrices");
            GetPrice(productIds);
            SetProductDescription();
        }
    }

    /**
     * Sends the validation request and reads its "result" field. "success" completes the purchase,
     * "unknown" retries later, and any other value or a failed request fails it.
     */
    public static void sendPurchaseValidationRequest(final PurchasingServiceRequest request)
    {
        ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
            @Override
            public void execute(PurchasingServiceResponse response) {
                if (response.getResult() == PurchasingServiceResponse.Result.R_Success) {
                    String validationResult = response.getValues().get("result");
                    if(validationResult.equals("unknown")) {
                        // The time limit is checked only when an "unknown" result comes back, so
                        // polling can run a little past 15 seconds.
                        if (System.currentTimeMillis() > ms_startTime + ms_timeOutTimer) {
                            ms_serviceInterface.onPurchaseFailure();
                            return;
                        }

                        // Retry delays run 200, 400, 800 and 1600 ms, then 2000 ms for every
                        // further retry. The same request object is resent on the main looper.
                        Log.i(ms_logTag, "unknown query result, retry in " + ms_waitTime);
                        new Handler(ms_activity.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                sendPurchaseValidationRequest(request);
                            }
                        }, ms_waitTime);

                        // Make sure the wait time does not exceed maximum wait time
                        ms_waitTime = Math.min(ms_waitTime * 2, ms_maxWaitTime);
                    } else if (validationResult.equals("success")) {
                        ms_serviceInterface.onPurchaseSuccess();
                    } else {
                        Log.w(ms_logTag, "Validation request failed for transaction id : " + response.getResultMessage());
                        ms_serviceInterface.onPurchaseFailure();
                    }
                }else{
                    Log.w(ms_logTag, "Validation request failed for transaction id : " + response.getResultMessage());
                    ms_serviceInterface.onPurchaseFailure();
                }
            }
        });
    }

    /**
     * A non-null interface is told that the provider is enabled. With null there is no receiver,
     * so later price requests are skipped.
     */
    public static void setServiceInterface(PurchasingServiceInterface serviceInterface)
    {
        ms_serviceInterface = serviceInterface;
        if (ms_serviceInterface != null)
        {
            Log.i(ms_logTag, "U8PurchaseService setServiceInterface");
            ms_serviceInterface.onPaymentProviderEnabled();
        }
    }

    /**
     * Must run before any other method, because they all read ms_actionData, ms_activity or
     * ms_serviceInterface.
     */
    public static void setup(PurchasingServiceInterface purchasingServiceInterface, GameActivity gameActivity, Map<String, PurchasingActionData> actionData)
    {
        Log.i(ms_logTag, "U8PurchaseService setup");
        ms_activity = gameActivity;
        ms_actionData = actionData;
        setServiceInterface(purchasingServiceInterface);
    }

    /**
     * Tells the current interface that the provider is disabled, then drops it; after that,
     * retrieveProductPrices does nothing.
     */
    public static void shutdown()
    {
        if (ms_serviceInterface != null)
        {
            ms_serviceInterface.onPaymentProviderDisabled();
        }
        ms_serviceInterface = null;
    }

    /**
     * On success, reads one entry per requested id in the form "price,crc[,channelProductId]". For
     * example, "600,A1" gives price 600 and crc "A1". Each entry fills ms_productPriceMap and a
     * Product holding the price text, and the whole list is reported in one call. On failure, the
     * same request is resent at once while retrys is above zero.
     */
    private static void tryGetPrice(final Set<String> productIds, final PurchasingServiceRequest request, final int retrys)
    {
        ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
            @Override
            public void execute(PurchasingServiceResponse response) {
                if (response.getResult() == PurchasingServiceResponse.Result.R_Success) {
                    List<Product> productList = new ArrayList<Product>();
                    for (String productId: productIds)
                    {
                        // Every requested id must appear in the response with at least two
                        // comma-separated fields, or the lookup, split or indexing throws.
                        String values[] = response.getValues().get(productId).split(",");
                        productList.add(new Product(productId, values[0]));
                        ProductPrice price = new ProductPrice(Integer.parseInt(values[0]), values[1]);
                        if (values.length > 2) {
                            price.channelProductId = values[2];
                        }
                        ms_productPriceMap.put(productId, price);
                    }
                    ms_serviceInterface.onPricesReceived(new ProductList(productList));
                } else {
                    Log.w(ms_logTag, "GetPrice request failed: " + response.getResultMessage());
                    if(retrys > 0) {
                        Log.i(ms_logTag, "retry getting price");
                        tryGetPrice(productIds, request, retrys - 1);
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from a request callback. The dialog can only be
     * closed with its OK button, which does nothing else.
     */
    private static void showPayClosedDialog() {
        ms_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ms_activity)
                        .setTitle(R.string.pay_error_title)
                        .setMessage(R.string.pay_closed)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }
}
