package com.nearme.gamecenter.open.core.framework;

import android.content.Context;

/**
 * Base of the SDK's services: each one holds the GCContext it was made with.
 */
public class GCContextWrapper {

    private final GCContext mGCContext;

    public GCContextWrapper(GCContext gcContext) {
        mGCContext = gcContext;
    }

    public GCContext getGCContext() {
        return mGCContext;
    }

    public Context getContext() {
        return mGCContext.getAndroidContext();
    }
}
