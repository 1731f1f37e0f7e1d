package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the MSDK platform SDK (com.tencent.msdk.api), the maker's sign-in service, which
 * cannot be had. It signs nobody in; it keeps what the app last gave it, so the app
 * runs as it would with the service.
 */
public class WGPlatform {
	public static Activity activity;
	public static MsdkBaseInfo baseInfo;
	public static int permission;
	public static Intent callbackIntent;
	public static int resultRequestCode;
	public static int resultCode;
	public static Intent resultData;

	public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
		WGPlatform.activity = activity;
		WGPlatform.baseInfo = baseInfo;
	}

	public static void WGSetPermisson(int permission) {
		WGPlatform.permission = permission;
	}

	public static void handleCallback(Intent intent) {
		callbackIntent = intent;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		resultRequestCode = requestCode;
		WGPlatform.resultCode = resultCode;
		resultData = data;
	}
}
