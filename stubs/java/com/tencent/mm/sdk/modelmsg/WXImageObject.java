// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had: an image, kept as PNG bytes when
// made, so the bitmap may be recycled afterwards.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	private final byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public void write(Bundle extras) {
		extras.putByteArray("wx.imageData", imageData);
	}
}
