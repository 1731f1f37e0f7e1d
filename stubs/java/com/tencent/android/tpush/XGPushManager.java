package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which cannot be had and would talk to
 * its push server. It keeps the registration (the account) and the tags on the device, in the
 * shared preferences "XGPushManager", and answers a registration on the main thread, later than the call.
 * A push that opens an activity carries its custom content in the intent extra
 * "custom_content".
 */
public class XGPushManager {
	private static final String PREFS = "XGPushManager";
	private static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		prefs(context).edit().putString("account", account).commit();
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(account, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().remove("account").commit();
	}

	public static void setTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.add(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	public static void deleteTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.remove(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	/** The push that opened the activity, or null when none did. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
