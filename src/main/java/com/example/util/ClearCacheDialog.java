/*
 * Shows a confirm/cancel dialog. Confirming wipes app data through AppHelper.clearAppData and then
 * announces it on the default EventBus; cancelling only closes the dialog.
 */
package com.example.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.EventMessage;
import com.fenvatec.zhuzhiyishi.Activity.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 清除缓存
 */

public class ClearCacheDialog {
        /**清除缓存弹出框*/
        public static void showClearCacheDialog(final Context context) {
            // The builder shows the dialog directly, so context must be one that can host a
            // dialog, such as an Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(R.string.clean);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
            AppHelper.clearAppData(context);
            // Posted after clearAppData returns, so subscribers that receive this EventMessage
            // with code 22 already see the wiped state.
            EventBus.getDefault().post(new EventMessage(22));
        }
            });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
}
