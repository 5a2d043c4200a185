/*
 * Holds owned purchases and product details in two TreeMaps keyed by SKU, so lists come back in
 * SKU order and a second entry for a SKU replaces the first. IabHelper fills it through the
 * package-private adders during a query, and callers then read it.
 */
package sts.game.iap.googleplay.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The owned items and the product details that IabHelper.queryInventoryAsync found.
 */
public class Inventory
{
	private final Map<String, SkuDetails> m_skuDetails = new TreeMap<String, SkuDetails>();
	private final Map<String, Purchase> m_purchases = new TreeMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return m_skuDetails.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(m_purchases.values());
	}

	List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(m_purchases.keySet());
	}

	void addSkuDetails(SkuDetails details)
	{
		m_skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase)
	{
		m_purchases.put(purchase.getSku(), purchase);
	}
}
