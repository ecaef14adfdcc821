/*
 * Receives WeChat SDK responses and turns an approved login authorization into an openid. onCreate
 * and onNewIntent pass the current intent to the IWXAPI, which calls back onResp. onResp shows a
 * toast for denied or cancelled attempts. For an approved SendAuth, it exchanges the returned code
 * for a token response with an asynchronous xUtils GET, then posts that response's openid on the
 * default EventBus as EventMessage 10. Every call to onResp ends in finish.
 */
package com.fenvatec.yixuegaojizhicheng.Activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.LogUtils;
import com.example.EventMessage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.weixin.callback.WXCallbackActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    //定义类的私有属性
    private IWXAPI api;
    private boolean pendingFlag;

    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent runs, and onNewIntent reuses it, so it is created
        // here once per instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and handleIntent then dispatches its
        // response to onResp just as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e(baseResp.toString() + ";" + baseResp.getType() + ";" + baseResp.errCode);
        // Error codes outside these three cases skip the switch and reach finish with no toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消登录", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The cast relies on the type check above, because only COMMAND_SENDAUTH
                    // responses carry a SendAuth.Resp code.
                    code = ((SendAuth.Resp) baseResp).code;
                    //------开始访问微信服务器----------
                    RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code");
                    // The GET runs asynchronously, so finish below is reached before any of these
                    // callbacks run.
                    x.http().get(params, new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            postOpenId(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        public void postOpenId(JSONObject result) {
                            // An empty or null response posts nothing, and a missing openid key
                            // yields optString's default instead of throwing.
                            if (ObjectUtils.isNotEmpty(result)) {
                                String openId = result.optString("openid");
                                LogUtils.e(openId);
                                EventBus.getDefault().post(new EventMessage(10, openId));
                            }
                        }
                    });
                    //-----跟微信服务器访问结束---------
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                }
                break;
        }
        finish();
    }
}
