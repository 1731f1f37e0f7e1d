package com.tencent.qphone.base.kernel;

import java.net.Socket;

final class ConnInfoProvider {
    private ConnInfoProvider() {
    }

    /** The connection's socket (its addresses and ports), null when there is none. */
    static Socket getConnInfo() {
        return GlobalManagerImpl.connManager.socket;
    }
}
