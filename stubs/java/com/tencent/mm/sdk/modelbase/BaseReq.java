// Stand-in for the WX share SDK (com.tencent.mm.sdk), which cannot be had: a request to or from the WX app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
