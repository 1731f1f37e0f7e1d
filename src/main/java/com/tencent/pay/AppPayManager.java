/*
 * Lazily creates one shared manager whose InitAndroidPay sets up the payment SDK with an activity,
 * offer id, environment and logging. It then registers the manager's single AppPayListener as
 * delegate for both the game and open payment services, so SDK results reach that listener only
 * after this call.
 */
package com.tencent.pay;

import android.app.Activity;
import android.util.Log;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayOpenService;

/**
 * 该类主要进行支付的初始化
 */
public class AppPayManager {

	/**
	 * Passed to setOfferId, so the app id also serves as the payment offer id.
	 */
	private static final String APPID_QQ = "YOUR_APP_ID";
	private static final String APPKEY_QQ = "YOUR_APP_KEY";

	private static final String PAY_ENV = "release";

	private AppPayListener payListener = new AppPayListener();
	private AppPay appay ;

	public static AppPayManager instance;

	public static AppPayManager getinstance() {
		if (instance == null)
			instance = new AppPayManager();
		return instance;
	}

	/*
	 * InitAndroidPay:初始化支付信息，提供给支付SDK需要的必要参数
	 */
	public void InitAndroidPay(Activity android) {

		Log.i("AppPayManager", "InitAndroidPay");
		AndroidPay.Initialize(android);
		AndroidPay.setOfferId(APPID_QQ);
		AndroidPay.setEnv(PAY_ENV);
		AndroidPay.setLogEnable(true);

		APPayGameService.SetDelegate(payListener);
		APPayOpenService.SetDelegate(payListener);
	}
}
