// Stand-in for Umeng share's platform list (com.umeng.socialize.b.c_2, the SHARE_MEDIA enum): the platforms the
// callers name, each with the label the share board shows.
package com.umeng.socialize.b;

public enum c_2 {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    WEIXIN_FAVORITE("微信收藏"),
    SINA("新浪微博"),
    QQ("QQ"),
    QZONE("QQ空间"),
    MORE("更多"),
    SMS("短信"),
    EMAIL("邮件"),
    FLICKR("Flickr"),
    FOURSQUARE("Foursquare"),
    TUMBLR("Tumblr"),
    POCKET("Pocket"),
    PINTEREST("Pinterest"),
    INSTAGRAM("Instagram"),
    GOOGLEPLUS("Google+"),
    YNOTE("有道云笔记"),
    EVERNOTE("印象笔记");

    /** 分享面板上显示的名称 */
    public final String label;

    c_2(String label) {
        this.label = label;
    }
}
