// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had: a message around one media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
	/** The content a message carries; it writes itself into the extras handed to the WX app. */
	public interface IMediaObject {
		void write(Bundle extras);
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
