package com.nearme.wappay.util;

import android.content.Context;

/**
 * Resource ids by name for the wap-pay screens; the user center's lookup serves.
 */
public class GetResource {
	public static int getStringResource(Context context, String name) {
		return com.oppo.usercenter.opensdk.util.GetResource.getStringResource(context, name);
	}
}
