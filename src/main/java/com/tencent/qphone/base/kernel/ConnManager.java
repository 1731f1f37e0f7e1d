/*
 * closeConn clears socket and ConnState.connAddress first, so readers see no connection while the
 * old socket is closing; an IOException from close is only logged.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.util.QLog;

import java.io.IOException;
import java.net.Socket;

/** Holds the kernel's connection to its server. */
final class ConnManager {
    volatile Socket socket;

    void closeConn() {
        Socket conn = socket;
        socket = null;
        ConnState.connAddress = null;
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
                QLog.w("ConnManager", 4, e.toString(), e);
            }
        }
    }
}
