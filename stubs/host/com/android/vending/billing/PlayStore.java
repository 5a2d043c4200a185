/*
 * Stand-in for the Play Store's in-app billing service (version 3), which sts.game.Host binds for
 * the com.android.vending.billing.InAppBillingService.BIND intent. It sells the products in its
 * catalogue (product id -> price text), which a test or run fills. A buy intent opens a purchase
 * screen whose result (purchaseResult) is the one of a player who does not pay: RESULT_CANCELED,
 * unpaid. Only a test sets `paid`; then the screen's result is RESULT_OK with new purchase data
 * made from the product and developer payload it was given, which the store holds until it is
 * consumed. It has no Play key, so purchases carry an empty signature.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub
{
	/** Set by tests alone: players pay on the purchase screen. */
	public static boolean paid = false;

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** The catalogue: product id -> price text. */
	public final Map<String, String> products = new TreeMap<String, String>();

	private final Context m_context;
	/** Purchases not yet consumed: token -> purchase data. */
	private final Map<String, String> m_purchases = new LinkedHashMap<String, String>();

	public PlayStore(Context context)
	{
		m_context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return RESULT_OK;
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (products.containsKey(sku))
			{
				details.add(json("productId", sku, "type", type, "price", products.get(sku)));
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!products.containsKey(sku))
		{
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
			.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * The result that the purchase screen opened by a buy intent's intent returns.
	 */
	public synchronized Instrumentation.ActivityResult purchaseResult(Intent screen)
	{
		if (!paid)
		{
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		}
		String token = UUID.randomUUID().toString();
		String data = json("productId", screen.getStringExtra("productId"), "purchaseState", 0,
			"developerPayload", screen.getStringExtra("developerPayload"), "purchaseToken", token);
		m_purchases.put(token, data);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
			.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_purchases.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(m_purchases.size(), "")));
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return (m_purchases.remove(purchaseToken) != null) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String json(Object... keysAndValues)
	{
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			values.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(values).toString();
	}
}
