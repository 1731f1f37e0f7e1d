/*
 * Wraps an optional upload-finished callback for the feedback statistics uploader. The wrapped
 * callback runs first; then the traffic NetConsumeUtil reports since the previous upload is booked
 * to NetFlowRecorder, the baselines kept in StatReporter are advanced, and the result is logged.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.OnUploadFinshed;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

class StatUploadCallback implements OnUploadFinshed {
    /**
     * May be null, in which case only the traffic accounting and the log run.
     */
    final OnUploadFinshed callback;
    final StatUploader owner;

    StatUploadCallback(StatUploader owner, OnUploadFinshed callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onUploadFinshed(AbstractUploadDatas.UploadDataType type, UploadResult result, String msg) {
        if (this.callback != null) {
            this.callback.onUploadFinshed(type, result, msg);
        }
        NetConsumeUtil.NetConsumeBean bean = NetConsumeUtil.getTotalConsume(BaseApplication.getContext());
        if (bean != null) {
            // record the traffic used since the last upload
            NetFlowRecorder.addFlow(5, true, bean.uploadConsume - StatReporter.lastUploadConsume);
            NetFlowRecorder.addFlow(5, false, bean.downConsume - StatReporter.lastDownConsume);
            // The baselines are static and shared by every instance and advance only after both
            // deltas are booked; e.g. totals of 5000 up and 9000 down against baselines 3000 and
            // 8000 add 2000 and 1000 under category 5, then the baselines become 5000 and 9000.
            StatReporter.lastDownConsume = bean.downConsume;
            StatReporter.lastUploadConsume = bean.uploadConsume;
        }
        QLog.i("StatReport", "#UploadFinished Type:" + type.toString() + " result:" + result.toString() + " msg:" + msg);
    }
}
