/*
 * Resolves resource ids from their names at run time with Resources.getIdentifier, searching the
 * package of the given context. Each public method fixes one resource type.
 */
package com.oppo.usercenter.opensdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package; 0 when the name is unknown.
 */
public class GetResource {

    private static int getResourceId(Context context, String name, String type) {
        // A name and type pair that is not found gives 0. Callers must check for that before
        // passing the id on, since a call such as setText(0) throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutResource(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getIdResource(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getStringResource(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getDrawableResource(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getAnimResource(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public static int getStyleResource(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getDimenResource(Context context, String name) {
        return getResourceId(context, name, "dimen");
    }
}
