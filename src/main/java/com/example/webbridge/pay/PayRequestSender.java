/*
 * Fetches a payment sign from a fixed signing service with an xUtils GET and reports back to the
 * caller's Handler. On success the message has what 200 and the sign string as obj; on failure it
 * has what 201. The caller supplies the query string and the key, and the reply is read as JSON
 * with Status and Data fields.
 */
package com.example.webbridge.pay;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 向签名服务请求微信支付的 sign
 */
public class PayRequestSender {
    private static final String SIGN_URL = "https://pay.pay-service.example:8878/WxSign.aspx?";

    /**
     * 请求签名：成功时 handler 收到 what=200、obj=sign；失败时 what=201
     *
     * @param params  参数串 a=1&b=2
     * @param signKey 签名密钥
     */
    public void sendSignRequest(final Handler handler, String params, String signKey) {
        // params is appended as given right after the ? in SIGN_URL, so it must already be
        // URL-encoded and must not start with &.
        String url = SIGN_URL + params + "&AgentNo=8002&SignKey=" + signKey;
        LogUtils.e("wx_sign", url);
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The message starts as the failure case; what changes to 200 only when Status is
                // "1" or "200".
                Message msg = handler.obtainMessage(201);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String status = resultJson.getString("Status");
                    if (status.equals("1") || status.equals("200")) {
                        msg.what = 200;
                        msg.obj = resultJson.getString("Data");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The Handler delivers the message on its own looper, whatever thread this
                // callback runs on.
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("wx_sign", ex);
                // On a network failure obj carries the exception text, while a 201 sent from
                // onSuccess has a null obj.
                handler.sendMessage(handler.obtainMessage(201, ex.toString()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
