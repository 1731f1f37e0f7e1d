package com.tencent.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pay.AndroidPay;
import com.pay.api.APPayResponseInfo;
import com.tencent.main.RunningApp;
import com.tenpay.tenpayplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPayTest {
    private RunningApp app;

    @Before
    public void start() {
        app = RunningApp.start();
    }

    @After
    public void finish() {
        app.finish();
    }

    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Keeps only the pay lines of the engine log, so render and other engine calls don't disturb
     * the comparisons.
     */
    private static List<String> enginePay() {
        List<String> lines = new ArrayList<>();
        for (String line : RunningApp.engineLog()) {
            if (line.startsWith("payGame")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void startSetsUpPay() {
        // The order is checked too: Initialize, then offer id, environment and logging, then both
        // service delegates.
        assertEquals(Arrays.asList("AndroidPay.Initialize(ActivityMain)", "AndroidPay.setOfferId(\"YOUR_APP_ID\")",
                "AndroidPay.setEnv(\"release\")", "AndroidPay.setLogEnable(true)",
                "APPayGameService.SetDelegate(AppPayListener)", "APPayOpenService.SetDelegate(AppPayListener)"),
                log(AndroidPay.TAG));
    }

    @Test
    public void buy2LaunchesThePayViewOnTheMainThreadAndIsAnsweredUnpaid() throws InterruptedException {
        // buy2 runs on a plain thread, as an engine call would, and the thread is joined before
        // any idling, so no posted work has run yet.
        Thread engine = new Thread(() -> new AppPay().buy2("u", "o", "k", "t", "pf", "pfk", "1", "acct", 1));
        engine.start();
        engine.join();
        // Still only the six start-up calls: the launch was posted to the main thread, not made on
        // the calling thread.
        assertEquals(6, log(AndroidPay.TAG).size());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the looper performs the posted launch, logged as the seventh call with buy2's
        // arguments plus a drawable id.
        assertEquals("APPayGameService.LaunchSaveCurrencyView(\"u\", \"o\", \"k\", \"t\", \"pf\", \"pfk\", \"1\", \"acct\", "
                + R.drawable.unipay_drawable_line + ")", log(AndroidPay.TAG).get(6));
        assertTrue(log("PayModule").get(0).startsWith("PayGameServiceCallBack resultcode=-1 provideState=-1"));
        assertEquals(Arrays.asList(), enginePay());
    }

    /**
     * Builds a response with message, saved count, channel, pay state and provide state set; every
     * other field keeps its default.
     */
    private static APPayResponseInfo response(String msg, int count, int channel, int payState, int provideState) {
        APPayResponseInfo info = new APPayResponseInfo();
        info.resultMsg = msg;
        info.realSaveNum = count;
        info.payChannel = channel;
        info.payState = payState;
        info.provideState = provideState;
        return info;
    }

    @Test
    public void listenerPassesOnlyFinishedPurchasesToTheEngine() {
        AppPayListener listener = new AppPayListener();
        // Provide state 0 is forwarded even though the pay state is -1.
        listener.PayGameServiceCallBack(response("provided", 5, 0, -1, 0));
        // Paid (pay state 0) with provide state -1 is forwarded on channel 3 but not, in the next
        // call, on channel 4; the unpaid answer on channel 1 is dropped.
        listener.PayGameServiceCallBack(response("paid", 6, 3, 0, -1));
        listener.PayGameServiceCallBack(response("other channel", 7, 4, 0, -1));
        listener.PayGameServiceCallBack(response("unpaid", 8, 1, -1, -1));
        listener.PayGameNeedLogin();
        // Forwarded answers carry code 0, the message and the saved count; the login request
        // passes through with no arguments.
        assertEquals(Arrays.asList("payGameServiceCallBack(0, \"provided\", 5)", "payGameServiceCallBack(0, \"paid\", 6)",
                "payGameNeedLogin()"), enginePay());
    }
}
