package com.nearme.gamecenter.open.core.framework;

import android.os.Handler;
import android.os.Looper;

import com.nearme.gamecenter.open.api.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's callback of each running call under its api id, so that a screen started for
 * the call can end it. Each callback runs once, on the main thread; later triggers of the same
 * id are dropped.
 */
public class ApiManager extends GCContextWrapper {

    private final Map<Integer, ApiCallback> mCallbacks = new HashMap<Integer, ApiCallback>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ApiManager(GCContext gcContext) {
        super(gcContext);
    }

    public synchronized void register(int apiId, ApiCallback callback) {
        mCallbacks.put(apiId, callback);
    }

    private synchronized ApiCallback remove(int apiId) {
        return mCallbacks.remove(apiId);
    }

    public void triggerSuccess(int apiId, final String content, final int code) {
        final ApiCallback callback = remove(apiId);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(content, code);
                }
            });
        }
    }

    public void triggerFailure(int apiId, final String content, final int code) {
        final ApiCallback callback = remove(apiId);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(content, code);
                }
            });
        }
    }
}
