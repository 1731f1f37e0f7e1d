package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;

/** A listener of the kernel's own, told of a request whose response did not come in time. */
interface ActionListener extends IBaseActionListener {
    void onWaiteRespTimeout(ToServiceMsg msg);
}
