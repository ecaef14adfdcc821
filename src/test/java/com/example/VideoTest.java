/*
 * Robolectric tests of the main screen's "video" JavaScript bridge. Before each test, the main
 * activity is started with storage granted, a fresh download folder, a running Backend and fake
 * player sources, and the activity and player are kept in fields. Each test calls bridge methods
 * as the page would, then checks the player's URL and title, toasts, the guide countdown, the
 * keep-download dialog, the JavaScript sent back and the live-room launch.
 */
package com.example;

import static com.example.MDPlayerTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.Activity.CustomizedLiveActivity;
import com.example.Activity.MainActivity;
import com.example.Bean.VideoBean;
import com.example.backend.Backend;
import com.example.video.mdplayer.MDPlayer;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Bridge "video": the page plays course, CC, defense and live videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * DATA is the download folder under AppConfig.STORAGE_PATH. F is the base for file URLs, and
     * the protocol-relative "//upload.example/files/k3.mp4" must resolve to it with the http
     * scheme.
     */
    static final String DATA = AppConfig.STORAGE_PATH + "/corpapp/file/data", F = "http://upload.example/files/";
    MainActivity a;
    MDPlayer p;

    /** Main screen, storage granted (videos ask for it); any source prepares in 10 ms. */
    static ActivityController<MainActivity> start() {
        // Permissions are granted before the activity is built, because videos check them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        com.blankj.utilcode.util.FileUtils.delete(DATA); // storage outlives a test: AppConfig keeps the first path
        new File(AppConfig.STORAGE_PATH).mkdirs();
        // Every source reports a length of 600_000 and prepares after 10, so playback can start
        // while looper time runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 10));
        Backend.start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the screen posted while starting.
        Pages.idle();
        return c;
    }

    /** Calls a bridge method as the page does. */
    static void call(MainActivity a, String method, Object... args) {
        // Looks up the object registered as "video" and calls it by name; idling afterwards lets
        // the UI work it posts finish before the checks.
        Pages.call(Pages.bridge(a, "video"), method, args);
        Pages.idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        a = start().get();
        p = a.findViewById(R.id.video_player);
    }

    @Test
    public void playsCourseVideoByUrlOrCcId() {
        Backend b = Backend.start();
        // The CC id is mapped to two quality URLs, and the player must end up on the second.
        b.addCCVideo("cc1", "http://cc.example/low.mp4", "http://cc.example/mid.mp4");
        // The string "undefined" stands for no URL, so the CC id is looked up; the quotes around
        // the title must be stripped.
        call(a, "getVideoInfo", "k1", "undefined", "\"CC lesson\"", "cc1");
        // The CC lookup goes through the Backend asynchronously, hence the wait.
        Pages.waitFor(() -> "http://cc.example/mid.mp4".equals(p.getDownloadUrl()));
        assertEquals("CC lesson", text(p, R.id.app_video_title));

        // A quoted URL is unquoted and played as given, and the CC id "undefined" is skipped.
        call(a, "getVideoInfo", "k2", "\"https://upload.example/files/k2.mp4\"", "Two", "undefined");
        assertEquals("https://upload.example/files/k2.mp4", p.getDownloadUrl());
        // playVideo takes the video as JSON; the empty ccid means the protocol-relative url is
        // used.
        call(a, "playVideo", "{\"ccid\":\"\",\"url\":\"//upload.example/files/k3.mp4\",\"knowledgeID\":\"k3\"}", "Three", "", "");
        assertEquals(F + "k3.mp4", p.getDownloadUrl());
        assertEquals("Three", text(p, R.id.app_video_title));

        // an unknown CC id or an empty URL plays nothing, not the video before it
        call(a, "getVideoInfo", "k4", "undefined", "Four", "nope");
        // An unknown id gets INVALID_VIDEO_ID from the Backend and leads to a toast instead of
        // playback.
        Pages.waitFor(() -> "视频信息有误！".equals(Pages.toast()));
        assertTrue(b.last("/api/mobile").reply().contains("INVALID_VIDEO_ID"));
        // Resetting toasts makes sure the next check sees a new toast, not the previous one.
        ShadowToast.reset();
        call(a, "playVideo", "{\"ccid\":\"\",\"url\":\"\",\"knowledgeID\":\"k5\"}", "Five", "", "");
        assertEquals("视频信息有误！", Pages.toast());
        // Neither failure replaces the title of the video played before.
        assertEquals("Three", text(p, R.id.app_video_title));
    }

    @Test
    public void unreadableDownloadPlaysTheNetworkVideo() throws Exception {
        File enc = new File(DATA, "encrypt/k8.mp4");
        enc.getParentFile().mkdirs();
        // A three-byte file cannot decrypt, so the local copy exists but is unreadable.
        Files.write(enc.toPath(), new byte[] {1, 2, 3}); // no whole cipher block
        call(a, "playVideo", "{\"ccid\":\"\",\"url\":\"" + F + "k8.mp4\",\"knowledgeID\":\"k8\"}", "Eight", "", "");
        // The player must fall back to the network URL of the same knowledge id and say so in a
        // toast.
        Pages.waitFor(() -> (F + "k8.mp4").equals(p.getDownloadUrl()));
        assertEquals("本地视频读取失败，正在加载网络视频", Pages.toast());
        assertEquals("Eight", text(p, R.id.app_video_title));
    }

    @Test
    public void defenseVideoPlaysGuideThenCourse() throws Exception {
        // An empty URL fails at once with a toast.
        call(a, "getVideoUrl", "", 1);
        assertEquals("获取视频地址失败！！", Pages.toast());

        // With flag 0 the guide is copied from the assets to STORAGE_PATH and played first, with
        // the player controls hidden.
        call(a, "getVideoUrl", F + "d1.mp4", 0);
        File guide = new File(AppConfig.STORAGE_PATH, "guide.mp4");
        assertEquals(a.getAssets().open("guide.mp4").available(), guide.length());
        assertEquals(guide.getPath(), p.getDownloadUrl());
        assertEquals(View.GONE, a.findViewById(R.id.view_super_player_control).getVisibility());
        // After 1.1 s of looper time, the skip button appears and the countdown shows "153s".
        idle(1100);
        View skip = a.findViewById(R.id.btn_video_jump);
        TextView count = a.findViewById(R.id.tv_countdown);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("153s", count.getText().toString());
        // Skipping hides the button and switches to the course video. Flag 0 makes a trial user
        // that is not a VIP.
        skip.performClick();
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(F + "d1.mp4", p.getDownloadUrl());
        assertTrue(p.isTrialUser() && !p.isVipUser());

        call(a, "getVideoUrl", F + "d2.mp4", 1);
        // At 150 s the countdown shows 3 or 4 s, depending on rounding; after 5 more seconds the
        // course plays on its own, and flag 1 marks the user as VIP.
        idle(150_000);
        assertTrue(count.getText().toString().matches("[34]s"));
        idle(5000);
        assertEquals(F + "d2.mp4", p.getDownloadUrl());
        assertTrue(p.isTrialUser() && p.isVipUser());
    }

    @Test
    public void hidingAsksToKeepARunningDownload() throws Exception {
        String video = "{\"ccid\":\"undefined\",\"url\":\"" + F + "k5.mp4\",\"knowledgeID\":\"k5\"}";
        // Stopping with no download running hides the player without asking anything.
        call(a, "playVideo", video, "", "", "");
        call(a, "stopVideo");
        assertEquals(View.GONE, a.findViewById(R.id.layout_video).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        call(a, "playVideo", video, "", "", "");
        // A .tmp file next to the target and a map entry keyed by the full target path are what a
        // running download leaves.
        File tmp = new File(DATA, "k5.mp4.tmp");
        tmp.getParentFile().mkdirs();
        tmp.createNewFile(); // what a running download leaves
        MDPlayer.downloadingVideos.put(DATA + "/k5.mp4", new VideoBean());
        call(a, "hideVideo", "");
        assertEquals(View.GONE, a.findViewById(R.id.layout_video).getVisibility());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否继续下载该视频课程？", text(d.getWindow().getDecorView(), R.id.txt_msg));
        // The negative button drops the download: the map entry and the partial file must both be
        // gone.
        d.findViewById(R.id.btn_neg).performClick();
        assertFalse(MDPlayer.downloadingVideos.containsKey(DATA + "/k5.mp4") || tmp.exists());
    }

    @Test
    public void sendsDownloadedVideoList() throws Exception {
        // With no encrypted files the page gets an empty string; with one, it gets the name
        // without its extension followed by "*".
        call(a, "sendVideoList", "");
        assertEquals("javascript:apprecieve('')", Pages.lastLoaded(a));
        new File(DATA + "/encrypt/a1.mp4").createNewFile();
        call(a, "sendVideoList", "");
        assertEquals("javascript:apprecieve('a1*')", Pages.lastLoaded(a));
    }

    @Test
    public void startsLiveRoom() {
        // An empty room id starts nothing.
        call(a, "startLiveVideo", "", "nick", "u1", "title");
        assertNull(shadowOf(a).getNextStartedActivity());
        // Both calls start the live screen. Robolectric returns the most recent launch first, so
        // the r2 intent is read before the r1 one.
        call(a, "startLiveVideo", "r1", "nick", "u1", "Live one");
        call(a, "getDBPlayerInfo", "r2", "nick2", "u2", "Live two");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomizedLiveActivity.class.getName(), i.getComponent().getClassName());
        // The live screen shows the title as given, and the nickname and room with their labels.
        View live = Robolectric.buildActivity(CustomizedLiveActivity.class, i).setup().get().getWindow().getDecorView();
        assertEquals("Live two", text(live, R.id.live_title));
        assertEquals("昵称：nick2", text(live, R.id.live_nickname));
        assertEquals("房间号：r2", text(live, R.id.live_room));
        assertEquals("r1", shadowOf(a).getNextStartedActivity().getStringExtra("dbRoomID"));
    }
}
