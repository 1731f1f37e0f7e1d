package com.tencent.qphone.base.kernel;

/** Told when a message waited for longer than its timeout (ms). */
interface TimeoutListener {
    void onTimeout(Object msg, long timeout);
}
