package com.nearme.gamecenter.open.api;

/**
 * A Kebi order of a fixed amount, paid on its own screen with an optional voucher.
 */
public class FixedPayInfo extends PayInfo {

    private static final long serialVersionUID = 1L;

    public FixedPayInfo(String order, String attach, int amount) {
        super(order, attach, amount);
    }
}
