package com.tencent.qphone.base;

/** Stand-in for the constants of the maker's base SDK (com.tencent.qphone.base), which cannot be had. */
public class BaseConstants {
    /** Timeouts in a row (network up) past which the connection is closed. */
    public static int continueTimeoutCount = 3;
}
