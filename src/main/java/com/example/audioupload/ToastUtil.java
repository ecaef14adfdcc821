/*
 * Shows a Toast on the main thread. Calls from other threads are posted there through a Handler on
 * the main looper.
 */
package com.example.audioupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具（JS 接口线程调用时转到主线程显示）
 */
public class ToastUtil {

    public static void show(final Context context, final String text, final int duration) {
        // On the main thread the Toast is shown immediately. From other threads, the context and
        // text are captured for the posted Runnable.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
