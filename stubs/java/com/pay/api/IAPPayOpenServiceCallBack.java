package com.pay.api;

/**
 * Stand-in for the pay SDK's (com.pay) open service delegate, which cannot be had.
 */
public interface IAPPayOpenServiceCallBack {
	void PayOpenServiceCallBack(APPayResponseInfo info);

	void PayOpenServiceNeedLogin();
}
