/*
 * Starts an in-game currency purchase through the payment SDK and hands results back to native
 * code. buy2 copies its arguments into final locals and posts a message to a Handler on the main
 * looper, whose handleMessage opens the SDK's save-currency view with them; buy only logs its
 * arguments. The two native methods are the return path that AppPayListener calls to report a
 * login demand or a purchase result.
 */
package com.tencent.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pay.api.APPayGameService;
import com.tenpay.tenpayplugin.R;

public class AppPay {
	private int isLandscape = 0;

	public void buy(String zone_id, String pf, String pfkey, String openId,
			String acctType, String pay_token, String session_id,
			String session_type, int isLandscape) {
		Log.d("Appy buy", zone_id + ", " + pf + ", " + pfkey + ", " + openId
				+ ", " + acctType + ", " + pay_token + ", " + session_id + ", "
				+ session_type + ", " + isLandscape);
		
	}

	public void buy2(String userid, String openid, String openkey,
		String mPayToken, String mPf, String mPfKey, String zoneid,
		String sessionId, int orientation) {
	Log.d("Appy buy2", userid + ", " + openid + ", " + openkey + ", "
			+ mPayToken + ", " + mPf + ", " + mPfKey + ", " + zoneid
			+ ", " + sessionId + ", " + orientation);

	// The arguments are copied into final locals so the anonymous Handler below can capture them,
	// since the view is opened later, after buy2 has already returned.
	final String uid = userid;
	final String oid = openid;
	final String okey = openkey;
	final String pay_token = mPayToken;
	final String pf = mPf;
	final String pf_key = mPfKey;
	final String zone_id = zoneid;
	final String acctType = sessionId;
	
	// The pay view has to be launched on the main thread
	Handler handler = new Handler(Looper.getMainLooper())
	{

		@Override
		public void handleMessage(Message msg) {
			
			APPayGameService.LaunchSaveCurrencyView(uid, oid, okey, pay_token,
					pf, pf_key, zone_id, acctType,
					R.drawable.unipay_drawable_line);
		}
		
	};
	// handleMessage never looks at the message code, so each message posted here opens the view
	// once, asynchronously, even when buy2 runs on another thread.
	handler.sendEmptyMessage(1);
	
	}

	
	
	/**
	 * Implemented in native code; AppPayListener calls it when the payment service reports that
	 * login is needed.
	 */
	public native void payGameNeedLogin();

	public native void payGameServiceCallBack(int resultCode, String resultMsg,
			int realSaveNum);

}
