package com.tencent.qphone.base.kernel;

/** The owner handed to a StatUploadCallback; it holds no code of its own here. */
class StatUploader {
}
