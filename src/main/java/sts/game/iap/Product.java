package sts.game.iap;

/**
 * A product of an in-app purchase store with its display price.
 */
public class Product
{
    /**
     * The store's identity of the product.
     */
    private final String m_sku;

    /**
     * The price as the store shows it.
     */
    private final String m_price;


    /**
     * Constructor.
     * @param sku The product SKU.
     * @param price The formatted price.
     */
    public Product(String sku, String price)
    {
        m_sku = sku;
        m_price = price;
    }


    /**
     * @return The product SKU.
     */
    public String getSku()
    {
        return m_sku;
    }


    /**
     * @return The formatted price.
     */
    public String getPrice()
    {
        return m_price;
    }
}
