// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** 命令类型，取 ConstantsAPI 中的值 */
    public abstract int getType();
}
