/*
 * Gson target for a JSON object whose "video" member holds a "copy" array. Each copy entry carries
 * a play URL and a quality label, both kept as raw strings.
 */
package com.example.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: CCVideoBean
 */
public class CCVideoBean {

    @SerializedName("video")
    public VideoBean video;

    public static class VideoBean {

        @SerializedName("copy")
        public List<CopyBean> copy;

        public static class CopyBean {

            @SerializedName("playurl")
            public String playurl;
            @SerializedName("quality")
            public String quality;
        }
    }
}
