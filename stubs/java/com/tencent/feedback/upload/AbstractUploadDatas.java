package com.tencent.feedback.upload;

/** Stand-in for the uploaded data of the feedback SDK (com.tencent.feedback), which cannot be had: the kinds it uploads. */
public abstract class AbstractUploadDatas {
    public enum UploadDataType {
        EVENT,
        CRASH
    }
}
