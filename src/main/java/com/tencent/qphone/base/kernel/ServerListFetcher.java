/*
 * Fetches the SSO server list for either the wifi or the mobile network on its own thread. run
 * builds an HttpServerListReq from the uin and the shared device and config values in
 * GlobalManagerImpl, wraps it in a UniPacket, encrypts it with GlobalManagerImpl.cryptKey and
 * POSTs it; the reply is read whole, decrypted with the same key and decoded. The list for the
 * fetcher's network goes to SsoListManager, and the refresh interval, clamped to one to
 * twenty-four hours, sets that network's expiry time in GlobalManagerImpl, which is then saved. A
 * non-200 status or a failed request, decryption or decode is reported and changes neither the
 * list nor the expiry.
 */
package com.tencent.qphone.base.kernel;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.serverconfig.HttpServerListReq;
import com.tencent.qphone.base.serverconfig.HttpServerListRes;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.QLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import KQQConfig.SsoServerInfo;

final class ServerListFetcher extends Thread {
    /**
     * Selects which list is read from the reply and stored, and which expiry time is updated.
     */
    final boolean wifi;
    /**
     * In milliseconds; it is sent to the server in seconds.
     */
    final long requestTime;
    final String uin;

    ServerListFetcher(String uin, long requestTime, boolean wifi) {
        this.uin = uin;
        this.requestTime = requestTime;
        this.wifi = wifi;
    }

    @Override
    public void run() {
        String url = "http://configsvr.msf.3g.qq.com/configsvr/serverlist.jsp";
        HttpServerListReq body = new HttpServerListReq();
        try {
            // A uin that is null or not a decimal number is sent as 0 instead of ending the fetch.
            body.uin = Long.parseLong(this.uin);
        } catch (Exception e) {
            body.uin = 0;
        }
        body.requestType = 1;
        body.deviceInfo = GlobalManagerImpl.getDeviceInfo();
        body.appId = GlobalManagerImpl.clientConfig.getAppid();
        body.timeStamp = this.requestTime / 1000;
        body.deviceId = GlobalManagerImpl.getDeviceId();
        if (this.wifi) {
            body.netType = 100;
        } else {
            body.netType = 1;
        }
        UniPacket packet = new UniPacket(true);
        packet.setRequestId(0);
        packet.setServantName("HttpServerListReq");
        packet.setFuncName("HttpServerListReq");
        packet.put("HttpServerListReq", body);
        byte[] sendbuf = packet.encode();
        byte[] encrypted = new Cryptor().encrypt(sendbuf, GlobalManagerImpl.cryptKey);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Both connect and read are limited to 20 seconds; a timeout throws into the outer
            // catch, so no list or expiry is updated.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.getOutputStream().write(encrypted);
            conn.getOutputStream().flush();
            conn.getOutputStream().close();
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                QLog.d("GlobalManagerImpl", 4, "send checkSso msg , resp code is " + responseCode);
            } else {
                // The body is read in chunks of at most 128 bytes, each copied into its own array
                // because buf is overwritten by the next read; bufsize totals their lengths.
                byte[] buf = new byte[128];
                int bufsize = 0;
                ArrayList<byte[]> pkgList = new ArrayList<byte[]>();
                while (true) {
                    int read = conn.getInputStream().read(buf);
                    if (read == -1) {
                        break;
                    }
                    byte[] pkg = new byte[read];
                    System.arraycopy(buf, 0, pkg, 0, read);
                    pkgList.add(pkg);
                    bufsize += read;
                }
                byte[] allData;
                // A single chunk is used as is; otherwise, including an empty body with no chunks,
                // the chunks are joined in order into one bufsize array, e.g. reads of 128, 128
                // and 40 bytes give 296 bytes with the third chunk at offset 256.
                if (pkgList.size() == 1) {
                    allData = pkgList.get(0);
                } else {
                    allData = new byte[bufsize];
                    int cur_pos = 0;
                    Iterator<byte[]> chunks = pkgList.iterator();
                    while (chunks.hasNext()) {
                        byte[] onebuf = chunks.next();
                        System.arraycopy(onebuf, 0, allData, cur_pos, onebuf.length);
                        cur_pos += onebuf.length;
                    }
                }
                QLog.d("GlobalManagerImpl", 4, "send checkSso msg , allData len is " + allData.length);
                // Decryption is outside the inner try, so its exceptions reach the outer catch;
                // decoding and list handling below are caught and logged with QLog instead.
                byte[] response = new Cryptor().decrypt(allData, GlobalManagerImpl.cryptKey);
                UniPacket data = new UniPacket(true);
                try {
                    data.decode(response);
                    // getByClass takes a prototype of the expected type; a null result takes the
                    // else branch, which leaves the lists alone and uses a one-hour interval.
                    HttpServerListRes resp = data.getByClass("HttpServerListRes", new HttpServerListRes());
                    int serverConfigTimeInterval;
                    if (resp != null) {
                        serverConfigTimeInterval = resp.timeInterval;
                        ArrayList<ServerAddress> serverlist = new ArrayList<ServerAddress>();
                        StringBuffer serverString = new StringBuffer();
                        boolean isUinInList = false;
                        // Only the value 1 marks the uin as in the list; every other value gives
                        // false.
                        if (resp.uinInList == 1) {
                            isUinInList = true;
                        }
                        // Only the list for the network this fetcher was created for is read; the
                        // other list in the reply is ignored.
                        if (!this.wifi) {
                            Iterator<SsoServerInfo> servers = resp.mobileList.iterator();
                            while (servers.hasNext()) {
                                ServerAddress server = ServerAddress.fromServerInfo(servers.next());
                                serverlist.add(server);
                                serverString.append(server.toString() + ";");
                            }
                            QLog.d("GlobalManagerImpl", 4, "recv mobileList " + serverString.toString());
                            SsoListManager.updateMobileList(serverlist, isUinInList, resp.extraInfo);
                        } else if (this.wifi) {
                            StringBuffer serverStringWifi = new StringBuffer();
                            serverlist.clear();
                            Iterator<SsoServerInfo> servers = resp.wifiList.iterator();
                            while (servers.hasNext()) {
                                ServerAddress server = ServerAddress.fromServerInfo(servers.next());
                                // Every wifi entry gets this netCode before it is stored, while
                                // mobile entries keep what fromServerInfo set.
                                server.netCode = "00000";
                                serverlist.add(server);
                                serverStringWifi.append(server.toString() + ";");
                            }
                            QLog.d("GlobalManagerImpl", 4, "recv wifi " + serverStringWifi.toString());
                            SsoListManager.updateWifiList(serverlist, isUinInList, resp.extraInfo);
                        }
                    } else {
                        QLog.d("GlobalManagerImpl", 4, "received sso list is null.");
                        serverConfigTimeInterval = 3600;
                    }
                    // keep the refresh interval between one hour and one day
                    if (serverConfigTimeInterval < 3600) {
                        serverConfigTimeInterval = 3600;
                    }
                    if (serverConfigTimeInterval > 86400) {
                        serverConfigTimeInterval = 86400;
                    }
                    if (!this.wifi) {
                        // Expiry is the current time plus the clamped interval in milliseconds,
                        // e.g. 7200 seconds gives now plus 7,200,000 ms, and it is persisted at
                        // once.
                        GlobalManagerImpl.mobileListExpireTime = (((long) serverConfigTimeInterval) * 1000) + System.currentTimeMillis();
                        GlobalManagerImpl.saveMobileListExpireTime();
                    } else if (this.wifi) {
                        GlobalManagerImpl.wifiListExpireTime = (((long) serverConfigTimeInterval) * 1000) + System.currentTimeMillis();
                        GlobalManagerImpl.saveWifiListExpireTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    QLog.w("GlobalManagerImpl", 4, "getSsoListByHttp error " + e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // conn stays null if the URL or openConnection throws, so disconnect runs only for an
            // opened connection, after success or any failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
