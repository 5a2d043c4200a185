package sts.game.iap;

import java.util.List;

/**
 * The products and prices a payment provider hands to the engine
 * (Jni.onInAppPurchaseSkusReceived).
 */
public class ProductList
{
    /**
     * The products.
     */
    private final List<Product> m_products;


    /**
     * Constructor.
     * @param products The products with their prices.
     */
    public ProductList(List<Product> products)
    {
        m_products = products;
    }


    /**
     * @return The products.
     */
    public List<Product> getProducts()
    {
        return m_products;
    }
}
