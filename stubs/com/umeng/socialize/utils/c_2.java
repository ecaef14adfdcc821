// Stand-in for Umeng share's log (com.umeng.socialize.utils.c_2): c(tag, msg) writes an error line.
package com.umeng.socialize.utils;

import android.util.Log;

public final class c_2 {
    private c_2() {
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
