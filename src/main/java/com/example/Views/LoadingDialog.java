/*
 * Loading dialog fixed to the loadingDialogStyle theme. The private constructor keeps callers from
 * choosing another theme, and onCreate sets the text to "uploading...".
 */
package com.example.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * Description: 显示"正在上传..."的加载dialog
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.loadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.tv);
        messageText.setText("正在上传...");
        // 设置背影透明度
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        // An alpha of 210 out of 255 leaves the background about 82% opaque.
        linearLayout.getBackground().setAlpha(210);
    }
}
