/*
 * ListView that measures itself at the full height of all its rows, so none are hidden and an
 * enclosing ScrollView does the scrolling.
 */
package com.example.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：按全部行的高度测量，所有行都显示出来，由外层 ScrollView 滚动。
 */
public class MyBaseListView extends ListView {

    public MyBaseListView(Context context) {
        super(context);
    }

    public MyBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不设上限，ListView 会量出全部行的总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
        // MeasureSpec. With AT_MOST, ListView then reports the summed height of all rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
