package com.obbetia.skypai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
