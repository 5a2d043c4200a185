// Stands in for Amazon in-app purchasing's Product: an item of the store's catalogue.
package com.amazon.device.iap.model;

public final class Product {

    private final Price m_price;

    public Product(Price price) {
        m_price = price;
    }

    public Price getPrice() {
        return m_price;
    }
}
