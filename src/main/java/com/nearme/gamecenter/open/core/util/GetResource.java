package com.nearme.gamecenter.open.core.util;

import com.nearme.gamecenter.open.core.framework.GCInternal;

/**
 * Resource ids by name for the game-center screens. The lookup itself is the user center's
 * {@link com.oppo.usercenter.opensdk.util.GetResource}, run on the SDK's current context; an
 * unknown name gives 0.
 */
public class GetResource {

	/** Package of the game that hosts the SDK, set by GCInternal at init. */
	public static String PLUGIN_PACKAGE_NAME;

	public static int getLayoutResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getLayoutResource(GCInternal.mCurrentContext, name);
	}

	public static int getIdResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getIdResource(GCInternal.mCurrentContext, name);
	}

	public static int getStringResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getStringResource(GCInternal.mCurrentContext, name);
	}

	public static int getDrawableResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getDrawableResource(GCInternal.mCurrentContext, name);
	}

	public static int getStyleResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getStyleResource(GCInternal.mCurrentContext, name);
	}

	public static int getAnimResource(String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getAnimResource(GCInternal.mCurrentContext, name);
	}
}
