package com.nearme.gamecenter.open.api;

/**
 * Result of an SDK call, delivered on the UI thread.
 */
public interface ApiCallback {

    void onSuccess(String content, int code);

    void onFailure(String content, int code);
}
