/*
 * Push-service operation callback that, on success, replaces the device's version tag. It builds
 * the tag from the platform code and game version given at construction, deletes six fixed tags,
 * then sets the new one. Failures are only printed to standard output.
 */
package com.tencent.jni;

import android.app.Activity;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

class MyXGIOperateCallback implements XGIOperateCallback {

	private int gameVersion = -1;
	private int platform = -1;
	private Activity mActivity = null;
	public MyXGIOperateCallback(int gameVersion, int platform, Activity activity) {
		super();
		this.gameVersion = gameVersion;
		this.platform = platform;
		this.mActivity = activity;
	}
	
	@Override
	public void onFail(Object data, int errCode, String msg) {
		System.out.println("MyXGIOperateCallback,onFail,errCode=" + errCode + ",msg=" + msg);
	}
	
	@Override
	public void onSuccess(Object data, int code) {
		System.out.println("MyXGIOperateCallback,onSuccess");
		// Any exception from the push calls is printed and swallowed, so a failure partway can
		// leave some tags deleted and the new one unset.
		try {
		    String platformName = "";
			// Codes other than 1 and 2 leave the name empty. For example, platform 3 with
			// gameVersion 5 yields "_Ver5", and platform 1 yields "WX_Ver5".
			switch (platform) {
		    	case 1:
		    		platformName = "WX";
		    		break;
		    	case 2:
		    		platformName = "QQ";
		    		break;
		    	default:
		    		break;
		    }
			String tagName = platformName + "_" +"Ver" + gameVersion;
			// drop tags of earlier versions before setting the current one
			XGPushManager.deleteTag(mActivity, "WX_Ver40010"); 
			XGPushManager.deleteTag(mActivity, "WX_Ver40011");
			XGPushManager.deleteTag(mActivity, "WX_Ver40012");
			XGPushManager.deleteTag(mActivity, "QQ_Ver40010"); 
			XGPushManager.deleteTag(mActivity, "QQ_Ver40011");
			XGPushManager.deleteTag(mActivity, "QQ_Ver40012"); 
			// Setting the tag last means a tag equal to one of the fixed names above is re-added
			// rather than left deleted.
			XGPushManager.setTag(mActivity, tagName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
