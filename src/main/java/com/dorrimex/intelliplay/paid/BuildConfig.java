package com.dorrimex.intelliplay.paid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
