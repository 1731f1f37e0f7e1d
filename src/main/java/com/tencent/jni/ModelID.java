/*
 * Fixed, distinct integer codes 1 through 6, one for each named model.
 */
package com.tencent.jni;

public class ModelID {

    public static final int MODEL_ID_WT_LOGIN = 1;
    public static final int MODEL_ID_SEND_WT_VERIFYCODE = 2;
    public static final int MODEL_ID_REFRESH_WT_VERIFYCODE = 3;
    public static final int MODEL_ID_WT_LOGIN_A2KEY = 4;
    public static final int MODEL_ID_WT_LOGIN_RECONNECTION = 5;
    public static final int MODEL_ID_CANCEL_LOGIN = 6;
}
