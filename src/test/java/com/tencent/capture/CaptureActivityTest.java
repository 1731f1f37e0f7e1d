/*
 * Drives a scan end to end under Robolectric. ufoCaptureCDKey on the running app must start
 * CaptureActivity for a result with request code 999. The test then feeds frames through the
 * shadow camera and hands the capture's result back to the main activity. One test decodes a drawn
 * QR code; the other backs out and expects a failure toast and no response to the engine.
 */
package com.tencent.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private RunningApp app;
    private Intent request;
    private CaptureActivity capture;

    @Before
    public void openCapture() {
        app = RunningApp.start();
        app.jni().ufoCaptureCDKey();
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        request = started.intent;
        capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
    }

    @After
    public void finish() {
        app.finish();
    }

    /**
     * Passes the capture's result code and intent to the main activity's onActivityResult, which
     * is how the answer reaches the engine; the capture must already be finishing.
     */
    private void handBack() {
        assertTrue(capture.isFinishing());
        shadowOf(app.activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void aScannedCodeReachesTheEngine() throws Exception {
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Iterates over a copy, so callbacks that add or remove callbacks do not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        }
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        // NV21 holds width × height luminance bytes plus half as many chroma bytes, so 3/2 bytes a
        // pixel; for example, 640×480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // A clone is sent, so the QR code below is drawn on the untouched white buffer; a white
        // frame has no code, so the activity stays open.
        shadowOf(capture.camera).invokePreviewCallback(frame.clone());
        assertFalse(capture.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("CDKEY-7", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Dark modules become luminance 0, offset 30 across and 20 down, so the
                    // 200×200 code must fit inside the preview size.
                    frame[(y + 20) * size.width + x + 30] = 0;
                }
            }
        }
        shadowOf(capture.camera).invokePreviewCallback(frame);
        handBack();
        // -1 is RESULT_OK, passed on with the decoded text.
        assertEquals("ufoOnCaptureRsp(-1, \"CDKEY-7\")", RunningApp.awaitEngine("ufoOnCaptureRsp"));
    }

    @Test
    public void backingOutShowsTheFailureToast() {
        capture.onBackPressed();
        handBack();
        // Backing out leaves the result RESULT_CANCELED, which the app answers with this toast.
        assertEquals("识别失败，请稍候重试!", ShadowToast.getTextOfLatestToast());
        // The engine must not hear a capture response at all.
        for (String line : RunningApp.engineLog()) {
            assertFalse(line, line.startsWith("ufoOnCaptureRsp"));
        }
    }
}
