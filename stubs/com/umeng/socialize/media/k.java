// Stand-in for Umeng share's web page media (com.umeng.socialize.media.k): URL, title, description and thumbnail.
package com.umeng.socialize.media;

public class k {
    public final String url;
    public String title;
    public String description;
    public h thumb;

    public k(String url) {
        this.url = url;
    }

    /** 标题 */
    public void b(String title) {
        this.title = title;
    }

    /** 描述 */
    public void a(String description) {
        this.description = description;
    }

    /** 缩略图 */
    public void a(h thumb) {
        this.thumb = thumb;
    }
}
