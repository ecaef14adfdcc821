/*
 * Lets page JavaScript open the dialer prefilled with a number. ACTION_DIAL only fills in the
 * number and does not place the call, so no call permission is needed.
 */
package com.example.webbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * 客服电话：打开拨号界面
 */
public class PhoneJsInterface {
    private Activity activity;

    public PhoneJsInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void callPhone(String number) {
        // The number is appended as given: 4001234567 becomes tel:4001234567.
        Uri uri = Uri.parse("tel:" + number);
        activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }
}
