package com.g3.arcanelegends;

public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
