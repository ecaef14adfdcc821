/*
 * Shows whether the device has a connected network and of what type. The check runs in onResume,
 * so the text is refreshed every time the screen comes back to the foreground.
 */
package com.example.Activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * 检查网络：显示是否联网及当前网络类型
 */
public class CheckNetActivity extends Activity {
    private TextView stateText;
    private TextView typeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_net);
        stateText = (TextView) findViewById(R.id.check_net_state);
        typeText = (TextView) findViewById(R.id.check_net_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNetState();
    }

    private void showNetState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is present but not connected, shows the offline and "no
        // type" strings and stops here.
        if (info == null || !info.isConnected()) {
            stateText.setText(R.string.check_net_offline);
            typeText.setText(R.string.check_net_type_none);
            return;
        }
        stateText.setText(R.string.check_net_online);
        String type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = getString(R.string.check_net_wifi);
                break;
            case ConnectivityManager.TYPE_MOBILE:
                type = getString(R.string.check_net_mobile);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = getString(R.string.check_net_ethernet);
                break;
            default:
                // Types other than Wi-Fi, mobile and Ethernet show the system's own type name.
                type = info.getTypeName();
                break;
        }
        // The type name is inserted as an argument into the check_net_type format string.
        typeText.setText(getString(R.string.check_net_type, type));
    }
}
