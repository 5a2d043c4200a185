/*
 * Holds one voucher. price and amountCondition are integer amounts in hundredths, which
 * VoucherInfoAdapter divides by 100 for display, and type is compared against COUPONS or
 * CREDIT_VOUCHERS.
 */
package com.nearme.gamecenter.open.core.vouchers;

/**
 * 充值渠道中的代金券类
 * */
public class VouchersInfo {
    public int price;
    public int type;
    public int amountCondition;
    public int vouchersId;
    
    /**
     * 代金券
     * */
    public static int COUPONS = 1;
    
    /**
     * 区别于代金券，待金券不可用状态为灰色
     * */
    public static int CREDIT_VOUCHERS = 2;
    
    public VouchersInfo(int price, int type, int amountCondition, int voucherId) {
        this.price = price;
        this.type = type;
        this.amountCondition = amountCondition;
        this.vouchersId = voucherId;
    }
}
