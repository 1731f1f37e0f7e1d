/*
 * Holds one server endpoint (ip, port and the network code it serves), built from a config
 * SsoServerInfo entry and printed as ip:port#netCode.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.SsoServerInfo;

final class ServerAddress {
    final String ip;
    final int port;
    /** The mobile network code the server is for; "00000" for any (wifi). */
    String netCode;

    ServerAddress(String ip, int port, String netCode) {
        this.ip = ip;
        this.port = port;
        this.netCode = netCode;
    }

    /**
     * Copies the three fields as they are, so a null ip or netCode stays null.
     */
    static ServerAddress fromServerInfo(SsoServerInfo info) {
        return new ServerAddress(info.ip, info.port, info.netCode);
    }

    @Override
    public String toString() {
        return ip + ":" + port + "#" + netCode;
    }
}
