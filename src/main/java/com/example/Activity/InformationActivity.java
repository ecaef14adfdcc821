/*
 * Screen that only shows the activity_information layout.
 */
package com.example.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * 资讯页，返回键关闭
 */
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
    }
}
