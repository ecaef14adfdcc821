/*
 * Exposes one copyText method to WebView JavaScript, which puts the given text on the system
 * clipboard through the Context supplied at construction.
 */
package com.example.webbridge;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 剪贴板
 */
public class ClipboardBridge {
    private Context context;

    public ClipboardBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void copyText(String textToCopy) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(textToCopy);
    }
}
