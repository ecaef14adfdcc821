/*
 * Object exposed to page JavaScript. Its @JavascriptInterface methods let the page switch the host
 * activity between portrait and landscape, and save an image from a URL into the device gallery.
 * saveImage downloads through HttpHelper to one fixed file, registers that file with MediaStore,
 * then triggers a media scan and reports the outcome with a toast.
 */
package com.example.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.audioupload.ToastUtil;
import com.example.http.HttpHelper;
import com.example.http.LoggingCallback;

import cn.jiguang.net.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class JsBridge {

    private final Activity activity;
    /**
     * A fixed path at the root of external storage, so each saved image overwrites the previous
     * download.
     */
    private String imagePath = Environment.getExternalStorageDirectory() + File.separator + "acmeapp.jpg";
    private HttpUtils client;
    /**
     * Holds the URI string returned by the last insertImage call, which is null if the insert
     * failed.
     */
    String savedImageUri;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 竖屏
     */
    @JavascriptInterface
    public void setPortrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 横屏
     */
    @JavascriptInterface
    public void setLandscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 保存原始图片
     *
     * @param url imageUrl
     */
    @JavascriptInterface
    public void saveImage(String url) {
        HttpHelper.downloadToFile(url, imagePath, new LoggingCallback<File>() {
            @Override
            public void onSuccess(File result) {
                handleDownloaded(result);
            }

            public void handleDownloaded(final File file) {
                super.onSuccess(file);

                try {
                    // insertImage adds the file to the gallery. A missing file shows the failure
                    // toast and returns before the scan broadcast.
                    savedImageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            file.getAbsolutePath(), file.getName(), null);
                } catch (FileNotFoundException e) {
                    ToastUtil.show(activity, "下载失败", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                    return;
                }
                // The scan broadcast makes the media index also pick up the file at its own
                // external path.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                ToastUtil.show(activity, "保存成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed download ends here with a toast; nothing is inserted or scanned.
                ToastUtil.show(activity, "下载失败", Toast.LENGTH_SHORT);
            }
        });
    }
}
