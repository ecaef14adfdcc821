/*
 * Event object posted on EventBus, with an int code, an optional data string and an optional audio
 * time. AudioUploader posts code 11 with the file URL and the length in seconds, and code 13 on
 * failure.
 */
package com.example;

/**
 * EventBus 消息：code 区分事件，data 为附带数据，audioTime 为语音时长
 */
public class EventMessage {
    /**
     * The shorter constructors leave data and audioTime null, so receivers must check the code
     * before reading them.
     */
    private int code;
    private String data;
    private String audioTime;

    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public EventMessage(int code, String data, String audioTime) {
        this.code = code;
        this.data = data;
        this.audioTime = audioTime;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getAudioTime() {
        return audioTime;
    }
}
