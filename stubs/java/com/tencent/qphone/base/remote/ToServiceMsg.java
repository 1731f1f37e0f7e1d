package com.tencent.qphone.base.remote;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for the request message of the maker's base SDK (com.tencent.qphone.base.remote), which cannot
 * be had: a command with its request sequence, send timeout (-1 for none), extra data, attributes and the
 * listener told its response.
 */
public class ToServiceMsg {
    public final Bundle extraData = new Bundle();
    public IBaseActionListener actionListener;
    private final String serviceCmd;
    private final int requestSsoSeq;
    private final long sendTimeout;
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public ToServiceMsg(String serviceCmd, int requestSsoSeq, long sendTimeout) {
        this.serviceCmd = serviceCmd;
        this.requestSsoSeq = requestSsoSeq;
        this.sendTimeout = sendTimeout;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public int getRequestSsoSeq() {
        return requestSsoSeq;
    }

    public long getSendTimeout() {
        return sendTimeout;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    @Override
    public String toString() {
        return "ToServiceMsg seq:" + requestSsoSeq + " cmd:" + serviceCmd + " attributes:" + attributes;
    }
}
