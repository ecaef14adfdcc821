// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the IWXAPI that answers as the WeChat app would.
// sendReq starts the app's own <package>.wxapi entry screen with the answer in the intent; handleIntent reads it back.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

class WXApiStandIn implements IWXAPI {

    /** 已安装微信所报告的 API 版本，高于支付所需的 0x22000001 */
    static final int SUPPORTED_API = 0x27000D00;

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    private static final String EXTRA_CODE = "wxapi_resp_code";

    private static final AtomicInteger authCount = new AtomicInteger();

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true; the real SDK checks that WeChat is installed.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // A fixed value here; the real one comes from the installed WeChat.
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Unlike the real SDK, no WeChat app is launched: the answer is built at once and the
        // app's own entry screen is started with it.
        Intent answer = new Intent();
        String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            if (TextUtils.isEmpty(auth.scope)) {
                return false;
            }
            entry = ".wxapi.WXEntryActivity";
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            // Sign-in always succeeds here, with a code made locally rather than issued by WeChat.
            answer.putExtra(EXTRA_CODE, authCode(auth));
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            if (TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.partnerId) || TextUtils.isEmpty(pay.prepayId)
                    || TextUtils.isEmpty(pay.nonceStr) || TextUtils.isEmpty(pay.timeStamp)
                    || TextUtils.isEmpty(pay.packageValue) || TextUtils.isEmpty(pay.sign)) {
                return false;
            }
            entry = ".wxapi.WXPayEntryActivity";
            answer.putExtra(EXTRA_ERR_CODE, WXAPIFactory.payWillSucceed
                    ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        } else {
            return false;
        }
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }

    /** 授权码：由 appId、scope、state 和本进程内的授权序号算出，每次不同 */
    private String authCode(SendAuth.Req auth) {
        int n = authCount.incrementAndGet();
        String seed = appId + "|" + auth.scope + "|" + auth.state + "|" + n;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            StringBuilder code = new StringBuilder();
            for (byte b : digest) {
                code.append(String.format("%02x", b & 0xff));
            }
            return code.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
                break;
            }
            case com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX: {
                resp = new PayResp();
                break;
            }
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }
}
