/*
 * Holds one recording: its file path, the length text shown in the list, and its length in
 * milliseconds. AudioRecordAdapter reads the path for playback and the length text for display.
 */
package com.example.Bean;

/**
 * 一条录音：文件路径与时长。
 */
public class AudioBean {

    // 录音文件路径
    private String path;
    // 列表中显示的时长（秒）
    private String audioLenInList;
    // 录音时长（毫秒）
    private long length;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAudioLenInList() {
        return audioLenInList;
    }

    public void setAudioLenInList(String audioLenInList) {
        this.audioLenInList = audioLenInList;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
