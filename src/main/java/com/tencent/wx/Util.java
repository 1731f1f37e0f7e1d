package com.tencent.wx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具类
 */
public class Util {
	/**
	 * The bitmap as JPEG at the given quality (a lossy format, so a lower quality gives fewer bytes),
	 * recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, int quality, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
