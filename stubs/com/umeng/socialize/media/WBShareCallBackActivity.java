// Stand-in for Umeng share's Weibo callback screen (com.umeng.socialize.media.WBShareCallBackActivity): the base of the
// app's wxapi.WBShareActivity. Shares here go through Android's chooser, so no Weibo answer is pending: it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
