package com.pay;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the pay SDK (com.pay), a billing service which cannot be had. It logs each call the
 * app makes under the tag "PaySDK" as Class.name(args), strings in double quotes, objects by their
 * class name. It never takes a payment: see com.pay.api.APPayGameService.
 */
public class AndroidPay {
	public static final String TAG = "PaySDK";

	public static void Initialize(Activity activity) {
		Log.i(TAG, "AndroidPay.Initialize(" + activity.getClass().getSimpleName() + ")");
	}

	public static void setOfferId(String offerId) {
		Log.i(TAG, "AndroidPay.setOfferId(\"" + offerId + "\")");
	}

	public static void setEnv(String env) {
		Log.i(TAG, "AndroidPay.setEnv(\"" + env + "\")");
	}

	public static void setLogEnable(boolean enable) {
		Log.i(TAG, "AndroidPay.setLogEnable(" + enable + ")");
	}
}
