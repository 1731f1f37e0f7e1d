package com.tencent.qqgame.herogame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
