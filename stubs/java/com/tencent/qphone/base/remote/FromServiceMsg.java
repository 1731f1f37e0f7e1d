package com.tencent.qphone.base.remote;

import java.util.HashMap;

/** Stand-in for the response message of the maker's base SDK (com.tencent.qphone.base.remote), which cannot be had. */
public class FromServiceMsg {
    public String serviceCmd;
    public int requestSsoSeq;
    public int resultCode;
    public int businessFailCode;
    public String businessFailMsg;
    public byte[] wupBuffer;
    public final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
