// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had: sending a message to a WX scene.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		/** Type 2: a message sent to the WX app. */
		@Override
		public int getType() {
			return 2;
		}
	}
}
