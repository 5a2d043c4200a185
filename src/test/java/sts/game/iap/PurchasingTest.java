package sts.game.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Receipt;
import com.android.vending.billing.IInAppBillingService;
import com.u8.sdk.plugin.U8Pay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sts.game.ShadowJni;
import sts.game.iap.googleplay.GoogleplayPurchaseService;
import sts.game.service.GameService;

/**
 * Purchasing as the engine drives it through GameActivity.Renderer, against the game's service.
 */
public class PurchasingTest extends GameServiceTestBase
{
	private static final UUID ACCOUNT = UUID.randomUUID();
	private static final String PLATINUM = "com.spacetimestudios.alc.platinum48";

	private void enable(String... providers)
	{
		renderer.enablePurchasingSystem(m_service.url(GameService.TRANSACTION), UUID.randomUUID(), ACCOUNT);
		Map<String, PurchasingActionData> actions = new TreeMap<String, PurchasingActionData>();
		actions.put("get_pricing", action("getPrice_url", GameService.PRICES));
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
		renderer.authenticate("u8", m_service.url(GameService.SIGN_IN), new TreeMap<String, String>());
		await("onAuthenticationSuccess");
		renderer.onPlayBegin("c7", "Hero", 12, "s3", "Cluster 3");
		enable("u8");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList(PLATINUM)), "u8");
		await("onInAppPurchaseSkusReceived");
		beginPurchase(PLATINUM, "u8");
	}

	@Test
	public void eachRegisteredProviderReportsEnabled() throws Exception
	{
		enable("amazon", "googleplay", "u8", "unknown");

		Set<Object> enabled = new TreeSet<Object>();
		for (Object[] call : ShadowJni.calls("onPaymentProviderEnabled"))
		{
			enabled.add(call[0]);
		}
		assertEquals(new TreeSet<Object>(Arrays.asList("amazon", "googleplay", "u8")), enabled);
	}

	@Test
	public void pricesComeFromTheService() throws Exception
	{
		m_service.addProduct("gem10", 600, "A1");
		m_service.addProduct("gem50", 2500, "B2");
		enable("u8");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10", "gem50")), "u8");

		assertEquals("u8: gem10=600 gem50=2500", prices(await("onInAppPurchaseSkusReceived")));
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
			Thread.sleep(10);
		}

		await("onInAppPurchaseSuccess");
		drainRenderThread();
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
		PurchasingService.paid = true;
		enable("amazon");
		beginPurchase("gem10", "amazon");

		await(() -> ShadowLog.getLogsForTag("com.g3.arcanelegends").stream().anyMatch(log -> log.msg.contains("product gem10 succeeded")));
		drainRenderThread();
		assertTrue(PurchasingService.receipts.isEmpty());
		assertTrue(m_service.requests(GameService.REGISTER).isEmpty());
	}

	/**
	 * A Play Store billing service that this test alone installs: it sells gem10 for $0.99 and
	 * every purchase is paid.
	 */
	private static class PaidPlayStore extends IInAppBillingService.Stub
	{
		private final ArrayList<String> m_owned = new ArrayList<String>();

		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return 0;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
		{
			ArrayList<String> details = new ArrayList<String>();
			if (skus.getStringArrayList("ITEM_ID_LIST").contains("gem10"))
			{
				details.add("{\"productId\":\"gem10\",\"price\":\"$0.99\"}");
			}
			Bundle answer = new Bundle();
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
		{
			m_owned.add("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"t" + payload + "\"}");
			Bundle answer = new Bundle();
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = new Bundle();
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_owned));
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(java.util.Collections.nCopies(m_owned.size(), "signature")));
			return answer;
		}

		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			m_owned.removeIf(purchase -> purchase.contains("\"t" + purchaseToken.substring(1) + "\""));
			return 0;
		}

		synchronized String owned()
		{
			return m_owned.toString();
		}
	}

	@Test
	public void paidPlayStorePurchaseIsValidatedAndConsumed() throws Exception
	{
		PaidPlayStore store = new PaidPlayStore();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
		m_service.addProduct("gem10", 99, "G1");
		enable("googleplay");
		renderer.getInAppPurchasePrices(new TreeSet<String>(Arrays.asList("gem10", "nothing")), "googleplay");
		assertEquals("googleplay: gem10=$0.99", prices(await("onInAppPurchaseSkusReceived")));

		beginPurchase("gem10", "googleplay");
		ShadowActivity activity = shadowOf(game.get());
		await(() -> !store.owned().equals("[]"));
		String purchase = store.owned().replaceAll("^\\[|\\]$", "");
		game.get().onActivityResult(activity.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
			new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "signature"));

		await("onInAppPurchaseSuccess");
		assertEquals(purchase, m_service.requests(GameService.VALIDATE).get(0).get("transactionReceipt"));
		List<?> operations = ReflectionHelpers.getStaticField(GoogleplayPurchaseService.class, "ms_operationQueue");
		await(() -> store.owned().equals("[]") && operations.isEmpty());
	}
}
