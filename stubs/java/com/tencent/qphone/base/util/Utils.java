package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/** Stand-in for the helpers of the maker's base SDK (com.tencent.qphone.base.util), which cannot be had. */
public class Utils {
    /** A response to the request: its command and sequence with the given result codes, message and body. */
    public static FromServiceMsg constructResponse(ToServiceMsg to, int resultCode, int businessFailCode, String businessFailMsg, byte[] wupBuffer) {
        FromServiceMsg from = new FromServiceMsg();
        from.serviceCmd = to.getServiceCmd();
        from.requestSsoSeq = to.getRequestSsoSeq();
        from.resultCode = resultCode;
        from.businessFailCode = businessFailCode;
        from.businessFailMsg = businessFailMsg;
        from.wupBuffer = wupBuffer;
        return from;
    }
}
