/*
 * Exercises SsoTimeoutHandler.onTimeout on requests registered in
 * GlobalManagerImpl.waitingRespMsgs, recording in told whatever listener is called. The cases
 * share static state, sdkRunning, networkAvailable and continueTimeoutCount, so each depends on
 * the count left by the one before. In order they cover: a request never sent, one sent but
 * unanswered, stale and suspended timeouts, network down, and the consecutive-timeout limit.
 */
package com.tencent.qphone.base.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoTimeoutHandlerTest {
    private final List<Object> told = new ArrayList<Object>();
    private final SsoTimeoutHandler handler = new SsoTimeoutHandler();

    /**
     * Registers a request under seq with the timeout seq the handler compares against; the
     * listener may be null.
     */
    private ToServiceMsg waiting(int seq, int timeoutSeq, IBaseActionListener listener, long sendTimeout) {
        ToServiceMsg msg = new ToServiceMsg("cmd", seq, sendTimeout);
        msg.extraData.putInt("__extraTimeoutSeq", timeoutSeq);
        msg.actionListener = listener;
        GlobalManagerImpl.waitingRespMsgs.put(seq, msg);
        return msg;
    }

    private void timeout(ToServiceMsg msg) {
        handler.onTimeout(msg, 1000);
    }

    @Test
    public void answersTimedOutRequests() {
        GlobalManagerImpl.sdkRunning.set(true);
        ConnState.networkAvailable.set(true);
        Socket conn = new Socket();
        // An unconnected Socket lets the test see whether the handler closes the connection.
        GlobalManagerImpl.connManager.socket = conn;
        // A kernel ActionListener is told through onWaiteRespTimeout; a call to onRecvFromMsg
        // would be recorded as wrong.
        ActionListener kernelListener = new ActionListener() {
            public void onWaiteRespTimeout(ToServiceMsg msg) {
                told.add(msg);
            }

            public void onRecvFromMsg(FromServiceMsg msg) {
                told.add("wrong callback");
            }
        };

        // Without the send-success attribute the request counts as never sent. It is removed, the
        // listener gets the request itself, the sendtimeout attribute becomes 1, and the
        // consecutive count stays 0.
        ToServiceMsg never = waiting(1, 5, kernelListener, 2000);
        timeout(never);
        assertFalse(GlobalManagerImpl.waitingRespMsgs.containsKey(1));
        assertEquals(List.of(never), told);
        assertEquals(1, never.getAttribute("__attribute_tag_sendtimeout"));
        assertEquals(0, GlobalManagerImpl.continueTimeoutCount.get());

        // A plain IBaseActionListener, here told::add, gets a synthesized FromServiceMsg instead.
        ToServiceMsg sent = waiting(2, 5, told::add, 2000);
        sent.addAttribute("__attribute_tag_sendsucc", 1);
        timeout(sent);
        FromServiceMsg resp = (FromServiceMsg) told.get(1);
        // The reply carries result code 1002 and the request's seq, and this timeout raises the
        // consecutive count to 1.
        assertEquals(1002, resp.resultCode);
        assertEquals(2, resp.requestSsoSeq);
        assertNull(resp.attributes.get("__attribute_tag_sendtimeout"));
        assertEquals(1, GlobalManagerImpl.continueTimeoutCount.get());

        // a stale timeout and one while suspended change nothing
        ToServiceMsg current = waiting(3, 6, told::add, -1);
        // stale carries timeout seq 5 while the registered request has 6, so the handler ignores
        // it and keeps the entry.
        ToServiceMsg stale = new ToServiceMsg("cmd", 3, -1);
        stale.extraData.putInt("__extraTimeoutSeq", 5);
        timeout(stale);
        assertSame(current, GlobalManagerImpl.waitingRespMsgs.get(3));
        // With the SDK not running the timeout is ignored, so told keeps two items and the count
        // stays 1.
        GlobalManagerImpl.sdkRunning.set(false);
        timeout(current);
        GlobalManagerImpl.sdkRunning.set(true);
        assertEquals(2, told.size());
        assertEquals(1, GlobalManagerImpl.continueTimeoutCount.get());

        // network down: not counted; past the limit the connection is closed and the count reset
        ConnState.networkAvailable.set(false);
        timeout(waiting(4, 1, null, -1));
        assertEquals(1, GlobalManagerImpl.continueTimeoutCount.get());
        ConnState.networkAvailable.set(true);
        // Fills the count up to BaseConstants.continueTimeoutCount, starting from the 1 already
        // counted.
        for (int seq = 10; GlobalManagerImpl.continueTimeoutCount.get() < BaseConstants.continueTimeoutCount; seq++) {
            timeout(waiting(seq, 1, null, -1));
        }
        // Reaching exactly the limit does not yet close the socket.
        assertFalse(conn.isClosed());
        timeout(waiting(99, 1, null, -1));
        assertTrue(conn.isClosed());
        assertEquals(0, GlobalManagerImpl.continueTimeoutCount.get());
    }
}
