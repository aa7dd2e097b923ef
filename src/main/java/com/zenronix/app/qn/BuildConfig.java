package com.zenronix.app.qn;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
