package com.tencent.qphone.base.serverconfig;

import java.io.Serializable;
import java.util.ArrayList;

import KQQConfig.SsoServerInfo;

/** Stand-in for the server-list answer of the maker's base SDK (com.tencent.qphone.base.serverconfig), which cannot be had. */
public class HttpServerListRes implements Serializable {
    public ArrayList<SsoServerInfo> mobileList = new ArrayList<SsoServerInfo>();
    public ArrayList<SsoServerInfo> wifiList = new ArrayList<SsoServerInfo>();
    /** Seconds until the lists should be fetched again. */
    public int timeInterval;
    /** 1 when the asking uin is in the server's list. */
    public int uinInList;
    public String extraInfo;
}
