// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): makes the IWXAPI. This machine has no WeChat app and no
// sign-in or billing host, so the handle it makes plays WeChat too (see WXApiStandIn).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    /**
     * 测试开关：为 true 时 PayReq 以支付成功(errCode 0)回应；默认 false，订单按用户取消(-2)回应，不付款。
     * 只有测试自己设置它。
     */
    public static volatile boolean payWillSucceed = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, unlike in the real factory.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context, appId);
    }
}
