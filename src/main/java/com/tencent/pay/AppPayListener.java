/*
 * Receives the payment SDK's game-service and open-service callbacks once AppPayManager registers
 * it as delegate, and passes game-service events to the native methods of its own AppPay. A login
 * demand is always passed on, while a purchase result is passed on only when
 * isFinishPayAndSendGoods accepts it. Open-service callbacks are only logged.
 */
package com.tencent.pay;

import android.util.Log;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;

public class AppPayListener implements IAPPayGameServiceCallBack,IAPPayOpenServiceCallBack {
	/**
	 * A separate AppPay from any created elsewhere; only its native methods are used.
	 */
	private AppPay appay = new AppPay();

	@Override
	public void PayGameNeedLogin() {
		Log.e("PayModule", "PayGameNeedLogin");
		appay.payGameNeedLogin();
	}

	@Override
	public void PayGameServiceCallBack(APPayResponseInfo aPayResponseInfo) {
		Log.e("PayModule",
				"PayGameServiceCallBack resultcode="
						+ aPayResponseInfo.resultCode + " provideState="
						+ aPayResponseInfo.provideState + " count="
						+ aPayResponseInfo.realSaveNum + " payChannel="
						+ aPayResponseInfo.payChannel);
		if (isFinishPayAndSendGoods(aPayResponseInfo)) {
			appay.payGameServiceCallBack(aPayResponseInfo.resultCode,
					aPayResponseInfo.resultMsg, aPayResponseInfo.realSaveNum);
		}
	}

	/**
	 * 检测是否完成支付和物品的发放
	 */
	public boolean isFinishPayAndSendGoods(APPayResponseInfo response) {
		// Either test is enough: a provideState of 0 accepts the result whatever the pay state,
		// and otherwise payState 0 is accepted only on payChannel 1, 2 or 3; e.g. provideState 1,
		// payState 0, payChannel 4 returns false, so no native callback is made.
		if (response.provideState == 0) {
			return true;
		}
		if (response.payState == 0 && (response.payChannel == 1
				|| response.payChannel == 2 
				|| response.payChannel == 3)) {
			return true;
		}
		return false;
	}

	@Override
	public void PayOpenServiceCallBack(APPayResponseInfo aPayResponseInfo) {
		Log.e("PayModule", "PayOpenServiceCallBack");

	}
	
	@Override
	public void PayOpenServiceNeedLogin() {
		Log.e("PayModule", "PayOpenServiceNeedLogin");

	}
}
