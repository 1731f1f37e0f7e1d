package com.tencent.feedback.upload;

/** Stand-in for the kinds of data the feedback SDK (com.tencent.feedback) uploads; that SDK cannot be had. */
public enum AbstractUploadDatas$UploadDataType {
    EVENT,
    CRASH
}
