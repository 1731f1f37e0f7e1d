package com.pay.api;

import android.util.Log;

import com.pay.AndroidPay;

/**
 * Stand-in for the pay SDK's (com.pay) open service, which cannot be had: it logs the call
 * (see com.pay.AndroidPay) and has nothing to tell the delegate.
 */
public class APPayOpenService {
	public static void SetDelegate(IAPPayOpenServiceCallBack callBack) {
		Log.i(AndroidPay.TAG, "APPayOpenService.SetDelegate(" + callBack.getClass().getSimpleName() + ")");
	}
}
