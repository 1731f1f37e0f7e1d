/*
 * Connects the GL-based game to Android services and views through one object built from the
 * activity, its GLThread and its GLSurfaceView, and calls back into GLThread's static hooks for
 * extension data and video status. View changes are not made on the calling thread: each request
 * is packed into a Bundle and posted to UfoHandler under a numeric what code, and each creation
 * call returns a view flag, allocated up front, that later calls use to address the same view.
 * Sounds and videos are tracked in maps keyed by each player's hashCode, which is also the ID
 * returned to callers, alongside a path-keyed cache of prepared sound players. Most accesses to
 * these maps happen under this object's monitor, and the query and control methods empty their ID
 * maps when a call on a player throws. Login and ticket data are read from the launch Intent in
 * the constructor; the remaining methods answer network, device, package, sharing, push and
 * QR-code requests directly.
 */
package com.tencent.jni;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.capture.CaptureActivity;
import com.tencent.gles.GLSurfaceView;
import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;
import com.tencent.wx.WXShareManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

public class JNIInterface {
	final public static String nothing_Flag = "Nothing";
	final public static String copy_Flag = "Copy";
	/**
	 * Module id handled by ufoGeneralPlatformRequest, which starts the resource copy; the first
	 * two content bytes carry its two boolean switches.
	 */
	final public static int Key_UnzipRes = 1;
	
	//APN 类型
	private static final int APNTYPE_UNKNOWN = 0x00000000;
	/**
	 * APN type codes are distinct single bits. getApnType returns them and setApnType accepts
	 * them, and APNTYPE_UNKNOWN (0) is the result for anything unrecognized.
	 */
	private static final int APNTYPE_DEFAULT = 0x00000001;
	private static final int APNTYPE_CMNET = 0x00000002;
	private static final int APNTYPE_CMWAP = 0x00000004;
	private static final int APNTYPE_WIFI = 0x00000008;
	private static final int APNTYPE_UNINET = 0x00000010;
	private static final int APNTYPE_UNIWAP = 0x00000020;
	private static final int APNTYPE_NET = 0x00000040;
	private static final int APNTYPE_WAP = 0x00000080;
	private static final int APNTYPE_CTNET = 0x00000100;
	private static final int APNTYPE_CTWAP = 0x00000200;
	private static final int APNTYPE_CMWIFI = 0x00000400;
	private static final int APNTYPE_UNIWIFI = 0x00000800;
	private static final int APNTYPE_CTWIFI = 0x00001000;
	private static final int APNTYPE_UNI3GNET = 0x00002000;
	private static final int APNTYPE_UNI3GWAP = 0x00004000;
	private static final int APNTYPE_HKWIFI = 0x00008000;

	// 视频播放器回调参数
	public static final int VIDEO_NOT_FOUND = 0;
	/**
	 * Status codes passed to GLThread.ufoVideoCallback; within this class only ufoVideoPlay sends
	 * one, VIDEO_NOT_FOUND, when a path cannot be opened.
	 */
	public static final int VIDEO_START = 1;
	public static final int VIDEO_ERROR = 2;
	public static final int VIDEO_FINISH = 3;
	public static final int VIDEO_PAUSE = 4;
	public static final int VIDEO_RESUME = 5;
	public static final int VIDEO_REPEAT = 6;
	
	private Activity mActivity;
	private GLSurfaceView mGLSurfaceView;
	/**
	 * Marked done by exit and given the keep-handle-on-pause switch; its static hooks are used for
	 * extension data and video status.
	 */
	private GLThread mGLThread;
	private int mScreenWidth, mScreenHeight;
	private Vibrator mVibrator;
	/**
	 * Receives the UI requests as Messages, allocates the view flags and looks up live views for
	 * the synchronous getters such as getText and webViewCanGoBack.
	 */
	private UfoHandler mUfoHandler;

	// 屏幕常亮相关
	private PowerManager mPowerManager;
	/**
	 * Bright-screen wake lock created once in the constructor. ufoSetKeepScreenOn acquires and
	 * releases it, and mKeepScreenOn records whether this object holds it, so acquire and release
	 * stay paired; wake locks are reference-counted by default.
	 */
	private PowerManager.WakeLock mWakeLock;
	private boolean mKeepScreenOn;

	// 音乐播放
	private HashMap<Integer, MyMediaPlayer> mMediaPlayerBackground;
	/**
	 * Live sound players keyed by hashCode, which ufoSoundPlay hands back as the sound ID.
	 * Background music and effects are kept apart so that ufoBackgroundSoundVolume reaches only
	 * the former, while the per-ID methods search background first, then effects.
	 */
	private HashMap<Integer, MyMediaPlayer> mMediaPlayerEffect;
	/**
	 * Uncached players that finished playing. The completion listener in ufoSoundPlay adds them,
	 * and the next ufoSoundPlay releases them and empties the list under the same monitor.
	 */
	ArrayList<MediaPlayer> mMediaPlayerListReleased;
	/**
	 * Set by the global ufoSoundPause and cleared by ufoSoundResume, so that repeated global pause
	 * or resume calls act only once. The per-ID pause and resume leave it alone.
	 */
	private boolean mMediaPlayerPaused;

	// 从音效缓存中播放音效
	private HashMap<String, MyMediaPlayer> mMediaPlayerMapCached;

	// 视频播放
	HashMap<Integer, MyVideoMediaPlayer> mMediaPlayerVideo;
	/**
	 * Plays the same role as mMediaPlayerPaused for the video players in mMediaPlayerVideo, which
	 * are also keyed by hashCode.
	 */
	private boolean mMediaPlayerVideoPaused;

	// 是否是从大厅启动的
	private boolean mStartedFromHall = false;
	/**
	 * Hall login data set by the constructor and sent back by notifyHallLoginSuc. mAccount holds
	 * the decimal form of a long, so Long.parseLong can read it back.
	 */
	private String mAccount;
	private byte[] mMd5Pwd;

	public boolean isMStartedFromHall() {
		return mStartedFromHall;
	}

	public void setMStartedFromHall(boolean mStartedFromHall) {
		this.mStartedFromHall = mStartedFromHall;
	}

	public void setMAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public String getMAccount() {
		return mAccount;
	}

	public void setMMd5Pwd(byte[] mMd5Pwd) {
		this.mMd5Pwd = mMd5Pwd;
	}

	public byte[] getMMd5Pwd() {
		return mMd5Pwd;
	}

	/* 票據 */
	private String SID = null;
	/**
	 * The ticket fields are filled only when the activity was started from the hall and stay null
	 * otherwise; getByteArray exposes them by index 0 to 6.
	 */
	private byte[] A8 = null; // 票据数据
	private byte[] PC_D3_GTKEY_ST = null; // 操作票据d3的sessionkey
	private byte[] PC_D3_ST = null; // 操作票据d3的sessionticket
	private byte[] MB_D3_GTKEY_ST = null; // 操作票据d3的sessionkey
	private byte[] MB_D3_ST = null; // 操作票据d3的sessionticket
	private byte[] MB_ENCRYPT_A8_AUTH = null; // 加密后的授权数据
	private byte[] MB_ENCRYPT_D3_AUTH = null; // 加密后的d3授权数据
	private byte[] A2A2Key = null; // 當前登錄信息

	private static final float MAX_BRIGHTENESS = 255.0f;
	/**
	 * setBrightness maps a level to (MIN_BRIGHTNESS + level × FULL_BRIGHTNESS) / FULL_BRIGHTNESS,
	 * so a level of 0 gives 0.02 rather than 0.
	 */
	private static final float FULL_BRIGHTNESS = 250.0f;
	private static final float MIN_BRIGHTNESS = 5.0f;

	/**
	 * Telephony provider URIs for the preferred-APN row and for the full APN table, used by
	 * getApnProxy, setApnType and ufoGetApnInfo.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");

	public static final String APN_PROP_PROXY = "proxy";

	/**
	 * Selectors for ufoGetApnInfo. APN_ID asks for an identifier (the BSSID on Wi-Fi, the _id
	 * column otherwise) and APN_NAME asks for a name (the SSID, or the APN's name column).
	 */
	private static final int APN_ID = 0;
	private static final int APN_NAME = 1;

	/**
	 * Canvas filter used by renderText. The first argument clears no paint flags; the second
	 * forces anti-aliasing, dithering, linear and subpixel text and bitmap filtering on every
	 * draw, whatever the paint itself sets.
	 */
	static PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

	/**
	 * Needs the live activity: it fetches the vibrator and power services from it, builds the
	 * handler on it and reads the hall launch extras from its Intent. The audio and video maps
	 * start empty and unpaused.
	 */
	public JNIInterface(Activity activity, GLThread glThread, GLSurfaceView glSurfaceView) {
		mActivity = activity;
		mGLThread = glThread;
		mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		mUfoHandler = new UfoHandler(activity);
		mGLSurfaceView = glSurfaceView;

		// 屏幕常亮相关
		mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		// Only created here; the lock is not held until ufoSetKeepScreenOn(true) is called.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		mKeepScreenOn = false;

		// 背景音效
		mMediaPlayerBackground = new HashMap<Integer, MyMediaPlayer>();

		// 音效
		mMediaPlayerEffect = new HashMap<Integer, MyMediaPlayer>();

		// 播放完毕回调中释放的媒体播放器的列表
		mMediaPlayerListReleased = new ArrayList<MediaPlayer>();

		// 音效缓存
		mMediaPlayerMapCached = new HashMap<String, MyMediaPlayer>();

		// 视频播放器
		mMediaPlayerVideo = new HashMap<Integer, MyVideoMediaPlayer>();

		// 音乐暂停标志，置false，此标志仅用于对音乐的控制
		mMediaPlayerPaused = false;

		// 从大厅启动时 初始化相关参数
		boolean startFromHall = mActivity.getIntent().getBooleanExtra("KEY_START_FROM_HALL", false);
		// For a hall launch, the account arrives as a long (0 when the extra is missing) and is
		// kept as its decimal string. Ticket extras absent from the Intent stay null.
		if (startFromHall) {
			String account = String.valueOf(mActivity.getIntent().getLongExtra("KEY_CURACCOUNT", 0));
			byte[] md5Pwd = mActivity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
			A2A2Key = mActivity.getIntent().getByteArrayExtra("a2_a2key");

			// A missing or empty password extra becomes a 16-byte array of zeros, so the length
			// check below still passes.
			if (md5Pwd == null || md5Pwd.length == 0) {
				md5Pwd = new byte[16];
				for (int i = 0; i < 16; i++)
					md5Pwd[i] = 0;
			}

			// account comes from String.valueOf on a long and md5Pwd holds at least one byte at
			// this point, so this condition holds whenever the hall flag is set.
			if (account != null && account.length() > 0 && md5Pwd != null && md5Pwd.length > 0) {
				setMStartedFromHall(startFromHall);
				setMAccount(account);
				setMMd5Pwd(md5Pwd);
			}

			// 票据数据
			SID = mActivity.getIntent().getStringExtra("sid");
			A8 = mActivity.getIntent().getByteArrayExtra("a8");
			PC_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3_gtkey_st");
			PC_D3_ST = mActivity.getIntent().getByteArrayExtra("d3_st");
			MB_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3a_gtkey_st");
			MB_D3_ST = mActivity.getIntent().getByteArrayExtra("d3a_st");
			MB_ENCRYPT_A8_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_auth");
			MB_ENCRYPT_D3_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_d3_auth");
		}
	}

	/**
	 * 清空编辑框
	 */
	public boolean clearText(String viewFlag) {
		// Like the other view setters here, this only posts a Message (what 8) carrying the view
		// flag and returns true at once. The handler clears the box later, on its own thread, and
		// the return value does not report whether the flag named a view.
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 8;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * 创建编辑框
	 */
	public String createEditText(int x, int y, int w, int h, int textSize, int textColor, boolean isVisible, boolean isSingleLine, String defaultString, boolean isPassword,
			int keyboardType, int alignType, String hint) {
		// The view flag is allocated synchronously so the caller can address the edit box at once,
		// but the box itself is built only when the handler processes message 6 with every
		// parameter from the Bundle.
		String viewFlag = mUfoHandler.allocViewFlag();

		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("w", w);
		data.putInt("h", h);
		data.putInt("textSize", textSize);
		data.putInt("textColor", textColor);
		data.putBoolean("isVisible", isVisible);
		data.putBoolean("isSingleLine", isSingleLine);
		data.putString("defaultString", defaultString);
		data.putBoolean("isPassword", isPassword);
		data.putInt("keyboardType", keyboardType);
		data.putInt("alignType", alignType);
		data.putString("viewFlag", viewFlag);
		data.putString("hint", hint);

		Message msg = new Message();
		msg.what = 6;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);

		return viewFlag;
	}

	/**
	 * Follows the same pattern as createEditText, using message 34 with the normal and pressed
	 * image paths. The returned flag addresses the button in showView, hideView, removeView and
	 * the position and size setters.
	 */
	public String createImageButton(int x, int y, int w, int h, boolean isVisible, String imagePathNormal, String imagePathPressed) {
		String viewFlag = mUfoHandler.allocViewFlag();

		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("w", w);
		data.putInt("h", h);
		data.putBoolean("isVisible", isVisible);
		data.putString("imagePathNormal", imagePathNormal);
		data.putString("imagePathPressed", imagePathPressed);
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 34;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);

		return viewFlag;
	}

	/**
	 * Create a new MediaPlayer and prepare to read it.
	 */
	public MyMediaPlayer createMediaPlayer(String soundFilePath, boolean noAccessFromSdcard) {
		// Builds a player and prepares it synchronously. It returns null if setting the source or
		// preparing throws one of the caught exceptions. When noAccessFromSdcard is true, the path
		// is used exactly as given; otherwise ActivityMain.hasReadFromAssets decides between the
		// APK assets and a filesystem path.
		try {
			Log.i("createMediaPlayer", String.format("--------soundFilePath: %s", soundFilePath));
			
			MyMediaPlayer mediaPlayer = new MyMediaPlayer();
			boolean hasReadFromAssets = ((ActivityMain) mActivity).hasReadFromAssets();

			// 如果noAccessFromSdcard为false设定DataSource时，分别考虑从Assets和其他（Sdcard）读取；
			// 如果为true，直接按路径读取
			if (!noAccessFromSdcard) {
				// Asset paths are relative, so the first character, the leading '/', is cut off
				// before openFd; for example "/snd/a.ogg" becomes "snd/a.ogg".
				if (hasReadFromAssets) {
					// 要去掉“/”
					soundFilePath = soundFilePath.substring(1);
					AssetFileDescriptor afd = mActivity.getAssets().openFd(soundFilePath);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mediaPlayer.setDataSource(soundFilePath);
				}
			} else {
				mediaPlayer.setDataSource(soundFilePath);
			}

			// prepare() blocks until the source is ready, so callers can start the returned player
			// immediately.
			mediaPlayer.prepare();

			return mediaPlayer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Marks the GL thread as done and then kills this process, so the call does not return.
	 */
	public void exit() {
		mGLThread.setDone(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public byte[] getA2A2Key() {
		return A2A2Key;
	}

	/**
	 * Reads the proxy column of the first preferred-APN row. It returns null when the provider
	 * gives no cursor or no rows. getApnType treats a non-empty result as a WAP-style connection.
	 */
	public String getApnProxy() {
		String result = null;

		Cursor cursor = mActivity.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		if (cursor == null)
			return result;
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			result = cursor.getString(cursor.getColumnIndex(APN_PROP_PROXY));
		}
		cursor.close();
		return result;
	}

	/**
	 * Classifies the active connection. Wi-Fi is recognized by type name; other networks are
	 * matched by the prefix of the lowercased extra info, with the carrier-specific prefixes
	 * checked before the generic "wap" and "net" ones. For example, an extra info of "CMNET"
	 * lowercases to "cmnet" and returns APNTYPE_CMNET (2). No active network, an unmatched name or
	 * any exception gives APNTYPE_UNKNOWN.
	 */
	public int getApnType() {
		try {
			ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = manager.getActiveNetworkInfo();

			if (netInfo == null)
				return APNTYPE_UNKNOWN;

			String strAPN = netInfo.getTypeName().toUpperCase();
			if (strAPN.equals("WIFI"))
				return APNTYPE_WIFI;

			// getExtraInfo can return null; the resulting exception lands in the catch below and
			// yields APNTYPE_UNKNOWN.
			strAPN = netInfo.getExtraInfo().toLowerCase();
			if (strAPN.startsWith("cmwap")) {
				// 中国移动wap上网方式
				return APNTYPE_CMWAP;
			} else if (strAPN.startsWith("cmnet") || strAPN.startsWith("epc.tmobile.com")) {
				// 中国移动net上网方式
				return APNTYPE_CMNET;
			} else if (strAPN.startsWith("uniwap")) {
				// 中国联通wap上网方式
				return APNTYPE_UNIWAP;
			} else if (strAPN.startsWith("uninet")) {
				// 中国联通net上网方式
				return APNTYPE_UNINET;
			} else if (strAPN.startsWith("wap")) {
				// wap上网方式
				return APNTYPE_WAP;
			} else if (strAPN.startsWith("net")) {
				// net上网方式
				return APNTYPE_NET;
			} else if (strAPN.startsWith("#777")) {
				// 电信上网方式，有代理则为wap
				String strProxy = getApnProxy();
				if (strProxy != null && strProxy.length() > 0)
					return APNTYPE_CTWAP;
				return APNTYPE_CTNET;
			} else if (strAPN.startsWith("ctwap")) {
				// 电信wap上网方式
				return APNTYPE_CTWAP;
			} else if (strAPN.startsWith("ctnet")) {
				// 电信net上网方式
				return APNTYPE_CTNET;
			} else if (strAPN.startsWith("3gwap")) {
				// 联通3g wap上网方式
				return APNTYPE_UNI3GWAP;
			} else if (strAPN.startsWith("3gnet")) {
				// 联通3g net上网方式
				return APNTYPE_UNI3GNET;
			}
		} catch (Exception e) {
			return APNTYPE_UNKNOWN;
		}

		return APNTYPE_UNKNOWN;
	}

	/**
	 * 获取票据
	 * 
	 * @param id
	 *            byte数组的id（可以从JNI获取）
	 * @return 相应的byte数组
	 */
	public byte[] getByteArray(int id) {
		// Index map: 0 A8, 1 PC_D3_GTKEY_ST, 2 PC_D3_ST, 3 MB_D3_GTKEY_ST, 4 MB_D3_ST, 5
		// MB_ENCRYPT_A8_AUTH, 6 MB_ENCRYPT_D3_AUTH. Any other id, or a ticket the launch Intent
		// lacked, gives null. The stored array itself is returned.
		byte[] byteArray = null;

		switch (id) {
		case 0:
			byteArray = A8;
			break;
		case 1:
			byteArray = PC_D3_GTKEY_ST;
			break;
		case 2:
			byteArray = PC_D3_ST;
			break;
		case 3:
			byteArray = MB_D3_GTKEY_ST;
			break;
		case 4:
			byteArray = MB_D3_ST;
			break;
		case 5:
			byteArray = MB_ENCRYPT_A8_AUTH;
			break;
		case 6:
			byteArray = MB_ENCRYPT_D3_AUTH;
			break;
		}

		return byteArray;
	}

	public String getDeviceName() {
		return android.os.Build.MODEL;
	}

	public String getMSID() {
		return SID;
	}

	/**
	 * Returns the API level as the string Build.VERSION.SDK. This class parses the same field with
	 * Integer.parseInt for its own version checks.
	 */
	public String getSDKVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * Measured size of the GL surface view, which is 0 until the view has gone through a measure
	 * pass.
	 */
	public int getScreenHeight() {
		return mGLSurfaceView.getMeasuredHeight();
	}

	public int getScreenWidth() {
		return mGLSurfaceView.getMeasuredWidth();
	}

	public String getSdcardPath() {
		return BaseResUtill.sSdcardPath;
	}

	/**
	 * Reads the view directly instead of posting a Message, so it sees only a box the handler has
	 * already built. An unknown flag gives an empty string, and the flag of a view that is not an
	 * EditText throws ClassCastException.
	 */
	public String getText(String viewFlag) {
		View view = mUfoHandler.findView(viewFlag);
		if (view != null) {
			EditText edit = (EditText) view;
			return edit.getText().toString();
		}

		return "";
	}

	/**
	 * 隐藏控件
	 */
	public boolean hideView(String viewFlag) {
		// Posts message 1; returns at once, like clearText.
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Reads the mTextChanged field of the handler's MyEditText wrapper directly; an unknown flag
	 * gives false. Nothing in this class resets the field.
	 */
	public boolean isEditTextChanged(String viewFlag) {
		UfoHandler.MyEditText editText = mUfoHandler.findMyEditText(viewFlag);
		if (editText != null)
			return editText.mTextChanged;

		return false;
	}

	public void notifyHallLoginSuc() {
		// Only the app that started the game from the hall, its referrer, hears of the login.
		Uri hall = Integer.parseInt(Build.VERSION.SDK) >= 22 ? mActivity.getReferrer() : null;
		// The broadcast is addressed only to the referrer's host, used as a package name, so below
		// API level 22, where hall is null, nothing is sent. The account string is parsed back to
		// the long the hall sent, and the save-password and auto-login extras are always true.
		if (mStartedFromHall == true && hall != null && mAccount != null && mAccount.length() > 0 && mMd5Pwd != null && mMd5Pwd.length > 0) {
			// 通知大厅登录成功
			Intent broadIntent = new Intent("com.tencent.qqgame.gamenotification"); // 要發的廣播的識別
			broadIntent.setPackage(hall.getHost());
			broadIntent.putExtra("KEY_ID", 1);
			broadIntent.putExtra("KEY_LOGIN_ACCOUNT", Long.parseLong(this.mAccount));
			broadIntent.putExtra("KEY_LOGIN_PWD", this.mMd5Pwd);
			broadIntent.putExtra("KEY_SAVE_PWD", true);
			broadIntent.putExtra("KEY_AUTO_LOGIN", true);
			mActivity.sendBroadcast(broadIntent);
		}
	}

	/**
	 * 打开一个网页
	 */
	public void openURL(final String url) {
		// Hands the URL to whichever activity handles ACTION_VIEW. Uri.parse does not validate the
		// string, and startActivity throws ActivityNotFoundException when nothing can open it.
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Posts message 2 to drop the view; like clearText, it returns before the handler acts.
	 */
	public boolean removeView(String viewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 2;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * 绘制文本的方法
	 * 
	 * @param aStr
	 *            - 要绘制的文本
	 * @param aSize
	 *            - 文本的字体大小
	 * @param aBold
	 *            - 0 不粗体，1 粗体
	 * @param aIndex
	 *            - 最低位为1时计算宽高，否则输出绘制文本到Buf
	 * @param color_r
	 *            - 字体颜色分量，浮点，范围0.0-1.0
	 * @param color_g
	 *            - 字体颜色分量，浮点，范围0.0-1.0
	 * @param color_b
	 *            - 字体颜色分量，浮点，范围0.0-1.0
	 * @param aWidth
	 *            - 绘制文本区域的宽度
	 * @param bufHeight
	 *            - 输出数据区域的高度
	 * @param buf
	 *            - 文本绘制之后的输出数据
	 * @return 0: 说明绘制成功，字符串绘制在buf中 其他: 高16位为宽度，低16位为高度
	 */
	public int renderText(String aStr, int aSize, int aBold, int aIndex, float color_r, float color_g, float color_b, int aWidth, int bufHeight, byte[] buf) {
		// Lays the text out with StaticLayout in a box aWidth + 1 pixels wide, so lines wrap at
		// that width. With bit 0 of aIndex set, it only measures and returns a packed width and
		// height. Otherwise it draws into an aWidth × bufHeight ARGB_8888 bitmap, copies the
		// pixels into buf and returns 0.
		TextPaint mPaint = new TextPaint();
		// Colour components in 0.0–1.0 are scaled to 0–255 and truncated, so 0.5 gives 127; alpha
		// is always opaque.
		mPaint.setARGB(255, (int) (color_r * 255), (int) (color_g * 255), (int) (color_b * 255));
		mPaint.setTextSize(aSize);
		if (aBold == 1)
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// 让绘制的字型更清晰
		mPaint.setAntiAlias(true);
		mPaint.setSubpixelText(true);
		mPaint.setDither(true);
		mPaint.setLinearText(true);
		mPaint.setFilterBitmap(true);

		// With includePad set to true, the layout adds top and bottom padding, which the height
		// arithmetic below partly removes.
		StaticLayout layout = new StaticLayout(aStr, mPaint, aWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		// 自己计算文本高度，去掉多出的bottomPadding
		int height = layout.getHeight();
		int topPadding = layout.getTopPadding();
		int bottomPadding = layout.getBottomPadding();
		// topPadding is zero or negative and bottomPadding zero or positive. For a height of 40,
		// topPadding −3 and bottomPadding 5, this gives 40 − (5 − (−3)) = 32.
		int textHeight = height - (bottomPadding - topPadding);

		// The width is measureText of the whole string, rounded to the nearest pixel, so it
		// ignores line wrapping. For example, 120.6 rounds to 121, and with textHeight 32 the
		// result is (121 << 16) | 32 = 7929888. Heights must stay below 65536 to keep the two
		// fields apart.
		if ((aIndex & 1) != 0) {
			// 返回宽度（高16位）和高度（低16位）
			return ((int) (mPaint.measureText(aStr) + 0.5) << 16) | textHeight;
		}

		// bufHeight, not textHeight, sets the bitmap height. buf must hold at least aWidth ×
		// bufHeight × 4 bytes, or copyPixelsToBuffer throws.
		Bitmap mBuf = Bitmap.createBitmap(aWidth, bufHeight, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBuf);

		mCanvas.setDrawFilter(paintFlagsDrawFilter);
		mCanvas.scale(1, -1); // 上下翻转
		// After the flip, a layout y maps to bitmap row textHeight − topPadding − y. The text
		// therefore fills rows from the bottom upward with its first line lowest, and a reader
		// that treats row 0 as the bottom sees it upright.
		mCanvas.translate(0, -textHeight - (-topPadding));
		
		layout.draw(mCanvas);

		if (buf != null) {
			ByteBuffer bbuf = ByteBuffer.wrap(buf);
			bbuf.order(ByteOrder.nativeOrder());
			mBuf.copyPixelsToBuffer(bbuf);
		}

		// The bitmap is recycled straight away because its pixels now live in buf, or are no
		// longer needed.
		mBuf.recycle();
		
		return 0;
	}

	public void setA2A2Key(byte[] a2Key) {
		this.A2A2Key = a2Key;
	}

	/**
	 * Maps an APN type bit to its APN name. Only below API level 14, it then looks up the current
	 * APN row with that name and writes that row's _id as the preferred APN. It returns true only
	 * when the update touched at least one row. Unmapped types such as Wi-Fi, NET, WAP or UNKNOWN,
	 * newer systems, a missing row and an SQLException all give false.
	 */
	public boolean setApnType(int apnType) {
		String apn = null;
		switch (apnType) {
		case APNTYPE_CMNET:
			apn = "cmnet";
			break;
		case APNTYPE_CMWAP:
			apn = "cmwap";
			break;
		case APNTYPE_CTNET:
			apn = "ctnet";
			break;
		case APNTYPE_CTWAP:
			apn = "ctwap";
			break;
		case APNTYPE_UNINET:
			apn = "uninet";
			break;
		case APNTYPE_UNIWAP:
			apn = "uniwap";
			break;
		case APNTYPE_UNI3GWAP:
			apn = "3gwap";
			break;
		case APNTYPE_UNI3GNET:
			apn = "3gnet";
			break;
		}

		// 仅在SDK版本低于14时通过ContentProvider配置APN
		if (apn != null && Integer.parseInt(Build.VERSION.SDK) < 14) {
			Cursor mCursor = null;

			try {
				ContentResolver resolver = mActivity.getContentResolver();
				String where = " apn = ? and current = 1";

				mCursor = resolver.query(APN_URI, null, where, new String[] { apn.toLowerCase() }, null);

				String id = null;

				if (mCursor != null && mCursor.moveToFirst()) {
					id = mCursor.getString(mCursor.getColumnIndex("_id"));
				}

				if (mCursor != null)
					mCursor.close();

				if (id != null) {
					ContentValues updateValues = new ContentValues();
					updateValues.put("apn_id", id);
					int ret = resolver.update(PREFERRED_APN_URI, updateValues, null, null);
					if (ret > 0)
						return true;
				}
			} catch (SQLException e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}

		return false;
	}

	/**
	 * For levels 0 to 1 the mapping gives 0 → 0.02, 0.5 → 0.52 and 1 → 1.02, which is capped to 1.
	 * Only the upper end is clamped, so negative levels pass through. The value goes to the
	 * handler as message 13 instead of being applied here.
	 */
	public void setBrightness(float level) {
		level = (MIN_BRIGHTNESS + level * FULL_BRIGHTNESS) / FULL_BRIGHTNESS;
		level = level > 1 ? 1 : level;

		Bundle data = new Bundle();
		data.putFloat("brightness", level);

		Message msg = new Message();
		msg.what = 13;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	/**
	 * Fixes the activity to portrait or landscape rather than a sensor-driven orientation.
	 */
	public void setOrientation(boolean bPortrate) {
		if (bPortrate)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Posts message 9. The new text appears only when the handler runs, so a getText made
	 * immediately afterwards can still return the old value.
	 */
	public boolean setText(String viewFlag, String strValue) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putString("strValue", strValue);

		Message msg = new Message();
		msg.what = 9;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Posts message 11 with the colour int exactly as given.
	 */
	public boolean setTextColor(String viewFlag, int color) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putInt("textColor", color);

		Message msg = new Message();
		msg.what = 11;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Unlike the other setters, this one carries the length in msg.arg1 rather than in the Bundle,
	 * under message 15.
	 */
	public boolean setTextMaxLength(String viewFlag, int len) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 15;
		msg.arg1 = len;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Posts message 12 with the new text size.
	 */
	public boolean setTextSize(String viewFlag, int size) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putInt("textSize", size);

		Message msg = new Message();
		msg.what = 12;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Height, width and position travel as separate messages (5, 4 and 3), each applied by the
	 * handler on its own turn.
	 */
	public boolean setViewHeight(String viewFlag, int height) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putInt("viewHeight", height);

		Message msg = new Message();
		msg.what = 5;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	public boolean setViewPosition(String viewFlag, int x, int y) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putInt("x", x);
		data.putInt("y", y);

		Message msg = new Message();
		msg.what = 3;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	public boolean setViewWidth(String viewFlag, int width) {
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);
		data.putInt("viewWidth", width);

		Message msg = new Message();
		msg.what = 4;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * 显示控件
	 */
	public boolean showView(String viewFlag) {
		// Posts message 0; returns at once, like the other view setters.
		Bundle data = new Bundle();
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 0;
		msg.setData(data);

		mUfoHandler.sendMessage(msg);

		return true;
	}

	/**
	 * Preloads a prepared player for a path, so later ufoSoundPlay calls reuse it instead of
	 * preparing again. A path already cached is left as it is, and a failed creation caches
	 * nothing, so a later call retries. Cached players get no completion listener here; they are
	 * released by ufoRemoveSoundFromCache, or by ufoSoundStop while they are tracked as playing.
	 */
	public void ufoAddSoundToCache(String soundFilePath, boolean noAccessFromSdcard) {
		Log.i("ufoAddSoundToCache", String.format("--------soundFilePath: %s", soundFilePath));
		
		try {
			// 如果在音效缓存中已经存在，就忽略；如果不存在加入到缓存中
			MyMediaPlayer mediaPlayer = mMediaPlayerMapCached.get(soundFilePath);
			if (mediaPlayer == null) {
				mediaPlayer = createMediaPlayer(soundFilePath, noAccessFromSdcard);
				if (mediaPlayer != null) {
					mMediaPlayerMapCached.put(soundFilePath, mediaPlayer);
				}
			}
			
			Log.i("ufoAddSoundToCache", String.format("--------cache count: %d", mMediaPlayerMapCached.size()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the background players; effects keep their volume. If any setVolume throws,
	 * both ID maps are emptied without releasing the players, so later per-ID calls no longer find
	 * them; the other sound methods handle exceptions the same way.
	 */
	public void ufoBackgroundSoundVolume(float volume) {
		synchronized (this) {
			try {
				for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerBackground.entrySet()) {
					MyMediaPlayer mediaPlayer = entry.getValue();
					mediaPlayer.setVolume(volume, volume);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	public boolean ufoCanCapture() {
		return true;
	}

	public boolean ufoCanShareToWX() {
		return WXShareManager.getInstance().canShare();
	}

	public boolean ufoCanShareToWXSceneTimeline() {
		return WXShareManager.getInstance().canShareToWXSceneTimeline();
	}

	/**
	 * Starts the scanner activity for a result. The outcome is delivered to the activity's
	 * onActivityResult under REQUEST_CODE_CAPTURE and is not returned here.
	 */
	public void ufoCaptureCDKey() {
		Intent it = new Intent();
		it.setClass(mActivity, CaptureActivity.class);

		mActivity.startActivityForResult(it, ActivityMain.REQUEST_CODE_CAPTURE);
	}

	/**
	 * Encodes the content as UTF-8 into a size × size module matrix, paints set modules black and
	 * the others white at index y × size + x, and returns the PNG bytes. Encoding failures return
	 * null. size must be positive for the pixel array and the bitmap.
	 */
	public byte[] ufoCreateQRCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException | IllegalArgumentException e) {
			Log.e("JNIInterface", "[ufoCreateQRCode] " + e);
			return null;
		}
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public void ufoGeneralPlatformRequest(int module, byte[] content) {
		Log.i("JNIInterface", "[ufoGeneralPlatformRequest] id:" + module);

		switch (module) {
		
		// content[0] and content[1] each count as true only when equal to 1, and a missing byte
		// counts as false. So {1} gives (true, false) and an empty array gives (false, false).
		// Other module ids are only logged.
		case Key_UnzipRes:
			((ActivityMain) mActivity).startCopyRes(content.length == 0 ? false : content[0] == (byte) 0x01, content.length < 2 ? false : content[1] == (byte) 0x01);
			break;

		default:
			break;
		}
	}

	/**
	 * While Wi-Fi is switched on, it reports the current Wi-Fi connection's BSSID or SSID and does
	 * not look at mobile APNs. Otherwise, and only below API level 14, it reads the _id or name of
	 * the first preferred-APN row. Any other case, or a type other than APN_ID or APN_NAME,
	 * returns "UNKNOWN".
	 */
	public String ufoGetApnInfo(int type) {
		String apnInfo = "UNKNOWN";

		// WIFI开启时返回WIFI的信息
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			if (type == APN_ID)
				apnInfo = wifiManager.getConnectionInfo().getBSSID();
			else if (type == APN_NAME)
				apnInfo = wifiManager.getConnectionInfo().getSSID();

			return apnInfo;
		}

		// 仅在SDK版本低于14时通过ContentProvider读取APN
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			ContentResolver resolver = mActivity.getContentResolver();
			Cursor mCurrentApn = null;

			try {
				mCurrentApn = resolver.query(PREFERRED_APN_URI, null, null, null, null);
				if (null != mCurrentApn) {
					if (mCurrentApn.getCount() != 0) {
						mCurrentApn.moveToFirst(); // 以第一条记录为当前apn
						if (type == APN_ID)
							apnInfo = mCurrentApn.getString(mCurrentApn.getColumnIndex("_id"));
						else if (type == APN_NAME)
							apnInfo = mCurrentApn.getString(mCurrentApn.getColumnIndex("name"));
					}
				}
			} catch (SQLException e) {

			} finally {
				if (mCurrentApn != null)
					mCurrentApn.close();
			}
		}

		return apnInfo;
	}

	/**
	 * Returns the path of the installed APK, or an empty string if the package lookup throws.
	 */
	public String ufoGetApplicationSourceDir() {
		String deviceDir = "";

		try {
			// 获取当前活动的程序对象
			Application application = mActivity.getApplication();

			// 获取应用程序包名
			String appName = application.getPackageName();

			// 获取应用程序对象的属性，包括应用程序的路径
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(appName, 0);

			// 返回获取到的路径
			deviceDir = appInfo.sourceDir;
		} catch (Exception e) {
		}

		return deviceDir;
	}

	public String ufoGetDataDirectory() {
		return mActivity.getFilesDir().getPath();
	}

	/**
	 * Returns the telephony device id. When that is null or empty, it instead returns a random
	 * number seeded from the current time and left-padded with zeros to 16 digits. Each such call
	 * produces a new value, so the fallback does not stay the same between calls.
	 */
	public String ufoGetDeviceIMEI() {
		StringBuffer Ret = new StringBuffer("");
		final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String temp = telephonyManager.getDeviceId();
			if (temp != null)
				Ret.append(temp);
		}

		if (Ret.toString().equals("")) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat format = new DecimalFormat("0");
			// The remainder is computed in float and is below 10^16 in magnitude; abs makes it
			// non-negative, and DecimalFormat("0") prints it with no grouping or decimals.
			String imei = String.valueOf(format.format(Math.abs(random.nextLong() % 10000000000000000f)));
			Ret.append(imei);
			// Left-pads with '0' until the string is 16 characters long; for example,
			// "12345678901234" (14 digits) becomes "0012345678901234".
			for (int i = Ret.length(); i < 16; ++i) {
				Ret.insert(0, '0');
			}
		}
		return Ret.toString();
	}

	/**
	 * Uses the same scheme as ufoGetDeviceIMEI, based on the subscriber id instead of the device
	 * id.
	 */
	public String ufoGetDeviceIMSI() {
		StringBuffer Ret = new StringBuffer("");
		final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String temp = telephonyManager.getSubscriberId();
			if (temp != null)
				Ret.append(temp);
		}

		if (Ret.toString().equals("")) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat format = new DecimalFormat("0");
			String imsi = String.valueOf(format.format(Math.abs(random.nextLong() % 10000000000000000f)));
			Ret.append(imsi);
			for (int i = Ret.length(); i < 16; ++i) {
				Ret.insert(0, '0');
			}
		}
		return Ret.toString();
	}

	/**
	 * Returns the launch Intent's party info, or a fixed test string when the extra is absent.
	 */
	public String ufoGetForgatherLaunchKey() {
		String launchKey = mActivity.getIntent().getStringExtra("HALL_PARTY_INFO");
		if (launchKey == null) {
			launchKey = "It's test launch key.";
		}

		return launchKey;
	}

	/**
	 * Returns an empty string instead of null when the extra is missing; ufoGetStateChannel does
	 * the same.
	 */
	public String ufoGetHallChannel() {
		String hallChannel = mActivity.getIntent().getStringExtra("KEY_INTENT_REPORT_HALLCHANNEL");
		if (null == hallChannel) {
			hallChannel = "";
		}

		return hallChannel;
	}

	/**
	 * Returns the uppercased MAC address from the current Wi-Fi connection info. A null MAC is
	 * returned as null, while a missing service or missing connection info gives the all-zero
	 * address string.
	 */
	public String ufoGetMacAddress() {
		// 获取WifiManager
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();

			if (info != null) {
				String mac = info.getMacAddress();

				if (mac != null)
					return mac.toUpperCase();

				Log.e("ufoGetMacAddress", "info.getMacAddress return null");
				return mac;
			} else {
				Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
			}
		} else {
			Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");
		}

		return "00:00:00:00:00:00";
	}
	
	/**
	 * Reports the uppercased BSSID of the current Wi-Fi connection, that is, the access point's
	 * address. It follows the same null and fallback rules as ufoGetMacAddress.
	 */
	public String ufoGetMacAddressWIFI() {
		// 获取WifiManager
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();

			if (info != null) {
				String mac = info.getBSSID();

				if (mac != null)
					return mac.toUpperCase();

				Log.e("ufoGetMacAddress", "info.getBSSID return null");
				return mac;
			} else {
				Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
			}
		} else {
			Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");
		}

		return "00:00:00:00:00:00";
	}

	public String ufoGetStateChannel() {
		String stateChannel = mActivity.getIntent().getStringExtra("KEY_REPORT_STATCHANNEL");
		if (null == stateChannel) {
			stateChannel = "";
		}

		return stateChannel;
	}

	public String ufoGetXGStartParam() {
		return ((ActivityMain) mActivity).getXGStartParam();
	}

	/**
	 * Posts message 14 and then blocks the calling thread on the handler's monitor for up to
	 * WAIT_MILLISECONDS (3000 ms). wait releases the monitor, so code on the handler's thread can
	 * synchronize on it and call notify to end the wait early. The result is whatever
	 * hasKeyboardHided reports afterwards, after a timeout as well.
	 */
	public boolean ufoHideKeyboard() {
		synchronized (mUfoHandler) {
			Message msg = new Message();
			msg.what = 14;
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return mUfoHandler.hasKeyboardHided();
	}

	/**
	 * Opens the system package installer on a file Uri built from the given path, in a new task.
	 * The call returns as soon as the intent has been started.
	 */
	public void ufoInstallPackage(String packagePath) {
		// 安装
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(packagePath)), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	/**
	 * Passes the id and bytes straight back through GLThread's static callback.
	 */
	public void ufoInterfaceExImpl(int id, byte[] data) {
		GLThread.ufoInterfaceExCallback(id, data);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case becomes false.
	 */
	public boolean ufoIsApplicationExist(String packageName) {
		// 获取PackageManager实例对象
		PackageManager packageManager = mActivity.getPackageManager();
		try {
			// 获取指定应用程序包名的应用程序信息
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean ufoIsWifiEnabled() {
		// 返回WIFI是否开启
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * True only when an active network exists and reports itself available; no traffic is sent to
	 * check it.
	 */
	public boolean ufoNetWorkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netAvailable = false;
		if (connectivityManager == null) {
			netAvailable = false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			netAvailable = networkInfo != null && networkInfo.isAvailable();
		}
		return netAvailable;
	}

	public void ufoRegisterToWX() {
		WXShareManager.getInstance().registerApp(mActivity);
	}

	/**
	 * 移出音效缓存中的单个音效
	 */
	public void ufoRemoveSoundFromCache(String soundFilePath) {
		// Under this object's monitor, releases the cached player for a path, removes its hashCode
		// ID from both playing maps and removes the path from the cache. A path that is not cached
		// changes nothing.
		Log.i("ufoRemoveSoundFromCache", String.format("--------soundFilePath: %s", soundFilePath));
		
		try {
			synchronized (this) {
				// 取得要停止的媒体播放器
				MyMediaPlayer mediaPlayer = mMediaPlayerMapCached.get(soundFilePath);

				if (mediaPlayer != null) {
					int mmlID = mediaPlayer.hashCode();
					mediaPlayer.release();
					mMediaPlayerBackground.remove(mmlID);
					mMediaPlayerEffect.remove(mmlID);

					mMediaPlayerMapCached.remove(soundFilePath);
				}
			}
			
			Log.i("ufoRemoveSoundFromCache", String.format("--------cache count: %d", mMediaPlayerMapCached.size()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a single text SMS. The sent PendingIntent broadcasts SMS_SEND_ACTIOIN, which the
	 * SmsReceiver registered here on the activity receives; delivery broadcasts SMS_RECV_ACTIOIN,
	 * for which this method registers no receiver.
	 */
	public void ufoSendMessage(String number, String msg) {
		IntentFilter sendFilter = new IntentFilter(SMS_SEND_ACTIOIN);
		mActivity.registerReceiver(new SmsReceiver(), sendFilter);

		Intent sendIntent = new Intent(SMS_SEND_ACTIOIN);
		Intent receiverIntent = new Intent(SMS_RECV_ACTIOIN);

		PendingIntent sendPI = PendingIntent.getBroadcast(mActivity, 0, sendIntent, 0);
		PendingIntent receiverPI = PendingIntent.getBroadcast(mActivity, 0, receiverIntent, 0);

		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(number, null, msg, sendPI, receiverPI);
	}

	/**
	 * Forwards to ActivityMain. mActivity must be an ActivityMain or the cast throws
	 * ClassCastException, as with the other ActivityMain casts in this class.
	 */
	public void ufoSetAccelerometer(boolean enabled) {
		((ActivityMain) mActivity).setAccelerometer(enabled);
	}

	public void ufoSetKeepHandleOnPause(boolean keep) {
		mGLThread.setKeepHandleOnPause(keep);
	}

	/**
	 * Repeated calls with the same value do nothing, so one release always matches one acquire.
	 */
	public void ufoSetKeepScreenOn(boolean keepScreenOn) {
		if (keepScreenOn) {
			if (!mKeepScreenOn) {
				mWakeLock.acquire();
				mKeepScreenOn = true;
			}
		} else {
			if (mKeepScreenOn) {
				mWakeLock.release();
				mKeepScreenOn = false;
			}
		}
	}

	public void ufoSetMultiTouchEnabled(boolean enabled) {
		((ActivityMain) mActivity).setMultiTouchEnabled(enabled);
	}

	/**
	 * Returns true at once when Wi-Fi is already in the wanted state. Otherwise it returns the
	 * result of setWifiEnabled. If that succeeded and newThread is false, the calling thread first
	 * polls every 1 ms, for up to 3000 polls (a little over 3 s), until the state matches; a
	 * timeout still returns true.
	 */
	public boolean ufoSetWifiEnabled(boolean enabled, boolean newThread) {
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);

		boolean ret = true;

		// 如果状态没有变化，则无需修改
		if (wifiManager.isWifiEnabled() == enabled)
			return true;

		ret = wifiManager.setWifiEnabled(enabled);
		if (ret && !newThread) {
			// 循环等待
			int count = 0;
			while (wifiManager.isWifiEnabled() != enabled && count < WAIT_MILLISECONDS) {
				try {
					Thread.sleep(1);
					++count;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Decodes the optional thumbnail bytes, and null, empty or undecodable data leaves the bitmap
	 * null. The arguments reach WXShareManager in the order url, user, summary.
	 */
	public void ufoShareWXSceneSession(String user, String summary, String url, byte[] thumbBitmap) {
		Bitmap bitmap = null;

		if (thumbBitmap != null && thumbBitmap.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(thumbBitmap, 0, thumbBitmap.length);
		}

		WXShareManager.getInstance().shareWXSceneSession(url, user, summary, bitmap);
	}

	/**
	 * Same as ufoShareWXSceneSession, but targets the timeline share.
	 */
	public void ufoShareWXSceneTimeline(String user, String summary, String url, byte[] thumbBitmap) {
		Bitmap bitmap = null;

		if (thumbBitmap != null && thumbBitmap.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(thumbBitmap, 0, thumbBitmap.length);
		}

		WXShareManager.getInstance().shareWXSceneTimeline(url, user, summary, bitmap);
	}

	/**
	 * Looks in the background map first, then in effects. Returns the position in milliseconds, or
	 * 0 for an unknown ID.
	 */
	public int ufoSoundCurrentTime(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.getCurrentPosition();

				mediaPlayer = mMediaPlayerEffect.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}

		return 0;
	}

	/**
	 * Same lookup order as ufoSoundCurrentTime; an unknown ID gives false.
	 */
	public boolean ufoSoundIsPlaying(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.isPlaying();

				mediaPlayer = mMediaPlayerEffect.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}

		return false;
	}

	/**
	 * Pauses every tracked player once. The flag stops a second call from pausing again until
	 * ufoSoundResume clears it.
	 */
	public void ufoSoundPause() {
		synchronized (this) {
			try {
				if (!mMediaPlayerPaused) {
					for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerBackground.entrySet()) {
						MyMediaPlayer mediaPlayer = entry.getValue();
						mediaPlayer.pause();
					}
					for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerEffect.entrySet()) {
						MyMediaPlayer mediaPlayer = entry.getValue();
						mediaPlayer.pause();
					}
					mMediaPlayerPaused = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Pauses one player and leaves mMediaPlayerPaused unchanged, so a later global ufoSoundResume
	 * resumes players only if a global pause set the flag.
	 */
	public void ufoSoundPause(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					mediaPlayer.pause();
				else {
					mediaPlayer = mMediaPlayerEffect.get(mmlID);
					if (mediaPlayer != null)
						mediaPlayer.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Plays a sound from the start and returns its ID (the player's hashCode) for the other
	 * ufoSound calls, or 0 when any step throws. A cached player for the path is reused, so
	 * playing a cached path twice restarts one player and returns the same ID; otherwise a new
	 * player is prepared and given a completion listener. bBack chooses between the background map
	 * and the effect map.
	 */
	public int ufoSoundPlay(final String soundFilePath, final boolean loop, final float volume, final boolean bBack, final boolean noAccessFromSdcard) {
		try {
			// 释放播放完毕后放入待释放列表的媒体播放器
			synchronized (this) {
				// Players queued by earlier completion callbacks are released here, at the start
				// of the next play, under the monitor.
				ListIterator<MediaPlayer> iterator = mMediaPlayerListReleased.listIterator();
				while (iterator.hasNext()) {
					MediaPlayer mediaPlayer = iterator.next();
					mediaPlayer.release();
				}
				mMediaPlayerListReleased.clear();
			}

			MyMediaPlayer mediaPlayer = mMediaPlayerMapCached.get(soundFilePath);
			if (mediaPlayer == null) {
				mediaPlayer = createMediaPlayer(soundFilePath, noAccessFromSdcard);
				Log.i("ufoSoundPlayFromByCache", String.format("--------play new music: %s", soundFilePath));

				// 声音正常播放完后被调用
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// On natural completion, an uncached player is queued for release and its ID
					// is dropped from both maps, so later queries for that ID return defaults. A
					// looping player does not report completion, so it stays tracked until it is
					// stopped.
					public void onCompletion(MediaPlayer mp) {
						synchronized (JNIInterface.this) {
							// 不在缓存中的媒体播放器放入待释放列表
							MyMediaPlayer mediaPlayer = mMediaPlayerMapCached.get(soundFilePath);
							if (mediaPlayer == null) {
								mMediaPlayerListReleased.add(mp);
							}

							int mediaPlayerID = mp.hashCode();
							mMediaPlayerBackground.remove(mediaPlayerID);
							mMediaPlayerEffect.remove(mediaPlayerID);
						}
					}
				});
			}

			// 设置播放器音量
			mediaPlayer.setVolume(volume, volume);

			// 播放
			mediaPlayer.seekTo(0);
			// setLooping is applied right after start, so loop = true keeps the sound repeating
			// from this start.
			mediaPlayer.start();
			mediaPlayer.setLooping(loop);

			int mediaPlayerID = mediaPlayer.hashCode();

			// 分别记录背景音乐和音效的播放器
			synchronized (this) {
				if (bBack)
					mMediaPlayerBackground.put(mediaPlayerID, mediaPlayer);
				else
					mMediaPlayerEffect.put(mediaPlayerID, mediaPlayer);
			}
			return mediaPlayerID;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Resumes every tracked player only after a global pause, then clears the flag.
	 */
	public void ufoSoundResume() {
		synchronized (this) {
			try {
				if (mMediaPlayerPaused) {
					for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerBackground.entrySet()) {
						MyMediaPlayer mediaPlayer = entry.getValue();
						mediaPlayer.resume();
					}
					for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerEffect.entrySet()) {
						MyMediaPlayer mediaPlayer = entry.getValue();
						mediaPlayer.resume();
					}
					mMediaPlayerPaused = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	public void ufoSoundResume(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					mediaPlayer.resume();
				else {
					mediaPlayer = mMediaPlayerEffect.get(mmlID);
					if (mediaPlayer != null)
						mediaPlayer.resume();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Stops, resets and releases every tracked player, also removes each one from the cache
	 * (values().remove drops one path mapping to it), and then empties both maps.
	 */
	public void ufoSoundStop() {
		synchronized (this) {
			try {
				for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerBackground.entrySet()) {
					MyMediaPlayer mediaPlayer = entry.getValue();
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mMediaPlayerMapCached.values().remove(mediaPlayer);
				}
				mMediaPlayerBackground.clear();

				for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerEffect.entrySet()) {
					MyMediaPlayer mediaPlayer = entry.getValue();
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mMediaPlayerMapCached.values().remove(mediaPlayer);
				}
				mMediaPlayerEffect.clear();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Performs the same teardown for a single ID, searching the background map before effects; an
	 * unknown ID does nothing.
	 */
	public void ufoSoundStop(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mMediaPlayerMapCached.values().remove(mediaPlayer);

					mMediaPlayerBackground.remove(mmlID);
				} else {
					mediaPlayer = mMediaPlayerEffect.get(mmlID);
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer.release();
						mMediaPlayerMapCached.values().remove(mediaPlayer);

						mMediaPlayerEffect.remove(mmlID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Returns the duration in milliseconds from the same background-then-effects lookup, or 0 for
	 * an unknown ID.
	 */
	public int ufoSoundTotalTime(int mmlID) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.getDuration();

				mediaPlayer = mMediaPlayerEffect.get(mmlID);
				if (mediaPlayer != null)
					return mediaPlayer.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}

		return 0;
	}

	/**
	 * Sets the same volume on every background and effect player.
	 */
	public void ufoSoundVolume(float volume) {
		synchronized (this) {
			try {
				for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerBackground.entrySet()) {
					MyMediaPlayer mediaPlayer = entry.getValue();
					mediaPlayer.setVolume(volume, volume);
				}
				for (Map.Entry<Integer, MyMediaPlayer> entry : mMediaPlayerEffect.entrySet()) {
					MyMediaPlayer mediaPlayer = entry.getValue();
					mediaPlayer.setVolume(volume, volume);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Sets one player's volume, taking the first match from background, then effects.
	 */
	public void ufoSoundVolume(int mmlID, float volume) {
		synchronized (this) {
			try {
				MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(mmlID);
				if (mediaPlayer != null)
					mediaPlayer.setVolume(volume, volume);

				else {
					mediaPlayer = mMediaPlayerEffect.get(mmlID);
					if (mediaPlayer != null) {
						mediaPlayer.setVolume(volume, volume);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * getLaunchIntentForPackage gives null for a package that is missing or has no launcher
	 * activity, and that case returns false.
	 */
	public boolean ufoStartApplication(String packageName) {
		// 获取PackageManager
		PackageManager pm = mActivity.getPackageManager();

		Intent it = pm.getLaunchIntentForPackage(packageName);
		boolean bRet = false;
		
		if (it != null) {
			mActivity.startActivity(it);
			bRet = true;
		}

		return bRet;
	}

	public void ufoUnRegisterFromWX() {
		WXShareManager.getInstance().unRegisterApp();
	}

	/**
	 * Returns false for an unknown video ID.
	 */
	public boolean ufoVideoIsPlaying(int mvID) {
		synchronized (this) {
			try {
				MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(mvID);
				if (mediaPlayer != null)
					return mediaPlayer.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}

		return false;
	}

	/**
	 * Pauses every tracked video once; the flag is cleared only by the global ufoVideoResume.
	 */
	public void ufoVideoPause() {
		synchronized (this) {
			try {
				if (!mMediaPlayerVideoPaused) {
					for (Map.Entry<Integer, MyVideoMediaPlayer> entry : mMediaPlayerVideo.entrySet()) {
						MyVideoMediaPlayer videoPlayer = entry.getValue();
						videoPlayer.pause();
					}
					mMediaPlayerVideoPaused = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	public void ufoVideoPause(int mvID) {
		synchronized (this) {
			try {
				MyVideoMediaPlayer videoPlayer = mMediaPlayerVideo.get(mvID);
				if (videoPlayer != null)
					videoPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	/**
	 * Opens a player on the path. On success, the player's hashCode becomes the ID, volume and
	 * looping are set, the player is sent to the handler as message 31 to be shown in a
	 * SurfaceView, and it is tracked for the other ufoVideo calls. If the path cannot be opened,
	 * GLThread receives VIDEO_NOT_FOUND with ID 0, and 0 is returned.
	 */
	public int ufoVideoPlay(String filePath, boolean loop, float volume) {
		int mvID = 0;
		MyVideoMediaPlayer player = new MyVideoMediaPlayer();
		boolean isSuccess = player.setFilePathOrUri(mActivity, filePath);

		if (isSuccess) {
			mvID = player.hashCode();
			player.setVolume(volume, volume);
			player.setCircleMode(loop);
			player.setVideoId(mvID);

			// 通过message打开一个SurfaceView，在SurfaceView里播放视频
			Message msg = new Message();
			msg.what = 31;
			msg.obj = player;
			mUfoHandler.sendMessage(msg);

			mMediaPlayerVideo.put(mvID, player);
		} else {
			GLThread.ufoVideoCallback(mvID, VIDEO_NOT_FOUND);
		}

		return mvID;
	}

	/**
	 * Resumes every tracked video only after a global pause, then clears the flag.
	 */
	public void ufoVideoResume() {
		synchronized (this) {
			try {
				if (mMediaPlayerVideoPaused) {
					for (Map.Entry<Integer, MyVideoMediaPlayer> entry : mMediaPlayerVideo.entrySet()) {
						MyVideoMediaPlayer videoPlayer = entry.getValue();
						videoPlayer.resume();
					}
					mMediaPlayerVideoPaused = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	public void ufoVideoResume(int mvID) {
		synchronized (this) {
			try {
				MyVideoMediaPlayer videoPlayer = mMediaPlayerVideo.get(mvID);
				if (videoPlayer != null)
					videoPlayer.resume();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	/**
	 * Stops each player and posts message 32 with its SurfaceView so the handler removes that
	 * view, then forgets all the players.
	 */
	public void ufoVideoStop() {
		synchronized (this) {
			try {
				for (Map.Entry<Integer, MyVideoMediaPlayer> entry : mMediaPlayerVideo.entrySet()) {
					MyVideoMediaPlayer videoPlayer = entry.getValue();
					videoPlayer.stop();

					Message msg = new Message();
					msg.what = 32;
					msg.obj = videoPlayer.mSurfaceView;
					mUfoHandler.sendMessage(msg);
				}
				mMediaPlayerVideo.clear();
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	/**
	 * Single-ID version of ufoVideoStop; the map entry is dropped before message 32 is posted.
	 */
	public void ufoVideoStop(int mvID) {
		synchronized (this) {
			try {
				MyVideoMediaPlayer videoPlayer = mMediaPlayerVideo.get(mvID);
				if (videoPlayer != null) {
					videoPlayer.stop();

					mMediaPlayerVideo.remove(mvID);

					// 通过message删除之前的SurfaceView
					Message msg = new Message();
					msg.what = 32;
					msg.obj = videoPlayer.mSurfaceView;
					mUfoHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	/**
	 * Sets the same volume on every tracked video player.
	 */
	public void ufoVideoVolume(float volume) {
		synchronized (this) {
			try {
				for (Map.Entry<Integer, MyVideoMediaPlayer> entry : mMediaPlayerVideo.entrySet()) {
					MyVideoMediaPlayer videoPlayer = entry.getValue();
					videoPlayer.setVolume(volume, volume);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	public void ufoVideoVolume(int mvID, float volume) {
		synchronized (this) {
			try {
				MyVideoMediaPlayer videoPlayer = mMediaPlayerVideo.get(mvID);

				if (videoPlayer != null) {
					videoPlayer.setVolume(volume, volume);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerVideo.clear();
			}
		}
	}

	/**
	 * 启动信鸽
	 * 
	 * @param gameVersion
	 *            游戏类型，扩展使用
	 * @param platform
	 *            平台
	 * @param account
	 *            用户账号
	 */
	public boolean ufoXinGeRegister(final int gameVersion, final int platform, final String account) {
		// Returns true once registerPush has been called without throwing. The registration
		// outcome arrives later through MyXGIOperateCallback, which receives the game version,
		// platform and activity. A null mActivity gives false.
		boolean bReg = false;

		try {
			if (mActivity != null) {
				XGPushManager.registerPush(mActivity, account, new MyXGIOperateCallback(gameVersion, platform, mActivity));

				System.out.println("ufoXinGeRegister,account=" + account + ",platform=" + platform + ",gameVersion=" + gameVersion);
				bReg = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bReg;
	}

	/**
	 * True when unregisterPush returned without throwing; an exception is swallowed and gives
	 * false.
	 */
	public boolean ufoXinGeUnRegister() {
		boolean bReg = false;

		try {
			if (mActivity != null) {
				XGPushManager.unregisterPush(mActivity);
				bReg = true;
			}
		} catch (Exception e) {
		}

		return bReg;
	}

	public void vibrate(int milliseconds) {
		mVibrator.vibrate(milliseconds);
	}

	/**
	 * Asks the view found by the flag directly. An unknown flag gives false, and the flag of a
	 * view of another type throws ClassCastException.
	 */
	public boolean webViewCanGoBack(String webViewFlag) {
		View view = mUfoHandler.findView(webViewFlag);
		if (view != null) {
			return ((WebViewItem) view).canGoBack();
		} else {
			return false;
		}
	}

	public boolean webViewCanGoForward(String webViewFlag) {
		View view = mUfoHandler.findView(webViewFlag);
		if (view != null) {
			return ((WebViewItem) view).canGoForward();
		} else {
			return false;
		}
	}

	/**
	 * Posts message 21 to close the web view named by the flag.
	 */
	public void webViewClose(String webViewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);

		Message msg = new Message();
		msg.what = 21;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	/**
	 * Works like createEditText: the flag is returned at once, and the web view is built when the
	 * handler processes message 16 with the position, size, URL, background colour and scrollbar
	 * switch.
	 */
	public String webViewCreate(int x, int y, int w, int h, String url, int bgColor, boolean bScrollbar) {
		String viewFlag = mUfoHandler.allocViewFlag();

		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("w", w);
		data.putInt("h", h);
		data.putString("url", url);
		data.putInt("bgColor", bgColor);
		data.putBoolean("bScrollbar", bScrollbar);
		data.putString("viewFlag", viewFlag);

		Message msg = new Message();
		msg.what = 16;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);

		return viewFlag;
	}

	/**
	 * The navigation requests post message 19 (back), 18 (forward), 17 (load), 26 (refresh) and 20
	 * (stop); none of them waits for the page.
	 */
	public void webViewGoBack(String webViewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);

		Message msg = new Message();
		msg.what = 19;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	public void webViewGoForward(String webViewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);

		Message msg = new Message();
		msg.what = 18;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	public void webViewLoadUrl(String webViewFlag, String urlAddr) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);
		data.putString("url", urlAddr);

		Message msg = new Message();
		msg.what = 17;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	public void webViewRefresh(String webViewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);

		Message msg = new Message();
		msg.what = 26;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	/**
	 * Posts message 28 with the cache switch for that web view.
	 */
	public void webViewSetCacheEnabled(String webViewFlag, boolean bCache) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);
		data.putBoolean("cacheEnabled", bCache);

		Message msg = new Message();
		msg.what = 28;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	/**
	 * Posts message 24 with the visibility switch, which is separate from showView and hideView.
	 */
	public void webViewSetVisible(String webViewFlag, boolean bvisible) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);
		data.putBoolean("bVisible", bvisible);

		Message msg = new Message();
		msg.what = 24;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	public void webViewStop(String webViewFlag) {
		Bundle data = new Bundle();
		data.putString("viewFlag", webViewFlag);

		Message msg = new Message();
		msg.what = 20;
		msg.setData(data);
		mUfoHandler.sendMessage(msg);
	}

	/**
	 * In ufoHideKeyboard, this is the wait bound in milliseconds; in ufoSetWifiEnabled, it is the
	 * number of 1 ms polls.
	 */
	private static final int WAIT_MILLISECONDS = 3000;
	/**
	 * Actions for the SMS sent and delivered broadcasts built in ufoSendMessage.
	 */
	private static final String SMS_SEND_ACTIOIN = "UFO_SMS_SEND_ACTIOIN";
	private static final String SMS_RECV_ACTIOIN = "UFO_SMS_RECV_ACTIOIN";
}
