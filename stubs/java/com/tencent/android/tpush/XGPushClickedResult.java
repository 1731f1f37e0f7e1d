package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which cannot be had: the push that
 * opened an activity.
 */
public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
