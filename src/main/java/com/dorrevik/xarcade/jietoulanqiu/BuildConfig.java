package com.dorrevik.xarcade.jietoulanqiu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
