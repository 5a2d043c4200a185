package com.oppo.statistics.model;

/**
 * The size the server reports in an XML reply: how many entries it accepted.
 */
public class ResponseSize {
    private int size;

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
