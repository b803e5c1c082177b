package com.norbemex.wisdom.teaching;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
