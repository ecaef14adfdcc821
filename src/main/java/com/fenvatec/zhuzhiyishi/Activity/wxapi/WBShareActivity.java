/*
 * Empty subclass; every behaviour is inherited from WBShareCallBackActivity.
 */
package com.fenvatec.zhuzhiyishi.Activity.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
