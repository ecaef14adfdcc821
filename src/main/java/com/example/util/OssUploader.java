package com.example.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;
import com.example.AppConfig;
import com.example.EventMessage;
import com.example.UploadSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 聊天图片上传：开始时发 EventMessage(12)，成功发 UploadSuccessEvent(图片地址)，失败发 EventMessage(13)。
 */
public class OssUploader {

    private static final String TAG = "OssUploader";


    /**
     * 在 WebView 创建之前构造，不使用 webView
     */
    public OssUploader(Context context, WebView webView) {
    }

    /**
     * 把本地图片以 key 为存储名上传
     */
    public void uploadFile(String localPath, String key) {
        EventBus.getDefault().post(new EventMessage(12));
        RequestParams params = new RequestParams(AppConfig.UPLOAD_IMAGE_URL);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(localPath));
        params.addBodyParameter("key", key);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String url = parseUrl(result);
                if (TextUtils.isEmpty(url)) {
                    EventBus.getDefault().post(new EventMessage(13));
                } else {
                    EventBus.getDefault().post(new UploadSuccessEvent(url));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "图片上传失败：" + ex);
                EventBus.getDefault().post(new EventMessage(13));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 上传成功的回复为 {"code":0,"url":"..."}，其它情况返回 null
     */
    static String parseUrl(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("code", -1) == 0) {
                return json.optString("url", null);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "上传结果解析失败：" + result);
        }
        return null;
    }
}
