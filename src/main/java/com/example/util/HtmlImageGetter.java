/*
 * Supplies images for Html.fromHtml text shown in a TextView. getDrawable returns an empty
 * LevelListDrawable at once and starts a background thread that downloads and decodes the source.
 * A Runnable posted to the TextView then fills the placeholder with the bitmap on the UI thread.
 * The TextView passed in must be the one showing the parsed HTML, because its text is re-set to
 * lay the image out.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Html 图片加载：子线程下载图片，下载完成后刷新 TextView
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // 先返回空的占位图，图片到达后再填入
        final LevelListDrawable placeholder = new LevelListDrawable();
        // Each call starts its own thread, so a page with five image tags starts five downloads in
        // parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(source);
                // On failure the placeholder stays empty with zero bounds, so the image takes no
                // space in the text.
                if (bitmap == null) {
                    return;
                }
                // Drawable and text changes must happen on the UI thread, which is why the result
                // is posted rather than applied here.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        showImage(placeholder, bitmap);
                    }
                });
            }
        }).start();
        // Returned before the download finishes. Html keeps this same object in the text, so
        // filling it later makes the image appear.
        return placeholder;
    }

    private Bitmap loadBitmap(String source) {
        try {
            InputStream in = new URL(source).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtils.e("HtmlImageGetter", "load image fail: " + source, e);
            return null;
        }
    }

    private void showImage(LevelListDrawable placeholder, Bitmap bitmap) {
        Drawable image = new BitmapDrawable(textView.getResources(), bitmap);
        // Level 1 maps to the bitmap, while the default level 0 has no drawable, which is why
        // nothing draws until setLevel(1).
        placeholder.addLevel(1, 1, image);
        // Bounds come straight from the bitmap's pixel size: a 300x200 bitmap gets 0,0,300,200,
        // with no scaling by density or by view width.
        placeholder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        placeholder.setLevel(1);
        // 重新设置文本，使图片按其尺寸排版
        textView.setText(textView.getText());
    }
}
