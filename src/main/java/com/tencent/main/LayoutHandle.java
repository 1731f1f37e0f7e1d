package com.tencent.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * Lays the container of the native views out again on message 1 (see
 * ActivityMain.requesSubViewLayout).
 */
public class LayoutHandle extends Handler {
	private RelativeLayout mView;

	public LayoutHandle() {
		super(Looper.getMainLooper());
	}

	public void setView(RelativeLayout view) {
		mView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && mView != null) {
			mView.requestLayout();
			mView.invalidate();
		}
	}
}
