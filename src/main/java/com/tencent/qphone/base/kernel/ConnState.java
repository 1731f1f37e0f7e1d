package com.tencent.qphone.base.kernel;

import java.util.concurrent.atomic.AtomicBoolean;

final class ConnState {
    static final AtomicBoolean networkAvailable = new AtomicBoolean();
    /** Address of the server connected to, null when not connected. */
    static volatile String connAddress;

    private ConnState() {
    }
}
