package com.oppo.common;

/**
 * Build environment of the bundled SDKs: ENV 0 is the normal (release) server table, DEBUG off.
 */
public class EnvConstants {
    public static final int ENV = 0;
    public static final boolean DEBUG = false;
}
