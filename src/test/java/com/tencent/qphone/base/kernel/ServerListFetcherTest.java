package com.tencent.qphone.base.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qphone.base.serverconfig.HttpServerListReq;
import com.tencent.qphone.base.serverconfig.HttpServerListRes;
import com.tencent.qphone.base.util.Cryptor;

import KQQConfig.SsoServerInfo;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListFetcherTest {
    private HttpServer server;
    private int status = 200;
    private int interval;
    private boolean withList = true;

    @Before
    public void startServer() throws Exception {
        // stand-in for the server-list server, reached through the JVM's HTTP proxy setting
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            UniPacket in = new UniPacket(true);
            in.decode(new Cryptor().decrypt(ex.getRequestBody().readAllBytes(), GlobalManagerImpl.cryptKey));
            HttpServerListReq req = in.getByClass("HttpServerListReq", new HttpServerListReq());
            UniPacket out = new UniPacket(true);
            if (withList) {
                HttpServerListRes res = new HttpServerListRes();
                SsoServerInfo info = new SsoServerInfo();
                info.ip = "10.0.0." + req.netType;
                info.port = 8000 + req.appId;
                info.netCode = "46001";
                (req.netType == 100 ? res.wifiList : res.mobileList).add(info);
                res.uinInList = req.uin == 0 ? 0 : 1;
                res.timeInterval = interval;
                // The test expects the timestamp given as 1700000000999 ms to come back as
                // 1700000000, so the fetcher sends seconds.
                res.extraInfo = req.uin + "@" + req.timeStamp;
                out.put("HttpServerListRes", res);
            }
            byte[] body = new Cryptor().encrypt(out.encode(), GlobalManagerImpl.cryptKey);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        GlobalManagerImpl.clientConfig = new GlobalManagerImpl.ClientConfig(7);
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Fetches the list and checks the expiry set is now + seconds, and saved. */
    private void fetch(String uin, boolean wifi, int answered, int seconds) throws Exception {
        // answered is the interval the server reports; seconds is the expiry the fetcher is
        // expected to apply.
        interval = answered;
        long before = System.currentTimeMillis();
        ServerListFetcher fetcher = new ServerListFetcher(uin, 1700000000999L, wifi);
        fetcher.start();
        // The join has a timeout, so a hung fetcher fails the expiry check instead of blocking the
        // test.
        fetcher.join(30000);
        long expiry = wifi ? GlobalManagerImpl.wifiListExpireTime : GlobalManagerImpl.mobileListExpireTime;
        // An expiry between start + seconds and now + seconds proves it was set during this fetch.
        assertTrue(expiry >= before + seconds * 1000L && expiry <= System.currentTimeMillis() + seconds * 1000L);
        assertEquals(expiry, RuntimeEnvironment.getApplication().getSharedPreferences("kernel", 0)
                .getLong(wifi ? "wifiListExpireTime" : "mobileListExpireTime", 0));
    }

    @Test
    public void fetchesServerLists() throws Exception {
        fetch("12345", false, 7200, 7200);
        assertEquals("[10.0.0.1:8007#46001]", SsoListManager.mobileList.toString());
        assertTrue(SsoListManager.uinInList);
        assertEquals("12345@1700000000", SsoListManager.extraInfo);

        // A uin that is not a number is sent as 0, so it is not in the list and extraInfo starts
        // with 0. The answered 60 s is raised to 3600, and the wifi entry shows network code 00000
        // rather than the 46001 the server sent.
        fetch("not-a-number", true, 60, 3600);
        assertEquals("[10.0.0.100:8007#00000]", SsoListManager.wifiList.toString());
        assertEquals(false, SsoListManager.uinInList);
        assertEquals("0@1700000000", SsoListManager.extraInfo);

        // An answered 1000000 s is capped at 86400, one day.
        fetch("12345", false, 1000000, 86400);
        withList = false;
        // With no list in the answer the expiry still becomes 3600 s, and the earlier wifi list
        // stays.
        fetch("12345", true, 7200, 3600);
        assertEquals("[10.0.0.100:8007#00000]", SsoListManager.wifiList.toString());

        // a non-200 answer changes nothing
        withList = true;
        // A 500 answer leaves the mobile expiry, the lists and extraInfo as they were.
        status = 500;
        long mobileExpiry = GlobalManagerImpl.mobileListExpireTime;
        ServerListFetcher fetcher = new ServerListFetcher("999", 1L, false);
        fetcher.start();
        fetcher.join(30000);
        assertEquals(mobileExpiry, GlobalManagerImpl.mobileListExpireTime);
        assertEquals("[10.0.0.1:8007#46001]", SsoListManager.mobileList.toString());
        assertEquals("12345@1700000000", SsoListManager.extraInfo);
    }
}
