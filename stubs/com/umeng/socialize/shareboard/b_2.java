// Stand-in for Umeng share's board settings (com.umeng.socialize.shareboard.b_2): title text, title shown,
// cancel button shown.
package com.umeng.socialize.shareboard;

public class b_2 {
    public String title = "分享到";
    public boolean titleVisible = true;
    public boolean cancelVisible = true;

    /** 标题文字 */
    public b_2 a(String title) {
        this.title = title;
        return this;
    }

    /** 是否显示标题 */
    public b_2 b(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    /** 是否显示取消按钮 */
    public b_2 d(boolean visible) {
        this.cancelVisible = visible;
        return this;
    }
}
