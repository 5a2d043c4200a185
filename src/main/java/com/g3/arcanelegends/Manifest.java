/*
 * Holds the custom C2D_MESSAGE permission name, prefixed with this app's package.
 */
package com.g3.arcanelegends;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.g3.arcanelegends.permission.C2D_MESSAGE";
    }
}
