package com.example.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;
import com.example.AppConfig;
import com.example.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 头像上传：开始时发 EventMessage(2)，成功发 EventMessage(1)，失败发 EventMessage(3)。
 */
public class OssUploader2 {

    private static final String TAG = "OssUploader2";


    public OssUploader2(Context context, WebView webView) {
    }

    /**
     * 把本地图片以 objectKey（如 head/<id>.jpg）为存储名上传
     */
    public void upload(String objectKey, String localPath) {
        EventBus.getDefault().post(new EventMessage(2));
        RequestParams params = new RequestParams(AppConfig.UPLOAD_IMAGE_URL);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(localPath));
        params.addBodyParameter("key", objectKey);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String url = OssUploader.parseUrl(result);
                if (TextUtils.isEmpty(url)) {
                    EventBus.getDefault().post(new EventMessage(3));
                } else {
                    LogUtils.e(TAG, "头像上传成功：" + url);
                    EventBus.getDefault().post(new EventMessage(1));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "头像上传失败：" + ex);
                EventBus.getDefault().post(new EventMessage(3));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
