package sts.game.iap.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item: the billing service's purchase data (JSON) and its signature, both kept
 * as given so that the game's service can validate them.
 */
public class Purchase
{
	private final String m_originalJson;
	private final String m_signature;
	private final String m_sku;
	private final String m_developerPayload;
	private final String m_token;
	private final int m_purchaseState;

	public Purchase(String json, String signature) throws JSONException
	{
		JSONObject object = new JSONObject(json);
		m_originalJson = json;
		m_signature = signature;
		m_sku = object.getString("productId");
		m_developerPayload = object.optString("developerPayload");
		m_token = object.optString("purchaseToken");
		// 0 purchased, 1 cancelled, 2 refunded
		m_purchaseState = object.optInt("purchaseState");
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getDeveloperPayload()
	{
		return m_developerPayload;
	}

	public String getToken()
	{
		return m_token;
	}

	public int getPurchaseState()
	{
		return m_purchaseState;
	}

	public String getOriginalJson()
	{
		return m_originalJson;
	}

	public String getSignature()
	{
		return m_signature;
	}
}
