package com.tencent.qphone.base.kernel;

/** Uploads the kernel's statistics through the feedback SDK; owns the StatUploadCallback told when an upload ends. */
class StatUploader {
}
