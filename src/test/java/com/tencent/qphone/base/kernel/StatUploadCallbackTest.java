/*
 * Checks that StatUploadCallback passes each upload result to its wrapped listener. It also
 * records, in the entry NetFlowRecorder.totals keeps under key 5, the bytes sent and received
 * since the last upload, taken as the TrafficStats totals minus StatReporter's last-consume
 * values. The test seeds those statics and the shadowed TrafficStats counters, so each check
 * builds on the ones before.
 */
package com.tencent.qphone.base.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.OnUploadFinshed.UploadResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class StatUploadCallbackTest {
    @Test
    public void recordsTrafficSinceLastUpload() {
        List<Object> told = new ArrayList<Object>();
        StatUploadCallback callback = new StatUploadCallback(new StatUploader(), (type, result, msg) -> told.add(type + " " + result + " " + msg));
        NetFlowRecorder.totals.clear();
        // Baselines of 100 sent and 300 received, which the later totals are measured from.
        StatReporter.lastUploadConsume = 100;
        StatReporter.lastDownConsume = 300;

        // traffic not counted by the host: nothing recorded
        callback.onUploadFinshed(AbstractUploadDatas.UploadDataType.EVENT, UploadResult.SUCCESS, "ok");
        assertEquals(List.of("EVENT SUCCESS ok"), told);
        assertEquals(null, NetFlowRecorder.totals.get(5));

        ShadowTrafficStats.setTotalTxBytes(1100);
        ShadowTrafficStats.setTotalRxBytes(2300);
        // 1100 - 100 = 1000 sent and 2300 - 300 = 2000 received; a failed upload is recorded too.
        callback.onUploadFinshed(AbstractUploadDatas.UploadDataType.CRASH, UploadResult.FAIL, "no net");
        assertEquals("CRASH FAIL no net", told.get(1));
        assertArrayEquals(new long[] {1000, 2000}, NetFlowRecorder.totals.get(5));

        ShadowTrafficStats.setTotalTxBytes(1600);
        ShadowTrafficStats.setTotalRxBytes(2400);
        // Totals of 1600 and 2400 give 1500 and 2100, which are differences from the same
        // baselines, so the entry is replaced rather than added to; a null uploader and listener
        // still record.
        new StatUploadCallback(null, null).onUploadFinshed(AbstractUploadDatas.UploadDataType.EVENT, UploadResult.SUCCESS, "");
        assertArrayEquals(new long[] {1500, 2100}, NetFlowRecorder.totals.get(5));
    }
}
