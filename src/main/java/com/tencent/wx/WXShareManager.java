/*
 * Wraps the WeChat SDK behind one shared instance: registerApp creates the SDK handle and keeps
 * the activity that the share and query methods use. The share methods build a webpage or image
 * message whose thumbnail is compressed toward a 32 KB limit, then send it. WeChat's answers
 * return through onReq and onResp. onResp turns the error code into a short result text and posts
 * both to a main-looper handler, which passes them to the GL thread's native callback.
 */
package com.tencent.wx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.gles.GLThread;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tenpay.tenpayplugin.R;

/**
 * 微信分享管理类，用来处理微信好友分享(朋友圈)
 */
public class WXShareManager implements IWXAPIEventHandler {
	private static final String TAG = "WXShareManager";
	public static final String wxShareTitle = "分享了一款很好玩的游戏";
	/**
	 * Created lazily by the first onResp and bound to the main looper, so the native callback runs
	 * on the main thread.
	 */
	public static MyHandler myhandler = null;
	private static WXShareManager instance = null;

	private IWXAPI api = null; // 微信api
	private Activity mActivity = null;
	
	/**
	 * The first call creates the instance; later calls return the same object, which
	 * WXEntryActivity also passes to the SDK as its event handler.
	 */
	public static WXShareManager getInstance() {
		if (instance == null) {
			instance = new WXShareManager();
		}
		return instance;
	}

	public static class MyHandler extends Handler {
		public MyHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 carries an Object[] of the Integer error code and the result text built in
			// onResp.
			switch (msg.what) {
			case 1:
				// 微信分享结果回调
				Object[] obj = (Object[]) msg.obj;
				GLThread.ufoOnWXShareRsp((Integer) obj[0], (String) obj[1]);
				break;
			default:
				break;
			}
		}
	}
	
	// 获取微信分享的内容
	public static String getWXShareInfo(String game_name) {
		return "下载QQ游戏无线平台即可体验最新版" + game_name;
	}

	public static String getWXShareTitle(String game_name) {
		return "分享一个好游戏给你：" + game_name;
	}
	
	/********************************************************************************************************************
	 	   微信SDK 相关接口
	 ********************************************************************************************************************/
	// 微信SDK注册方法
	public void registerApp(Context context) {
		// The context must be an Activity or the cast throws ClassCastException; it is kept for
		// loading drawables and showing toasts.
		mActivity = (Activity) context;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, WXConstants.APP_ID, false);
		// 将该app注册到微信
		api.registerApp(WXConstants.APP_ID);

		// The handle kept in api is this second one; the first was used only for the registerApp
		// call.
		api = WXAPIFactory.createWXAPI(context, WXConstants.APP_ID);
	}
	
	// 微信SDK 取消注册方法
	public void unRegisterApp() {
		api.unregisterApp();
	}
	
	// 是否安装微信
	public boolean isWXInstalled() {
		return api.isWXAppInstalled();
	}

	// api本省所支持的情况
	public boolean canShare() {
		// 先判断是否安装微信APP,再判断系统版本
		return isWXInstalled() && android.os.Build.VERSION.SDK_INT > 4;
	}

	// 判断是否支持朋友圈
	public boolean canShareToWXSceneTimeline() {
		// 判断当前版本是否支持发送到朋友圈功能
		int wxSdkVersion = api.getWXAppSupportAPI();
		// Below this fixed threshold, shareWXSceneTimeline sends nothing.
		return wxSdkVersion >= 0x21020001;
	}

	// 生成请求的唯一标识
	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type, e.g. "img" at time 1234 gives
		// "img1234"; a null type gives just "1234".
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 分享到微信朋友
	public void shareWXSceneSession(String url, String title, String message, Bitmap bitmap) {
		// Chat sessions always get a webpage link with a thumbnail, even when a bitmap is passed.
		shareWebPageToWX(SendMessageToWX.Req.WXSceneSession, url, title,
				message, bitmap);
	}

	// 分享到微信朋友圈
	public void shareWXSceneTimeline(String url, String title, String message, Bitmap bitmap) {
		// When the timeline is unsupported nothing is sent and no response follows; with a bitmap
		// an image is shared, without one a webpage link.
		if (canShareToWXSceneTimeline()) {
			if (bitmap == null) {
				shareWebPageToWX(SendMessageToWX.Req.WXSceneTimeline, url, title, message, bitmap);
			} else {
				shareImageToWX(SendMessageToWX.Req.WXSceneTimeline, url, title, message,bitmap);
			}
		}
	}

	// 分享图片到微信朋友圈
	private static final int THUMB_SIZE = 120;
	private static final int THUMB_W = 150;
	private static final int THUMB_H = 240;
	/**
	 * Thumbnail limit of 32 × 1024 = 32,768 bytes used by the compression loops.
	 */
	private static final int THUMB_IMAGE_MAX = 32 * 1024;

	private void shareImageToWX(int scene, String url, String title,
			String message, Bitmap srcBmp) {
		WXImageObject imgObj = new WXImageObject(srcBmp);
		WXMediaMessage msg = new WXMediaMessage(imgObj);

		msg.title = title;
		msg.description = message;

		// Only the thumbnail is scaled to 150 × 240; the image object was built from the full
		// source.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBmp, THUMB_W, THUMB_H,
				true);
		int quality = 100;
		byte[] datas = Util.bmpToByteArray(thumbBmp, quality, false);
		Bitmap newBitmap = null;
		// Drops quality by 10 per pass until the bytes fit, e.g. 100, 90 … 10 is at most nine
		// re-encodes; at 10 it stops even if still over the limit.
		while (datas.length > THUMB_IMAGE_MAX) {
			if (newBitmap == null)
				newBitmap = thumbBmp;
			if (quality <= 10)
				break;
			quality -= 10;
			datas = Util.bmpToByteArray(newBitmap, quality, false);
			System.out
					.println("ImageToWX.msg.data=" + datas.length + ",quality=" + quality);
		}
		// newBitmap is thumbBmp itself, so the thumbnail is recycled only when at least one
		// re-encode ran.
		if (newBitmap != null)
			newBitmap.recycle();
		// The caller's bitmap is recycled here and must not be used afterwards.
		srcBmp.recycle();
		msg.thumbData = datas;
		System.out.println("ImageToWX.msg.thumbData=" + msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	// 以应用图标为缩略图分享网页
	private void shareAppDataToWX(int scene, String url, String title, String message, Bitmap bitmap) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = message;
		// Uses a fixed drawable as thumbnail; if its full-quality bytes exceed 32 KB it is scaled
		// to 120 × 120 and encoded once more, with no second size check.
		Bitmap iconBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.unipay_drawable_item_land);
		byte[] datas = Util.bmpToByteArray(iconBmp, 100, false);
		// 超过大小限制时缩放后重新压缩
		byte[] thumbDatas = datas.length > THUMB_IMAGE_MAX
				? Util.bmpToByteArray(Bitmap.createScaledBitmap(iconBmp, THUMB_SIZE, THUMB_SIZE, true), 100, true)
				: datas;
		iconBmp.recycle();
		msg.thumbData = thumbDatas;
		System.out.println("WebPageToWX.msg.thumbData=" + msg.thumbData.length);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	// 微信分享,scene=0分享给微信好友、1分享到朋友圈
	private void shareWebPageToWX(int scene, String url, String title, String message, Bitmap bitmap) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = message;
		Bitmap sourceBmp = null;
		// Without a caller bitmap, the bundled invite drawable is decoded at its own size as the
		// thumbnail source.
		if (bitmap == null) {
			sourceBmp = BitmapFactory.decodeResource(mActivity.getResources(),
					com.tencent.qqgame.herogame.R.drawable.wxinvite);
		} else {
			// The caller's bitmap is recycled right after scaling, unless scaling returned it as
			// it was, and must not be used again.
			sourceBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);  // 将图片缩放到要求大小
			if (sourceBmp != bitmap)
				bitmap.recycle();
		}

		int quality = 100;
		byte[] datas = Util.bmpToByteArray(sourceBmp, 100, false);
		Bitmap newBitmap = null;
		// Same quality loop as shareImageToWX, except the first pass makes a further 120 × 120
		// copy of sourceBmp and re-encodes that.
		while (datas.length > THUMB_IMAGE_MAX) {
			if (newBitmap == null) {
				newBitmap = Bitmap.createScaledBitmap(sourceBmp, THUMB_SIZE, THUMB_SIZE, true);
			}
			if (quality <= 10)
				break;
			quality -= 10;
			datas = Util.bmpToByteArray(newBitmap, quality, false);
		}
		if (newBitmap != null)
			newBitmap.recycle();

		// sourceBmp is the decoded drawable, a scaled copy, or the caller's bitmap when scaling
		// returned it unchanged; all are owned here, so it is recycled.
		sourceBmp.recycle();
		msg.thumbData = datas;	// 压缩至限制大小并处理完成后的图片二进制数据
		System.out.println("WebPageToWX.msg.thumbData=" + msg.thumbData.length);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	/********************************************************************************************************************
	 	   微信SDK 回调接口
	********************************************************************************************************************/
	// 处理微信回传的信息
	public void onReq(BaseReq req) {
		System.out.println("onReq.getType()=" + req.getType());
		// Only request type 4 is acted on, showing a toast through the activity kept by
		// registerApp.
		switch (req.getType()) {
			case 4:
				// 从微信获取消息
				showMsgFromWX(req);
				break;
			default:
				break;
		}
	}
	
	// 点击后回调给我们应用的intent和信息
	public void showMsgFromWX(BaseReq req) {
		String title = "showMsgFromWX";
		Toast.makeText(mActivity, title, Toast.LENGTH_LONG).show();
	}
	
	// 发送到微信的请求的响应结果，会回调到该方法
	public void onResp(BaseResp resp) {
		String result;
		// Any code other than OK, user cancel and auth denied becomes the generic error text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:  //ERR_OK = 0(用户同意)
			result = "成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:   //ERR_USER_CANCEL = -2;(用户取消)
			result = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:    //ERR_AUTH_DENIED = -4(用户拒绝授权)
			result = "被拒绝";
			break;
		default:
			result = "出错";
			break;
		}

		if (myhandler == null) {
			myhandler = new MyHandler(Looper.getMainLooper());
		}
		// Posted rather than called directly, so the native callback runs on the main looper
		// whatever thread delivered the response.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = new Object[] { resp.errCode, result };
		myhandler.sendMessage(msg);
	}
	
	/**
	 * Null until registerApp runs; WXEntryActivity checks for that before handling an intent.
	 */
	public IWXAPI getWXapi() {
		return api;
	}
}
