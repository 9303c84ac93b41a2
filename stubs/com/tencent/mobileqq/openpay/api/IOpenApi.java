// Stand-in for the QQ wallet SDK's API handle (com.tencent.mobileqq.openpay.api.IOpenApi).
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQSupportApi(String api);

    boolean execApi(PayApi api);
}
