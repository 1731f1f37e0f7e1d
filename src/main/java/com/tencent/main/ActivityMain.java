/*
 * Hosts a native game engine that draws into a GLSurfaceView and forwards keys, touches and
 * accelerometer readings to that view's GL thread once the engine reports it has started. onCreate
 * loads the native libraries and initialises the platform, push, pay and share SDKs. It then
 * checks the SD card and its free space, and if either check fails it shows a dialog whose button
 * kills the process. Only after these checks pass does it build the views and the ResHandler.
 * Later resource copies go through that handler, and the overlay layout exposes addView and
 * removeView for views drawn on top of the GL surface.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gles.GLSurfaceView;
import com.tencent.gles.GLThread;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.pay.AppPayManager;
import com.tencent.util.BaseResUtill;
import com.tencent.wx.WXShareManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityMain extends Activity {

	/**
	 * The two space thresholds passed to BaseResUtill.isSpaceSurfficient; the larger is exactly 20
	 * times the smaller (20 × 2097152 = 41943040).
	 */
	public static final int MINISIZE_SDCardSpace = 2097152;
	public static final int LARGESIZE_SDCardSpace = 41943040;
	/**
	 * Set once in onCreate; true only when the API level is above 8 and the native side accepted
	 * the AssetManager.
	 */
	private boolean supportReadResFromAssets;

	private RelativeLayout mViewsContainer;
	private GLSurfaceView mGLSurfaceView;
	private LayoutHandle layoutHandle = new LayoutHandle();
	private ResHandler mResHandler;

	/**
	 * The GL surface becomes the content view, and the RelativeLayout is added over it at full
	 * size, so views added through addView draw above the game.
	 */
	private void initView(){
		mGLSurfaceView = new GLSurfaceView(this);
		setContentView(mGLSurfaceView);

		mViewsContainer = new RelativeLayout(this);
		layoutHandle.setView(mViewsContainer);
		RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(mViewsContainer, lytp);
	}
	public GLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	
	public void addView(View view, RelativeLayout.LayoutParams lytp){
		mViewsContainer.addView(view, lytp);
	}
	public void removeView(View view){
		mViewsContainer.removeView(view);	
	}
	/**
	 * Posts message 1 to layoutHandle six times, at 50, 100, 200, 500, 700 and 1000 ms. Nothing
	 * cancels earlier posts, so calling this twice queues twelve messages.
	 */
	public void requesSubViewLayout(){
		layoutHandle.sendEmptyMessageDelayed(1, 50);
		layoutHandle.sendEmptyMessageDelayed(1, 100);
		layoutHandle.sendEmptyMessageDelayed(1, 200);
		layoutHandle.sendEmptyMessageDelayed(1, 500);
		layoutHandle.sendEmptyMessageDelayed(1, 700);
		layoutHandle.sendEmptyMessageDelayed(1, 1000);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("qqgame");
		
		BaseResUtill.initStaticData();
		loadPlatRes();
		WGPlatform.handleCallback(getIntent());
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		mXGParam = click != null ? click.getCustomContent() : null;
		
		long permittedSpace;
		// Build.VERSION.SDK is a string, so it is parsed here. The && short-circuits, so
		// ufoAndroidSetAasset is never called at API level 8 or below.
		int VERSION_API = Integer.parseInt(Build.VERSION.SDK);
		if (VERSION_API > 8 && GLThread.ufoAndroidSetAasset(getAssets()) == true) {
			supportReadResFromAssets = true;
			permittedSpace = MINISIZE_SDCardSpace;
		} else {
			supportReadResFromAssets = false;
			permittedSpace = LARGESIZE_SDCardSpace;
		}
		
		// Each failed check returns before initView. mGLSurfaceView then stays null, which is why
		// the lifecycle and input handlers test it for null.
		if (BaseResUtill.isSdPresent() == false) {
			new AlertDialog.Builder(ActivityMain.this)
					.setMessage(str_cn_no_sdcard)
					.setPositiveButton(str_cn_btn_ok
							, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ActivityMain.this.finish();
									android.os.Process.killProcess(android.os.Process.myPid());}
							}).create().show();
			return;
		}

		if (BaseResUtill.isSpaceSurfficient(permittedSpace) == false) {
			new AlertDialog.Builder(ActivityMain.this)
					.setMessage(str_cn_no_space)
					.setPositiveButton(str_cn_btn_ok
							, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ActivityMain.this.finish();
									android.os.Process.killProcess(android.os.Process.myPid());}
							}).create().show();
			return;
		}
		AppPayManager pay = AppPayManager.getinstance();
		pay.InitAndroidPay(this);	
		WXShareManager share = WXShareManager.getInstance();
		share.registerApp(this);
		// ResHandler is built only when both storage checks pass; startCopyRes relies on it
		// existing.
		if (mResHandler == null) {
			mResHandler = new ResHandler(this, supportReadResFromAssets);
		}
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kills the whole process after the normal teardown, so no native or static state survives
		// into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)	{	
		// 为进程资源回收而准备的必要信息。
		outState.putString("param", "The application that was killed by system is now restarting!");
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the fixed text as the log tag and the string saved by onSaveInstanceState as the
		// message.
		Log.i("onRestoreInstanceState called", savedInstanceState.getString("param"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that the SDK callback below sees the new intent rather than the
		// launch intent, and mXGParam is refreshed from it.
		setIntent(intent);
		WGPlatform.handleCallback(getIntent());
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		mXGParam = click != null ? click.getCustomContent() : null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key reaches the engine first; MENU and BACK are then reported as handled, so the
		// system never acts on them and BACK does not finish the activity.
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {
			mGLSurfaceView.getGLThread().onKeysDown(keyCode);
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {
			mGLSurfaceView.getGLThread().onKeysUp(keyCode);
		}
		return super.onKeyUp(keyCode, event);
	}

	
	//=========== 加速度传感器 =============
	private SensorManager mSensorManager;
	private Sensor  mSensor;
	private SensorEventListener mSensorListener;
	private boolean mAccelerometerEnabled = false;

	/**
	 * Acts only when the flag changes. Enabling fetches the default accelerometer and registers a
	 * new listener at game rate; disabling unregisters the most recently created listener.
	 */
	public void setAccelerometer(boolean enable) {
		if (mAccelerometerEnabled != enable) {
			mAccelerometerEnabled = enable;
			if (mAccelerometerEnabled) {
				mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mSensorListener = new SensorEventListener() {
					public void onSensorChanged(SensorEvent event) {
						// The flag is checked again because events may still be delivered after
						// disabling, until unregistration takes effect. The fourth engine argument
						// is always 0.0.
						if (mAccelerometerEnabled) {
							mGLSurfaceView.getGLThread().onAccelerometer( event.values[0], event.values[1], event.values[2], 0.0);
						}
					}
					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {}
				};
				mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
			} else {
				mSensorManager.unregisterListener(mSensorListener, mSensor);
			}
		}
	}

	
	//===============操作消息===============
	public static final int REQUEST_CODE_CAPTURE = 999;
	
	//=============触屏消息==============
	class TouchPoint {
		public TouchPoint() {
			x = 0.0f;
			y = 0.0f;
		}
		public float x, y;
	}

	/**
	 * Allocated once, with 20 slots, on the first enable, and kept across later disable/enable
	 * cycles.
	 */
	private TouchPoint[] mTouchPoints = null;
	private boolean mMultiTouchEnabled = false;
	private Class<?> mClassMotionEvent = null;
	private Method mMethodGetPointerId = null;
	private Method mMethodGetPointerCount = null;
	private Method mMethodGetX = null;
	private Method mMethodGetY = null;

	private String mXGParam = null;
	/**
	 * Looks up the MotionEvent multi-pointer methods by reflection. If any lookup throws, the flag
	 * is reset to false, so onTouchEvent falls back to the single-pointer path.
	 */
	public void setMultiTouchEnabled(boolean enable) {
		if (mMultiTouchEnabled != enable) {
			mMultiTouchEnabled = enable;
			if (mMultiTouchEnabled) {
				if (mTouchPoints == null) {
					mTouchPoints = new TouchPoint[20];
					for (int i = 0; i < mTouchPoints.length; ++i) {
						mTouchPoints[i] = new TouchPoint();
					}
				}
				try {
					mClassMotionEvent = Class.forName("android.view.MotionEvent");
					try {
						mMethodGetPointerId = mClassMotionEvent.getMethod("getPointerId", int.class);
						mMethodGetPointerCount = mClassMotionEvent.getMethod("getPointerCount");
						mMethodGetX = mClassMotionEvent.getMethod("getX", int.class);
						mMethodGetY = mClassMotionEvent.getMethod("getY", int.class);
					} catch (SecurityException e) {
						e.printStackTrace();
						mMultiTouchEnabled = false;
					} catch (NoSuchMethodException e) {
						mMultiTouchEnabled = false;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					mMultiTouchEnabled = false;
				}
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {
			if (mMultiTouchEnabled) {
				try {
					int pid = -1;
					int index = 0;
					float x = 0.0f;
					float y = 0.0f;
					// The low byte selects the action, and the pointer index comes from the 0xff00
					// bits shifted right by 8. For example, action 0x0105 masks to 5
					// (ACTION_POINTER_DOWN) with index (0x0105 & 0xff00) >> 8 = 1.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
						pid = (Integer) mMethodGetPointerId.invoke(event, index);
						x = (Float) mMethodGetX.invoke(event, index);
						y = (Float) mMethodGetY.invoke(event, index);
						// The stored position is updated on down and up as well, so the next move
						// comparison starts from the true last point.
						mTouchPoints[pid].x = x;
						mTouchPoints[pid].y = y;
						mGLSurfaceView.getGLThread().onTouchDown((int) x, (int) y, pid);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_POINTER_UP:
						index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
						pid = (Integer) mMethodGetPointerId.invoke(event, index);
						x = (Float) mMethodGetX.invoke(event, index);
						y = (Float) mMethodGetY.invoke(event, index);
						mTouchPoints[pid].x = x;
						mTouchPoints[pid].y = y;
						mGLSurfaceView.getGLThread().onTouchUp((int) x, (int) y, pid);
						break;
					case MotionEvent.ACTION_MOVE:
						int pointerCount = (Integer) mMethodGetPointerCount.invoke(event);
						for (int i = 0; i < pointerCount; i++) {
							pid = (Integer) mMethodGetPointerId.invoke(event, i);
							x = (Float) mMethodGetX.invoke(event, i);
							y = (Float) mMethodGetY.invoke(event, i);
							// A move event carries every active pointer, so only pointers whose
							// position differs from the stored one are forwarded; unchanged
							// fingers send no duplicate moves.
							if (mTouchPoints[pid].x != x || mTouchPoints[pid].y != y) {
								mTouchPoints[pid].x = x;
								mTouchPoints[pid].y = y;
								mGLSurfaceView.getGLThread().onTouchMove((int) x, (int) y, pid);
							}
						}
						break;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mMultiTouchEnabled = false;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					mMultiTouchEnabled = false;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					mMultiTouchEnabled = false;
				}
			} else {
				float x = event.getX();
				float y = event.getY();
				// The action here is not masked, so pointer-down and pointer-up events match no
				// case and are ignored. Coordinates are truncated to int and always reported as
				// pointer 0.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mGLSurfaceView.getGLThread().onTouchDown((int) x, (int) y, 0);
					break;
				case MotionEvent.ACTION_UP:
					mGLSurfaceView.getGLThread().onTouchUp((int) x, (int) y, 0);
					break;
				case MotionEvent.ACTION_MOVE:
					mGLSurfaceView.getGLThread().onTouchMove((int) x, (int) y, 0);
					break;
				}
			}
		}
		// Returns true even before the engine starts, so touches are consumed and never reach
		// default handling.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("onActivityResult.resultCode=" + resultCode + ",requestCode=" + requestCode);
		// Result of the request coded REQUEST_CODE_CAPTURE. On success, the "data" byte array from
		// the extras goes to the engine with -1 as the first argument; all other request codes are
		// handed to WGPlatform.
		if (requestCode == REQUEST_CODE_CAPTURE) {
			System.out.println("onActivityResult.resultCode=" + resultCode);

			if (resultCode != RESULT_OK) {
				Toast.makeText(this, "识别失败，请稍候重试!", Toast.LENGTH_SHORT).show();
			} else {
				Bundle extras = intent.getExtras();
				byte[] bytes = extras.getByteArray("data");
				System.out.println("onActivityResult.bytes.length=" + (bytes != null ? bytes.length : 0));
				GLThread.ufoOnCaptureRsp(-1, bytes);
			}
		} else {
			WGPlatform.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Custom content of the last push click seen in onCreate or onNewIntent, or null when that
	 * launch did not come from a push click.
	 */
	public String getXGStartParam() {
		return mXGParam;
	}


	/*******************资源拷贝**************************/
	private static final String str_cn_no_space = "SD卡存储空间不够, 请清理后重新运行。";
	private static final String str_cn_no_sdcard = "未发现SD卡, 请安插后重新运行。";
	private static final String str_cn_btn_ok = "确定";

	public boolean hasReadFromAssets() {
		return supportReadResFromAssets;
	}
	/**
	 * Delegates to the ResHandler created in onCreate; the flags are logged first.
	 */
	public void startCopyRes(boolean needDialog, boolean forceRecopy) {
		Log.i("ActivityMain", "[startCopyRes] shouldShowProgress=" + needDialog + ",forceCopy=" + forceRecopy);
		mResHandler.startCopyRes(needDialog, forceRecopy);
	}
	
	//加载平台资原和信息
	private void loadPlatRes() {
		// Runs before the SD card checks, so the platform SDK is initialised even when the
		// activity then exits through the failure dialog.
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = APPID_QQ;
		baseInfo.qqAppKey = APPKEY_QQ;
		baseInfo.offerId = APPID_QQ;
		WGPlatform.Initialized(this, baseInfo);
		WGPlatform.WGSetPermisson(0xffffff);
	}

	private static final String APPID_WX = "YOUR_WX_APP_ID";
	private static final String APPID_QQ = "YOUR_QQ_APP_ID";
	private static final String APPKEY_WX = "YOUR_WX_APP_KEY";

	private static final String APPKEY_QQ = "YOUR_QQ_APP_KEY";

}
