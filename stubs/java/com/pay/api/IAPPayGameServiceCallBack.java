package com.pay.api;

/**
 * Stand-in for the pay SDK's (com.pay) game service delegate, which cannot be had.
 */
public interface IAPPayGameServiceCallBack {
	void PayGameNeedLogin();

	void PayGameServiceCallBack(APPayResponseInfo info);
}
