/*
 * Holds static state that the kernel's classes share. It keeps requests still waiting for a
 * response, keyed by sequence; run and timeout flags; the connection manager; the client config;
 * and the expiry times of the mobile and wifi server lists. The two save methods write those times
 * to the private "kernel" preferences. It also builds a device description and reads the Android
 * ID as the device identifier.
 */
package com.tencent.qphone.base.kernel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Never instantiated: every member is static.
 */
final class GlobalManagerImpl {
    /** Key shared with the server-list server. */
    static final byte[] cryptKey = "kernel-list-key!".getBytes(StandardCharsets.US_ASCII);
    /** Requests waiting for their response, by request sequence. */
    static final ConcurrentHashMap<Integer, ToServiceMsg> waitingRespMsgs = new ConcurrentHashMap<Integer, ToServiceMsg>();
    static final AtomicBoolean sdkRunning = new AtomicBoolean();
    static final AtomicBoolean firstTimeoutPassed = new AtomicBoolean();
    static final AtomicInteger continueTimeoutCount = new AtomicInteger();
    static final ConnManager connManager = new ConnManager();
    static ClientConfig clientConfig;
    /**
     * volatile, so a time set on one thread is seen by the thread that saves it.
     */
    static volatile long mobileListExpireTime;
    static volatile long wifiListExpireTime;

    private GlobalManagerImpl() {
    }

    static String getDeviceInfo() {
        // Fields are joined by "|": "android|<release>|<manufacturer>|<model>".
        return "android|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
    }

    static String getDeviceId() {
        return Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static void saveMobileListExpireTime() {
        // commit writes synchronously, so the caller waits until the preferences are stored.
        settings().edit().putLong("mobileListExpireTime", mobileListExpireTime).commit();
    }

    static void saveWifiListExpireTime() {
        settings().edit().putLong("wifiListExpireTime", wifiListExpireTime).commit();
    }

    private static SharedPreferences settings() {
        return BaseApplication.getContext().getSharedPreferences("kernel", Context.MODE_PRIVATE);
    }

    static final class ClientConfig {
        private final int appid;

        ClientConfig(int appid) {
            this.appid = appid;
        }

        int getAppid() {
            return appid;
        }
    }
}
