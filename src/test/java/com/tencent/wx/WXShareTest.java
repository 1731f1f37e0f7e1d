package com.tencent.wx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/** Sharing to the WX app from the engine's calls; the Intents that reached the WX app are read back. */
@RunWith(RobolectricTestRunner.class)
public class WXShareTest {
    /**
     * API levels put into the fake WX package; canShareFollowsTheWXApp shows OLD allows
     * ufoCanShareToWX but not the timeline, while NEW allows both.
     */
    static final int NEW = 0x21020001, OLD = 0x21020000;
    RunningApp app;

    /**
     * Finishes the app each test started; app stays null if a test fails before start.
     */
    @After
    public void finish() {
        if (app != null) app.finish();
    }

    /**
     * A second call installs the new level over the old one, which the OLD-then-NEW tests rely on.
     */
    static void installWX(int api) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.sdk.api", api);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Drains started activities, skipping any not sent to com.tencent.mm; each call only sees
     * Intents started since the previous call, and null means none reached WX.
     */
    Intent sent() {
        Intent intent;
        while ((intent = shadowOf(app.activity).getNextStartedActivity()) != null)
            if ("com.tencent.mm".equals(intent.getPackage())) return intent;
        return null;
    }

    /**
     * OR-ing 0xff000000 makes every pixel opaque; seed 1 makes the picture repeatable, and random
     * pixels compress poorly as PNG.
     */
    static byte[] noise(int width, int height) {
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The thumbnail must fit in 32 * 1024 = 32768 bytes and decode to exactly width x height; the
     * failure message shows the byte count.
     */
    static Bitmap thumb(Intent intent, int width, int height) {
        byte[] data = intent.getByteArrayExtra("wx.thumbData");
        assertTrue(data.length + " bytes", data.length <= 32 * 1024);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        return bitmap;
    }

    @Test
    public void registerAndUnregister() {
        app = RunningApp.start(); // no WX app yet: registration fails
        installWX(NEW);
        // Installing WX after start does not register the app, so this share sends nothing until
        // ufoRegisterToWX.
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", null);
        assertNull(sent());
        app.jni().ufoRegisterToWX();
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", null);
        assertNotNull(sent());
        app.jni().ufoUnRegisterFromWX();
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", null);
        assertNull(sent());
    }

    @Test
    public void wxBroadcastRegistersTheApp() {
        app = RunningApp.start();
        installWX(NEW);
        app.activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the broadcast; the share only reaches WX once the
        // receiver has registered the app.
        shadowOf(Looper.getMainLooper()).idle();
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", null);
        assertNotNull(sent());
    }

    @Test
    public void canShareFollowsTheWXApp() {
        app = RunningApp.start();
        assertFalse(app.jni().ufoCanShareToWX());
        assertFalse(app.jni().ufoCanShareToWXSceneTimeline());
        installWX(OLD);
        assertTrue(app.jni().ufoCanShareToWX());
        assertFalse(app.jni().ufoCanShareToWXSceneTimeline());
        installWX(NEW);
        assertTrue(app.jni().ufoCanShareToWXSceneTimeline());
    }

    @Test
    public void shareToFriendAsWebPage() {
        installWX(NEW);
        app = RunningApp.start();
        // Scene 0 is WXSceneSession; the first argument becomes the title and the second the
        // description.
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", null);
        Intent intent = sent();
        assertEquals(0, intent.getIntExtra("wx.scene", -1));
        assertEquals("http://url", intent.getStringExtra("wx.webpageUrl"));
        assertEquals("user", intent.getStringExtra("wx.title"));
        assertEquals("summary", intent.getStringExtra("wx.description"));
        thumb(intent, 64, 64); // wxinvite
        // A 200x200 image and a 120x120 image both give a 120x120 thumbnail.
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", noise(200, 200));
        thumb(sent(), 120, 120);
        app.jni().ufoShareWXSceneSession("user", "summary", "http://url", noise(120, 120));
        thumb(sent(), 120, 120);
    }

    @Test
    public void shareToTimeline() {
        installWX(NEW);
        app = RunningApp.start();
        // Scene 1 is WXSceneTimeline; without an image the timeline share still sends the web
        // page.
        app.jni().ufoShareWXSceneTimeline("user", "summary", "http://url", null);
        Intent intent = sent();
        assertEquals(1, intent.getIntExtra("wx.scene", -1));
        assertEquals("http://url", intent.getStringExtra("wx.webpageUrl"));
        // With an image the timeline message carries the image, kept at 200 wide, instead of the
        // URL, and a 150x240 thumbnail.
        app.jni().ufoShareWXSceneTimeline("user", "summary", "http://url", noise(200, 200));
        intent = sent();
        assertEquals(1, intent.getIntExtra("wx.scene", -1));
        assertNull(intent.getStringExtra("wx.webpageUrl"));
        byte[] image = intent.getByteArrayExtra("wx.imageData");
        assertEquals(200, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        thumb(intent, 150, 240);
        // At the OLD level the timeline share sends nothing, as ufoCanShareToWXSceneTimeline
        // answered false for it.
        installWX(OLD);
        app.jni().ufoShareWXSceneTimeline("user", "summary", "http://url", null);
        assertNull(sent());
    }
}
