// Stand-in for Umeng share's API (com.umeng.socialize.UMShareAPI): shares go through Android's chooser, so no
// platform answer is ever pending for onActivityResult.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Empty here; nothing is forwarded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
