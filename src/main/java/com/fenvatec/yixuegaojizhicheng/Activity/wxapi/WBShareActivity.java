/*
 * Declares no members, so every behaviour comes from the inherited Umeng WBShareCallBackActivity.
 */
package com.fenvatec.yixuegaojizhicheng.Activity.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
