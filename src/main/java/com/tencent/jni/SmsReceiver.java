package com.tencent.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gles.GLThread;

/**
 * Registered by ufoSendMessage for one message: tells the engine whether it went and then
 * unregisters itself.
 */
class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GLThread.ufoOnMessageSent(getResultCode() == Activity.RESULT_OK);
		context.unregisterReceiver(this);
	}
}
