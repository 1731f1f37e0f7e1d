package com.tencent.feedback.common;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Stand-in for the traffic count of the feedback SDK (com.tencent.feedback), which cannot be had: hands on
 * to the host's TrafficStats totals, null where the host does not count them.
 */
public class NetConsumeUtil {
    public static NetConsumeBean getTotalConsume(Context context) {
        long up = TrafficStats.getTotalTxBytes();
        long down = TrafficStats.getTotalRxBytes();
        if (up == TrafficStats.UNSUPPORTED || down == TrafficStats.UNSUPPORTED) {
            return null;
        }
        NetConsumeBean bean = new NetConsumeBean();
        bean.uploadConsume = up;
        bean.downConsume = down;
        return bean;
    }

    public static class NetConsumeBean {
        public long uploadConsume;
        public long downConsume;
    }
}
