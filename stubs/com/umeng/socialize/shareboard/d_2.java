// Stand-in for Umeng share's board item (com.umeng.socialize.shareboard.d_2, SnsPlatform): field b is its key.
package com.umeng.socialize.shareboard;

public class d_2 {
    /** 按钮的关键字 */
    public final String b;

    public d_2(String key) {
        this.b = key;
    }
}
