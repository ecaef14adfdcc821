/*
 * Shows the live room's title, the viewer's nickname and the room number, taken from the Intent
 * extras dbTitle, dbNickName and dbRoomID. Nothing is played.
 */
package com.example.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvatec.zhuzhiyishi.Activity.R;

/**
 * 直播间：显示房间标题、观看者昵称和房间号（没有直播流地址，不播放）
 */
public class CustomizedLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized_live);
        Intent intent = getIntent();
        // A missing extra arrives as null and is passed on unchanged to setText or to the format
        // arguments.
        String roomId = intent.getStringExtra("dbRoomID");
        String nickName = intent.getStringExtra("dbNickName");
        String title = intent.getStringExtra("dbTitle");
        ((TextView) findViewById(R.id.live_title)).setText(title);
        ((TextView) findViewById(R.id.live_nickname)).setText(getString(R.string.live_nickname, nickName));
        ((TextView) findViewById(R.id.live_room)).setText(getString(R.string.live_room, roomId));
    }
}
