/*
 * An NDou purchase with its order, product name and price, set once in the constructor; there are
 * no setters.
 */
package com.nearme.oauth.model;

/**
 * A product paid for in NDou; price counts NDou.
 */
public class NDouProductInfo {

    private String order;
    private String productName;
    private int price;

    public NDouProductInfo(String order, String productName, int price) {
        this.order = order;
        this.productName = productName;
        this.price = price;
    }

    public String getOrder() {
        return order;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }
}
