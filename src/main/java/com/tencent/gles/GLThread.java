/*
 * Runs a dedicated render thread that drives a native engine through static native calls. UI-side
 * callbacks for surface, size, pause, resume and focus set flags under this object's monitor, and
 * most of them call notify; guardedRun reads those flags on each pass. While paused or without a
 * surface, the loop waits, optionally tearing down and later rebuilding the EGL context. It then
 * recreates the surface, drains queued Runnables and renders a frame. When the loop ends, run
 * shuts the activity and the process down. The input wrappers call native code directly on
 * whichever thread calls them.
 */
package com.tencent.gles;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Process;

import com.tencent.jni.JNIInterface;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class GLThread extends Thread {

    /**
     * One permit shared by every instance: run takes it before any EGL work, so a second GLThread
     * blocks in acquire until the first has left guardedRun.
     */
    private static final Semaphore sEglSemaphore = new Semaphore(1);
    /**
     * Set by requestExitAndWait or setDone; every loop in guardedRun tests it, and needToWait
     * returns false once it is set.
     */
    private boolean mDone = false;
    private boolean mHasEngineInited = false;
    /**
     * While true, a pause keeps calling ufoRender in a busy loop instead of waiting on the
     * monitor.
     */
    private boolean mKeepHandleOnPause = false;
    /**
     * Only stored and returned through setLoading and isLoading; nothing in this class changes it.
     */
    private boolean mLoading = true;
    /**
     * One-shot focus flags set by onWindowFocusChanged and cleared by the render thread once
     * forwarded to native code.
     */
    private boolean mLostFocus = false;
    private boolean mGetFocus = false;
    private boolean mPaused = false;
    private boolean mResumed = false;
    /**
     * Starts true, so the first pass creates the surface again and reports mWidth by mHeight,
     * which is still 0 by 0 if surfaceChanged has not run yet.
     */
    private boolean mOnSizeChanged = true;
    /**
     * Only set to true on API levels below 8; when true, a pause destroys the EGL context and
     * recreates it afterwards.
     */
    private boolean mContextNeedCreated;
    private boolean mHasSurface = false;
    private int mWidth = 0;
    private int mHeight = 0;
    private Activity mActivity;
    private JNIInterface mJNIInterface;
    private GLSurfaceView mView;
    /**
     * FIFO guarded by this, filled by queueEvent on any thread and drained on the render thread
     * before each frame.
     */
    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
    private GLSurfaceView.EglHelper mEglHelper;
    private KeyguardManager mKeyguardManager;

    public GLThread(GLSurfaceView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
        this.mJNIInterface = new JNIInterface(this.mActivity, this, this.mView);
        this.mKeyguardManager = (KeyguardManager) this.mActivity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Removes the head under the lock and returns null when the queue is empty; the caller runs
     * the event outside the lock, and events added during a drain are run in the same drain.
     */
    private Runnable getEvent() {
        synchronized (this) {
            Runnable event = null;
            if (this.mEventQueue.size() > 0) {
                event = this.mEventQueue.remove(0);
            }
            return event;
        }
    }

    private void guardedRun() throws InterruptedException {
        this.mEglHelper = this.mView.new EglHelper();
        // Requests a 16-bit depth buffer, terminated by EGL_NONE; the same array is reused
        // whenever the context is rebuilt.
        int[] configAttribs = {EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE};
        boolean focusLost = false;
        // The context is made before any surface exists; the surface is created only after
        // surfaceCreated sets mHasSurface.
        this.mEglHelper.createEGLContext(configAttribs);
        synchronized (this) {
            // This is a loop rather than one wait, because onResume and focus changes also notify
            // and must not let the thread continue without a surface. An exit request ends it.
            while (!this.mHasSurface && !this.mDone) {
                wait();
            }

        }

        // An exit request before a surface arrived leaves only the context to finish, and ufoInit
        // is never called.
        if (this.mDone) {
            this.mEglHelper.finish();
            return;
        }

        this.mEglHelper.createSurface(this.mView.getHolder());
        ufoInit(this.mJNIInterface);
        // Set only after ufoInit returns, so hasEngineInited stays false while initialisation is
        // still running.
        this.mHasEngineInited = true;

        while (!this.mDone) {
            // focusLost keeps the loss after the flag is cleared, so the waits below also hold
            // until focus comes back.
            if (this.mLostFocus) {
                ufoLostFocus();
                this.mLostFocus = false;
                focusLost = true;
            }

            // Example: paused with a surface gives paused or no surface true and done false, so
            // this block runs and ufoPause is sent first.
            if (needToWait()) {
                if (this.mPaused) {
                    ufoPause();
                }

                // Build.VERSION.SDK is the API level as a string; below 8, every pause rebuilds
                // the context.
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    this.mContextNeedCreated = true;
                }

                if (this.mContextNeedCreated) {
                    ufoContextDestroy();
                    this.mEglHelper.finish();
                }

                if (this.mKeepHandleOnPause) {
                    // keep rendering while paused until the handle is released
                    while ((needToWait() || !this.mGetFocus && focusLost) && this.mKeepHandleOnPause && !this.mDone) {
                        if (this.mLostFocus) {
                            ufoLostFocus();
                            this.mLostFocus = false;
                            focusLost = true;
                        }

                        ufoRender();
                    }

                    // When the handle is released in the middle of a pause, the thread falls back
                    // to the blocking wait for the rest of it.
                    if (!this.mKeepHandleOnPause) {
                        synchronized (this) {
                            while ((needToWait() || !this.mGetFocus && focusLost) && !this.mDone) {
                                if (this.mLostFocus) {
                                    ufoLostFocus();
                                    this.mLostFocus = false;
                                    focusLost = true;
                                }

                                wait();

                                // Checked again after waking, so a focus loss that arrived during
                                // the wait is forwarded before the condition is tested again.
                                if (this.mLostFocus) {
                                    ufoLostFocus();
                                    this.mLostFocus = false;
                                    focusLost = true;
                                }
                            }
                        }
                    }

                } else {
                    synchronized (this) {
                        while ((needToWait() || !this.mGetFocus && focusLost) && !this.mDone) {
                            if (this.mLostFocus) {
                                ufoLostFocus();
                                this.mLostFocus = false;
                                focusLost = true;
                            }

                            wait();

                            if (this.mLostFocus) {
                                ufoLostFocus();
                                this.mLostFocus = false;
                                focusLost = true;
                            }
                        }
                    }
                }

                // Every wait above ends once mDone is set, focus or not, so an exit request ends
                // it. The break skips recreation and goes straight to ufoFinish.
                if (this.mDone) {
                    break;
                }

                // ufoContextCreated is called only after the new context exists.
                if (this.mContextNeedCreated) {
                    this.mEglHelper.createEGLContext(configAttribs);
                    ufoContextCreated();
                    this.mContextNeedCreated = false;
                }

                if (this.mResumed) {
                    ufoResume();
                    this.mResumed = false;
                }

                // Any wait may have lost the surface, so it is always recreated and the size sent
                // again; clearing mOnSizeChanged keeps the check below from doing it a second
                // time.
                this.mEglHelper.createSurface(this.mView.getHolder());
                ufoOnSizeChanged(this.mWidth, this.mHeight);
                this.mOnSizeChanged = false;
            }

            // A gain is forwarded only when no new loss is pending; if both flags are set, the
            // next pass sends the loss first and then the gain.
            if (this.mGetFocus && !this.mLostFocus) {
                ufoGetFocus();
                this.mGetFocus = false;
                focusLost = false;
            }

            if (this.mOnSizeChanged) {
                this.mEglHelper.createSurface(this.mView.getHolder());
                ufoOnSizeChanged(this.mWidth, this.mHeight);
                this.mOnSizeChanged = false;
            }

            Runnable event;
            while ((event = getEvent()) != null) {
                event.run();
            }

            // A nonzero result from ufoRender means a frame to present; zero skips the buffer
            // swap.
            if (ufoRender() != 0) {
                this.mEglHelper.swapBuffers();
            }
        }

        // The native side is finished before the EGL objects it used.
        ufoFinish();
        this.mEglHelper.finish();
    }

    /**
     * True while paused or surfaceless, but never once mDone is set, so an exit request always
     * releases the waits.
     */
    private boolean needToWait() {
        return ((this.mPaused) || (!this.mHasSurface)) && !this.mDone;
    }

    /**
     * Native entry points; being static, the instance wrappers below call them on the caller's
     * thread rather than on the render thread.
     */
    public static native boolean ufoAndroidSetAasset(AssetManager assetManager);

    public static native void ufoContextCreated();

    public static native void ufoContextDestroy();

    public static native String ufoFileRootExt();

    public static native void ufoFinish();

    public static native int ufoGameVersion();

    public static native void ufoGeneralPlatformRequestComplete(int type, byte[] data);

    public static native void ufoGetFocus();

    public static native void ufoHandleLaunchOptions();

    public static native void ufoInit(JNIInterface jniInterface);

    public static native void ufoInterfaceExCallback(int type, byte[] data);

    public static native void ufoLostFocus();

    public static native void ufoOnAccelerometer(double x, double y, double z, double extra);

    public static native void ufoOnButtonAction(String button, int action);

    public static native void ufoOnCaptureRsp(int result, byte[] data);

    public static native void ufoOnKeysDown(int keyCode);

    public static native void ufoOnKeysUp(int keyCode);

    public static native void ufoOnMessageSent(boolean success);

    public static native void ufoOnSizeChanged(int width, int height);

    public static native void ufoOnTextChanged(String viewFlag, String oldText, String newText);

    public static native void ufoOnTouchDown(int pointerId, int x, int y);

    public static native void ufoOnTouchMove(int pointerId, int x, int y);

    public static native void ufoOnTouchUp(int pointerId, int x, int y);

    public static native void ufoOnWXShareRsp(int result, String message);

    public static native void ufoPause();

    public static native int ufoRender();

    public static native void ufoResume();

    public static native void ufoVideoCallback(int videoId, int event);

    public JNIInterface getJNIInterface() {
        return this.mJNIInterface;
    }

    public boolean hasEngineInited() {
        return this.mHasEngineInited;
    }

    public boolean isDone() {
        return this.mDone;
    }

    public boolean isLoading() {
        return this.mLoading;
    }

    public boolean isScreenLocked() {
        // Reports whether the keyguard restricts input, i.e. the screen is locked.
        return this.mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public void onAccelerometer(double x, double y, double z, double extra) {
        ufoOnAccelerometer(x, y, z, extra);
    }

    public void onKeysDown(int keyCode) {
        ufoOnKeysDown(keyCode);
    }

    public void onKeysUp(int keyCode) {
        ufoOnKeysUp(keyCode);
    }

    /**
     * No notify is needed: the running loop sees the flag on its next pass.
     */
    public void onPause() {
        synchronized (this) {
            this.mPaused = true;
        }
    }

    /**
     * mResumed is forwarded once as ufoResume; the thread may keep waiting if focus was lost and
     * has not yet come back.
     */
    public void onResume() {
        synchronized (this) {
            this.mResumed = true;
            this.mPaused = false;
            notify();
        }
    }

    /**
     * The argument order changes: the pointer id moves to the front for the native call.
     */
    public void onTouchDown(int x, int y, int pointerId) {
        ufoOnTouchDown(pointerId, x, y);
    }

    public void onTouchMove(int x, int y, int pointerId) {
        ufoOnTouchMove(pointerId, x, y);
    }

    public void onTouchUp(int x, int y, int pointerId) {
        ufoOnTouchUp(pointerId, x, y);
    }

    /**
     * Two calls before the render thread runs can leave both flags set; see the gain and loss
     * ordering in guardedRun.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        synchronized (this) {
            if (hasFocus) {
                this.mGetFocus = true;
            } else {
                this.mLostFocus = true;
            }

            notify();
        }
    }

    /**
     * No notify, so events queued while the thread waits run only after something else wakes it.
     */
    public void queueEvent(Runnable event) {
        synchronized (this) {
            this.mEventQueue.add(event);
        }
    }

    /**
     * join blocks until run returns, and run then finishes the activity and kills the process; an
     * interrupt during join restores the interrupt flag.
     */
    public void requestExitAndWait() {
        synchronized (this) {
            this.mDone = true;
            notify();

        }

        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Whatever way guardedRun ends, including InterruptedException, the finally block releases the
     * permit, finishes the activity and kills this process, so the thread's end is the app's end.
     */
    public void run() {
        try {
            sEglSemaphore.acquire();
            guardedRun();
        } catch (InterruptedException ie) {
            return;
        } finally {
            sEglSemaphore.release();
            this.mActivity.finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Unlike requestExitAndWait, this sets the flag without the lock or a notify, so a waiting
     * thread sees it only after another notify.
     */
    public void setDone(boolean done) {
        this.mDone = done;
    }

    /**
     * Read on each pass of the render-while-paused loop; clearing it ends that loop.
     */
    public void setKeepHandleOnPause(boolean keepHandleOnPause) {
        this.mKeepHandleOnPause = keepHandleOnPause;
    }

    public void setLoading(boolean loading) {
        this.mLoading = loading;
    }

    /**
     * Puts the size in the requested orientation. Landscape keeps the longer side as width, and
     * any other puts the shorter side first. For example, 1080 by 1920 in landscape becomes 1920 by
     * 1080. The render loop applies it later.
     */
    public void surfaceChanged(int width, int height) {
        synchronized (this) {
            if (this.mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (width > height) {
                    this.mWidth = width;
                    this.mHeight = height;
                } else {
                    this.mWidth = height;
                    this.mHeight = width;
                }
            } else if (width < height) {
                this.mWidth = width;
                this.mHeight = height;
            } else {
                this.mWidth = height;
                this.mHeight = width;
            }

            // Applied on the next render pass; there is no notify, so a waiting thread keeps
            // waiting.
            this.mOnSizeChanged = true;
        }
    }

    /**
     * Wakes the initial surface wait and any pause wait.
     */
    public void surfaceCreated() {
        synchronized (this) {
            this.mHasSurface = true;
            notify();
        }
    }

    /**
     * Makes needToWait true, so the next pass pauses rendering until a new surface arrives.
     */
    public void surfaceDestroyed() {
        synchronized (this) {
            this.mHasSurface = false;
            notify();
        }
    }
}
