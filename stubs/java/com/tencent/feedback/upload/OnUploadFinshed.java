package com.tencent.feedback.upload;

/** Stand-in for the upload listener of the feedback SDK (com.tencent.feedback), which cannot be had. */
public interface OnUploadFinshed {
    enum UploadResult {
        SUCCESS,
        FAIL
    }

    void onUploadFinshed(AbstractUploadDatas.UploadDataType type, UploadResult result, String msg);
}
