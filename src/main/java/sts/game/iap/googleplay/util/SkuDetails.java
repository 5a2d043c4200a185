package sts.game.iap.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them (one JSON object each).
 */
public class SkuDetails
{
	private final String m_sku;
	private final String m_price;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject object = new JSONObject(json);
		m_sku = object.getString("productId");
		m_price = object.optString("price");
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getPrice()
	{
		return m_price;
	}
}
