/*
 * Sends analytics without waiting for an answer. report builds a form POST of the event name and
 * playback figures and sends it with xUtils, only logging the reply or the error. Nothing is
 * returned or retried, and the caller never learns the outcome.
 */
package com.example.video;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频埋点上报：把事件与视频信息以表单字段 POST 到页面给出的上报地址（getVideoMaiDian 保存）。
 */
public class VideoReporter {

    private static final String TAG = "VideoReporter";

    /**
     * @param event      事件名，如 "video.downloaded"
     * @param apiUrl     上报地址，为空时不上报
     * @param position   当前播放位置（秒）
     * @param duration   视频总时长（秒）
     * @param watchTime  本次观看时长（秒）
     * @param downloaded 是否为下载
     * @param playCount  播放次数
     */
    public static void report(final String event, String apiUrl, String appId, String cptId, String videoId,
                              int position, int duration, int watchTime, boolean downloaded, int playCount,
                              String userId) {
        // A null or empty address skips the report silently, so no events go out until an address
        // has been saved.
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }
        RequestParams params = new RequestParams(apiUrl);
        params.addBodyParameter("event", event);
        params.addBodyParameter("app_id", appId);
        params.addBodyParameter("cpt_id", cptId);
        params.addBodyParameter("video_id", videoId);
        // Numbers and the boolean go as decimal text: position 75 becomes "75", and downloaded
        // becomes "true" or "false".
        params.addBodyParameter("position", String.valueOf(position));
        params.addBodyParameter("duration", String.valueOf(duration));
        params.addBodyParameter("watch_time", String.valueOf(watchTime));
        params.addBodyParameter("downloaded", String.valueOf(downloaded));
        params.addBodyParameter("play_count", String.valueOf(playCount));
        params.addBodyParameter("user_id", userId);
        // Asynchronous: report returns before the request completes, and event is final so the
        // callbacks below can put it in their log lines.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, event + " 上报成功：" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, event + " 上报失败：" + ex);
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
