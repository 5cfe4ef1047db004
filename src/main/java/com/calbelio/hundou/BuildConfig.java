package com.calbelio.hundou;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
