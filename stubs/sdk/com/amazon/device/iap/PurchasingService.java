// Stands in for Amazon in-app purchasing's PurchasingService, a store on this device with no
// network: it knows the products in `products` (none by default) and answers every purchase
// FAILED, unpaid. Only a test sets `paid`, after which a purchase succeeds with a receipt that stays
// among the purchase updates until it is fulfilled. Answers reach the listener on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    /** Purchases here are not real ones, so the store says it runs in sandbox mode. */
    public static boolean IS_SANDBOX_MODE = true;

    /** Set by tests alone: purchases are paid. */
    public static boolean paid = false;

    /** The store's catalogue by sku. */
    public static final Map<String, Product> products = new HashMap<String, Product>();

    /** Receipts not yet fulfilled, and canceled (refunded) ones. */
    public static final List<Receipt> receipts = new ArrayList<Receipt>();

    private static PurchasingListener ms_listener;

    private PurchasingService() {
    }

    private static UserData userData() {
        return new UserData("local-user", Locale.getDefault().getCountry());
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        ms_listener = listener;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> found = new HashMap<String, Product>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                ms_listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final Receipt receipt = paid ? new Receipt(UUID.randomUUID().toString(), sku, false) : null;
        if (receipt != null) {
            receipts.add(receipt);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                ms_listener.onPurchaseResponse(new PurchaseResponse(requestId, userData(),
                        receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, receipt));
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : new ArrayList<Receipt>(receipts)) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED) {
                receipts.remove(receipt);
            }
        }
    }

    /** All receipts fit on one page, so the answer never has more. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<Receipt> page = new ArrayList<Receipt>(receipts);
        answer(new Runnable() {
            @Override
            public void run() {
                ms_listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), page, false));
            }
        });
        return requestId;
    }
}
