/*
 * Uploads a local image as a multipart form with xUtils and reports the outcome over EventBus.
 * uploadFile posts the start event, and uploadImage builds the form against
 * AppConfig.UPLOAD_IMAGE_URL. postForUrl sends the form and, through parseUrl, turns the reply
 * into either a URL or null. The static pair is shared with OssUploader2, which maps the same
 * null-or-URL result onto its own events.
 */
package com.example.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;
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
        // Posted before the request is queued, so subscribers see the start event even when the
        // upload fails at once.
        EventBus.getDefault().post(new EventMessage(12));
        uploadImage(localPath, key, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String url) {
                // Null here covers every failure: a network error, a non-zero code, a missing url
                // or an unparsable reply.
                EventBus.getDefault().post(url == null ? new EventMessage(13) : new UploadSuccessEvent(url));
            }
        });
    }

    /**
     * 把本地图片以 key 为存储名上传到图片上传地址，图片地址交给 done（失败为 null）
     */
    static void uploadImage(String localPath, String key, ValueCallback<String> done) {
        RequestParams params = new RequestParams(AppConfig.UPLOAD_IMAGE_URL);
        params.setMultipart(true);
        // The form carries two parts: the file under "file" and the storage name under "key".
        params.addBodyParameter("file", new File(localPath));
        params.addBodyParameter("key", key);
        postForUrl(params, done);
    }

    /**
     * 上传 params；回复为 {"code":0,"url":"..."} 时把 url 交给 done，其它情况交 null
     */
    public static void postForUrl(RequestParams params, final ValueCallback<String> done) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String url = parseUrl(result);
                // An empty url string counts as failure, the same as null.
                done.onReceiveValue(TextUtils.isEmpty(url) ? null : url);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "上传失败：" + ex);
                // onCancelled below does not call done, so a cancelled request produces no result
                // event.
                done.onReceiveValue(null);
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
    private static String parseUrl(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing code defaults to -1, so a reply without one counts as failure;
            // {"code":1,"url":"x"} also gives null.
            if (json.optInt("code", -1) == 0) {
                return json.optString("url", null);
            }
        } catch (Exception e) {
            // A reply that is not JSON, such as an HTML error page, lands here and falls through
            // to null.
            LogUtils.e(TAG, "上传结果解析失败：" + result);
        }
        return null;
    }
}
