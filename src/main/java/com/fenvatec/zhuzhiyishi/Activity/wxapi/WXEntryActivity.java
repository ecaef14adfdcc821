/*
 * Takes the login or share result that the WeChat open SDK returns and, for a successful login,
 * exchanges the auth code for an openid. Both onCreate and onNewIntent feed the current intent to
 * IWXAPI.handleIntent, which reports back through onResp. On success with an auth response, onResp
 * fires an asynchronous xUtils GET to the OAuth token endpoint, and its callback posts the openid
 * on the default EventBus; denial and cancel only show a toast. finish() ends every onResp, so the
 * activity is gone before the HTTP reply comes back.
 */
package com.fenvatec.zhuzhiyishi.Activity.wxapi;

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
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Latest auth code from a successful login; it is an empty string until the first auth
     * response replaces it.
     */
    private String code="";
    private boolean flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        // Registration with the SDK happens before the intent is handled.
        api.registerApp("YOUR_WX_APP_ID");
        // Hands the launching intent to the SDK, which answers through onResp or onReq.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() current when an existing instance receives
        // another callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(final BaseResp baseResp) {
LogUtils.e(baseResp.toString()+";"+baseResp.getType()+";"+baseResp.errCode);

        // Codes other than OK, auth-denied and user-cancel hit no case and fall through to
        // finish() silently.
        switch (baseResp.errCode){

            case BaseResp.ErrCode.ERR_OK:
                if(baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH){
                    // The cast holds because the type check above admits only SendAuth responses
                    // here.
                    code = ((SendAuth.Resp) baseResp).code;
                    // exchange the auth code for the access token and openid
                    RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code");
                    // The GET is asynchronous, so its callbacks run after onResp has returned and
                    // finish() has been called.
                    x.http().get(params, new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                          postOpenId(result);
                        }
                        public void postOpenId(JSONObject result){
                            // Nothing is posted for a null or empty reply; a reply missing openid
                            // still posts an empty string from optString.
                            if (ObjectUtils.isNotEmpty(result)){
                                String openId= result.optString("openid");
                                LogUtils.e(result);
                                // Event code 10 carries the openid to subscribers.
                                EventBus.getDefault().post(new EventMessage(10,openId));
                            }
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
                    });
                }else if(baseResp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){

                }
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this,"取消登录",Toast.LENGTH_LONG).show();
                break;
        }
        // Reached for every response regardless of code or type, so the screen always closes.
        WXEntryActivity.this.finish();
    }
}
