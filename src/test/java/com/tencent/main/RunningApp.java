package com.tencent.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.gles.GLSurfaceView;
import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the app started as the launcher starts it, with the host's part done (card mounted
 * with free space, the GL surface created and sized), and the engine stand-in's log.
 */
public final class RunningApp {
    public static final String ENGINE = "QQGameEngine";

    public final ActivityController<ActivityMain> controller;
    public final ActivityMain activity;

    private RunningApp(ActivityController<ActivityMain> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * Mounts the card with the given free bytes. BaseResUtill keeps the card's path of the first
     * test in this class loader, so that folder is the card of every test.
     */
    public static void mountCard(long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(BaseResUtill.sSdcardPath);
        card.mkdirs();
        long blocks = freeBytes / 4096 + 4;
        ShadowStatFs.registerStats(card, (int) blocks, (int) blocks, (int) blocks);
    }

    /** Starts the app with its launch intent and waits until the engine renders at the surface's size. */
    public static RunningApp start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static RunningApp start(Intent intent) {
        mountCard(100L * 1024 * 1024);
        RunningApp app = new RunningApp(Robolectric.buildActivity(ActivityMain.class, intent).setup());
        app.createSurface(1280, 720);
        try {
            awaitEngine("ufoRender");
            awaitEngine("ufoOnSizeChanged(720, 1280)");
        } catch (AssertionError e) {
            app.finish();
            throw e;
        }
        return app;
    }

    /** The running app of an activity that was started by hand, before its surface exists. */
    public static RunningApp attach(ActivityController<ActivityMain> controller) {
        return new RunningApp(controller);
    }

    public GLSurfaceView view() {
        return activity.getGLSurfaceView();
    }

    public JNIInterface jni() {
        return view().getGLThread().getJNIInterface();
    }

    /** What Robolectric never does itself: the surface callbacks of the GL view's holder. */
    public void createSurface(int width, int height) {
        SurfaceHolder holder = shadowOf(view()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view()).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** Pauses, stops and destroys the activity; the render thread ends with the view. */
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** The lines the engine stand-in logged, in order. */
    public static List<String> engineLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ENGINE)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits, running the main looper, until the engine has logged a line starting with prefix. */
    public static String awaitEngine(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : engineLog()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("the engine never heard " + prefix + "; it heard " + engineLog());
    }
}
