package com.tencent.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.util.BaseResUtill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;

/** ActivityMain's start checks and platform calls, and the copy of the resources to the card. */
@RunWith(RobolectricTestRunner.class)
public class StartAndCopyTest {

    /** A host whose assets cannot be read. */
    public static class NoAssets extends Activity {
        @Override
        public AssetManager getAssets() {
            // Any read of the assets throws, so a copy started from this host can only fail, and
            // the copy test expects the SD card dialog from it.
            throw new IllegalStateException();
        }
    }

    /**
     * Presses OK on the newest alert dialog and idles the looper so the click runs. It then
     * requires that the activity is finishing and returns the message, which tells callers which
     * check fired.
     */
    private static String okDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Waits for the SD card dialog of a failed copy, then presses OK and returns its message. */
    private static String failed(Activity activity) throws InterruptedException {
        // Polls up to 1000 times at 10 ms each, about ten seconds, for the failed copy to raise
        // its dialog; each idle runs posted work that may show it.
        for (int i = 0; ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            assertTrue(i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        return okDialog(activity);
    }

    @Test
    public void startChecks() {
        // No card has been mounted yet in this test, so setup ends in the first dialog.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("未发现SD卡, 请安插后重新运行。", okDialog(main));
        // A card whose free space is only around MINISIZE_SDCardSpace is still refused with the
        // space dialog, and the refusal comes before the GL view is made, so getGLSurfaceView
        // stays null.
        RunningApp.mountCard(ActivityMain.MINISIZE_SDCardSpace);
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("SD卡存储空间不够, 请清理后重新运行。", okDialog(main));
        assertNull(main.getGLSurfaceView());
    }

    @Test
    public void platform() {
        // The extra n travels on the start intent, so the checks below can tell which intent the
        // platform holds as its callback intent.
        RunningApp app = RunningApp.start(new Intent().putExtra("n", 1));
        try {
            assertFalse(ShadowLog.getLogsForTag("AppPayManager").isEmpty());
            assertSame(app.activity, WGPlatform.activity);
            // The placeholder app id and key are compared as one joined string; the same id string
            // appears twice, as the QQ app id and as the offer id.
            assertEquals("YOUR_QQ_APP_ID YOUR_QQ_APP_KEY YOUR_QQ_APP_ID 16777215 1", WGPlatform.baseInfo.qqAppId + " "
                    + WGPlatform.baseInfo.qqAppKey + " " + WGPlatform.baseInfo.offerId + " " + WGPlatform.permission + " "
                    + WGPlatform.callbackIntent.getIntExtra("n", 0));
            // A new intent replaces the callback intent held by the platform, so n now reads 2.
            app.controller.newIntent(new Intent().putExtra("n", 2));
            assertEquals(2, WGPlatform.callbackIntent.getIntExtra("n", 0));

            Intent data = new Intent();
            app.activity.onActivityResult(7, Activity.RESULT_OK, data);
            // Request code 999 is the capture result: its data bytes reach the engine as the text
            // "CD", with code -1, which is the value of Activity.RESULT_OK.
            app.activity.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("data", "CD".getBytes()));
            RunningApp.awaitEngine("ufoOnCaptureRsp(-1, \"CD\")");
            // A cancelled capture with null data produces a toast instead of an engine call.
            app.activity.onActivityResult(999, Activity.RESULT_CANCELED, null);
            assertEquals("识别失败，请稍候重试!", ShadowToast.getTextOfLatestToast());
            // The platform still holds request 7 and the very same Intent object, so neither 999
            // result was passed to it.
            assertTrue(WGPlatform.resultRequestCode == 7 && WGPlatform.resultData == data);
        } finally {
            app.finish();
        }
    }

    @Test
    public void copy() throws Exception {
        RunningApp app = RunningApp.start();
        String copied = "ufoGeneralPlatformRequestComplete(1, \"Copy\")";
        try {
            File root = new File(BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot);
            // Emptying the app root makes the first copy write everything afresh.
            BaseResUtill.deleteAllFile(root);
            // Completion shows up in the engine log as request 1 answered with Copy.
            new ResHandler(app.activity, false).startCopyRes(false, false);
            RunningApp.awaitEngine(copied);
            assertTrue(new File(root, "placeholder.txt").exists());
            // The copy saves the shipped version, which readGameVersion then returns.
            assertEquals(40013, BaseResUtill.readGameVersion());
            // Payload {1} with resources already current: the engine is told Nothing and no dialog
            // is shown.
            app.jni().ufoGeneralPlatformRequest(1, new byte[] {1});
            RunningApp.awaitEngine("ufoGeneralPlatformRequestComplete(1, \"Nothing\")");
            assertNull(ShadowDialog.getLatestDialog());

            // forced: the files just written stay, a file no longer shipped goes
            File stale = new File(root, "HeroGame/ScreenSize.640x1024/Script/old.lua");
            stale.createNewFile();
            // Clearing the log is needed because awaitEngine matches any earlier line, and the
            // Copy line from above would satisfy it at once.
            ShadowLog.clear();
            // Payload {1, 1} forces a copy although the version matches; right after it starts,
            // the progress dialog shows 00% or 01%.
            app.jni().ufoGeneralPlatformRequest(1, new byte[] {1, 1});
            shadowOf(Looper.getMainLooper()).idle();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(progress).getMessage().toString().matches("正在努力搬运资源...\\(0[01]%\\)"));
            RunningApp.awaitEngine(copied);
            // Once Copy is reported, the dialog is gone and the stale script is deleted, while the
            // placeholder in each shipped folder remains.
            assertFalse(progress.isShowing() || stale.exists());
            for (String dir : new String[] {"ClientDataTable", "Script", "Activity"}) {
                assertTrue(dir, new File(root, "HeroGame/ScreenSize.640x1024/" + dir + "/placeholder.txt").exists());
            }
            // Cleared again, so the next Copy line can only come from the second forced request.
            ShadowLog.clear();
            app.jni().ufoGeneralPlatformRequest(1, new byte[] {0, 1}); // forced again once it has ended
            RunningApp.awaitEngine(copied);

            // a file that cannot be written: no version saved, nothing reported, the SD card dialog
            String sdError = "请检查SD卡是否正常， 如果多次重新运行还是出错，建议您重启一下手机。 ";
            // Replacing a shipped file with a directory of the same name makes writing that file
            // fail.
            File blocked = new File(root, "HeroGame/ScreenSize.640x1024/Script/placeholder.txt");
            blocked.delete();
            blocked.mkdir();
            // A known old version lets the test see that the failed copy saves no version.
            BaseResUtill.saveGameVersion(1);
            ShadowLog.clear();
            // Resetting the alert shadow makes failed() wait for this copy's dialog rather than
            // find an older one.
            ShadowAlertDialog.reset();
            new ResHandler(app.activity, true).startCopyRes(false, true);
            assertEquals(sdError, failed(app.activity));
            assertTrue(BaseResUtill.readGameVersion() == 1 && !RunningApp.engineLog().contains(copied));

            // A second host, whose assets throw, fails through the same SD card dialog.
            Activity host = Robolectric.buildActivity(NoAssets.class).setup().get();
            ShadowAlertDialog.reset();
            new ResHandler(host, true).startCopyRes(false, true);
            assertEquals(sdError, failed(host));
        } finally {
            app.finish();
        }
    }
}
