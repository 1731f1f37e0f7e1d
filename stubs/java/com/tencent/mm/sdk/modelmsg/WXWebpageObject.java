// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had: a web page link.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void write(Bundle extras) {
		extras.putString("wx.webpageUrl", webpageUrl);
	}
}
