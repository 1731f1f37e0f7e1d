package com.tencent.qphone.base.serverconfig;

import java.io.Serializable;

/** Stand-in for the server-list request of the maker's base SDK (com.tencent.qphone.base.serverconfig), which cannot be had. */
public class HttpServerListReq implements Serializable {
    public long uin;
    public int requestType;
    public String deviceInfo;
    public int appId;
    public long timeStamp;
    public String deviceId;
    public int netType;
}
