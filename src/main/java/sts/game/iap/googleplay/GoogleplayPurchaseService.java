package sts.game.iap.googleplay;

import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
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
import sts.game.iap.googleplay.util.IabHelper;
import sts.game.iap.googleplay.util.IabResult;
import sts.game.iap.googleplay.util.Inventory;
import sts.game.iap.googleplay.util.Purchase;
import sts.game.iap.googleplay.util.SkuDetails;

//--------------------------------------------------------------------------------------------------

// Summary of operation:
// =====================
// setup:
//     set various members.
//     register request callback
//     create and initialize IabHelper
//     onSetupComplete:
//         if operations in list
//             performNextOperation
//
// addOperation:
//     add operation to list
//     if ready and only operation
//         performNextOperation
//     else
//         nothing - operation already in progress
//
// performNextOperation:
//     if no ops
//         if awaiting shutdown
//             shutdown
//     else
//         perform operation (will call onOperationComplete when finished)
//
// shutdown:
//     if no ops and not initializing
//         dispose IabHelper
//         notify service interface
//     set awaiting shutdown
//
// onOperationComplete:
//     queue result actions on the render thread
//     performNextOperation

//--------------------------------------------------------------------------------------------------
public class GoogleplayPurchaseService
{
    /**
     * Compile-time switch; while false, debugLog writes nothing, including the receipt and
     * signature strings passed to it.
     */
    private static final boolean	ms_debugLog = false;

    /**
     * Used as the log tag for every message from this class.
     */
    private static final String	ms_packageName = "sts.game.iap.googleplay";
    private static GameActivity ms_activity;
    private static PurchasingServiceInterface ms_serviceInterface;
    private static Map<String,PurchasingActionData> ms_actionData;
    private static IabHelper 	ms_helper;
    private static boolean		ms_available;
    /**
     * Assigned by the activity when setup registers RequestCallback; also passed to
     * launchPurchaseFlow so purchase results are routed back through onActivityResult.
     */
    private static int			ms_requestCode;

	/**
	 * One queued unit of work. Only the head of ms_operationQueue is ever run, and it stays at the
	 * head until it calls onOperationComplete.
	 */
	private abstract static class Operation
	{
		// Members
		private boolean m_done;

        // Constructor
		public Operation()
		{
			m_done = false;
		}

		// API
		protected void onOperationComplete(List<Runnable> resultActions)
		{
			// Guards against a second completion, which would remove the next operation from the
			// queue head before it had run.
			if (!m_done)
			{
				m_done = true;
				GoogleplayPurchaseService.completeOperation(resultActions);
			}
		}

		public abstract void run();
	}

	/**
	 * The head is the operation in progress; the rest wait in arrival order.
	 */
	private static List<Operation> ms_operationQueue = new ArrayList<Operation>();
	private static boolean ms_ready = false; // true after IabHelper setup completes and until shutdown
	private static boolean ms_suspended = false; // true when shutdown has been requested and is waiting for operations to complete
	private static boolean ms_initializing = false; // true between startSetup and setupComplete

    //--------------------------------------------------------------------------------------------------
	public static synchronized void setup(PurchasingServiceInterface serviceInterface,
                                          GameActivity activity,
                                          Map<String,PurchasingActionData> actionData)
	{
		debugLog("setup (initialized: " + ((ms_helper == null) ? 0 : 1) + ")");
		ms_activity = activity;
		ms_actionData = actionData;
		// Registered on every setup call, even when the helper already exists, so the request code
		// follows the latest activity.
		ms_requestCode = activity.registerRequestCallback(new RequestCallback());
		// Clears any pending shutdown so queued operations can run again.
		ms_suspended = false;
		setServiceInterface(serviceInterface);

		// Ensure not already initialized
		if (ms_helper == null)
		{
			// Immediately enable iap
			ms_helper = new IabHelper(ms_activity, null);
			ms_helper.enableDebugLogging(false);
			// Set before setup finishes; onSetupComplete replaces it with the actual setup result.
			ms_available = true;
			// While true, shutdown only marks itself pending instead of disposing the helper in
			// the middle of setup.
			ms_initializing = true;

			ms_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					// Any operations queued before setup finished are started from
					// onSetupComplete.
					onSetupComplete(result.isSuccess());
				}
			});

		}
	}

    //--------------------------------------------------------------------------------------------------
	public static synchronized void shutdown()
	{
		// Disposing now would strand the operation in flight. The request is instead recorded in
		// ms_suspended, and performNextOperationInternal calls shutdown again once the queue
		// drains.
		if (ms_operationQueue.size() != 0)
		{
			debugLog("shutdown (queue not empty)");
		}
		else
		if (ms_initializing)
		{
			debugLog("shutdown (queue not empty)");
		}
		else
		{
			debugLog("shutdown (queue empty)");
			if (ms_helper != null)
			{
				ms_helper.dispose();
				ms_helper = null;
			}
			// Cleared so addOperation stops starting work and completeOperation stops advancing
			// the queue.
			ms_ready = false;
			// Notified before the reference is dropped; a later shutdown finds it null and sends
			// no second notification.
			if (ms_serviceInterface != null)
				ms_serviceInterface.onPaymentProviderDisabled();
			ms_serviceInterface = null;
		}
		// Set on every path. In the deferred case it makes the queue runner finish the shutdown;
		// after a full shutdown it keeps queued work from starting.
		ms_suspended = true;
	}

    //--------------------------------------------------------------------------------------------------
	public static synchronized void setServiceInterface(PurchasingServiceInterface paymentProviderInterface)
	{
		// Pending result actions read this field when they run, so they reach whichever interface
		// is current at that time.
		ms_serviceInterface = paymentProviderInterface;
	}

    //--------------------------------------------------------------------------------------------------
	public static synchronized void retrieveProductPrices(Set<String> productIds)
	{
		debugLog("Retrieving product prices from googleplay store.");

		// Queued, not run directly: it starts only once setup has succeeded and nothing is ahead
		// of it.
		addOperation(new RetrieveProductPricesOperation(productIds));
	}

    //--------------------------------------------------------------------------------------------------
	public static synchronized void initiatePurchase(String transactionId, String productId)
	{
		debugLog("Starting purchase of product " + productId + " via the googleplay store via transaction id " + transactionId);

		addOperation(new InitiatePurchaseOperation(transactionId, productId));
	}

    //--------------------------------------------------------------------------------------------------
	private static class RequestCallback implements GameActivity.RequestCallback
	{
        //--------------------------------------------------------------------------------------------------
		public void execute(int resultCode, Intent data)
		{
			// The activity's callback supplies no request code, so the stored one is forwarded.
			onActivityResult(ms_requestCode, resultCode, data);
		}

	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void onActivityResult(int requestCode,
                                                      int resultCode, Intent data)
	{
		// Results that arrive after shutdown has disposed the helper are dropped.
		if (ms_helper != null)
			ms_helper.handleActivityResult(requestCode, resultCode, data);
	}

    //--------------------------------------------------------------------------------------------------
	private static void debugLog(String message)
	{
		if (ms_debugLog)
		{
			Log.w(ms_packageName, message);
		}
	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void addOperation(Operation o)
	{
		ms_operationQueue.add(o);
		// A size of 1 means the queue was idle. A longer queue already has an operation in flight,
		// and its completion starts the next one. Before setup completes, onSetupComplete starts
		// the queue instead.
		if (ms_ready && ms_operationQueue.size() == 1)
		{
			// Start this operation immediately
			performNextOperation();
		}
	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void completeOperation(final List<Runnable> resultActions)
	{
		debugLog("completeOperation");
		// After shutdown clears ms_ready, a late completion leaves the queue untouched and starts
		// nothing.
		if (ms_ready)
		{
			// Complete current operation
			if (resultActions != null)
			{
				// Result actions run later on the render thread, in the order they were added, not
				// on the thread that completed the operation.
				ms_activity.getRenderView().queueEvent(new Runnable()
				{
					public void run()
					{
						for (Runnable r : resultActions)
							r.run();
					}
				});
			}
			// The finished operation is always the head, since only the head is ever run.
			ms_operationQueue.remove(0);

			// Begin next operation, or a pending shutdown. With an empty queue the next
			// addOperation starts its operation itself; starting here too would run it twice.
			if (ms_operationQueue.size() > 0 || ms_suspended)
				performNextOperation();
		}
	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void performNextOperation()
	{
		// Ensure we begin operations on the UI thread
		ms_activity.runOnUiThread(new Runnable()
		        {
		            // From a non-UI thread this run is posted; on the UI thread Android runs it at
		            // once.
		            public void run()
		            {
                        performNextOperationInternal();
                    }
		        });
	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void performNextOperationInternal()
	{
		// Make sure we've initialized ok and have not been shut down
		if (ms_helper != null)
		{
			// If another operation exists, perform it
			if (ms_operationQueue.size() > 0 && !ms_suspended)
			{
				// Perform the operation
				Operation o = ms_operationQueue.get(0);
				debugLog("performOperation");
				// The operation remains at the head while running; completeOperation removes it.
				o.run();
			}
			else
			// Is shutdown pending?
			if (ms_operationQueue.size() == 0 && ms_suspended)
			{
				// Shutdown (no more operations)
				shutdown();
			}
		}
	}

    //--------------------------------------------------------------------------------------------------
	private static synchronized void onSetupComplete(boolean success)
	{
		debugLog(success ? "setup success" : "setup failure");
		ms_initializing = false;
		// On failure ms_ready stays false, so queued operations never start and addOperation only
		// accumulates them.
		ms_available = success;
		ms_ready = success;

		// This notification is sent however setup ended; ms_ready holds the outcome.
		if (ms_serviceInterface != null)
			ms_serviceInterface.onPaymentProviderEnabled();

		// If operations are queued, begin performing them
		if (success && ms_operationQueue.size() > 0)
			performNextOperation();
	}

    //--------------------------------------------------------------------------------------------------
    // Initiate purchase operation
    //--------------------------------------------------------------------------------------------------
	private static class InitiatePurchaseOperation extends Operation
	{
		// Members
		private String m_transactionId;
		private String m_productId;

        // Constructor
		public InitiatePurchaseOperation(String transactionId, String productId)
		{
			// Members
			m_transactionId = transactionId;
			m_productId = productId;
		}

        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			debugLog("purchase begin, tid=" + m_transactionId + " pid=" + m_productId);

			try
			{
				// The transaction id travels as the developer payload. It comes back through
				// getDeveloperPayload and is how CompletePurchaseOperation later finds this
				// purchase among the owned items.
				ms_helper.launchPurchaseFlow(
					ms_activity, // activity
					m_productId, // product id
					ms_requestCode, // request code
					new IabHelper.OnIabPurchaseFinishedListener()
					{
						public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						{
							List<Runnable> resultActions = new ArrayList<Runnable>();
							if (result.isSuccess())
							{
								// Success
								final String transactionId = purchase.getDeveloperPayload();
								// The receipt JSON and signature are passed on unchanged for
								// server-side validation.
								final String transactionReceipt = purchase.getOriginalJson();
								final String receiptSignature = purchase.getSignature();
								debugLog("purchase success, tid=" + transactionId + " pid=" + purchase.getSku()
									+ " receipt=" + transactionReceipt + " sig=" + receiptSignature);

								// Queue operation to validate purchase
								resultActions.add(new Runnable()
								{
									public void run()
									{
										// Runs on the render thread after this operation has
										// completed, so validation queues behind any work already
										// pending.
										GoogleplayPurchaseService.addOperation(new ValidatePurchaseOperation(transactionId, transactionReceipt, receiptSignature));
									}
								});
							}
							else
							{
								// Failure
								debugLog("purchase failure, tid=" + m_transactionId + " pid=" + m_productId
									+ " result=" + result.getMessage());
								if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED)
								{
									try
									{
										result.getMessage().getBytes("UTF-8");
									}
									catch (UnsupportedEncodingException err2)
									{
		                                Log.w( ms_packageName,
		                                		"Unable to convert string to utf-8 encoded bytes; falling back to default encoding: " +
		                                				err2.toString() );
										// Fall back to the default encoding
		                                result.getMessage().getBytes();
									}
								}
							}

							// Done
							onOperationComplete(resultActions);
						}
					},
					m_transactionId
				);
			}
			catch (IllegalStateException exception)
			{
				// Something else is already in progress in the helper
				Log.w(ms_packageName, "InitiatePurchaseOperation failed because another operation was already in progress: " + exception.toString());
				// Completes with no actions so the queue advances; the purchase is not retried.
				onOperationComplete(null);
			}
		}

	}

    //--------------------------------------------------------------------------------------------------
    // Complete purchase operation - this doesn't necessarily do any work
    // Instead, just to queue up the proper kind of work for next time
    //--------------------------------------------------------------------------------------------------
	private static class CompletePurchaseOperation extends Operation
	{
		// Members
		private String m_transactionId;

		// Constructor
		public CompletePurchaseOperation(String transactionId)
		{
			// Members
			m_transactionId = transactionId;
		}

        //--------------------------------------------------------------------------------------------------
        // Get the current owned purchase list
        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			// Only owned purchases are needed, so SKU details are not requested and no SKU list is
			// given.
			try
			{
				// Query the inventory
				ms_helper.queryInventoryAsync(
					false, // include sku details
					null,  // null sku list
					new IabHelper.QueryInventoryFinishedListener()
					{
						public void onQueryInventoryFinished(IabResult result, Inventory inv)
						{
							debugLog("query inventory finished (completePurchase)");
							List<Runnable> resultActions = new ArrayList<Runnable>();
							if (inv != null)
							{
								// Inspect list of owned products
								final List<Purchase> purchases = inv.getAllPurchases();
								// Every owned purchase whose payload equals this transaction id
								// gets its own consume operation; if none match, nothing is
								// consumed.
								for (final Purchase purchase : purchases)
								{
									// Match against current transaction
									if (purchase.getDeveloperPayload().equals(m_transactionId))
									{
										// Skipped once shutdown has disposed the helper.
										if (ms_helper != null)
										{
											// Queue operation to consume purchase
											resultActions.add(new Runnable()
											{
												public void run()
												{
													GoogleplayPurchaseService.addOperation(new ConsumePurchaseOperation(m_transactionId, purchase));
												}
											});
										}
									}
								}
							}
							// Done
							onOperationComplete(resultActions);
						}
					}
				);
			}
			catch (IllegalStateException exception)
			{
				// Something else is already in progress in the helper
				Log.w(ms_packageName, "CompletePurchaseOperation failed because another operation was already in progress: " + exception.toString());
				onOperationComplete(null);
			}
		}

	}

    //--------------------------------------------------------------------------------------------------
    // Consume purchase operation
    //--------------------------------------------------------------------------------------------------
	private static class ConsumePurchaseOperation extends Operation
	{
		// Members
		private final String m_transactionId;
		private final Purchase m_purchase;

		// Constructor
		public ConsumePurchaseOperation(String transactionId, Purchase purchase)
		{
			// Members
			m_transactionId = transactionId;
			m_purchase = purchase;
		}

        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			try
			{
				if (ms_helper != null) // If ms_helper is null, must be shutting down...
				{
					ms_helper.consumeAsync(
						m_purchase,
						new IabHelper.OnConsumeFinishedListener()
						{
							// Completes with no follow-up actions either way; a failed consume is
							// only logged.
							public void onConsumeFinished(Purchase purchase, IabResult result)
							{
								// Success?
								if (result.isSuccess())
								{
									debugLog("consume success, tid=" + m_transactionId);
								}
								else
								{
									debugLog("consume failure, tid=" + m_transactionId + " err=" + result.getMessage());
								}

								// Done
								onOperationComplete(null);
							}
						}
					);
				}
			}
			catch (IllegalStateException exception)
			{
				// Something else is already in progress in the helper
				Log.w(ms_packageName, "ConsumePurchaseOperation failed because another operation was already in progress: " + exception.toString());
				onOperationComplete(null);
			}

		}

	}

    //--------------------------------------------------------------------------------------------------
    // Retrieve product prices operation
    //--------------------------------------------------------------------------------------------------
	private static class RetrieveProductPricesOperation extends Operation
	{
		// Members
		private Set<String> m_productIds;

        // Constructor
		public RetrieveProductPricesOperation(Set<String> productIds)
		{
			// Members
			m_productIds = productIds;
		}

        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			// Request product inventory

			debugLog("RetrieveProductPrices: queryInventoryAsync begin");
			// The helper takes a list. The copy is made when the operation runs, not when it is
			// queued.
			final List<String> productIds = new ArrayList<String>(m_productIds);
			try
			{
				ms_helper.queryInventoryAsync(
					true, productIds,
					new IabHelper.QueryInventoryFinishedListener()
					{
						public void onQueryInventoryFinished(IabResult result, Inventory inv)
						{
							debugLog("RetrieveProductPrices: queryInventoryAsync complete");

							// Received product details?
							final List<Product> prices = new ArrayList<Product>();
							if (inv != null)
							{
								// For each requested product id, matching details
								for (String productId : m_productIds)
								{
									// Ids with no returned details are left out of the list rather
									// than reported without a price.
									SkuDetails details = inv.getSkuDetails(productId);
									if (details != null)
									{
										String price = details.getPrice();
										prices.add(new Product(productId, price));
										debugLog("  pid:" + productId + " price:" + price);
									}
								}
							}

							List<Runnable> resultActions = new ArrayList<Runnable>();

							// Queue up notification of the received prices
							resultActions.add(new Runnable()
							{
								public void run()
								{
									// Sent even when the query failed, in which case the list is
									// empty.
									ms_serviceInterface.onPricesReceived(new ProductList(prices));
								}
							});

							// Queue up processing of any previously unhandled purchased (or refunded) products
							if (inv != null)
							{
								// Every owned purchase is reprocessed here, so purchases left
								// unconsumed by an earlier session are validated, consumed or
								// reported.
								for (final Purchase purchase : inv.getAllPurchases())
								{
									switch (purchase.getPurchaseState())
									{
									case 0: // purchased
										{
											final String transactionId = purchase.getDeveloperPayload();
											final String transactionReceipt = purchase.getOriginalJson();
											final String receiptSignature = purchase.getSignature();
											debugLog("unconsumed purchase:"
												+ " tid=" + transactionId
												+ " pid=" + purchase.getSku()
												+ " sig=" + receiptSignature
											);
											resultActions.add(new Runnable()
											{
												public void run()
												{
													// Goes through the same validation path as a fresh
													// purchase.
													GoogleplayPurchaseService.addOperation(new ValidatePurchaseOperation(transactionId, transactionReceipt, receiptSignature));
												}
											});
										}
									break;
									case 1: // cancelled
										{
											// Just consume the purchase, as though the player had cancelled it
											final String transactionId = purchase.getDeveloperPayload();
											debugLog("unconsumed purchase cancellation: " + transactionId);
											// Consumed directly, outside the queue, while this
											// listener is still running; the consume result is
											// ignored.
											if (ms_helper != null) // If ms_helper is null, must be shutting down...
											{
												ms_helper.consumeAsync(
													purchase,
													new IabHelper.OnConsumeFinishedListener()
													{
														public void onConsumeFinished(Purchase purchase, IabResult result)
														{
														}
													}
												);
											}
										}
									break;
									case 2: // refunded
										{
											// Queue operation to notify server of refund
											final String transactionId = purchase.getDeveloperPayload();
											final String transactionReceipt = purchase.getOriginalJson();
											final String receiptSignature = purchase.getSignature();
											debugLog("unconsumed refund:"
												+ " tid=" + transactionId
												+ " pid=" + purchase.getSku()
											);
											resultActions.add(new Runnable()
											{
												public void run()
												{
													// The refund is reported only; nothing here consumes
													// the refunded purchase.
													addOperation(new ReportRefundOperation(transactionId, transactionReceipt, receiptSignature));
												}
											});
										}
									break;
									}
								}
							}

							// Done
							onOperationComplete(resultActions);
						}
					}
				);
			}
			catch (IllegalStateException exception)
			{
				// Something else is already in progress in the helper
				Log.w(ms_packageName, "RetrieveProductPricesOperation failed because another operation was already in progress: " + exception.toString());
				onOperationComplete(null);
			}
		}

	}

    //--------------------------------------------------------------------------------------------------
    // Validate product operation
    //--------------------------------------------------------------------------------------------------
	private static class ValidatePurchaseOperation extends Operation
	{
		// Members
		private final String m_transactionId;
		private final String m_transactionReceipt;
		private final String m_receiptSignature;

		// Constructor
		public ValidatePurchaseOperation(String transactionId, String transactionReceipt, String receiptSignature)
		{
			// Members
			m_transactionId = transactionId;
			m_transactionReceipt = transactionReceipt;
			m_receiptSignature = receiptSignature;
		}

        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			// Get purchase payload
			PurchasingActionData purchaseActionData = ms_actionData.get(PaymentProvider.ms_purchaseActionId);
			// Missing "purchase" action data, a missing "validation_url" or a malformed URL each
			// complete with no actions. The purchase then stays owned and is found again by the
			// next price retrieval.
			if (purchaseActionData == null)
			{
				// Error - ad hoc purchase action data not found
				onOperationComplete(null);
			}
			else
			{
				// Get purchase validation url
				String validationUrlString = purchaseActionData.getValue("validation_url");
				if (validationUrlString == null)
				{
					// Error - ad hoc validation url action data not found
					onOperationComplete(null);
				}
				else
				{
                    URL validationURL;
                    try
                    {
                        validationURL = new URL(validationUrlString);
                    } catch (MalformedURLException e)
                    {
                        // Error - invalid validation url; let the queue move on
                        onOperationComplete(null);
                        return;
                    }

					// Form corresponding url capable of validating the receipt
					Map<String, String> parameters = new TreeMap<String, String>();
					// TreeMap keeps the parameters in key order: receiptSignature comes before
					// transactionReceipt.
					parameters.put("transactionReceipt", m_transactionReceipt);
					parameters.put("receiptSignature", m_receiptSignature);
					PurchasingServiceRequest request = new PurchasingServiceRequest(validationURL, parameters);
					ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback()
					{
						public void execute(PurchasingServiceResponse response)
						{
							List<Runnable> resultActions = new ArrayList<Runnable>();
							// Only R_Success leads to completion and onPurchaseSuccess; any other
							// result leaves the purchase owned.
							if (response.getResult() == PurchasingServiceResponse.Result.R_Success)
							{
								debugLog("Validation request succeeded for transaction id " + m_transactionId);
								// Queue operation to complete purchase
								resultActions.add(new Runnable()
								{
									public void run()
									{
										// Completion is queued before success is reported, so
										// consumption happens later, when the queued operation
										// runs.
										addOperation(new CompletePurchaseOperation(m_transactionId));
										ms_serviceInterface.onPurchaseSuccess();
									}
								});
							}
							else
							{
								debugLog("Validation request failed for transaction id " + m_transactionId + ": " + response.getResultMessage());
							}

							// Done
							onOperationComplete(resultActions);
						}
					});
				}
			}
		}
	}

    //--------------------------------------------------------------------------------------------------
    // Report refund operation
    //--------------------------------------------------------------------------------------------------
	private static class ReportRefundOperation extends Operation
	{
		// Members
		private final String m_transactionId;
		private final String m_transactionReceipt;
		private final String m_receiptSignature;

		// Constructor
		public ReportRefundOperation(String transactionId, String transactionReceipt, String receiptSignature)
		{
			// Members
			m_transactionId = transactionId;
			m_transactionReceipt = transactionReceipt;
			m_receiptSignature = receiptSignature;
		}

        //--------------------------------------------------------------------------------------------------
		public void run()
		{
			// Get report payload
			PurchasingActionData refundActionData = ms_actionData.get("refund");
			// Same fallbacks as validation: missing action data, a missing URL or a malformed URL
			// completes the operation with nothing reported.
			if (refundActionData == null)
			{
				// Error - ad hoc refund action data not found
				onOperationComplete(null);
			}
			else
			{
				// Get refund reporting url
				String reportUrlString = refundActionData.getValue("report_url");
				if (reportUrlString == null)
				{
					// Error - ad hoc report url action data not found
					onOperationComplete(null);
				}
				else
				{
                    URL reportUrl;
                    try
                    {
                        reportUrl = new URL(reportUrlString);
                    } catch (MalformedURLException e)
                    {
                        // Error - invalid report url; let the queue move on
                        onOperationComplete(null);
                        return;
                    }

                    // Form corresponding url capable of reporting the refund to the backend
					Map<String, String> parameters = new TreeMap<String, String>();
					parameters.put("transactionReceipt", m_transactionReceipt);
					parameters.put("receiptSignature", m_receiptSignature);
					PurchasingServiceRequest request = new PurchasingServiceRequest(reportUrl, parameters);
					ms_serviceInterface.sendRequest(request, new PurchasingRequestCallback()
					{
						public void execute(PurchasingServiceResponse response)
						{
							// The response is not inspected; the operation completes whatever the
							// result.
							onOperationComplete(null);
						}
					});
				}
			}
		}
	}

	//--------------------------------------------------------------------------------------------------

} // class GoogleplayPurchaseService
