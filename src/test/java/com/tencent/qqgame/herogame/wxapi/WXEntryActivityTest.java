/*
 * Checks what WXEntryActivity does with the extras a WX answer carries: an errCode becomes a
 * ufoOnWXShareRsp engine call with a matching text, and a request of type 4 is shown as a toast.
 * The app is started first so the engine exists to receive calls, and @After finishes it.
 */
package com.tencent.qqgame.herogame.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;

import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the WX app sends back through WXEntryActivity: answers to the engine, requests shown. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    RunningApp app;

    @After
    public void finish() {
        // app stays null if a test failed before start returned.
        if (app != null) app.finish();
    }

    @Test
    public void answersReachTheEngine() {
        app = RunningApp.start();
        // Later answers reach this same activity through newIntent rather than through new
        // instances.
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("wx.errCode", 0)).setup();
        // Codes 0, -2, -4 and -3 are passed through unchanged, each paired with its own text.
        RunningApp.awaitEngine("ufoOnWXShareRsp(0, \"成功\")");
        wx.newIntent(new Intent().putExtra("wx.errCode", -2));
        RunningApp.awaitEngine("ufoOnWXShareRsp(-2, \"取消\")");
        wx.newIntent(new Intent().putExtra("wx.errCode", -4));
        RunningApp.awaitEngine("ufoOnWXShareRsp(-4, \"被拒绝\")");
        wx.newIntent(new Intent().putExtra("wx.errCode", -3));
        RunningApp.awaitEngine("ufoOnWXShareRsp(-3, \"出错\")");
    }

    @Test
    public void requestOfType4IsShown() {
        app = RunningApp.start();
        // Type 3 shows nothing, while type 4 shows the toast text showMsgFromWX.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx.type", 3)).setup();
        assertEquals(0, ShadowToast.shownToastCount());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx.type", 4)).setup();
        assertEquals("showMsgFromWX", ShadowToast.getTextOfLatestToast());
    }
}
