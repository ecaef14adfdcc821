/*
 * Uploads an avatar by reusing OssUploader.uploadImage and translating its null-or-URL result into
 * three EventMessage codes. The returned URL is only logged, not passed on.
 */
package com.example.util;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;
import com.example.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 头像上传：开始时发 EventMessage(2)，成功发 EventMessage(1)，失败发 EventMessage(3)。
 */
public class OssUploader2 {

    private static final String TAG = "OssUploader2";

    /**
     * The arguments are ignored and the object holds no state.
     */
    public OssUploader2(Context context, WebView webView) {
    }

    /**
     * 把本地图片以 objectKey（如 head/<id>.jpg）为存储名上传
     */
    public void upload(String objectKey, String localPath) {
        EventBus.getDefault().post(new EventMessage(2));
        // The argument order here is objectKey then localPath, while uploadImage takes localPath
        // first, so the two are swapped on the way through.
        OssUploader.uploadImage(localPath, objectKey, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String url) {
                if (url == null) {
                    EventBus.getDefault().post(new EventMessage(3));
                } else {
                    LogUtils.e(TAG, "头像上传成功：" + url);
                    EventBus.getDefault().post(new EventMessage(1));
                }
            }
        });
    }
}
