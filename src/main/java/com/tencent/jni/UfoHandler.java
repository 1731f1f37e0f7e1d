/*
 * Carries out, on the main thread, view jobs chosen by Message.what. These are showing, hiding,
 * removing, moving and resizing views (0–5); creating and editing text boxes (6, 8, 9, 11, 12,
 * 15); brightness (13); hiding the keyboard (14); web views (16–28, 33); video surfaces (31, 32);
 * and image buttons (34). Each created view is kept in mViews under a flag string, which later
 * messages name in their "viewFlag" extra. Text boxes and image buttons report edits and touches
 * back to the engine through GLThread.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the main looper the view work that JNIInterface posts for the engine, one message code a
 * job, and keeps the views it made by the flag allocViewFlag handed out.
 */
public class UfoHandler extends Handler {

	/**
	 * An edit box that remembers whether its text ever changed.
	 */
	public class MyEditText extends EditText {
		/**
		 * Set on the first text change and never reset in this handler.
		 */
		public boolean mTextChanged = false;

		public MyEditText(Context context) {
			super(context);
		}
	}

	// keyboardType 0 text, 1 number, 2 phone, 3 e-mail, 4 URL; alignType 0 left, 1 centre, 2 right
	private static final int[] INPUT_TYPES = { InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI };
	/**
	 * Indexed by alignType; createEditText falls back to LEFT past the last index.
	 */
	private static final int[] ALIGNS = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };

	private ActivityMain mActivity;
	/**
	 * A synchronized map, so lookups from other threads see whole entries while the main thread
	 * adds and removes them.
	 */
	private Map<String, View> mViews = Collections.synchronizedMap(new HashMap<String, View>());
	/**
	 * Counts the flags handed out; the first flag is "view1".
	 */
	private int mLastViewFlag = 0;
	private boolean mKeyboardHided = false;

	public UfoHandler(Activity activity) {
		// Bound to the main looper whichever thread builds it, so handleMessage always runs on the
		// UI thread, where views may be touched.
		super(Looper.getMainLooper());
		mActivity = (ActivityMain) activity;
	}

	public synchronized String allocViewFlag() {
		// Synchronized so two callers never get the same number; numbers are not reused after a
		// view is removed.
		return "view" + (++mLastViewFlag);
	}

	public View findView(String viewFlag) {
		return mViews.get(viewFlag);
	}

	public MyEditText findMyEditText(String viewFlag) {
		View view = mViews.get(viewFlag);
		// Null both for an unknown flag and for a flag that names another kind of view, such as a
		// web view or a button.
		return view instanceof MyEditText ? (MyEditText) view : null;
	}

	public boolean hasKeyboardHided() {
		return mKeyboardHided;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String viewFlag = data.getString("viewFlag");
		// view, edit and web are all looked up first; each case uses the one for its kind and does
		// nothing when it is null.
		View view = mViews.get(viewFlag);
		MyEditText edit = findMyEditText(viewFlag);
		WebViewItem web = view instanceof WebViewItem ? (WebViewItem) view : null;

		switch (msg.what) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// An unknown or already removed flag is ignored.
			if (view == null)
				break;
			// Code 3 moves the view by its margins, 4 sets its width and 5 its height; the params
			// are written back below.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (msg.what == 0) {
				view.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				view.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				mActivity.removeView(view);
				mViews.remove(viewFlag);
			} else if (msg.what == 3) {
				params.leftMargin = data.getInt("x");
				params.topMargin = data.getInt("y");
			} else if (msg.what == 4) {
				params.width = data.getInt("viewWidth");
			} else {
				params.height = data.getInt("viewHeight");
			}
			view.setLayoutParams(params);
			// Asks the activity to lay out its subviews again after the change.
			mActivity.requesSubViewLayout();
			break;
		case 6:
			createEditText(data, viewFlag);
			break;
		case 8:
		case 9:
			if (edit != null)
				edit.setText(msg.what == 8 ? "" : data.getString("strValue"));
			break;
		case 11:
			if (edit != null)
				edit.setTextColor(data.getInt("textColor"));
			break;
		case 12:
			if (edit != null)
				edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("textSize"));
			break;
		case 13:
			WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
			// brightness overrides the window's brightness, from 0 to 1; a negative value means
			// the system default.
			attributes.screenBrightness = data.getFloat("brightness");
			mActivity.getWindow().setAttributes(attributes);
			break;
		case 14:
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// True only when a keyboard was shown and is now hidden; kept for hasKeyboardHided.
			mKeyboardHided = imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
			// JNIInterface.ufoHideKeyboard waits on this handler for the answer
			synchronized (this) {
				// notifyAll comes after mKeyboardHided is set, so a waiter that wakes reads the
				// new answer.
				notifyAll();
			}
			break;
		case 15:
			if (edit != null)
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(msg.arg1) });
			break;
		case 16:
			// Stored under its flag, so the codes for web views find it; this handler is passed to
			// the WebViewItem.
			mViews.put(viewFlag, new WebViewItem(mActivity, data.getInt("x"), data.getInt("y"), data.getInt("w"), data.getInt("h"), data.getString("url"),
					data.getInt("bgColor"), data.getBoolean("bScrollbar"), this));
			break;
		case 17:
			if (web != null)
				web.loadUrl(data.getString("url"));
			break;
		case 18:
			if (web != null)
				web.goForward();
			break;
		case 19:
			if (web != null)
				web.goBack();
			break;
		case 20:
			if (web != null)
				web.stopLoading();
			break;
		case 21:
			if (web != null) {
				web.close(mActivity);
				// Dropped from mViews after closing, so later codes for this flag are ignored.
				mViews.remove(viewFlag);
			}
			break;
		case 24:
			if (web != null)
				web.setVisibility(data.getBoolean("bVisible") ? View.VISIBLE : View.INVISIBLE);
			break;
		case 26:
			if (web != null)
				web.reload();
			break;
		case 28:
			if (web != null)
				web.setCacheEnabled(data.getBoolean("cacheEnabled"));
			break;
		case 31:
			// msg.obj carries the player itself. The full-screen surface is kept on the player, so
			// a later code 32 message can name it.
			MyVideoMediaPlayer player = (MyVideoMediaPlayer) msg.obj;
			SurfaceView surfaceView = new SurfaceView(mActivity);
			surfaceView.getHolder().addCallback(new MyVideoCallback(mActivity, surfaceView, player));
			player.mSurfaceView = surfaceView;
			mActivity.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			break;
		case 32:
			mActivity.removeView((SurfaceView) msg.obj);
			break;
		case 33:
			((WebViewItem) msg.obj).onTimeout(mActivity);
			break;
		case 34:
			createImageButton(data, viewFlag);
			break;
		}
	}

	private RelativeLayout.LayoutParams layoutParams(Bundle data) {
		// w, h, x and y are pixels; the position is given as left and top margins in the
		// RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.getInt("w"), data.getInt("h"));
		params.leftMargin = data.getInt("x");
		params.topMargin = data.getInt("y");
		return params;
	}

	private void createEditText(Bundle data, final String viewFlag) {
		final MyEditText edit = new MyEditText(mActivity);
		int keyboardType = data.getInt("keyboardType");
		int alignType = data.getInt("alignType");
		// An index past the table falls back to plain text; for example, keyboardType 7 gives
		// TYPE_CLASS_TEXT.
		edit.setInputType(keyboardType < INPUT_TYPES.length ? INPUT_TYPES[keyboardType] : InputType.TYPE_CLASS_TEXT);
		// Text is always centred vertically; for example, alignType 1 gives CENTER_HORIZONTAL |
		// CENTER_VERTICAL.
		edit.setGravity((alignType < ALIGNS.length ? ALIGNS[alignType] : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		edit.setSingleLine(data.getBoolean("isSingleLine"));
		if (data.getBoolean("isPassword"))
			edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("textSize"));
		edit.setTextColor(data.getInt("textColor"));
		edit.setHint(data.getString("hint"));
		// Set before the watcher is added, so the default text does not count as a change and is
		// not sent to the engine.
		edit.setText(data.getString("defaultString"));
		edit.setVisibility(data.getBoolean("isVisible") ? View.VISIBLE : View.INVISIBLE);
		edit.addTextChangedListener(new TextWatcher() {
			private String mBefore;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// A copy is taken before the edit, because s is the same editable that
				// afterTextChanged later sees changed.
				mBefore = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				edit.mTextChanged = true;
				// the engine hears the box's flag, its text before the change and its text now
				GLThread.ufoOnTextChanged(viewFlag, mBefore, s.toString());
			}
		});
		mViews.put(viewFlag, edit);
		mActivity.addView(edit, layoutParams(data));
	}

	private void createImageButton(Bundle data, final String viewFlag) {
		final ImageView button = new ImageView(mActivity);
		final Bitmap normal = readBitmap(data.getString("imagePathNormal"));
		final Bitmap pressed = readBitmap(data.getString("imagePathPressed"));
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts on the normal image; a null bitmap from readBitmap leaves the button blank.
		button.setImageBitmap(normal);
		button.setVisibility(data.getBoolean("isVisible") ? View.VISIBLE : View.INVISIBLE);
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// the engine hears the button's flag and MotionEvent.ACTION_DOWN (0) on a press,
				// ACTION_UP (1) on a release
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					button.setImageBitmap(pressed);
					GLThread.ufoOnButtonAction(viewFlag, MotionEvent.ACTION_DOWN);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					button.setImageBitmap(normal);
					GLThread.ufoOnButtonAction(viewFlag, MotionEvent.ACTION_UP);
				}
				// Consumes every touch, so the events go no further.
				return true;
			}
		});
		mViews.put(viewFlag, button);
		mActivity.addView(button, layoutParams(data));
	}

	/**
	 * Reads an image as JNIInterface.createMediaPlayer reads a sound: from the assets (without the
	 * leading "/") when the app reads them, else from the path. Null when it cannot be read.
	 */
	private Bitmap readBitmap(String path) {
		if (!mActivity.hasReadFromAssets())
			return BitmapFactory.decodeFile(path);
		try {
			// path must begin with "/"; for example, "/img/ok.png" opens the asset "img/ok.png".
			InputStream in = mActivity.getAssets().open(path.substring(1));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed whether or not decoding succeeds.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
