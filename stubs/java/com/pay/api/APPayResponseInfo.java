package com.pay.api;

/**
 * Stand-in for the pay SDK's (com.pay) answer to a purchase, which cannot be had: its fields as
 * the SDK's delegates read them.
 */
public class APPayResponseInfo {
	public int resultCode;
	public String resultMsg;
	public int realSaveNum;
	public int payChannel;
	public int payState;
	public int provideState;
}
