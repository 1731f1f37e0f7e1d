/*
 * Starts the app through RunningApp with a chosen launch intent, calls its JNIInterface as the
 * native engine would, and checks the results in two places: Robolectric's shadowed system
 * services, and the lines RunningApp.engineLog records for calls back into the engine. Each test
 * must call start first, because start fills the app and jni fields. The @After method then ends
 * that app, so every test needs its own start before any jni call.
 */
package com.tencent.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.telephony.*;

import com.tencent.main.RunningApp;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** The engine's device, system, hall, SMS and push calls through the running app's JNIInterface. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private RunningApp app;
    private JNIInterface jni;

    @After
    public void finish() {
        app.finish();
    }

    /**
     * Launches the app with the given intent, keeps its JNIInterface for the test's calls, and
     * returns the activity whose system services the tests adjust through shadows.
     */
    private Activity start(Intent intent) {
        app = RunningApp.start(intent);
        jni = app.jni();
        return app.activity;
    }

    /**
     * Joins values into one bracketed, comma-separated string, so one assertEquals can check
     * several results; for example j("a", 1) gives "[a, 1]".
     */
    private static String j(Object... parts) {
        return Arrays.toString(parts);
    }

    @Test
    public void network() {
        Activity a = start(new Intent());
        ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
        // A single connected NetworkInfo whose type name and extra info are rewritten for each
        // case below, instead of building a new object per case.
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true, true);
        cm.setActiveNetworkInfo(net);
        // An APN cursor with a proxy column but no rows, so the first loop runs as if no proxy
        // were set.
        RoboCursor apn = new RoboCursor();
        apn.setColumnNames(Arrays.asList("proxy"));
        shadowOf(a.getContentResolver()).setCursor(apn);
        // Each entry pairs the extra info the network reports with the code getApnType must
        // return. Only WIFI gets type name WIFI; every other entry is MOBILE. The entry other
        // expects 0.
        for (String type : ("WIFI:8 CMWAP:4 cmnet:2 epc.tmobile.com:2 uniwap:32 uninet:16 wap:128 net:64 ctwap:512"
                + " ctnet:256 3gwap:16384 3gnet:8192 #777:256 other:0").split(" ")) {
            String[] t = type.split(":");
            // The type name is written straight into the NetworkInfo field so the same object
            // serves every case.
            ReflectionHelpers.setField(net, "mTypeName", t[0].equals("WIFI") ? "WIFI" : "MOBILE");
            shadowOf(net).setExtraInfo(t[0]);
            assertEquals(type, Integer.parseInt(t[1]), jni.getApnType());
        }
        // With one proxy row in the cursor, #777 moves from 256 to 512, which shows the proxy
        // column takes part in the choice.
        apn.setResults(new Object[][] {{"10.0.0.200"}});
        shadowOf(net).setExtraInfo("#777");
        assertTrue(jni.getApnType() == 512 && jni.ufoNetWorkAvailable());
        // With no active network, the type is 0 and the network is reported unavailable.
        cm.setActiveNetworkInfo(null);
        assertFalse(jni.getApnType() != 0 || jni.ufoNetWorkAvailable());

        WifiManager wifi = a.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // While Wi-Fi is off, ufoGetApnInfo(0) answers UNKNOWN.
        assertEquals("UNKNOWN", jni.ufoGetApnInfo(0));
        assertTrue(jni.ufoSetWifiEnabled(true, false) && jni.ufoIsWifiEnabled());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("0a:1b");
        shadowOf(info).setSSID("home");
        shadowOf(info).setMacAddress("aa:bb");
        shadowOf(wifi).setConnectionInfo(info);
        // Index 0 gives the BSSID as set and index 1 the SSID as WifiInfo reports it, in quotes.
        // ufoGetMacAddress upper-cases the connection's MAC, and ufoGetMacAddressWIFI upper-cases
        // the BSSID.
        assertEquals("[0a:1b, \"home\", AA:BB, 0A:1B]",
                j(jni.ufoGetApnInfo(0), jni.ufoGetApnInfo(1), jni.ufoGetMacAddress(), jni.ufoGetMacAddressWIFI()));
    }

    @Test
    public void deviceAndText() {
        Activity a = start(new Intent());
        ShadowTelephonyManager phone = shadowOf(a.getSystemService(TelephonyManager.class));
        phone.setDeviceId("3569");
        phone.setSubscriberId("4600");
        // When TelephonyManager has both values, the IMEI and IMSI come back unchanged and
        // concatenate to 35694600.
        assertEquals("35694600", jni.ufoGetDeviceIMEI() + jni.ufoGetDeviceIMSI());
        phone.setDeviceId(null);
        phone.setSubscriberId(null);
        // With both values null, the two results together still form 32 decimal digits.
        assertTrue((jni.ufoGetDeviceIMEI() + jni.ufoGetDeviceIMSI()).matches("[0-9]{32}"));
        assertEquals(j(Build.MODEL, Build.VERSION.SDK_INT, a.getFilesDir(), a.getApplicationInfo().sourceDir), j(jni.getDeviceName(),
                jni.getSDKVersion(), jni.ufoGetDataDirectory(), jni.ufoGetApplicationSourceDir()));

        // renderText packs two sizes into its int. The high 16 bits must grow from Hi to Hello,
        // and the low 16 bits must be non-zero.
        int hi = jni.renderText("Hi", 20, 0, 1, 1, 0, 0, 64, 32, null);
        int hello = jni.renderText("Hello", 20, 0, 1, 1, 0, 0, 64, 32, null);
        assertTrue(hi >>> 16 > 0 && hello >>> 16 > hi >>> 16 && (hi & 0xffff) > 0);
        // The same text with a buffer sized 64 × 32 × 4, matching the 64 and 32 arguments, and 0
        // as the fourth argument must return 0.
        assertEquals(0, jni.renderText("Hi", 20, 0, 0, 1, 0, 0, 64, 32, new byte[64 * 32 * 4]));
    }

    @Test
    public void system() throws Exception {
        ShadowActivity a = shadowOf(start(new Intent()));
        // openURL starts an activity whose data is exactly the URL.
        jni.openURL("http://127.0.0.1/");
        assertEquals("http://127.0.0.1/", a.getNextStartedActivity().getDataString());
        jni.vibrate(300);
        assertEquals(300, shadowOf(app.activity.getSystemService(Vibrator.class)).getMilliseconds());
        // The wake lock must follow the flag: held after true, released after false.
        jni.ufoSetKeepScreenOn(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        jni.ufoSetKeepScreenOn(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // true requests portrait orientation, and false requests landscape.
        jni.setOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
        jni.setOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
        // Installing a path starts an activity whose data is a file: URI and whose type is the APK
        // MIME type.
        jni.ufoInstallPackage("/a.apk");
        Intent install = a.getNextStartedActivity();
        assertEquals("[file:///a.apk, application/vnd.android.package-archive]", j(install.getDataString(), install.getType()));

        ShadowPackageManager pm = shadowOf(app.activity.getPackageManager());
        // Package hall gets an activity with a MAIN/LAUNCHER filter so ufoStartApplication can
        // resolve and start it. Package none fails both checks.
        PackageInfo hall = new PackageInfo();
        hall.packageName = "hall";
        pm.installPackage(hall);
        ComponentName main = new ComponentName("hall", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
        assertTrue(jni.ufoIsApplicationExist("hall") && jni.ufoStartApplication("hall"));
        assertEquals(main, a.getNextStartedActivity().getComponent());
        assertFalse(jni.ufoIsApplicationExist("none") || jni.ufoStartApplication("none"));

        // The code and bytes must reach the engine as ufoInterfaceExCallback, with the bytes shown
        // as text.
        jni.ufoInterfaceExImpl(7, "abc".getBytes());
        RunningApp.awaitEngine("ufoInterfaceExCallback(7, \"abc\")");
        // kept: the engine goes on rendering while paused instead of waiting
        jni.ufoSetKeepHandleOnPause(true);
        app.controller.pause();
        RunningApp.awaitEngine("ufoPause");
        // The 200 ms gives the GL thread time to block. Still being RUNNABLE afterwards shows it
        // kept running through the pause.
        Thread.sleep(200);
        assertEquals(Thread.State.RUNNABLE, app.view().getGLThread().getState());
        app.controller.resume();
    }

    @Test
    public void hallAndPush() {
        // Launch extras that the hall calls below read back. The referrer names package hall,
        // which becomes the target of the login broadcast.
        Intent intent = new Intent().putExtra("KEY_START_FROM_HALL", true).putExtra("KEY_CURACCOUNT", 12345L)
                .putExtra("KEY_CUR_PWD", "pwd".getBytes()).putExtra("sid", "S1").putExtra("a2_a2key", "a2".getBytes())
                .putExtra("KEY_INTENT_REPORT_HALLCHANNEL", "h").putExtra("KEY_REPORT_STATCHANNEL", "s")
                .putExtra("HALL_PARTY_INFO", "p").putExtra("custom_content", "{1}")
                .putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://hall");
        // Seven more byte-array extras, which getByteArray(0) to getByteArray(6) must return in
        // this order. The leading space in keys matches the space that got puts before each value.
        String keys = " a8 d3_gtkey_st d3_st d3a_gtkey_st d3a_st encrypt_auth encrypt_d3_auth", got = "";
        for (String key : keys.trim().split(" ")) {
            intent.putExtra(key, key.getBytes());
        }
        Activity a = start(intent);
        for (int i = 0; i < 7; i++) {
            got += " " + new String(jni.getByteArray(i));
        }
        assertEquals(keys, got);
        // Account, sid, A2 key, hall channel, stat channel and party info come back from the
        // extras in that order.
        assertEquals("[12345, S1, a2, h, s, p]", j(jni.getMAccount(), jni.getMSID(), new String(jni.getA2A2Key()),
                jni.ufoGetHallChannel(), jni.ufoGetStateChannel(), jni.ufoGetForgatherLaunchKey()));
        // notifyHallLoginSuc broadcasts the game-notification action to the referrer's package.
        // The broadcast carries the account as a long and the password bytes.
        jni.notifyHallLoginSuc();
        Intent sent = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals("[com.tencent.qqgame.gamenotification, hall, 12345, pwd]", j(sent.getAction(), sent.getPackage(),
                sent.getLongExtra("KEY_LOGIN_ACCOUNT", 0), new String(sent.getByteArrayExtra("KEY_LOGIN_PWD"))));

        // ufoGetXGStartParam follows the latest intent: a new intent without custom_content gives
        // null, and one with it gives its value.
        assertEquals("{1}", jni.ufoGetXGStartParam());
        app.controller.newIntent(new Intent());
        assertNull(jni.ufoGetXGStartParam());
        app.controller.newIntent(new Intent().putExtra("custom_content", "{2}"));
        assertEquals("{2}", jni.ufoGetXGStartParam());
        SharedPreferences push = a.getSharedPreferences("XGPushManager", 0);
        // Tags with older version suffixes plus an unrelated tag. After both register calls, with
        // 2 and 1 as second argument, the QQ_Ver and WX_Ver tags carry 40013, vip remains, and the
        // account is stored.
        push.edit().putStringSet("tags", new HashSet<>(Arrays.asList("QQ_Ver40012", "WX_Ver40010", "vip"))).commit();
        assertTrue(jni.ufoXinGeRegister(40013, 2, "12345") && jni.ufoXinGeRegister(40013, 1, "12345"));
        // Runs work posted to the main looper before the stored preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The TreeSet sorts the tags so the string comparison does not depend on set order.
        assertEquals(new TreeSet<>(push.getStringSet("tags", null)) + push.getString("account", null),
                "[QQ_Ver40013, WX_Ver40013, vip]12345");
        // Unregistering must succeed and drop the stored account.
        assertTrue(jni.ufoXinGeUnRegister() && !push.contains("account"));
    }

    @Test
    public void smsAndNoHall() throws Exception {
        start(new Intent());
        // The same message is sent twice. The first send is answered with RESULT_OK and the second
        // with a generic failure, both through the sent PendingIntent the SMS shadow recorded.
        for (int code : new int[] {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE}) {
            jni.ufoSendMessage("10086", "hi");
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals("[10086, hi]", j(sms.getDestinationAddress(), sms.getText()));
            // Idling the main looper lets the result reach the engine before the next send.
            sms.getSentIntent().send(app.activity, code, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the send results are kept from the engine log; they must read true, then false, in
        // send order.
        List<String> sent = new ArrayList<>(RunningApp.engineLog());
        sent.removeIf(line -> !line.startsWith("ufoOnMessageSent"));
        assertEquals("[ufoOnMessageSent(true), ufoOnMessageSent(false)]", sent.toString());

        jni.notifyHallLoginSuc();
        assertEquals(2, shadowOf(app.activity.getApplication()).getBroadcastIntents().size());
        // Without hall extras, the account is null, both channels are empty and the launch key is
        // a fixed default text.
        assertEquals("[null, , , It's test launch key.]", j(jni.getMAccount(), jni.ufoGetHallChannel(),
                jni.ufoGetStateChannel(), jni.ufoGetForgatherLaunchKey()));
    }
}
