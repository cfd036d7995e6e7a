package com.rendavel.apps.smartfy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
