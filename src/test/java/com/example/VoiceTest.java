/*
 * Robolectric tests of the main screen's "voice" bridge. They cover showing a question and its
 * record button, recording after the permission answer, the clip list and playback, the upload
 * fields sent to the Backend, the defense recording with its page callback, and the cases that
 * record nothing: a refused permission, a clip that is too short and leaving the screen
 * mid-recording. Before each test, the microphone is replaced by a source that reports silence in
 * real time and every clip is given a length of 1000.
 */
package com.example;

import static com.example.MediaBridgeTest.answerPermissions;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.fenvatec.zhuzhiyishi.Activity.R;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Bridge voice: question and recorder, btn_record, the clips, upload, defense recording. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The flag decides the title prefix (flag2 gives "2.", flag1 gives "1.") and is sent as
     * filePath on upload; the single-question call reads "content" instead of "question".
     */
    static final String QUESTION = "{\"appID\":\"12\",\"guid\":\"g-voice\",\"questionID\":\"301\",\"RejoinID\":\"55\","
            + "\"flag\":\"flag2\",\"recorded\":false,\"question\":\"Describe the case\"}";

    @Before
    public void microphone() {
        // the device's microphone: silence in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // At 16 kHz and 2 bytes per sample, 32 bytes take 1 ms, so a 3200-byte read
                    // sleeps 100 ms and recording keeps real-time pace.
                    Thread.sleep(size / 32); // 16 kHz, 16 bit
                } catch (InterruptedException e) {
                    // Returning 0 on interrupt lets a stopping recorder thread leave the read at
                    // once.
                    return 0;
                }
                return size;
            }
        });
        // Each recorded clip plays for 1000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void questionRecordedListedPlayedAndUploaded() throws Exception {
        MainActivity a = Pages.main();
        MainActivity.VoiceJsInterface voice = Pages.bridge(a, "voice");
        voice.getParamsAndshow(QUESTION);
        Pages.idle();
        View record = a.findViewById(R.id.btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals("2.Describe the case", ((TextView) a.findViewById(R.id.tv_question_title)).getText().toString());

        // The first click asks for permissions, and answerPermissions grants them, which starts
        // recording.
        record.performClick();
        answerPermissions(a, true);
        assertNull(shadowOf(a).getNextStartedActivityForResult()); // not the chat's image picker
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_recording_anim).getVisibility());
        // A real sleep is needed because the recorder runs on wall time; 1.2 s makes the clip at
        // least one second long.
        Thread.sleep(1200);
        record.performClick();
        // The page callback marks the end of the upload.
        Pages.waitFor(() -> "javascript:getLishan1()".equals(Pages.lastLoaded(a)));

        Backend.Request up = Backend.start().last("/api/upload/audio");
        String seconds = up.get("audioLen"); // 1, or more on a slow machine
        assertTrue(Integer.parseInt(seconds) >= 1);
        ListView clips = a.findViewById(R.id.lv_audios);
        assertEquals(1, clips.getAdapter().getCount());
        View row = clips.getAdapter().getView(0, null, clips);
        // The row shows the length in seconds followed by a double quote mark.
        assertEquals(seconds + "\"", ((TextView) row.findViewById(R.id.tv_audio_length)).getText().toString());
        row.performClick();
        // getView is called again with the same row so it is rebound with the playing state, which
        // shows the pause icon.
        row = clips.getAdapter().getView(0, row, clips);
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) row.findViewById(R.id.iv_audio_play)).getDrawable()).getCreatedFromResId());

        assertEquals("301", up.get("questionID"));
        assertEquals("55", up.get("RejoinID"));
        assertEquals("flag2", up.get("filePath"));
        // The uploaded file must hold the same bytes as the clip saved under AudioRecorder on
        // external storage.
        File clip = new File(Environment.getExternalStorageDirectory(), "AudioRecorder/" + up.fileNames().get("file"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), up.files().get("file"));

        // Deleting through the bridge empties the clip list.
        voice.deleteRecordedAudio("");
        Pages.idle();
        assertEquals(0, clips.getAdapter().getCount());
    }

    @Test
    public void defenseRecordingUploadedThenHidden() throws Exception {
        MainActivity a = Pages.main();
        MainActivity.VoiceJsInterface voice = Pages.bridge(a, "voice");
        // This call starts recording as soon as permission is granted and tells the page through
        // toAndroidCancelVoice(true).
        voice.getParamsAudioshow("{\"appID\":\"12\",\"guid\":\"g-def\",\"appEName\":\"zyys\",\"allTestID\":7,"
                + "\"JDTestID\":8,\"StyleType\":\"A1\",\"cptID\":9,\"styleID\":10}");
        answerPermissions(a, true);
        assertEquals("javascript:toAndroidCancelVoice(true)", Pages.lastLoaded(a));
        Thread.sleep(1200);
        // Stopping uploads the clip with the defense fields. The page then gets the reply's url
        // and the clip length.
        voice.stopRecord();
        Pages.waitFor(() -> Pages.lastLoaded(a).startsWith("javascript:ioslxmp3up("));
        Backend.Request up = Backend.start().last("/api/upload/audio");
        assertEquals("8", up.get("JDTestID"));
        assertEquals("A1", up.get("StyleType"));
        String url = new JSONObject(up.reply()).getString("url");
        assertEquals("javascript:ioslxmp3up({\"audioUrl\":\"" + url + "\",\"audioTime\":\"" + up.get("audioLen") + "\"})",
                Pages.lastLoaded(a).replace("\\/", "/"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_recording_anim).getVisibility());

        voice.hide("");
        Pages.idle();
        assertEquals(View.GONE, a.findViewById(R.id.btn_record).getVisibility());
    }

    @Test
    public void refusedPermissionAndTooShortClipRecordNothing() throws Exception {
        MainActivity a = Pages.main();
        MainActivity.VoiceJsInterface voice = Pages.bridge(a, "voice");
        // The single-question call reads "content", and its HTML tags must not show in the title.
        voice.getSingleParamsAndshow(QUESTION.replace("flag2", "flag1").replace("\"question\"", "\"content\"")
                .replace("Describe", "<b>Describe</b>"));
        // Lets main-thread work delayed up to 500 ms run, so the title is set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("1.Describe the case", ((TextView) a.findViewById(R.id.tv_question_title)).getText().toString());
        // With flag4 a fixed prompt replaces the question text.
        voice.getSingleParamsAndshow(QUESTION.replace("flag2", "flag4").replace("\"question\"", "\"content\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("请简述你的课题", ((TextView) a.findViewById(R.id.tv_question_title)).getText().toString());
        View record = a.findViewById(R.id.btn_record);
        record.performClick();
        // Refusing must give the permissions toast and must not start the recording animation.
        answerPermissions(a, false);
        assertEquals("权限不足,请到设置-应用程序-权限中开启录音及存储权限。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_recording_anim).getVisibility());

        record.performClick();
        answerPermissions(a, true);
        // Stopping right after starting is too short, so no clip is kept and the list stays
        // hidden.
        record.performClick();
        Pages.idle();
        assertEquals("录音时间太短或操作错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.lv_audios).getVisibility());

        // the screen is left while recording: that recording ends and its timer stops (at the limit it would record again)
        record.performClick();
        // Pausing the activity mid-recording must end that recording.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        TextView time = a.findViewById(R.id.tv_recording_voice_length);
        // The timer text read after the pause must stay the same after real time and looper time
        // have both passed.
        String shown = time.getText().toString();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, time.getText().toString());
    }
}
