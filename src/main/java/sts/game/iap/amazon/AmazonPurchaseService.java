/*
 * Connects Amazon in-app purchasing to the game server through static state that setup must fill
 * before anything else runs. initiatePurchase asks Amazon for a purchase and queues a registration
 * that pairs Amazon's request id with the game's transaction id. Listener callbacks queue a
 * validation for each successful purchase or outstanding receipt and a refund report for each
 * canceled one. A validation the server accepts queues a fulfillment notice back to Amazon.
 * Product price results are formatted, handed to the service interface, and then trigger a
 * purchase-updates request. Every operation runs through the activity's render view event queue.
 */
package sts.game.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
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

/**
 * This class implements an Amazon "PurchasingListener" which receives callbacks from Amazon's in-app
 * billing API, and makes calls to the supplied PurchasingServiceInterface class to validate the
 * transactions with the server before notifying Amazon that the purchase has been fulfilled.
 *
 * To initiate a purchase from this class, call the initiatePurchase method.
 */
public class AmazonPurchaseService {

    private static final boolean ms_debug = false;

    private static final String ms_packageName = "sts.game.iap.amazon";
    /**
     * Replaced on every setup; shutdown clears it along with the activity and the service
     * interface.
     */
    private static Listener ms_listener;
    private static GameActivity ms_activity;
    /**
     * Keyed by action id; the purchase action entry supplies registration and validation URLs, and
     * the "refund" entry supplies report URLs.
     */
    private static Map<String, PurchasingActionData> ms_actionData;
    private static PurchasingServiceInterface ms_serviceInterface;

    /**
     * Lock used only by initiatePurchase and onPurchaseResponse.
     */
    private static Object ms_synchronizationObject = new Object();

    /**
     * The activity and action data are assigned before the listener is registered, because Amazon
     * callbacks reach queueOperation and the operations, which read both fields.
     */
    public static void setup(PurchasingServiceInterface serviceInterface, GameActivity activity, Map<String, PurchasingActionData> actionData) {
        debugLog("setup");

        ms_activity = activity;
        ms_actionData = actionData;
        ms_listener = new Listener();
        PurchasingService.registerListener(activity.getApplicationContext(), ms_listener);
        // Setting the interface last means onPaymentProviderEnabled fires only after the listener
        // is registered.
        setServiceInterface(serviceInterface);
    }

    /**
     * The interface is told it was disabled before the reference is dropped; afterwards queued
     * price callbacks see null and deliver nothing.
     */
    public static void shutdown() {
        ms_activity = null;
        ms_listener = null;
        if (ms_serviceInterface != null) {
            ms_serviceInterface.onPaymentProviderDisabled();
        }
        ms_serviceInterface = null;
    }

    /**
     * Passing null detaches the current interface without calling onPaymentProviderDisabled on it.
     */
    public static void setServiceInterface(PurchasingServiceInterface serviceInterface) {
        ms_serviceInterface = serviceInterface;
         if (ms_serviceInterface != null) {
             ms_serviceInterface.onPaymentProviderEnabled();
         }
    }

    public static void retrieveProductPrices(Set<String> productIds) {
        debugLog("retrieveProductPrices");
        PurchasingService.getProductData(productIds);
    }

    /**
     * PurchasingService.purchase returns a request id at once, and the response arrives later in
     * Listener.onPurchaseResponse.
     */
    public static void initiatePurchase(String transactionId, String productId) {
        debugLog("initiatePurchase");

        synchronized(ms_synchronizationObject) {

            RequestId requestId = PurchasingService.purchase(productId);
            // The sandbox flag is captured here and later decides whether the sandbox or live
            // registration URL is used.
            queueOperation(new AmazonPurchaseService.RegisterTransactionOperation(requestId.toString(), transactionId, PurchasingService.IS_SANDBOX_MODE));
        }
    }

    /**
     * Reached only through CompletePurchaseOperation, and therefore only after the server returned
     * R_Success for the receipt.
     */
    private static void completePurchase(String receiptId) {
        debugLog("completePurchase");

        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    /**
     * Requires setup to have run, since ms_activity supplies the render view whose event queue
     * runs the operation.
     */
    private static void queueOperation(Runnable r) {
        ms_activity.getRenderView().queueEvent(r);
    }

    private static void debugLog(String msg) {
    }

    /**
     * Sends the pairing of Amazon request id and game transaction id to the server. The same
     * request id later travels with the validation of a successful purchase. The server's reply is
     * ignored because the callback is null.
     */
    private static class RegisterTransactionOperation implements Runnable {

        private final String m_requestId;
        private final String m_transactionId;
        private final boolean m_sandboxMode;

        public RegisterTransactionOperation(String requestId, String transactionId, boolean sandboxMode) {
            m_requestId = requestId;
            m_transactionId = transactionId;
            m_sandboxMode = sandboxMode;
        }

        @Override
        public void run() {

            // A missing action entry, a missing URL key or a malformed URL each drop the
            // registration without any notice.
            PurchasingActionData actionData = ms_actionData.get(PaymentProvider.ms_purchaseActionId);
            if (actionData != null) {

                String registrationUrlString;
                if (m_sandboxMode) {
                    registrationUrlString = actionData.getValue("sandbox_transaction_registration_url");
                } else {
                    registrationUrlString = actionData.getValue("transaction_registration_url");
                }

                if (registrationUrlString != null) {

                    // TreeMap keeps the parameters ordered by key, so requestId always comes
                    // before transactionId.
                    Map<String, String> parameters = new TreeMap<String, String>();
                    parameters.put("requestId", m_requestId);
                    parameters.put("transactionId", m_transactionId);

                    PurchasingServiceRequest request;
                    try {
                        request = new PurchasingServiceRequest(new URL(registrationUrlString), parameters);
                    } catch (MalformedURLException e) {
                        return;
                    }

                    ms_serviceInterface.sendRequest(request, null);
                }
            }
        }
    }

    /**
     * Asks the server to validate one receipt and, on success, queues fulfillment and reports
     * success to the service interface.
     */
    private static class ValidatePurchaseOperation implements Runnable {

        private final String m_requestId;
        private final String m_receiptId;
        private final String m_productId;
        private final String m_amazonUserId;
        private final boolean m_sandboxMode;
        private final String m_amazonMarketplace;

        /**
         * Used for live purchases from onPurchaseResponse, where the Amazon request id is known.
         */
        ValidatePurchaseOperation(String requestId, String receiptId, String productId, String amazonUserId, boolean sandboxMode, String amazonMarketplace) {

            m_requestId = requestId;
            m_receiptId = receiptId;
            m_productId = productId;
            m_amazonUserId = amazonUserId;
            m_sandboxMode = sandboxMode;
            m_amazonMarketplace = amazonMarketplace;
        }

        /**
         * Used for receipts from purchase updates, which carry no request id, so none is sent to
         * the server.
         */
        ValidatePurchaseOperation(String receiptId, String productId, String amazonUserId, boolean sandboxMode, String amazonMarketplace) {

            m_requestId = null;
            m_receiptId = receiptId;
            m_productId = productId;
            m_amazonUserId = amazonUserId;
            m_sandboxMode = sandboxMode;
            m_amazonMarketplace = amazonMarketplace;
        }

        @Override
        public void run() {

            PurchasingActionData actionData = ms_actionData.get(PaymentProvider.ms_purchaseActionId);
            if (actionData != null) {

                String validationUrlString;
                // As with registration, the sandbox flag picks between the two URL keys of the
                // purchase action entry.
                if (m_sandboxMode) {
                    validationUrlString = actionData.getValue("sandbox_validation_url");
                } else {
                    validationUrlString = actionData.getValue("validation_url");
                }

                if (validationUrlString != null) {

                    Map<String, String> parameters = new TreeMap<String, String>();
                    if (m_requestId != null) {
                        parameters.put("requestId", m_requestId);
                    }
                    parameters.put("receiptId", m_receiptId);
                    parameters.put("productId", m_productId);
                    parameters.put("amazonUserId", m_amazonUserId);
                    parameters.put("amazonMarketplace", m_amazonMarketplace);

                    PurchasingServiceRequest request;
                    try {
                        request = new PurchasingServiceRequest(new URL(validationUrlString), parameters);
                    } catch (MalformedURLException e) {
                        return;
                    }

                    // Any result other than R_Success leaves the receipt unfulfilled with Amazon,
                    // and the service interface is not notified.
                    ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback() {
                        @Override
                        public void execute(PurchasingServiceResponse response) {

                            ArrayList<String> newData = new ArrayList<String>();
                            if (response.getResult() == PurchasingServiceResponse.Result.R_Success) {

                                // Fulfillment is queued onto the render view queue rather than
                                // sent from inside this callback.
                                queueOperation(new CompletePurchaseOperation(m_receiptId));
                                ms_serviceInterface.onPurchaseSuccess();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Carries a receipt id onto the render view queue so that completePurchase runs there.
     */
    private static class CompletePurchaseOperation implements Runnable {

        private final String m_receiptId;

        public CompletePurchaseOperation(String receiptId) {
            m_receiptId = receiptId;
        }

        @Override
        public void run() {
            completePurchase(m_receiptId);
        }
    }

    /**
     * Reports a canceled receipt to the server using the "refund" action entry instead of the
     * purchase entry. The server's reply is ignored.
     */
    private static class ReportRefundOperation implements Runnable {

        private final String m_receiptId;
        private final String m_productId;
        private final String m_amazonUserId;
        private final boolean m_sandboxMode;
        private final String m_amazonMarketplace;

        public ReportRefundOperation(String receiptId, String productId, String amazonUserId, boolean sandboxMode, String amazonMarketplace) {

            m_receiptId = receiptId;
            m_productId = productId;
            m_amazonUserId = amazonUserId;
            m_sandboxMode = sandboxMode;
            m_amazonMarketplace = amazonMarketplace;
        }

        @Override
        public void run() {

            // Without a "refund" entry, or with no URL for the current mode, canceled receipts are
            // silently skipped.
            PurchasingActionData actionData = ms_actionData.get("refund");
            if (actionData != null) {

                String reportUrlString;
                if (m_sandboxMode) {
                    reportUrlString = actionData.getValue("sandbox_report_url");
                } else {
                    reportUrlString = actionData.getValue("report_url");
                }

                if (reportUrlString != null) {

                    Map<String, String> parameters = new TreeMap<String, String>();
                    parameters.put("receiptId", m_receiptId);
                    parameters.put("productId", m_productId);
                    parameters.put("amazonUserId", m_amazonUserId);
                    parameters.put("amazonMarketplace", m_amazonMarketplace);

                    PurchasingServiceRequest request;
                    try {
                        request = new PurchasingServiceRequest(new URL(reportUrlString), parameters);
                    } catch (MalformedURLException e) {
                        return;
                    }

                    ms_serviceInterface.sendRequest(request, null);
                }
            }
        }
    }

    /**
     * Receives Amazon's asynchronous callbacks and turns them into operations on the render view
     * queue.
     */
    private static class Listener implements PurchasingListener {

        /**
         * This is a user data callback from Amazon.
         */
        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {
            debugLog("onUserDataResponse");
        }

        /**
         * This is a product data callback from Amazon.
         */
        @Override
        public void onProductDataResponse(ProductDataResponse productDataResponse) {

            final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
            debugLog("onProductDataResponse: RequestStatus (" + status + ")");

            switch (status) {
                case SUCCESSFUL:
                    debugLog("onProductDataResponse: success, " + productDataResponse.getProductData().size()  + " products.");

                    final List<Product> prices = new ArrayList<Product>();

                    Map<String, com.amazon.device.iap.model.Product> products = productDataResponse.getProductData();
                    // The currency formatter uses the default locale, and its currency is switched
                    // per product so each price shows its own currency. For example, a value of
                    // 0.99 in USD under a US locale becomes "$0.99".
                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                    for (Map.Entry<String, com.amazon.device.iap.model.Product> entry : products.entrySet()) {

                        String productId = entry.getKey();
                        Price price = entry.getValue().getPrice();
                        numberFormat.setCurrency(price.getCurrency());
                        String formattedPrice = numberFormat.format(price.getValue());
                        prices.add(new Product(productId, formattedPrice));
                        debugLog("onProductDataResponse: available product: pid=" + productId + " price=" + formattedPrice);
                    }

                    // The list is fully built before it is queued, and only the queued runnable
                    // reads it.
                    queueOperation(new Runnable() {
                        @Override
                        public void run() {
                            // The interface may have been cleared by shutdown or
                            // setServiceInterface(null) between queueing and running.
                            if (ms_serviceInterface != null) {
                                ms_serviceInterface.onPricesReceived(new ProductList(prices));
                            }
                        }
                    });

                    // Request the purchase updates so that outstanding receipts get validated,
                    // or reported as refunds if they were canceled.
                    PurchasingService.getPurchaseUpdates(true);
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    debugLog("onProductDataResponse: failed, should retry request");
                    // Failure still delivers a price list, but an empty one, so the caller gets an
                    // answer either way. No purchase updates are requested on this path.
                    final List<Product> failPrices = new ArrayList<Product>();
                    queueOperation(new Runnable() {
                        @Override
                        public void run() {
                            if (ms_serviceInterface != null) {
                                ms_serviceInterface.onPricesReceived(new ProductList(failPrices));
                            }
                        }
                    });
                    break;
            }
        }

        /**
         * This is called in response to calling PurchasingService.getPurchaseUpdates.
         *
         * Canceled receipts are reported as refunds, all other receipts are sent for validation.
         * Further pages of updates are requested while more are available.
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

            debugLog("onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                            + ") purchaseUpdatesResponseStatus ("
                            + purchaseUpdatesResponse.getRequestStatus()
                            + ") userId ("
                            + purchaseUpdatesResponse.getUserData().getUserId() + ")"
            );

            switch (purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:

                    // User id and marketplace come from the response's user data, so every receipt
                    // in one page shares them.
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                        if (receipt.isCanceled()) {
                            queueOperation(new ReportRefundOperation(receipt.getReceiptId(), receipt.getSku(), purchaseUpdatesResponse.getUserData().getUserId(), PurchasingService.IS_SANDBOX_MODE, purchaseUpdatesResponse.getUserData().getMarketplace()));
                        } else {
                            queueOperation(new ValidatePurchaseOperation(receipt.getReceiptId(), receipt.getSku(), purchaseUpdatesResponse.getUserData().getUserId(), PurchasingService.IS_SANDBOX_MODE, purchaseUpdatesResponse.getUserData().getMarketplace()));
                        }
                    }

                    if (purchaseUpdatesResponse.hasMore()) {
                        // Passing false continues from the previous page rather than starting over
                        // from the first receipt.
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    break;
                case FAILED:
                // Failed updates are not retried here; outstanding receipts wait until the next
                // successful product data response.
                case NOT_SUPPORTED:
                    debugLog("onProductDataResponse: failed, should retry request");
                    break;
            }
        }


        /**
         * This is called in response to a PurchasingService.purchase(sku) call.  A successful
         * purchase is sent for validation.
         *
         * The handling is synchronized with initiatePurchase, so the transaction registration for
         * a request is queued before its response is handled here.
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {

            synchronized (ms_synchronizationObject) {

                // Built with the same toString as in initiatePurchase, so it matches the request
                // id already sent for registration.
                final String reqId = purchaseResponse.getRequestId().toString();
                final String userId = purchaseResponse.getUserData().getUserId();
                final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
                // the receipt is only present for successful purchases
                final String sku = purchaseResponse.getReceipt() != null ? purchaseResponse.getReceipt().getSku() : null;

                debugLog("onPurchaseResponse: requestId:" + reqId + " userId:" + userId + " purchaseRequestStatus:" + status + " productId:" + sku);

                switch (status) {
                    case SUCCESSFUL:
                        final Receipt receipt = purchaseResponse.getReceipt();
                        debugLog("onPurchaseResponse: receipt json:" + receipt.toJSON());
                        // The request id goes along with the validation so the server can relate
                        // the receipt to the transaction registered earlier.
                        queueOperation(new ValidatePurchaseOperation(purchaseResponse.getRequestId().toString(), receipt.getReceiptId(), sku, userId, PurchasingService.IS_SANDBOX_MODE, purchaseResponse.getUserData().getMarketplace()));
                        break;

                    // None of the non-successful statuses queues any operation or calls the
                    // service interface, so the game is not told that the purchase ended.
                    case ALREADY_PURCHASED:
                        debugLog("onPurchaseResponse: already purchased, should never get here for a consumable.");
                        break;

                    case INVALID_SKU:
                        debugLog("onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                        break;

                    case FAILED:
                    case NOT_SUPPORTED:
                        debugLog("onPurchaseResponse: failed");
                        break;
                }
            }
        }
    }
}
