/*
 * Uploads a recorded audio file as a multipart request to AppConfig.UPLOAD_AUDIO_URL and reports
 * the result on EventBus. Callers set the file path, length, app ID, guid and the fields of one
 * mode, then call fetchAudioParams. rejoin selects which set of fields is sent: the test fields
 * when true, or the question fields when false. The fields of the other mode are ignored. The
 * outcome comes back asynchronously as EventMessage 11 (URL and seconds) or 13.
 */
package com.example.audioupload;

import android.content.Context;
import android.webkit.ValueCallback;

import com.example.AppConfig;
import com.example.EventMessage;
import com.example.util.OssUploader;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;

import java.io.File;

/**
 * 上传录音：把录好的音频文件连同题目（或答辩）参数 multipart 上传到 AppConfig.UPLOAD_AUDIO_URL。
 * 成功发 EventMessage(11, 文件地址, 时长)，失败发 EventMessage(13)。
 */
public class AudioUploader {

    /** true：答辩录音；false：题目作答录音 */
    public boolean rejoin;

    // 录音时长（秒）
    private int audioLen;
    // 要上传的本地录音文件
    private String uploadPath;
    private String appId;
    private String guid;
    // 作答录音参数
    private String questionId;
    private String rejoinId;
    // 题目标记（flag1 ~ flag4），服务端据此存放
    private String filePath;
    // 答辩录音参数
    private String appEName;
    private int allTestId;
    private int jdTestId;
    private String styleType;
    private int cptId;
    private int styleId;

    public AudioUploader(Context context) {
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRejoinId(String rejoinId) {
        this.rejoinId = rejoinId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAppEName(String appEName) {
        this.appEName = appEName;
    }

    public void setAllTestId(int allTestId) {
        this.allTestId = allTestId;
    }

    public void setJdTestId(int jdTestId) {
        this.jdTestId = jdTestId;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setCptId(int cptId) {
        this.cptId = cptId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    /**
     * 上传 uploadPath 处的录音及当前模式的参数
     */
    public void fetchAudioParams() {
        // The length is turned into text once and kept final, so the event reports the value that
        // was sent even if setAudioLen changes it before the reply.
        final String audioTime = String.valueOf(audioLen);
        RequestParams params = new RequestParams(AppConfig.UPLOAD_AUDIO_URL);
        params.setMultipart(true);
        // The file is added by path. An unset uploadPath makes new File throw before any request
        // is sent.
        params.addBodyParameter("file", new File(uploadPath));
        params.addBodyParameter("appID", appId);
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("audioLen", audioTime);
        // Int fields that were never set are sent as "0". String fields that were never set are
        // passed as null to addBodyParameter.
        if (rejoin) {
            params.addBodyParameter("appEName", appEName);
            params.addBodyParameter("allTestID", String.valueOf(allTestId));
            params.addBodyParameter("JDTestID", String.valueOf(jdTestId));
            params.addBodyParameter("StyleType", styleType);
            params.addBodyParameter("cptID", String.valueOf(cptId));
            params.addBodyParameter("styleID", String.valueOf(styleId));
        } else {
            params.addBodyParameter("questionID", questionId);
            params.addBodyParameter("RejoinID", rejoinId);
            params.addBodyParameter("filePath", filePath);
        }
        // The callback receives the resulting URL, or null, which is treated as failure.
        OssUploader.postForUrl(params, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String url) {
                // A null URL posts EventMessage(13). Any other value posts EventMessage(11, url,
                // seconds).
                EventBus.getDefault().post(url == null ? new EventMessage(13) : new EventMessage(11, url, audioTime));
            }
        });
    }
}
