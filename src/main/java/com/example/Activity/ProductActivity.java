/*
 * Screen that only shows the activity_product layout.
 */
package com.example.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * 产品页，返回键关闭
 */
public class ProductActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
    }
}
