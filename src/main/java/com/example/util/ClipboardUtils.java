/*
 * Puts plain text on the system clipboard.
 */
package com.example.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具
 */
public class ClipboardUtils {

    /**
     * 复制文本到剪贴板
     */
    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip's label, not its content. The new clip replaces the current primary
        // clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
