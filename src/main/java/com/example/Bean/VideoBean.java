/*
 * Holds one video entry: its ID, URL, plain download path, encrypted file path, quality string and
 * progress text. It also keeps the TextView that shows the progress, so download code can update
 * that view directly from the entry.
 */
package com.example.Bean;

import android.widget.TextView;

/**
 * 视频条目：清晰度列表中的一项，或下载中的视频（保存下载进度与显示进度的按钮）。
 */
public class VideoBean {

    private String videoID;
    private String videoUrl;
    // 下载保存路径（未加密）
    private String videoSavePath;
    // 加密后的文件路径
    private String videoEncryptPath;
    // 清晰度，含 "20" 为高清，含 "10" 为标清
    private String quality;
    // 下载进度文字，如 "25%"
    private String downLoadProgress;
    // 显示下载进度的按钮
    private TextView button;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    public void setVideoSavePath(String videoSavePath) {
        this.videoSavePath = videoSavePath;
    }

    public String getVideoEncryptPath() {
        return videoEncryptPath;
    }

    public void setVideoEncryptPath(String videoEncryptPath) {
        this.videoEncryptPath = videoEncryptPath;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getDownLoadProgress() {
        return downLoadProgress;
    }

    public void setDownLoadProgress(String downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }

    public TextView getButton() {
        return button;
    }

    /**
     * The entry keeps a reference to a live view, so it should not outlive the screen that owns
     * that view.
     */
    public void setButton(TextView button) {
        this.button = button;
    }
}
