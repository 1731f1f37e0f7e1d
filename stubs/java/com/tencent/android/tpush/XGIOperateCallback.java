package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which cannot be had: the answer to a
 * push operation.
 */
public interface XGIOperateCallback {
	void onSuccess(Object data, int code);

	void onFail(Object data, int errCode, String msg);
}
