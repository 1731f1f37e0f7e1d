/*
 * Handles a request whose response did not arrive in time. The timeout callback looks up the
 * pending message in GlobalManagerImpl.waitingRespMsgs by SSO sequence and acts only if it is
 * still there with the same timeout sequence. It then removes it, counts consecutive timeouts and
 * closes the connection once the count passes BaseConstants.continueTimeoutCount, reports the
 * timeout, and tells the caller through its ActionListener or a constructed 1002 response. When
 * the SDK is not running, the entry is removed and nothing else happens.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.util.HashMap;

final class SsoTimeoutHandler implements TimeoutListener  {
    SsoTimeoutHandler() {
    }

    @Override
    public void onTimeout(Object msg, long timeout) {
        // The object passed in must be a ToServiceMsg; anything else throws ClassCastException.
        handleTimeout((ToServiceMsg) msg, timeout);
    }

    public void handleTimeout(ToServiceMsg toServiceMsg, long timeout) {
        ToServiceMsg waitingMsg = GlobalManagerImpl.waitingRespMsgs.get(toServiceMsg.getRequestSsoSeq());
        // only handle the timeout if the pending message is still the one this timeout was scheduled for
        if ((waitingMsg != null) && waitingMsg.extraData.getInt("__extraTimeoutSeq") == toServiceMsg.extraData.getInt("__extraTimeoutSeq")) {
            // With the entry removed, a second timeout for the same sequence finds nothing and
            // returns.
            ToServiceMsg timeoutMsg = GlobalManagerImpl.waitingRespMsgs.remove(toServiceMsg.getRequestSsoSeq());
            QLog.d("GlobalManagerImpl", 2, "found timeout msg " + timeoutMsg);
            if (!GlobalManagerImpl.sdkRunning.get()) {
                QLog.w("GlobalManagerImpl", 4, "mini sdk is suspended.");
                return;
            }
            // The first timeout after start only sets firstTimeoutPassed and is not counted; later
            // ones raise the counter only while the network is available, so timeouts during an
            // outage do not lead to a reconnect.
            if (GlobalManagerImpl.firstTimeoutPassed.get()) {
                if (ConnState.networkAvailable.get()) {
                    GlobalManagerImpl.continueTimeoutCount.incrementAndGet();
                }

                int count = GlobalManagerImpl.continueTimeoutCount.get();
                // If the limit were 3, the fourth counted timeout makes count 4, which reports the
                // event, resets the counter to 0 and closes the connection; an exception there is
                // logged and the timeout still reaches the listener.
                if (count > BaseConstants.continueTimeoutCount) {
                    try {
                        QLog.e("GlobalManagerImpl", 2, "continueTimeoutCount is " + count + ",try close conn");
                        HashMap<String, String> ext = new HashMap<String, String>();
                        ext.put("connAddress", ConnState.connAddress);
                        ext.put("ConnInfo", String.valueOf(ConnInfoProvider.getConnInfo()));
                        StatReporter.reportEvent("Msf.ContinueTimeoutCount", true, GlobalManagerImpl.continueTimeoutCount.get(), 0L, ext, false);
                        GlobalManagerImpl.continueTimeoutCount.set(0);
                        GlobalManagerImpl.connManager.closeConn();
                    } catch (Exception e) {
                        QLog.w("GlobalManagerImpl", 4, e.toString(), e);
                    }
                }
            }
            if (!GlobalManagerImpl.firstTimeoutPassed.get()) {
            	GlobalManagerImpl.firstTimeoutPassed.set(true);
            }
            // Elapsed time is measured from when the request was added to the send queue, not from
            // when it was sent.
            long addsendqueuetime = toServiceMsg.extraData.getLong("__extraAddSendQueueTime");
            StatReporter.reportTimeout(timeoutMsg, System.currentTimeMillis() - addsendqueuetime);
            if (timeoutMsg.actionListener instanceof ActionListener) {
                ActionListener actionListener = (ActionListener) timeoutMsg.actionListener;
                // The send-timeout tag is set only when a send timeout is configured (not -1) and
                // the message was never marked as sent.
                if (timeoutMsg.getSendTimeout() != -1 && timeoutMsg.getAttribute("__attribute_tag_sendsucc") == null) {
                    timeoutMsg.addAttribute("__attribute_tag_sendtimeout", 1);
                }
                actionListener.onWaiteRespTimeout(timeoutMsg);
            } else if (timeoutMsg.actionListener != null) {
                // Other listeners get a response built from the request with 1002 in both code
                // fields and the same tag rule; a RemoteException from delivering it is only
                // logged.
                FromServiceMsg info = Utils.constructResponse(toServiceMsg, 1002, 1002, "\u8d85\u65f6", null);
                if (timeoutMsg.getSendTimeout() != -1 && timeoutMsg.getAttribute("__attribute_tag_sendsucc") == null) {
                    info.addAttribute("__attribute_tag_sendtimeout", 1);
                }
                try {
                    timeoutMsg.actionListener.onRecvFromMsg(info);
                } catch (RemoteException e) {
                    QLog.w("GlobalManagerImpl", 4, e.toString(), e);
                }
            } else {
                QLog.d("GlobalManagerImpl", 4, "found null callbacker msg " + timeoutMsg);
            }
        }
    }
}
