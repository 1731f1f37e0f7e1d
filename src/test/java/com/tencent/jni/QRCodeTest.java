/*
 * Creates a QR code image through JNIInterface and decodes it with BitmapFactory. It then reads
 * the image back with ZXing to check that it is 240 by 240 and carries the given text, including
 * non-ASCII characters. Empty content must yield null. The test starts the app itself, so a
 * finally block finishes it.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.main.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Test
    public void createQRCodeGivesAnImageOfTheContent() throws Exception {
        RunningApp app = RunningApp.start();
        try {
            byte[] png = app.jni().ufoCreateQRCode("CDKEY 礼包-42", 240);
            Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(240, image.getWidth());
            assertEquals(240, image.getHeight());
            int[] pixels = new int[240 * 240];
            image.getPixels(pixels, 0, 240, 0, 0, 240, 240);
            // ZXing takes luminance from the ARGB pixels and binarizes it before decoding.
            BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
            assertEquals("CDKEY 礼包-42", new QRCodeReader().decode(read).getText());
            assertNull(app.jni().ufoCreateQRCode("", 200));
        } finally {
            app.finish();
        }
    }
}
