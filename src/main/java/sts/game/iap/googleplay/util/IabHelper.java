/*
 * Wraps the in-app billing service's remote calls as callback operations. startSetup binds the
 * service and stores it in m_service, which the purchase, query and consume operations read, so
 * setup must have reported success before they are used. launchPurchaseFlow and
 * handleActivityResult form one operation split around the store's activity: the first stores the
 * request code and listener, and the second matches them and releases the busy flag.
 * queryInventoryAsync and consumeAsync make their blocking calls on a new thread and post the
 * outcome back through m_handler, and all four share one busy flag through startAsync and
 * endAsync.
 */
package sts.game.iap.googleplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3) for GoogleplayPurchaseService:
 * setup, purchase, inventory and consumption. One asynchronous operation at a time; another one
 * started meanwhile throws IllegalStateException. Listeners run on the main thread, after the
 * operation has been marked finished. Receipts are not checked here: the game's service
 * validates them.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * Used only when the store's activity ends neither cancelled nor OK but reports a 0 response,
	 * so that such a failure never carries the success code.
	 */
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Sent with every service call; startSetup asks isBillingSupported for this version, and
	 * ITEM_TYPE limits every query and purchase to managed in-app items rather than subscriptions.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context is taken in the constructor so the helper, which holds a service
	 * binding, does not keep the caller's activity alive.
	 */
	private final Context m_context;
	/**
	 * Bound to the main looper whatever thread builds the helper, so worker-thread results in
	 * queryInventoryAsync and consumeAsync reach listeners on the main thread.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected and dispose; worker threads
	 * copy it into a local when they start, so a later clear does not change the reference they
	 * use.
	 */
	private IInAppBillingService m_service;
	private ServiceConnection m_connection;
	private boolean m_debugLogging;
	/**
	 * Read and written only inside the synchronized startAsync and endAsync, so the check-and-set
	 * in startAsync is atomic even though endAsync runs on the main thread.
	 */
	private boolean m_asyncInProgress;
	/**
	 * Request code and listener of the purchase flow that handleActivityResult is waiting to
	 * finish; a null listener means no flow is waiting.
	 */
	private int m_purchaseRequestCode;
	private OnIabPurchaseFinishedListener m_purchaseListener;

	/**
	 * @param base64PublicKey Not used: the game's service checks receipt signatures.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
		m_context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		m_debugLogging = enable;
	}

	/**
	 * Binds to the billing service; the listener hears whether in-app billing is supported, or
	 * at once that it is unavailable when no service is installed.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The package is set on the bind intent so that only the vending package's own billing
		// service can resolve it.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		m_connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				m_service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a binder that yields no interface reports billing
				// unavailable rather than OK.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (m_service != null)
					{
						response = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE);
					}
				}
				catch (RemoteException exception)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// A result of 0 means version 3 in-app billing is supported; any other code from
				// the service is passed through unchanged.
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Only the interface is dropped; m_connection stays set, so dispose still unbinds.
				m_service = null;
			}
		};
		// Checking for a resolvable service first avoids binding when no billing app is installed;
		// either failure sends the unavailable result synchronously, before startSetup returns.
		if (m_context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
			|| !m_context.bindService(intent, m_connection, Context.BIND_AUTO_CREATE))
		{
			// Cleared so dispose does not try to unbind a connection that was never bound.
			m_connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose()
	{
		if (m_connection != null)
		{
			m_context.unbindService(m_connection);
		}
		m_connection = null;
		m_service = null;
		// With the listener gone, handleActivityResult ignores any purchase result that arrives
		// after dispose.
		m_purchaseListener = null;
	}

	/**
	 * Shows the store's purchase screen; its result comes back through handleActivityResult.
	 * extraData comes back as the purchase's developer payload.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// Throws before any service call if another operation is running; after this point every
		// path either leaves the flag set for handleActivityResult or clears it below.
		startAsync("launchPurchaseFlow");
		IabResult failure;
		try
		{
			Bundle buyIntentBundle = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE, extraData);
			// A bundle without RESPONSE_CODE counts as 0, so the BUY_INTENT parcel is expected in
			// that case too.
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the activity starts, so handleActivityResult can match the result
				// however soon it arrives.
				m_purchaseRequestCode = requestCode;
				m_purchaseListener = listener;
				// On success the operation stays open, and endAsync is left to
				// handleActivityResult.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		}
		catch (IntentSender.SendIntentException exception)
		{
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
		}
		catch (RemoteException exception)
		{
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// On failure the listener runs on the caller's thread before launchPurchaseFlow returns,
		// with the busy flag already cleared so that it can start another operation.
		m_purchaseListener = null;
		endAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Finishes the purchase flow in progress, if the result belongs to it.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes, or results that arrive when no flow is waiting, return
		// at once and leave the helper's state alone.
		if (requestCode != m_purchaseRequestCode || m_purchaseListener == null)
		{
			return;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;
		// Cleared before parsing so the listener, which is called last, can begin a new operation.
		endAsync();

		Purchase purchase = null;
		IabResult result;
		// Missing data counts as a bad response (-1002), which sends even RESULT_OK into the
		// failure branch below.
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		// A cancel takes precedence over any response code in the data.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled");
		}
		else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			try
			{
				// A missing extra passes null to Purchase's JSON parse, which throws
				// NullPointerException; that and malformed JSON both become -1002 with a null
				// purchase.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
			catch (JSONException | NullPointerException exception)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
			}
		}
		else
		{
			// For example, RESULT_OK with response 7 reports 7, while a result code that is
			// neither OK nor CANCELED, with response 0, reports -1006.
			result = new IabResult((response != BILLING_RESPONSE_RESULT_OK) ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase failed");
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	/**
	 * Finds the owned items and, if querySkuDetails, the details of those and of moreSkus. The
	 * listener gets a null inventory on failure.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		startAsync("queryInventory");
		// Captured on the calling thread so the worker keeps this reference even if the field is
		// cleared meanwhile.
		final IInAppBillingService service = m_service;
		new Thread(new Runnable()
		{
			public void run()
			{
				Inventory inventory = new Inventory();
				int response;
				try
				{
					// Details are fetched only after the owned items load, because the owned SKUs
					// are part of the details request.
					response = queryPurchases(service, inventory);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
					{
						response = querySkuDetails(service, inventory, moreSkus);
					}
				}
				catch (RemoteException exception)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				catch (JSONException exception)
				{
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				// Any failure, including one after some pages have loaded, gives the listener null
				// instead of the partly filled inventory.
				final Inventory found = result.isSuccess() ? inventory : null;
				m_handler.post(new Runnable()
				{
					public void run()
					{
						// Cleared on the main thread just before the listener runs, so the
						// listener may start the next operation.
						endAsync();
						listener.onQueryInventoryFinished(result, found);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		startAsync("consume");
		final IInAppBillingService service = m_service;
		new Thread(new Runnable()
		{
			public void run()
			{
				int response;
				try
				{
					// Consumes by purchase token; a Purchase parsed from JSON without
					// purchaseToken sends an empty string.
					response = service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
				}
				catch (RemoteException exception)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Nothing is parsed here, so only a RemoteException maps to a helper code; every
				// other code comes straight from the service.
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				m_handler.post(new Runnable()
				{
					public void run()
					{
						endAsync();
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException
	{
		// Null requests the first page; each page's INAPP_CONTINUATION_TOKEN asks for the next
		// page, until a token comes back absent or empty.
		String continuationToken = null;
		do
		{
			Bundle owned = service.getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// Stops at the first failing page; purchases from earlier pages stay in the
				// inventory, but queryInventoryAsync then discards it.
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (data == null || signatures == null)
			{
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); ++i)
			{
				// Inventory keys purchases by SKU, so a SKU that appears on two pages keeps the
				// later purchase.
				inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continuationToken != null && !continuationToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService service, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Owned SKUs come first, then each entry of moreSkus not already listed: owned [a, b] with
		// moreSkus [b, c] asks for [a, b, c].
		ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
		if (moreSkus != null)
		{
			for (String sku : moreSkus)
			{
				if (!skus.contains(sku))
				{
					skus.add(sku);
				}
			}
		}
		// With nothing owned and no extra SKUs, this succeeds without calling the service.
		if (skus.isEmpty())
		{
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, m_context.getPackageName(), ITEM_TYPE, query);
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null)
		{
			int response = getResponseCode(details);
			// A missing list with a 0 or absent code still counts as a failure, reported as -1002.
			return (response != BILLING_RESPONSE_RESULT_OK) ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : list)
		{
			// A later entry with the same productId replaces an earlier one in the inventory.
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The service gives the code as an Integer or a Long; none means OK.
	 */
	private static int getResponseCode(Bundle bundle)
	{
		Object code = (bundle == null) ? null : bundle.get("RESPONSE_CODE");
		// Any Number is narrowed with intValue; a value of any other type is treated like a
		// missing one.
		return (code instanceof Number) ? ((Number)code).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private synchronized void startAsync(String operation)
	{
		if (m_asyncInProgress)
		{
			// Thrown on the caller's thread; the running operation and its flag are left
			// untouched.
			throw new IllegalStateException("Can't start " + operation + ": another operation is in progress.");
		}
		m_asyncInProgress = true;
		if (m_debugLogging)
		{
			Log.d(TAG, "Starting " + operation);
		}
	}

	private synchronized void endAsync()
	{
		m_asyncInProgress = false;
	}
}
