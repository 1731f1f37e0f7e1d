package com.tencent.msdk.api;

/**
 * Stand-in for the MSDK platform SDK (com.tencent.msdk.api), which cannot be had: the app's ids
 * given to the platform at start.
 */
public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String offerId;
}
