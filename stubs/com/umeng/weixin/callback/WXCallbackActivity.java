// Stand-in for Umeng share's WeChat callback screen (com.umeng.weixin.callback.WXCallbackActivity): the base of the
// app's wxapi.WXEntryActivity, which handles WeChat's answer itself.
package com.umeng.weixin.callback;

import android.app.Activity;

/**
 * This stub has no body, so a subclass gets no WeChat callback handling from it, unlike Umeng's
 * class.
 */
public class WXCallbackActivity extends Activity {
}
