package com.nearme.gamecenter.open.api;

/**
 * A Kebi order whose amount the player enters; rate is game units per Kebi.
 */
public class RatePayInfo extends PayInfo {

    private static final long serialVersionUID = 1L;

    private int rate;

    public RatePayInfo(String order, String attach) {
        super(order, attach, 0);
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

}
