/*
 * Event object carrying only the URL of an uploaded chat image. The URL is fixed at construction.
 */
package com.example;

/**
 * EventBus 消息：聊天图片上传成功，url 为图片地址
 */
public class UploadSuccessEvent {
    private String url;

    public UploadSuccessEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
