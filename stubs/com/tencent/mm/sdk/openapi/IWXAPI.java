// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /** Whether WeChat took the request; the stand-in takes none, so no payment starts. */
    boolean sendReq(PayReq req);
}
