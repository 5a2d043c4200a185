/*
 * Holds one payment order as a Serializable value so it can travel in an Intent extra. The
 * constructor fixes the order id, attach and amount. Setters add product details and the chosen
 * voucher later, and the pay screens read these values back.
 */
package com.nearme.gamecenter.open.api;

import java.io.Serializable;

/**
 * One Kebi order: the amount is in the unit of the Kebi balance.
 */
public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String order;
    private String attach;
    /**
     * In hundredths of a Kebi, as the pay screens use it: KebiRatePayActivity stores 5 entered
     * Kebi as 500.
     */
    private int amount;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    /**
     * The three voucher fields change together only through setVoucher; 0, 0, 0 means no voucher.
     */
    private int voucherId;
    private int voucherType;
    private int voucherCount;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public String getAttach() {
        return attach;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    /** The voucher the player picked; id 0 means none. */
    public void setVoucher(int voucherId, int voucherType, int voucherCount) {
        this.voucherId = voucherId;
        this.voucherType = voucherType;
        this.voucherCount = voucherCount;
    }
}
