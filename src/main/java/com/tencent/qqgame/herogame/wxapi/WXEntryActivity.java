/*
 * Receives the intents WeChat sends back, hands each to the shared manager's SDK handle so its
 * onReq or onResp callbacks run, then closes at once.
 */
package com.tencent.qqgame.herogame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.wx.WXShareManager;

/**
 * 微信activity文件
 */
public class WXEntryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI wxApi = WXShareManager.getInstance().getWXapi();
		if (wxApi != null)
			wxApi.handleIntent(getIntent(), WXShareManager.getInstance());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent below returns it instead of the one that started the
		// activity.
		setIntent(intent);
		IWXAPI wxApi = WXShareManager.getInstance().getWXapi();
		if (wxApi != null)
			wxApi.handleIntent(getIntent(), WXShareManager.getInstance());
		finish();
	}
}
