// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had. The WX app (package com.tencent.mm) is
// the host it talks to: it is installed when its package is; its supported API level is the integer meta-data
// "com.tencent.mm.sdk.api" of that package (0 without it); a request goes to it in an Intent (action
// "com.tencent.mm.sdk.REQUEST", extras "wx.*"); what it sends back (extra "wx.errCode" for an answer, "wx.type" and
// "wx.transaction" for a request) reaches handleIntent. Registered app ids are kept in the app's preferences.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/** The stand-in has no signature to compare, so checkSignature is not used. */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private final String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		private SharedPreferences registered() {
			return context.getSharedPreferences("wxapi.registered", Context.MODE_PRIVATE);
		}

		@Override
		public boolean registerApp(String id) {
			if (!isWXAppInstalled())
				return false;
			registered().edit().putBoolean(id, true).commit();
			return true;
		}

		@Override
		public void unregisterApp() {
			registered().edit().remove(appId).commit();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public int getWXAppSupportAPI() {
			try {
				Bundle metaData = context.getPackageManager()
						.getApplicationInfo(WX_PACKAGE, PackageManager.GET_META_DATA).metaData;
				return metaData == null ? 0 : metaData.getInt("com.tencent.mm.sdk.api");
			} catch (PackageManager.NameNotFoundException e) {
				return 0;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled() || !registered().getBoolean(appId, false))
				return false;
			Bundle extras = new Bundle();
			extras.putString("wx.appId", appId);
			extras.putString("wx.package", context.getPackageName());
			extras.putInt("wx.type", req.getType());
			extras.putString("wx.transaction", req.transaction);
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				extras.putInt("wx.scene", send.scene);
				extras.putString("wx.title", send.message.title);
				extras.putString("wx.description", send.message.description);
				extras.putByteArray("wx.thumbData", send.message.thumbData);
				send.message.mediaObject.write(extras);
			}
			try {
				context.startActivity(new Intent("com.tencent.mm.sdk.REQUEST").setPackage(WX_PACKAGE).putExtras(extras));
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra("wx.errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("wx.errCode", 0);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra("wx.type")) {
				final int type = intent.getIntExtra("wx.type", 0);
				BaseReq req = new BaseReq() {
					@Override
					public int getType() {
						return type;
					}
				};
				req.transaction = intent.getStringExtra("wx.transaction");
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
