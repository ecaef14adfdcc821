/*
 * TextView subclass that adds nothing of its own. Its three constructors mirror TextView's, so it
 * can be declared in layouts, including with a default style attribute.
 */
package com.example.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示图标文字的 TextView（播放器的下载按钮，在布局中声明）。
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
