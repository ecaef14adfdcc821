/*
 * Lets WebView JavaScript start a WeChat payment. pay parses the JSON, stores a return page path
 * under WSBACKURL and calls startWechatPay, which checks the installed WeChat before
 * prepareRequest fills a PayReq. The signing fields are joined into a query string and sent with
 * signKey through PayRequestSender, and payHandler later receives the sign, sets it on the same
 * PayReq and sends the request with wxApi. payReq, wxApi and payHandler are fields, so each call
 * replaces the previous call's objects.
 */
package com.example.webbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.util.PrefsHelper;
import com.example.webbridge.pay.PayRequestSender;
import com.example.audioupload.Md5Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBridge {
    private Activity activity;

    private Handler payHandler;
    private String signKey = "888";
    private PayReq payReq;
    private IWXAPI wxApi;
    private PayRequestSender payRequestSender;

    public PayBridge(Activity activity) {
        this.activity = activity;
        payRequestSender = new PayRequestSender();
    }

    /*
     * 接受来自js的数据
     */
    @JavascriptInterface
    public void pay(String data) {
        try {
            JSONObject jsonMessage = new JSONObject(data);
            // A missing prepay_id throws JSONException here, so nothing is stored and no payment
            // starts.
            String prepayId = jsonMessage.getString("prepay_id");
            if (jsonMessage.has("blackUrl")) {
                PrefsHelper.putValue(activity, "WSBACKURL", jsonMessage.getString("blackUrl"));
            } else {
                PrefsHelper.putValue(activity, "WSBACKURL", "html/default.html");
            }
            // Checked after blackUrl, so newBlackUrl overwrites WSBACKURL when present; with
            // neither key the default page path stays.
            if (jsonMessage.has("newBlackUrl")) {
                PrefsHelper.putValue(activity, "WSBACKURL", jsonMessage.getString("newBlackUrl"));
            }
            startWechatPay(prepayId);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void startWechatPay(String prepayId) {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Both checks read the supported API level: zero is treated as not installed, and any
        // level below the fixed minimum as too old.
        boolean isPayApiSupported = wxApi.getWXAppSupportAPI() >= 570425345;
        boolean isWechatInstalled = wxApi.getWXAppSupportAPI() != 0;

        // 判断是否安装微信
        if (isWechatInstalled == false) {
            Toast.makeText(activity, "您还没有安装微信。", Toast.LENGTH_SHORT).show();
            return;

            // 判断微信版本
        } else if (isPayApiSupported == false) {
            Toast.makeText(activity, "微信版本过低,请您将微信升级至5.0及以上版本。", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String,String> map = new HashMap<String,String>();
        map.put("prepay_id",prepayId);
        prepareRequest(map);
    }

    /*
     * 准备参数，获取订单签名Sign
     */
    private void prepareRequest(Map<String, String> map) {
        payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_PARTNER_ID";  // 商户号
        payReq.prepayId = map.get("prepay_id");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = randomNonce();
        payReq.timeStamp = String.valueOf(currentTimestamp());
        // Pairs are added in alphabetical key order and the list keeps that order, which is also
        // the order of the signed string.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

        // Must exist before requestSign, which hands it to PayRequestSender; a message with what
        // 200 carries the sign in obj, and any other code shows a failure toast.
        payHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    String signBase64 = msg.obj.toString();
                    Log.e("appSign", signBase64);
                    payReq.sign = signBase64;
                    wxApi.sendReq(payReq);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "获取appSign失败！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        requestSign(signParams);
    }

    /*
     * 生成随机字符串
     */
    private String randomNonce() {
        // The nonce is the Md5Util.md5Bytes result for the decimal text of a random number from 0
        // to 9999, e.g. the bytes of "42".
        return Md5Util.md5Bytes(String.valueOf(new Random().nextInt(10000)).getBytes());
    }

    /*
     * 获取订单签名Sign
     */
    private void requestSign(List<NameValuePair> orderParams) {
        // Joins the pairs as name=value with '&' between them and no trailing '&'; values are
        // appended without URL encoding.
        StringBuilder signQuery = new StringBuilder();
        for (int i = 0; i < orderParams.size(); i++) {
            signQuery.append(orderParams.get(i).getName())
                    .append('=')
                    .append(orderParams.get(i).getValue());
            if (i == orderParams.size() - 1) {
                break;
            }
            signQuery.append('&');
        }

        payRequestSender.sendSignRequest(payHandler, signQuery.toString(), signKey);
    }

    /*
     * 获取时间戳
     */
    private long currentTimestamp() {
        // Whole seconds: integer division drops the milliseconds, so 5999 ms gives 5.
        return System.currentTimeMillis() / 1000;
    }

}
