/*
 * Drives the MDPlayer inside the main screen through page-style calls made with VideoTest.call,
 * then checks its views, playback state, dialogs and files. setUp gives each test a fresh
 * controller, activity and player, and the helpers all read views inside that player. Other
 * helpers switch the network to Wi-Fi, replay seek-bar drags and vertical swipes, read the tip
 * overlay and click through the app's confirm dialog. Player time moves with Robolectric's main
 * looper, while downloads run on real threads against local HTTP servers and are awaited with
 * Pages.waitFor. A finished download leaves an encrypted copy under DATA/encrypt, which
 * FileEncryptor decrypts back for a byte-by-byte comparison.
 */
package com.example;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.example.util.FileEncryptor;
import com.example.video.mdplayer.MDPlayer;
import com.fenvatec.zhuzhiyishi.Activity.R;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.util.ProcessLock;

/** MDPlayer in the main screen: controls, gestures, tips, trial limit, download, encryption. */
@RunWith(RobolectricTestRunner.class)
public class MDPlayerTest {
    /**
     * VIP is compared verbatim with the message the trial limit shows, both in the limit dialog
     * and after the download button is pressed.
     */
    static final String DATA = VideoTest.DATA, F = VideoTest.F, VIP = "非vip用户只能观看5分钟，继续观看请购买科目";
    ActivityController<MainActivity> c;
    MainActivity a;
    MDPlayer p;

    @Before
    public void setUp() {
        // The player is looked up by R.id.video_player in the activity's layout, so v() and t()
        // only find views inside that player.
        c = VideoTest.start();
        a = c.get();
        p = a.findViewById(R.id.video_player);
    }

    void play(String id, String url) {
        // Fills the JSON with an empty ccid, the given url and the id as knowledgeID, and passes
        // the three trailing arguments unchanged for every video.
        VideoTest.call(a, "playVideo", "{\"ccid\":\"\",\"url\":\"" + url + "\",\"knowledgeID\":\"" + id + "\"}", "T", "", "");
    }

    static void idle(long ms) {
        // Advances simulated main-looper time by ms and runs every post that falls due in that
        // span; background download threads are not affected by it.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    View v(int id) {
        return p.findViewById(id);
    }

    String t(int id) {
        return VideoTest.text(p, id);
    }

    void wifi() {
        // Reports a connected Wi-Fi network as the active one; until a test calls this, the player
        // treats the network as mobile, which the first test depends on.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Seek bar drag to progress (per mille). */
    void drag(int progress) {
        SeekBar sb = (SeekBar) v(R.id.app_video_seekBar);
        // Calls the player's own listener by hand in the order of a real drag: start tracking, a
        // progress change flagged as coming from the user, then stop tracking.
        SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(sb);
        sb.setProgress(progress);
        l.onProgressChanged(sb, progress, true);
        l.onStopTrackingTouch(sb);
    }

    /** Vertical drag upwards by dy at x. */
    void swipe(float x, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events 10 ms apart: action 0 (down) at y 150, four action 2 (move), then action
            // 1 (up) at 150 - dy; with dy 100 the y values run 150, 130, 110, 90, 70, 50, so the
            // finger moves up.
            v(R.id.app_video_box).dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 5 ? 1 : 2, x, 150 - dy * i / 5, 0));
        }
    }

    /** Checks the app dialog's message, clicks OK. */
    static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog isn't the one expected, because the message is read from
        // that dialog's txt_msg before btn_pos is clicked.
        assertEquals(message, VideoTest.text(d.getWindow().getDecorView(), R.id.txt_msg));
        d.findViewById(R.id.btn_pos).performClick();
    }

    /** Text of the visible tip, or null. */
    String tip() {
        // Returns null whenever the tip control isn't VISIBLE, so tip() == null means that no tip
        // is shown.
        return v(R.id.view_jky_player_tip_control).getVisibility() == View.VISIBLE ? t(R.id.view_jky_player_tip_text) : null;
    }

    @Test
    public void tipsForMobileNetworkAndErrors() {
        // wifi() hasn't been called yet, so the player holds with the mobile-data tip instead of
        // playing until the continue view is clicked.
        play("c1", F + "c1.mp4");
        idle(600);
        assertEquals("当前为移动网络，继续播放将消耗流量", tip());
        assertFalse(p.isPlaying());
        v(R.id.view_jky_player_tv_continue).performClick();
        idle(600);
        assertTrue(p.isPlaying() && tip() == null);
        wifi();
        play("c2", F + "c2.mp4");
        idle(600);
        assertTrue(p.isPlaying() && tip() == null);
        // ShadowMediaPlayer throws this IOException when this data source is set, so the error tip
        // is checked right after play with no idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(F + "bad.mp4"), new IOException("404"));
        play("c3", F + "bad.mp4");
        assertEquals("视频播放出了点小问题", tip());
        // On an error the same continue view carries the retry label, so one view serves both the
        // mobile-data prompt and error recovery.
        assertEquals("重试", t(R.id.view_jky_player_tv_continue));
    }

    @Test
    public void controlsAndTimeFormat() {
        // Every video reports 3,725,000 ms of duration after a 10 ms preparation; 3725 s is 1 h 2
        // min 5 s, hence 01:02:05, while the positions checked below stay under an hour and show
        // as mm:ss.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_725_000, 10));
        wifi();
        play("f1", F + "f1.mp4");
        idle(600);
        assertEquals("01:02:05", t(R.id.app_video_endTime));
        v(R.id.app_video_play).performClick();
        assertFalse(p.isPlaying());
        v(R.id.app_video_play).performClick();
        assertTrue(p.isPlaying());
        // The player was playing when the activity paused, so it stops on pause and starts again
        // on resume.
        c.pause(); // played on by the user, then the app goes to the background
        assertFalse(p.isPlaying());
        c.resume();
        assertTrue(p.isPlaying());
        // Progress is per mille: 3,725,000 × 40 / 1000 = 149,000 ms, shown as 02:29; after 1000 ms
        // more of simulated play the position is 150,000 ms, i.e. 150 s.
        drag(40);
        assertEquals("02:29", t(R.id.app_video_currentTime));
        idle(1000);
        assertEquals(150, p.getVideoPosition() / 1000);
        // Fullscreen asks the activity for landscape, lock_screen sets the player's locked state,
        // and app_video_finish finishes the activity.
        v(R.id.view_jky_player_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        v(R.id.lock_screen).performClick();
        assertTrue(p.isLocked());
        v(R.id.app_video_finish).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void volumeAndBrightnessGestures() {
        wifi();
        play("g1", F + "g1.mp4");
        // The swipes run in the landscape layout, where x 300 falls in the right half of the video
        // box (volume) and x 50 in the left half (brightness).
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle(600);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int before = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipe(300, 100); // right half
        int after = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(after > before);
        // Volume label is the integer percentage of the stream maximum; for example, 7 of 15 gives
        // 7 × 100 / 15 = 46, shown as "46%".
        assertEquals(after * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%", t(R.id.app_video_volume));
        swipe(50, 100); // left half
        float b = a.getWindow().getAttributes().screenBrightness;
        // Brightness label truncates b × 100, and 600 ms after the gesture the brightness box is
        // GONE.
        assertTrue(b > 0.5f);
        assertEquals((int) (b * 100) + "%", t(R.id.app_video_brightness));
        idle(600);
        assertEquals(View.GONE, v(R.id.app_video_brightness_box).getVisibility());
    }

    /** Defense video after the skip: a VIP watches on; a non-VIP is stopped at five minutes without a touch. */
    @Test
    public void trialLimitIsFiveMinutesWithoutVip() {
        wifi();
        // Runs vip = 1, then vip = 0; each pass clicks skip after 1100 ms, then checks that 290 s
        // of play bring no dialog. The next 20 s carry it 310 s past the skip. The second pass's
        // assertNull also proves that the VIP pass's final 20 s raised no dialog.
        for (int vip = 1; vip >= 0; vip--) {
            VideoTest.call(a, "getVideoUrl", F + "t" + vip + ".mp4", vip);
            idle(1100);
            a.findViewById(R.id.btn_video_jump).performClick();
            idle(290_000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(p.isPlaying());
            idle(20_000);
        }
        // Only the non-VIP pass crosses five minutes with a dialog: its message is VIP and
        // playback has stopped.
        assertEquals(VIP, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(p.isPlaying());
        // Clearing the recorded dialog makes the next assertion prove that the download button
        // raises the message afresh.
        ShadowAlertDialog.reset();
        v(R.id.btn_download_video).performClick();
        assertEquals(VIP, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void downloadsEncryptsPlaysAndDeletes() throws Exception {
        // Seeded random bytes give reproducible content to compare after the encrypt and decrypt
        // round trip.
        byte[] data = new byte[300_000];
        new Random(1).nextBytes(data);
        Backend b = Backend.start();
        String url = b.putFile("dl1.mp4", data).substring(6); // the page gives //host/path
        // Registers the report endpoint and ids; the last report the backend receives after the
        // download must carry cpt_id cpt1.
        VideoTest.call(a, "getVideoMaiDian", "https://stats.example/api/video/report", "app1", "cpt1", "vid1", "u1");
        play("dl1", url);
        TextView button = (TextView) v(R.id.btn_download_video);
        button.performClick();
        confirm("是否下载该视频课程？");
        File plain = new File(DATA, "dl1.mp4"), enc = new File(DATA, "encrypt/dl1.mp4");
        // Done means the button shows the delete label, the plain file has been removed, the
        // encrypted copy exists and at least one report has arrived.
        Pages.waitFor(() -> "删除".equals(button.getText().toString()) && !plain.exists() && enc.exists() && !b.reports().isEmpty());
        assertEquals("cpt1", b.reports().get(b.reports().size() - 1).get("cpt_id"));

        // Playing a downloaded id again makes the player decrypt into Temporary.mp4 and use that
        // path as its download URL; those bytes must equal the original.
        play("dl1", url);
        File temp = new File(DATA, "Temporary.mp4");
        Pages.waitFor(() -> temp.getPath().equals(p.getDownloadUrl()));
        assertArrayEquals(data, Files.readAllBytes(temp.toPath()));
        idle(600);
        assertTrue(p.isPlaying());
        // The button now deletes: after confirmation the encrypted copy is gone and the label is
        // back to the download one.
        button.performClick();
        confirm("确定删除此项视频？");
        assertFalse(enc.exists());
        assertEquals("下载", button.getText().toString());
    }

    /** A download sent without a length ends after the player moved on; a broken one is offered again. */
    @Test
    public void downloadEndsAfterASwitchOrBreaksOff() throws Exception {
        // The server sends 200 with length 0, which the JDK HttpServer turns into a chunked reply
        // with no length. It writes 1000 bytes, then blocks on hold until the test has already
        // switched to sw2.
        byte[] data = new byte[200_000];
        new Random(3).nextBytes(data);
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(data, 0, 1000);
                o.flush();
                hold.await();
                o.write(data, 1000, data.length - 1000);
            } catch (InterruptedException e) {
            }
        });
        server.start();
        play("sw1", "http://127.0.0.1:" + server.getAddress().getPort() + "/sw1.mp4");
        TextView button = (TextView) v(R.id.btn_download_video);
        button.performClick();
        confirm("是否下载该视频课程？");
        play("sw2", F + "sw2.mp4");
        // Released only after the switch, so the rest of the body arrives while another video is
        // playing.
        hold.countDown();
        File enc = new File(DATA, "encrypt/sw1.mp4"), out = new File(DATA, "check.mp4");
        Pages.waitFor(() -> enc.exists() && !new File(DATA, "sw1.mp4").exists());
        server.stop(0);
        // The decrypted copy must hold all 200,000 bytes, so the download survived the switch
        // intact.
        assertTrue(new FileEncryptor("YOUR_ENCRYPTION_KEY").decrypt(enc.getPath(), out.getPath()));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        play("cut-1", Backend.start().putFile("cut-1.mp4", data).substring(6));
        button.performClick();
        confirm("是否下载该视频课程？");
        Pages.waitFor(() -> "视频下载失败".equals(Pages.toast()));
        assertEquals("下载", button.getText().toString());
        // A failed download leaves no entry in downloadingVideos, whose keys are save paths under
        // DATA, and the button offers the download again.
        assertFalse(MDPlayer.downloadingVideos.containsKey(DATA + "/cut-1.mp4"));
    }

    @Test
    public void pausesAndResumesDownload() throws Exception {
        byte[] data = new byte[400_000];
        new Random(2).nextBytes(data);
        CountDownLatch hold = new CountDownLatch(1);
        List<String> ranges = new CopyOnWriteArrayList<>();
        // first answer: half, then a byte per 20 ms until released
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each exchange runs on its own pooled thread, so a request can be served while an earlier
        // answer is still being sent.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            ranges.add(ex.getRequestHeaders().getFirst("Range"));
            // The start offset is the digits left in the Range header: "bytes=0-" gives 0 and
            // "bytes=12345-" gives 12345.
            int from = Integer.parseInt(ranges.get(ranges.size() - 1).replaceAll("\\D", ""));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            ex.getResponseHeaders().add("Connection", "close");
            // Declares the full remaining length, so a first answer that stops early arrives short
            // of its Content-Range.
            ex.sendResponseHeaders(206, data.length - from);
            try (OutputStream o = ex.getResponseBody()) {
                // A request from 0 gets half the file (200,000 bytes) and then one byte every 20
                // ms. The loop ends when hold is released or a write fails, and the body closes
                // short of the declared length. A resumed request gets everything from its offset.
                o.write(data, from, from == 0 ? data.length / 2 : data.length - from);
                for (int i = data.length / 2; from == 0 && !hold.await(20, MILLISECONDS); i++) {
                    o.write(data, i, 1);
                    o.flush();
                }
            } catch (Exception e) {
            }
        });
        server.start();
        play("pr1", "http://127.0.0.1:" + server.getAddress().getPort() + "/pr1.mp4");
        String save = DATA + "/pr1.mp4";
        File tmp = new File(save + ".tmp"), enc = new File(DATA, "encrypt/pr1.mp4");
        TextView button = (TextView) v(R.id.btn_download_video);
        button.performClick();
        confirm("是否下载该视频课程？");
        // Waits until the button shows a percentage and the .tmp file has at least 8192 bytes, so
        // a partial file exists before pausing.
        Pages.waitFor(() -> button.getText().toString().matches("\\d+%") && tmp.length() >= 8192);
        button.performClick();
        confirm("是否暂停下载该课程？");
        assertEquals("继续", button.getText().toString());
        // downloadTasks is keyed by the save path, and pausing cancels that path's task.
        assertTrue(MDPlayer.downloadTasks.get(save).isCancelled());
        // tryLock only succeeds once the cancelled task has released save + "_lock"; a lock
        // obtained here is released at once so the resumed download can take it.
        Pages.waitFor(() -> { // the stopped download let go of its file
            ProcessLock lock = ProcessLock.tryLock(save + "_lock", true);
            if (lock != null) lock.release();
            return lock != null;
        });
        // Length of the partial file at pause, used to check the resume offset.
        long kept = tmp.length();
        assertFalse(enc.exists());
        hold.countDown();
        button.performClick();
        confirm("是否继续下载该课程？");
        Pages.waitFor(() -> "删除".equals(button.getText().toString()) && enc.exists() && !new File(save).exists());
        server.stop(0);
        // Resume restarts 512 bytes before the kept length; with kept 250,000 the second request
        // carries "bytes=249488-".
        assertEquals("bytes=" + (kept - 512) + "-", ranges.get(1));
        File out = new File(DATA, "check.mp4");
        assertTrue(new FileEncryptor("YOUR_ENCRYPTION_KEY").decrypt(enc.getPath(), out.getPath()));
        // All 400,000 bytes survive decryption, so the 512-byte overlap was not written twice.
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}
