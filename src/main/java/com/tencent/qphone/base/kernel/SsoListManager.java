package com.tencent.qphone.base.kernel;

import java.util.ArrayList;

/** Keeps the server lists last received. */
final class SsoListManager {
    static volatile ArrayList<ServerAddress> mobileList = new ArrayList<ServerAddress>();
    static volatile ArrayList<ServerAddress> wifiList = new ArrayList<ServerAddress>();
    /** Whether the uin was in the server's list, and the extra info, of the last answer. */
    static volatile boolean uinInList;
    static volatile String extraInfo;

    private SsoListManager() {
    }

    static synchronized void updateMobileList(ArrayList<ServerAddress> list, boolean inList, String extra) {
        mobileList = new ArrayList<ServerAddress>(list);
        uinInList = inList;
        extraInfo = extra;
    }

    static synchronized void updateWifiList(ArrayList<ServerAddress> list, boolean inList, String extra) {
        wifiList = new ArrayList<ServerAddress>(list);
        uinInList = inList;
        extraInfo = extra;
    }
}
