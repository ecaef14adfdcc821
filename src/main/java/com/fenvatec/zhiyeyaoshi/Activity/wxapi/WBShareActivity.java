/*
 * Declares no members, so every behaviour comes from the inherited Umeng WBShareCallBackActivity.
 */
package com.fenvatec.zhiyeyaoshi.Activity.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
