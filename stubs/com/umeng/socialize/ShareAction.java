// Stand-in for Umeng share's ShareAction (com.umeng.socialize.ShareAction). open() shows a plain board (a list
// dialog) of the display platforms; a pick goes to the board listener when one is set, else it shares to that
// platform. share() hands the web page's title, description and URL to Android's ACTION_SEND chooser and tells
// the listener start and result for the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.b.c_2;
import com.umeng.socialize.media.k;
import com.umeng.socialize.shareboard.b_2;
import com.umeng.socialize.shareboard.d_2;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Locale;

public class ShareAction {
    private final Activity activity;
    private c_2[] displayList = new c_2[0];
    private k media;
    private c_2 platform;
    private UMShareListener listener;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(c_2... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withMedia(k media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(c_2 platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public void open() {
        open(new b_2());
    }

    public void open(b_2 config) {
        final c_2[] platforms = displayList;
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            labels[i] = platforms[i].label;
        }
        // A system list dialog stands in for Umeng's own share board.
        AlertDialog.Builder board = new AlertDialog.Builder(activity);
        if (config.titleVisible) {
            board.setTitle(config.title);
        }
        board.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                c_2 picked = platforms[which];
                if (boardListener != null) {
                    boardListener.a(new d_2("umeng_sharebutton_" + picked.name().toLowerCase(Locale.US)), picked);
                } else {
                    setPlatform(picked).share();
                }
            }
        });
        if (config.cancelVisible) {
            board.setNegativeButton("取消", null);
        }
        board.show();
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder text = new StringBuilder();
        String subject = "";
        if (media != null) {
            subject = media.title == null ? "" : media.title;
            if (!TextUtils.isEmpty(media.title)) {
                text.append(media.title).append('\n');
            }
            if (!TextUtils.isEmpty(media.description)) {
                text.append(media.description).append('\n');
            }
            text.append(media.url);
        }
        // Every platform goes through Android's share chooser instead of its own SDK, and the
        // thumbnail is never sent.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, platform == null ? "分享" : platform.label));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // onResult fires once the chooser opens, not when the share completes as in the real SDK.
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
