// Stand-in for Umeng share's image media (com.umeng.socialize.media.h, an image from the app's resources),
// used as a web page's thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class h {
    /**
     * Both arguments are ignored.
     */
    public h(Context context, int resId) {
    }
}
