/*
 * Drives in-app purchasing through the Renderer against a GameService for the u8, Amazon and Play
 * Store providers. It checks engine callbacks, the requests the service received, and static state
 * in the store SDKs. Each test first enables purchasing and its providers with a map of action
 * URLs on the service, then asks for prices or begins a purchase. Success is judged by
 * onInAppPurchaseSuccess and by validation or query requests; failure by log lines and by requests
 * that never arrived. The base class resets the paid flags, so a test that needs a paid store sets
 * one before buying.
 */
package sts.game.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Receipt;
import com.android.vending.billing.PlayStore;
import com.u8.sdk.plugin.U8Pay;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sts.game.Host;
import sts.game.ShadowJni;
import sts.game.iap.googleplay.GoogleplayPurchaseService;
import sts.game.service.GameService;

/**
 * Purchasing as the engine drives it through GameActivity.Renderer, against the game's service.
 */
public class PurchasingTest extends GameServiceTestBase
{
	/**
	 * One account id serves the whole class; it is passed both when purchasing is enabled and in
	 * every purchase context.
	 */
	private static final UUID ACCOUNT = UUID.randomUUID();
	private static final String PLATINUM = "com.spacetimestudios.alc.platinum48";

	private void enable(String... providers)
	{
		// Purchasing is enabled with the transaction URL, a random id and ACCOUNT before any
		// provider is enabled.
		renderer.enablePurchasingSystem(m_service.url(GameService.TRANSACTION), UUID.randomUUID(), ACCOUNT);
		Map<String, PurchasingActionData> actions = new TreeMap<String, PurchasingActionData>();
		actions.put("get_pricing", action("getPrice_url", GameService.PRICES));
		// Sandbox and live validation both point at VALIDATE, so either branch shows up as a
		// VALIDATE request; the same holds for refund reports below.
		actions.put("purchase", action("createOrder_url", GameService.ORDER, "queryResult_url", GameService.QUERY,
			"sandbox_transaction_registration_url", GameService.REGISTER, "sandbox_validation_url", GameService.VALIDATE,
			"validation_url", GameService.VALIDATE));
		actions.put("refund", action("sandbox_report_url", GameService.REFUND, "report_url", GameService.REFUND));
		for (String provider : providers)
		{
			renderer.enablePaymentProvider(provider, actions);
		}
	}

	private PurchasingActionData action(String... keysAndPaths)
	{
		PurchasingActionData data = new PurchasingActionData();
		// Arguments alternate key then path; an odd count throws ArrayIndexOutOfBoundsException at
		// i + 1.
		for (int i = 0; i < keysAndPaths.length; i += 2)
		{
			data.add(keysAndPaths[i], m_service.url(keysAndPaths[i + 1]).toString());
		}
		return data;
	}

	private void beginPurchase(String sku, String provider)
	{
		renderer.beginInAppPurchase(sku, provider, new InAppPurchaseContext(ACCOUNT, new TreeMap<String, String>()));
	}

	private static String prices(Object[] skusReceived)
	{
		// Builds the provider followed by sku=price pairs in product-list order, for example "u8:
		// gem10=600 gem50=2500".
		StringBuilder text = new StringBuilder(skusReceived[0] + ":");
		for (Product product : ((ProductList)skusReceived[1]).getProducts())
		{
			text.append(' ').append(product.getSku()).append('=').append(product.getPrice());
		}
		return text.toString();
	}

	/** Signs in to U8, begins play, reads the price and buys 48 platinum from U8. */
	private void buyFromU8() throws InterruptedException
	{
		m_service.addAccount("1");
		m_service.addProduct(PLATINUM, 600, "A1");
		// Sign-in and onPlayBegin come before buying because the order sent to the service carries
		// this role and server.
		renderer.authenticate("u8", m_service.url(GameService.SIGN_IN), new TreeMap<String, String>());
		await("onAuthenticationSuccess");
		renderer.onPlayBegin("c7", "Hero", 12, "s3", "Cluster 3");
		enable("u8");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList(PLATINUM)), "u8");
		// The price answer is awaited, so the purchase starts only after prices arrived.
		await("onInAppPurchaseSkusReceived");
		beginPurchase(PLATINUM, "u8");
	}

	/** Has the Play Store sell gem10, begins its purchase and closes the store's purchase screen. */
	private void buyFromPlayStore() throws InterruptedException
	{
		m_service.addProduct("gem10", 99, "G1");
		Host.playStore.products.put("gem10", "$0.99");
		enable("googleplay");
		beginPurchase("gem10", "googleplay");
		// The purchase screen is started as an IntentSender request; once it has been seen, it can
		// be closed.
		await(() -> shadowOf(game.get()).getLastIntentSenderRequest() != null);
		Host.finishPurchaseScreen(game.get());
	}

	@Test
	public void eachRegisteredProviderReportsEnabled() throws Exception
	{
		// "unknown" is not a registered provider, so exactly three report enabled; the Play Store
		// service also sets ms_ready.
		enable("amazon", "googleplay", "u8", "unknown");

		await("onPaymentProviderEnabled", 3);
		Set<Object> enabled = new TreeSet<Object>();
		for (Object[] call : ShadowJni.calls("onPaymentProviderEnabled"))
		{
			enabled.add(call[0]);
		}
		assertEquals(new TreeSet<Object>(Arrays.asList("amazon", "googleplay", "u8")), enabled);
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(GoogleplayPurchaseService.class, "ms_ready"));
	}

	@Test
	public void pricesComeFromTheService() throws Exception
	{
		// Prices are the service's amounts, 600 and 2500, not store prices.
		m_service.addProduct("gem10", 600, "A1");
		m_service.addProduct("gem50", 2500, "B2");
		enable("u8");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10", "gem50")), "u8");

		assertEquals("u8: gem10=600 gem50=2500", prices(await("onInAppPurchaseSkusReceived")));
	}

	@Test
	public void playStorePricesComeFromTheStore() throws Exception
	{
		Host.playStore.products.put("gem10", "$0.99");
		Host.playStore.products.put("gem50", "$3.99");
		enable("googleplay");
		// "nothing" is not among the store's products, so the result leaves it out.
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10", "gem50", "nothing")), "googleplay");

		assertEquals("googleplay: gem10=$0.99 gem50=$3.99", prices(await("onInAppPurchaseSkusReceived")));
	}

	@Test
	public void pricesLeaveOutAProductTheStoreDoesNotKnow() throws Exception
	{
		PurchasingService.products.put("gem10", new com.amazon.device.iap.model.Product(new Price(Currency.getInstance("USD"), new BigDecimal("0.99"))));
		enable("amazon");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10", "nothing")), "amazon");

		assertEquals("amazon: gem10=$0.99", prices(await("onInAppPurchaseSkusReceived")));
	}

	@Test
	public void unpaidPurchaseFailsWithoutSuccess() throws Exception
	{
		buyFromU8();

		// The unpaid U8 purchase shows only as this log line; no query request follows.
		await(() -> ShadowLog.getLogsForTag("com.g3.arcanelegends").stream().anyMatch(log -> log.msg.equals("Purchase from provider u8 failed.")));
		assertTrue(ShadowJni.calls("onInAppPurchaseSuccess").isEmpty());
		assertTrue(m_service.requests(GameService.QUERY).isEmpty());
	}

	@Test
	public void paidU8PurchaseSucceedsOnceTheServiceConfirmsIt() throws Exception
	{
		U8Pay.paid = true;
		buyFromU8();

		await("onInAppPurchaseSuccess");
		Map<String, String> order = m_service.requests(GameService.ORDER).get(0);
		// The order holds the role and server from onPlayBegin plus an extension with transaction
		// id 1, which the later query also sends as cpOrderId.
		assertEquals("[c7, Hero, s3, Cluster 3, {\"transactionId\":\"1\"}]", Arrays.asList(order.get("roleID"), order.get("roleName"),
			order.get("serverID"), order.get("serverName"), order.get("extension")).toString());
		assertEquals("1", m_service.requests(GameService.QUERY).get(0).get("cpOrderId"));
	}

	@Test
	public void paidAmazonPurchaseIsValidatedAndFulfilled() throws Exception
	{
		PurchasingService.paid = true;
		m_service.addProduct("gem10", 600, "A1");
		enable("amazon");
		beginPurchase("gem10", "amazon");
		// The store's answer waits on the main looper until the transaction is registered.
		for (int i = 0; i < 500 && m_service.requests(GameService.REGISTER).isEmpty(); ++i)
		{
			// The main looper is not idled while waiting, so the registration request has to
			// arrive without it; await idles it afterwards.
			Thread.sleep(10);
		}

		await("onInAppPurchaseSuccess");
		drainRenderThread();
		// Draining the render thread first means an empty receipt list shows the purchase was
		// fulfilled.
		assertTrue(PurchasingService.receipts.isEmpty());
	}

	@Test
	public void refundIsReportedToTheService() throws Exception
	{
		PurchasingService.receipts.add(new Receipt("r1", "gem10", true));
		enable("amazon");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10")), "amazon");

		await(() -> !m_service.requests(GameService.REFUND).isEmpty());
		assertEquals("r1", m_service.requests(GameService.REFUND).get(0).get("receiptId"));
	}

	@Test
	public void purchaseWithoutTransactionIdStartsNoStorePurchase() throws Exception
	{
		// The service has no gem10 product here; the purchase is still logged as succeeded, yet no
		// store receipt or register request follows.
		PurchasingService.paid = true;
		enable("amazon");
		beginPurchase("gem10", "amazon");

		await(() -> ShadowLog.getLogsForTag("com.g3.arcanelegends").stream().anyMatch(log -> log.msg.contains("product gem10 succeeded")));
		drainRenderThread();
		assertTrue(PurchasingService.receipts.isEmpty());
		assertTrue(m_service.requests(GameService.REGISTER).isEmpty());
	}

	@Test
	public void unpaidPlayStorePurchaseEndsWithoutValidation() throws Exception
	{
		buyFromPlayStore();

		drainRenderThread();
		// Even unpaid, a transaction for gem10 was opened with the service; the operation queue
		// drains and no validation or success follows.
		assertEquals("gem10", m_service.requests(GameService.TRANSACTION).get(0).get("productId"));
		assertTrue(ReflectionHelpers.<List<?>>getStaticField(GoogleplayPurchaseService.class, "ms_operationQueue").isEmpty());
		assertTrue(ShadowJni.calls("onInAppPurchaseSuccess").isEmpty());
		assertTrue(m_service.requests(GameService.VALIDATE).isEmpty());
	}

	@Test
	public void paidPlayStorePurchaseIsValidatedAndConsumed() throws Exception
	{
		PlayStore.paid = true;
		buyFromPlayStore();

		await("onInAppPurchaseSuccess");
		// The receipt sent for validation carries product gem10 and developer payload 1.
		JSONObject receipt = new JSONObject(m_service.requests(GameService.VALIDATE).get(0).get("transactionReceipt"));
		assertEquals("gem10 1", receipt.getString("productId") + " " + receipt.getString("developerPayload"));
		List<?> operations = ReflectionHelpers.getStaticField(GoogleplayPurchaseService.class, "ms_operationQueue");
		// Consumption finishes later, so the test waits until the operation queue is empty and the
		// store lists no owned purchases.
		await(() -> operations.isEmpty() && Host.playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}
}
