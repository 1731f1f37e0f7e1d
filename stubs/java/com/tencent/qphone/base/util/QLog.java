package com.tencent.qphone.base.util;

import android.util.Log;

/**
 * Stand-in for the log of the maker's base SDK (com.tencent.qphone.base.util), which cannot be had:
 * hands each line on to android.util.Log (the SDK's level number leads the message).
 */
public class QLog {
    public static void d(String tag, int level, String msg) {
        Log.d(tag, level + " " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, int level, String msg) {
        Log.w(tag, level + " " + msg);
    }

    public static void w(String tag, int level, String msg, Throwable tr) {
        Log.w(tag, level + " " + msg, tr);
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, level + " " + msg);
    }
}
