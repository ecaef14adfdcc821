// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat's answer to a request, with its error code.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * The real class also carries errStr.
     */
    public int errCode;

    /** 命令类型，取 ConstantsAPI 中的值 */
    public abstract int getType();
}
