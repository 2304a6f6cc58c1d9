package com.example.si_aosclient_sys;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
