package com.nearme.gamecenter.open.core.framework;

import android.content.Context;

import com.nearme.gamecenter.open.api.GameCenterSettings;

import java.util.concurrent.ExecutorService;

/**
 * What the SDK's services see of the SDK: the current Android context, the other services by
 * name, the settings and the worker threads.
 */
public abstract class GCContext {

    public abstract Context getAndroidContext();

    public abstract Object getService(String name);

    public abstract GameCenterSettings getGameCenterSettings();

    public abstract ExecutorService getExecutorService();
}
