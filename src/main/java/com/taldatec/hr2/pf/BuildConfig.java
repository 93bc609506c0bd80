package com.taldatec.hr2.pf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
