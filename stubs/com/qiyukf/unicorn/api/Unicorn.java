// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.Unicorn): the service is available, and opening it
// shows the plain consult screen ConsultActivity.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Unicorn {
    private Unicorn() {
    }

    /**
     * Always true here, whatever the service's state.
     */
    public static boolean isServiceAvailable() {
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ConsultActivity.class);
        intent.putExtra(ConsultActivity.EXTRA_TITLE, title);
        intent.putExtra(ConsultActivity.EXTRA_SOURCE_TITLE, source == null ? null : source.sourceTitle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
