// Stand-in for Qiyu customer service's consult screen (com.qiyukf.unicorn.api.ConsultActivity, declared in the
// manifest): a plain screen, built in code, showing the title and the consultation's source title.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The real Qiyu consult screen is a customer-service chat; this one shows only two lines of text.
 */
public class ConsultActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE_TITLE = "source_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String sourceTitle = getIntent().getStringExtra(EXTRA_SOURCE_TITLE);
        setTitle(title);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setText(title);
        TextView sourceView = new TextView(this);
        sourceView.setText(sourceTitle == null ? "" : "来源：" + sourceTitle);
        root.addView(titleView);
        root.addView(sourceView);
        setContentView(root);
    }
}
