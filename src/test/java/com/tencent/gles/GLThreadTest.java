/*
 * Checks what the engine hears from the GL view and render thread, through ActivityMain and the
 * RunningApp helper. It hears nothing before a surface exists; then its size, pause, resume and
 * focus, keys, single and multi touch, and the accelerometer only while enabled. An exit must end
 * the thread whether the thread is drawing or waiting. Most checks read RunningApp.engineLog, the
 * engine's calls as text lines. They wait with awaitEngine or awaitMore because the engine is
 * called from the render thread.
 */
package com.tencent.gles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.main.ActivityMain;
import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The GL view and render thread, through ActivityMain as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class GLThreadTest {
    private RunningApp app;

    @After
    public void finish() {
        if (app != null) {
            app.finish();
        }
    }

    /**
     * Counts engine log lines that start with prefix; for example, "ufoOnTouchMove(3" matches only
     * moves of pointer 3.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String line : RunningApp.engineLog()) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the engine has heard prefix more than n times. */
    private static void awaitMore(String prefix, int n) throws InterruptedException {
        // Polls every 10 ms and fails after 1000 tries, about 10 s.
        for (int i = 0; count(prefix) <= n; i++) {
            assertTrue("the engine heard no more " + prefix, i < 1000);
            Thread.sleep(10);
        }
    }

    private static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event, so the engine hears it as pointer 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static MotionEvent touch(int action, int[] ids, float[] xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state 0, buttons 0, x and y precision 1,
        // device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void engineStartsOnlyOnceASurfaceExistsAndDropsInputBefore() throws Exception {
        // 100L * 1024 * 1024 is 104857600 bytes, given to mountCard before the activity is built.
        RunningApp.mountCard(100L * 1024 * 1024);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup();
        ActivityMain activity = controller.get();
        // Gives the render thread time to run while no surface exists yet.
        Thread.sleep(200);
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Taken before any surface exists and asserted to be 0: no init, touch or key has reached
        // the engine.
        int heardBeforeSurface = count("ufoInit") + count("ufoOnTouch") + count("ufoOnKeys");
        // Orientation 0 is landscape, so the 720×1280 surface is reported as 1280 by 720 below.
        activity.setRequestedOrientation(0);
        app = RunningApp.attach(controller);
        app.createSurface(720, 1280);
        assertEquals(0, heardBeforeSurface);
        RunningApp.awaitEngine("ufoRender");
        RunningApp.awaitEngine("ufoOnSizeChanged(1280, 720)");
        assertTrue(RunningApp.engineLog().indexOf("ufoInit(JNIInterface)") >= 0);
        CountDownLatch ran = new CountDownLatch(1);
        // A queued event runs on the render thread; the latch shows that the thread is working
        // through its queue.
        app.view().getGLThread().queueEvent(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The JNI side's screen size must equal the view's measured size.
        assertTrue(app.jni().getScreenWidth() == app.view().getMeasuredWidth() && app.jni().getScreenHeight() == app.view().getMeasuredHeight());
    }

    @Test
    public void portraitSizeKeepsTheShorterSideAsWidth() {
        app = RunningApp.start();
        RunningApp.awaitEngine("ufoOnSizeChanged(720, 1280)");
    }

    @Test
    public void pauseResumeAndFocusReachTheEngine() throws Exception {
        app = RunningApp.start();
        // Counted before pausing, because a resume must make the engine hear the size again.
        int sizes = count("ufoOnSizeChanged");
        app.controller.pause();
        RunningApp.awaitEngine("ufoPause");
        app.controller.resume();
        RunningApp.awaitEngine("ufoResume");
        awaitMore("ufoOnSizeChanged", sizes);
        // Counted before focus is lost, so awaitMore needs one more gain after focus returns.
        int gained = count("ufoGetFocus");
        app.controller.windowFocusChanged(false);
        RunningApp.awaitEngine("ufoLostFocus");
        app.controller.windowFocusChanged(true);
        awaitMore("ufoGetFocus", gained);
    }

    @Test
    public void keysReachTheEngineAndMenuAndBackAreConsumed() {
        app = RunningApp.start();
        // Ordinary keys are not consumed yet still reach the engine; back and menu are consumed.
        // Codes 29 and 4 below are KEYCODE_A and KEYCODE_BACK.
        assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(app.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        app.activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        RunningApp.awaitEngine("ufoOnKeysDown(29)");
        RunningApp.awaitEngine("ufoOnKeysDown(4)");
        RunningApp.awaitEngine("ufoOnKeysUp(29)");
    }

    @Test
    public void touchesReachTheEngineAsPointerIdXY() {
        app = RunningApp.start();
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        assertTrue(RunningApp.engineLog().containsAll(Arrays.asList(
                "ufoOnTouchDown(0, 10, 20)", "ufoOnTouchMove(0, 11, 21)", "ufoOnTouchUp(0, 12, 22)")));

        app.jni().ufoSetMultiTouchEnabled(true);
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {3}, new float[] {30, 40}));
        // POINTER_DOWN with pointer index 1 shifted into the action: the second pointer, id 5,
        // goes down.
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new int[] {3, 5}, new float[] {30, 40, 50, 60}));
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {3, 5}, new float[] {30, 40, 55, 65}));
        app.activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new int[] {3, 5}, new float[] {30, 40, 55, 65}));
        // Pointer 5 moved to 55, 65 while pointer 3 stayed at 30, 40, so only 5 is heard moving,
        // and only 5 goes up.
        assertTrue(RunningApp.engineLog().containsAll(Arrays.asList("ufoOnTouchDown(3, 30, 40)",
                "ufoOnTouchDown(5, 50, 60)", "ufoOnTouchMove(5, 55, 65)", "ufoOnTouchUp(5, 55, 65)")));
        assertEquals(0, count("ufoOnTouchMove(3"));
    }

    @Test
    public void accelerometerReachesTheEngineOnlyWhileEnabled() {
        app = RunningApp.start();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        app.jni().ufoSetAccelerometer(true);
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build();
        sensors.sendSensorEventToListeners(event);
        // The engine hears x, y and z followed by a fourth value, 0.
        RunningApp.awaitEngine("ufoOnAccelerometer(1, 2, 3, 0)");
        app.jni().ufoSetAccelerometer(false);
        sensors.sendSensorEventToListeners(event);
        assertEquals(1, count("ufoOnAccelerometer"));
    }

    /** Asks the thread to exit; one still waiting after 5 s is interrupted and fails the test. */
    private static void exitAndWait(GLThread thread) throws InterruptedException {
        // Called on another thread, so the test bounds the wait itself instead of blocking on it.
        new Thread(thread::requestExitAndWait).start();
        thread.join(5000);
        boolean hung = thread.isAlive();
        // The interrupt wakes a hung thread before the test asserts that none hung.
        thread.interrupt();
        assertFalse(hung);
    }

    /** An exit ends the render thread while it waits: for a first surface, or paused without focus. */
    @Test
    public void exitEndsTheWaitingRenderThread() throws Exception {
        RunningApp.mountCard(100L * 1024 * 1024);
        // An activity set up with no surface: its thread is still waiting for the first one.
        exitAndWait(Robolectric.buildActivity(ActivityMain.class).setup().get().getGLSurfaceView().getGLThread());
        RunningApp paused = RunningApp.start();
        // Losing focus and then pausing gives the second waiting state.
        paused.controller.windowFocusChanged(false);
        paused.controller.pause();
        RunningApp.awaitEngine("ufoPause");
        exitAndWait(paused.view().getGLThread());
    }

    @Test
    public void exitEndsTheRenderThread() throws Exception {
        app = RunningApp.start();
        // exit alone must end the thread, with ufoFinish() as the last line in the engine log.
        app.jni().exit();
        app.view().getGLThread().join(5000);
        assertFalse(app.view().getGLThread().isAlive());
        assertEquals(Collections.singletonList("ufoFinish()"), RunningApp.engineLog().subList(RunningApp.engineLog().size() - 1, RunningApp.engineLog().size()));
    }
}
