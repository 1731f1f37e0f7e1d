/*
 * Runs a render thread for the game's view. The view creates and starts a GLThread when it is
 * built. It passes every surface callback (with the new size), the activity's pause and resume,
 * and window focus changes to that thread, and makes it exit on detach. EglHelper holds the EGL
 * state for drawing. createEGLContext must run first to fix the display, the config and an OpenGL
 * ES 2 context. createSurface then binds a window surface for a holder and makes it current,
 * swapBuffers presents a frame, and finish releases the surface and then the context.
 */
package com.tencent.gles;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's content view. It owns the render thread, hands the surface and lifecycle events on
 * to it, and stops it when the view leaves its window.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private GLThread mGLThread;

    public GLSurfaceView(Activity activity) {
        super(activity);
        getHolder().addCallback(this);
        // The thread starts here, before any surface exists; surface events reach it later through
        // the callback registered on the line above.
        mGLThread = new GLThread(this, activity);
        mGLThread.start();
    }

    public GLThread getGLThread() {
        return mGLThread;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mGLThread.surfaceCreated();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mGLThread.surfaceChanged(width, height);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mGLThread.surfaceDestroyed();
    }

    public void onPause() {
        mGLThread.onPause();
    }

    public void onResume() {
        mGLThread.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mGLThread.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        // requestExitAndWait blocks the UI thread until the render thread is done, so the thread
        // has ended before the view's detach completes.
        mGLThread.requestExitAndWait();
        super.onDetachedFromWindow();
    }

    /**
     * The EGL display, context and window surface that the render thread draws on.
     */
    public class EglHelper {
        private EGLDisplay mEglDisplay;
        private EGLConfig mEglConfig;
        private EGLContext mEglContext;
        private EGLSurface mEglSurface;

        public void createEGLContext(int[] configAttribs) {
            mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // Fills version[0] with the major and version[1] with the minor EGL version.
            EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Asks for at most one config matching configAttribs and takes the first match as
            // mEglConfig.
            EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
            mEglConfig = configs[0];
            // Requests an OpenGL ES 2 context that shares with no other context (EGL_NO_CONTEXT).
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        }

        public void createSurface(SurfaceHolder holder) {
            // Any previous surface is released first, so a later call for a recreated holder
            // replaces the old surface.
            destroySurface();
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, new int[] {EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        }

        public boolean swapBuffers() {
            return EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        }

        private void destroySurface() {
            if (mEglSurface != null) {
                // The surface is unbound from this thread before it is destroyed.
                EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
                mEglSurface = null;
            }
        }

        public void finish() {
            // Surface first, then context: destroySurface unbinds the context, so it is no longer
            // current when it is destroyed.
            destroySurface();
            if (mEglContext != null) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
                mEglContext = null;
            }
        }
    }
}
