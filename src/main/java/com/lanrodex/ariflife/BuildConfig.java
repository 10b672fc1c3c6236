package com.lanrodex.ariflife;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
