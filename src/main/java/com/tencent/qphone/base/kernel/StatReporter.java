/*
 * Event reports go only to the log under the "StatReport" tag, carrying the name, outcome, elapsed
 * time, size, real-time flag and extras. reportTimeout builds a failed "RespTimeout" event whose
 * extras hold the request's command and sequence.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.QLog;

import java.util.HashMap;
import java.util.Map;

/** Reports the kernel's events to the log; remembers the traffic counted at the last upload. */
final class StatReporter {
    static volatile long lastUploadConsume;
    static volatile long lastDownConsume;

    private StatReporter() {
    }

    static void reportEvent(String name, boolean success, long elapse, long size, Map<String, String> ext, boolean realTime) {
        QLog.i("StatReport", "#reportEvent " + name + " succ:" + success + " elapse:" + elapse + " size:" + size
                + " realTime:" + realTime + " ext:" + ext);
    }

    static void reportTimeout(ToServiceMsg msg, long elapse) {
        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("cmd", msg.getServiceCmd());
        ext.put("seq", String.valueOf(msg.getRequestSsoSeq()));
        // Size 0 and not real time, since a timeout carries no payload.
        reportEvent("RespTimeout", false, elapse, 0L, ext, false);
    }
}
