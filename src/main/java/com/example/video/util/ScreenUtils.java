/*
 * Reads the default display's current width in pixels through the activity's window manager, so
 * the value changes when the screen rotates.
 */
package com.example.video.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 屏幕当前宽度（像素），随横竖屏变化
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
