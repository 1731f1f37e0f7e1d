/*
 * Adds traffic into per-type totals and creates the two-slot array on first use; for example,
 * addFlow(1, false, 500) and then addFlow(1, false, 300) leave totals[1] = {0, 800}.
 */
package com.tencent.qphone.base.kernel;

import java.util.HashMap;

/** Keeps the traffic totals (bytes) by kind: [0] up, [1] down. */
final class NetFlowRecorder {
    static final HashMap<Integer, long[]> totals = new HashMap<Integer, long[]>();

    private NetFlowRecorder() {
    }

    static synchronized void addFlow(int type, boolean up, long size) {
        long[] total = totals.get(type);
        if (total == null) {
            total = new long[2];
            totals.put(type, total);
        }
        total[up ? 0 : 1] += size;
    }
}
