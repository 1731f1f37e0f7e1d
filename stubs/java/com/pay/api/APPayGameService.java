package com.pay.api;

import android.util.Log;

import com.pay.AndroidPay;

/**
 * Stand-in for the pay SDK's (com.pay) game service, a billing service which cannot be had. It
 * logs each call (see com.pay.AndroidPay) and answers every purchase unpaid: LaunchSaveCurrencyView
 * tells the delegate that nothing was paid or provided.
 */
public class APPayGameService {
	static IAPPayGameServiceCallBack delegate;

	public static void SetDelegate(IAPPayGameServiceCallBack callBack) {
		delegate = callBack;
		Log.i(AndroidPay.TAG, "APPayGameService.SetDelegate(" + callBack.getClass().getSimpleName() + ")");
	}

	public static void LaunchSaveCurrencyView(String userId, String openId, String openKey,
			String payToken, String pf, String pfKey, String zoneId, String acctType, int resId) {
		Log.i(AndroidPay.TAG, "APPayGameService.LaunchSaveCurrencyView(\"" + userId + "\", \"" + openId
				+ "\", \"" + openKey + "\", \"" + payToken + "\", \"" + pf + "\", \"" + pfKey + "\", \""
				+ zoneId + "\", \"" + acctType + "\", " + resId + ")");
		APPayResponseInfo info = new APPayResponseInfo();
		info.resultCode = -1;
		info.resultMsg = "not paid";
		info.realSaveNum = 0;
		info.payChannel = -1;
		info.payState = -1;
		info.provideState = -1;
		if (delegate != null) {
			delegate.PayGameServiceCallBack(info);
		}
	}
}
