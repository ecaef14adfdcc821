/*
 * Robolectric tests that call helper classes directly, each from its own fresh activity or from
 * the application context. The helpers covered are the video downloader and its encryption, the
 * dialog and popup quality pickers, the orientation locker driven by fake sensor angles, the
 * clipboard bridge, the ad-blocking WebView client, the two response parsers, the HttpHelper
 * senders, preference storage, and the AppHelper settings, permission and cleanup calls. Network
 * work goes to the local Backend, which serves files and records every request for later
 * inspection. Background results are awaited with Pages.waitFor rather than with fixed sleeps.
 */
package com.example;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.OrientationEventListener;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.example.Bean.CCVideoBean;
import com.example.Bean.JsonResponseParser;
import com.example.Bean.VideoBean;
import com.example.Views.AlertDialogBuilder;
import com.example.Views.SwitchVideoDialog;
import com.example.Views.SwitchVideoPopupWindow;
import com.example.backend.Backend;
import com.example.http.GsonResponseParser;
import com.example.http.HttpHelper;
import com.example.http.LoggingCallback;
import com.example.util.*;
import com.example.webbridge.ClipboardBridge;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Public helpers no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Goes through create, start and resume, so the activity has a window for views, dialogs and
     * popups; each call gives a new instance.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * For work that needs no window, such as preferences, the cache and files directories, and
     * cookies.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static File write(File f, byte[] data) throws Exception {
        // Creates parent folders so nested names like "web/x.js" can be written; mkdirs returns
        // false for an existing folder, which is harmless here.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void videoDownloaderDownloadsAndEncrypts() throws Exception {
        Activity a = activity();
        // Random bytes with a fixed seed give the same content on every run, and no realistic
        // encryption output will match them by chance.
        byte[] data = new byte[300_000];
        new Random(1).nextBytes(data);
        // The Backend serves the bytes and returns their URL; dir ends with a slash so plain names
        // can be appended.
        String url = Backend.start().putFile("util-video.mp4", data), dir = a.getFilesDir() + "/";
        Button b1 = new Button(a), b2 = new Button(a);
        // One download is driven by plain paths and the other by a VideoBean; each reports to its
        // own button, so the two runs can be checked independently.
        new VideoDownloader(a).downloadFile(url, dir + "f.mp4", dir + "f.enc", b1);
        VideoBean v = new VideoBean();
        v.setVideoID("v1");
        v.setVideoUrl(url);
        v.setVideoSavePath(dir + "v.mp4");
        v.setVideoEncryptPath(dir + "v.enc");
        new VideoDownloader(a).downloadVideo(v, b2);
        String delete = a.getString(R.string.delete);
        // Both downloads run in the background; a button's text turning into the delete string is
        // the only completion signal the test watches.
        Pages.waitFor(() -> delete.contentEquals(b1.getText()) && delete.contentEquals(b2.getText()));
        assertTrue(b1.isClickable() && b2.isClickable());
        assertEquals("100%", v.getDownLoadProgress());
        // A finished download must leave no entry in the static downloadingVideos map under its
        // id.
        assertFalse(VideoDownloader.downloadingVideos.containsKey("v1"));
        for (String n : new String[] {"f", "v"}) {
            // The plain .mp4 is removed once encrypted, and the .enc must differ from the source
            // bytes yet decrypt back to them exactly.
            assertFalse(new File(dir + n + ".mp4").exists());
            assertFalse(Arrays.equals(data, Files.readAllBytes(new File(dir + n + ".enc").toPath())));
            assertTrue(new AppHelper().decrypt(dir + n + ".enc", dir + n + ".out"));
            assertArrayEquals(data, Files.readAllBytes(new File(dir + n + ".out").toPath()));
        }

        // the server breaks off halfway: the user is told, the buttons offer the download again
        String cut = Backend.start().putFile("cut-v.mp4", data).replace("https:", "http:");
        // The same buttons are reused: their text must go back from delete to download, which
        // proves the failure path resets them.
        new VideoDownloader(a).downloadFile(cut, dir + "c.mp4", dir + "c.enc", b1);
        v.setVideoUrl(cut);
        new VideoDownloader(a).downloadVideo(v, b2);
        String download = a.getString(R.string.download);
        Pages.waitFor(() -> download.contentEquals(b1.getText()) && download.contentEquals(b2.getText()));
        assertTrue(b1.isClickable() && b2.isClickable());
        // A failed download must not leave its id in the map either.
        assertFalse(VideoDownloader.downloadingVideos.containsKey("v1"));
        // Pages.toast returns the text of the latest toast.
        assertEquals("视频下载失败", Pages.toast());
    }

    @Test
    public void appDialogShowsALoneButton() {
        // Only a positive button is set, so the layout must hide the negative one rather than
        // leave it empty.
        new AlertDialogBuilder(activity()).build().setMessage("已保存").setPositiveButton("知道了", v -> { }).show();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_pos).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_neg).getVisibility());
    }

    @Test
    public void qualityPickersLabelRowsAndReportThePick() {
        Activity a = activity();
        List<VideoBean> videos = new ArrayList<>();
        // The third entry has no quality. The test expects that row to show the generic definition
        // string, while "10" and "20" get the labels clicked below.
        for (String q : new String[] {"10", "20", null}) {
            VideoBean v = new VideoBean();
            v.setQuality(q);
            videos.add(v);
        }
        // Slot 0 takes the dialog's pick and slot 1 the popup's; -1 means the listener never ran.
        int[] picked = {-1, -1};
        SwitchVideoDialog dialog = new SwitchVideoDialog(a);
        dialog.show(videos, p -> picked[0] = p);
        // The list-taking show call only fills the dialog; the plain Dialog.show is what puts it
        // on screen.
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ListView list = dialog.findViewById(R.id.lv_switch_video_definition);
        // populateItems lays out the rows so the text searches below can find them.
        shadowOf(list).populateItems();
        assertEquals(2, shadowOf(list).findIndexOfItemContainingText(a.getString(R.string.definition)));
        // The "20" entry sits at index 1; a click must report that position and close the dialog.
        shadowOf(list).clickFirstItemContainingText("高清");
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());

        // The popup takes the list and listener in its constructor and is shown by anchoring it to
        // the decor view.
        SwitchVideoPopupWindow popup = new SwitchVideoPopupWindow(a, videos, p -> picked[1] = p);
        popup.showAtAnchor(a.getWindow().getDecorView());
        // Robolectric records the latest popup window on the application shadow.
        assertSame(popup, shadowOf(a.getApplication()).getLatestPopupWindow());
        assertTrue(popup.isShowing());
        list = popup.getContentView().findViewById(R.id.lv_switch_video_definition);
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("标清");
        assertEquals(0, picked[1]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void orientationLockerFollowsSensorAndToggle() {
        Activity a = activity();
        ContentResolver cr = a.getContentResolver();
        // Auto-rotate is switched on first; the last section shows the sensor is ignored when it
        // is off.
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        OrientationLocker locker = new OrientationLocker(a);
        OrientationEventListener sensor = locker.getListener();
        // Pairs of a sensor angle and the orientation it must request: 270 gives landscape, 60
        // gives reverse landscape, and both 0 and 180 give portrait, so upside down never asks for
        // reverse portrait.
        int[][] turns = {{270, SCREEN_ORIENTATION_LANDSCAPE}, {60, SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {0, SCREEN_ORIENTATION_PORTRAIT}, {180, SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] t : turns) {
            sensor.onOrientationChanged(t[0]);
            // The activity's requested orientation and the locker's own record must agree after
            // every reading.
            assertEquals("at " + t[0], t[1], a.getRequestedOrientation());
            assertEquals("at " + t[0], t[1], locker.getRequestedOrientation());
        }
        // locked: the sensor does not bring portrait back
        locker.setLocked(true);
        // While locked, 270 still turns the screen to landscape; the near-upright 350 reading is
        // then the one that changes nothing.
        sensor.onOrientationChanged(270);
        sensor.onOrientationChanged(350);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        locker.setLocked(false);
        // toggled to portrait while held landscape: the sensor waits until the device is upright
        locker.toggleOrientation();
        // Right after the toggle, portrait is held even though the device still reads landscape.
        sensor.onOrientationChanged(270);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // An upright reading here ends the hold, so the next toggle starts from a portrait device.
        sensor.onOrientationChanged(0);
        // toggled to landscape while held upright: kept until the device turns and comes back
        locker.toggleOrientation();
        // The landscape chosen by the toggle survives an upright reading; only turning to 270 and
        // back to 0 hands control back to the sensor.
        sensor.onOrientationChanged(0);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        sensor.onOrientationChanged(270);
        sensor.onOrientationChanged(0);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        sensor.onOrientationChanged(270);
        // resetOrientation returns 500 when it must turn landscape back to portrait, and 0 on the
        // second call, when portrait is already set.
        assertEquals(500, locker.resetOrientation());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, locker.getRequestedOrientation());
        assertEquals(0, locker.resetOrientation());
        // auto-rotate off: the sensor is ignored
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        // With the setting at 0, a landscape angle leaves portrait in place.
        sensor.onOrientationChanged(270);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void clipboardBridgeCopiesText() {
        Activity a = activity();
        // The text mixes non-ASCII and ASCII characters, so the check also covers characters
        // beyond ASCII on their way into the clip.
        new ClipboardBridge(a).copyText("复制 me");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制 me", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void interceptClientBlocksAdHostsOnly() {
        Activity a = activity();
        WebView w = new WebView(a);
        // The second argument is the host the app itself serves from.
        InterceptWebViewClient client = new InterceptWebViewClient(a, "home.example");
        // An upper-case ad host is still blocked, so matching ignores case; the block is a
        // response with no data, not null.
        WebResourceResponse blocked = client.shouldInterceptRequest(w, "https://CDN.Ads.Example/banner.js");
        assertNotNull(blocked);
        assertNull(blocked.getData());
        // A null result lets the WebView load the request normally.
        assertNull(client.shouldInterceptRequest(w, "https://news.example/a.js"));
        // The host "notads.example" only contains the ad name as a substring and passes, so
        // matching respects label boundaries.
        assertNull(client.shouldInterceptRequest(w, "https://notads.example/a.js"));
        // Any URL that mentions the home host, even only in its query, passes even on an ad host.
        assertNull(client.shouldInterceptRequest(w, "https://ads.example/a.js?from=home.example"));
    }

    @Test
    public void responseParsersFillTheResultClass() throws Throwable {
        // A nested object with an array of two copies; each parser must reach the second element's
        // fields.
        String json = "{\"video\":{\"copy\":[{\"quality\":\"10\",\"playurl\":\"u1\"},{\"quality\":\"20\",\"playurl\":\"u2\"}]}}";
        // Both parsers are used through the xUtils ResponseParser contract, with the same type
        // passed as both the result type and the result class.
        for (org.xutils.http.app.ResponseParser p : List.of(new JsonResponseParser(), new GsonResponseParser())) {
            CCVideoBean bean = (CCVideoBean) p.parse(CCVideoBean.class, CCVideoBean.class, json);
            assertEquals("u2", bean.video.copy.get(1).playurl);
            assertEquals("20", bean.video.copy.get(1).quality);
        }
    }

    @Test
    public void httpHelperSendersReachTheBackend() throws Exception {
        // The activity is only built for the setup it performs and is never used.
        activity();
        Backend b = Backend.start();
        // The three senders use a GET query, a POST form and a POST JSON body; the callbacks only
        // log.
        HttpHelper.sendStringParams("https://api.example/util/get", Map.of("a", "1", "b", "two"), new LoggingCallback<String>() {});
        HttpHelper.sendObjectParams("https://api.example/util/form", Map.of("n", 7, "s", "x"), new LoggingCallback<String>() {});
        HttpHelper.sendJsonParams("https://api.example/util/json", Map.of("n", 8, "s", "y"), new LoggingCallback<String>() {});
        byte[] img = "image bytes".getBytes();
        File saved = new File(app().getCacheDir(), "util/saved.png");
        HttpHelper.downloadToFile(b.putFile("util-raw.png", img), saved.getPath(), new LoggingCallback<File>() {});
        // All four calls are asynchronous, so the test waits until all three requests are recorded
        // and the saved file has every byte.
        Pages.waitFor(() -> b.last("/util/get") != null && b.last("/util/form") != null && b.last("/util/json") != null
                && saved.length() == img.length);
        Backend.Request r = b.last("/util/get");
        assertEquals("GET", r.method());
        assertEquals(Map.of("a", "1", "b", "two"), r.fields());
        r = b.last("/util/form");
        assertEquals("POST", r.method());
        // Fields are compared as strings, so the integer 7 arrives as "7".
        assertEquals(Map.of("n", "7", "s", "x"), r.fields());
        r = b.last("/util/json");
        assertEquals("POST", r.method());
        // Only the JSON sender must declare a JSON content type.
        assertTrue(r.headers().get("content-type").contains("json"));
        assertEquals(Map.of("n", "8", "s", "y"), r.fields());
        assertArrayEquals(img, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void prefsHelperKeepsValueTypesAndObjects() {
        Context c = app();
        // Each pair is a value and a default of the same type. The key comes from the default's
        // class name, for example "kInteger" for 7, and the default also tells getValue which type
        // to read.
        Object[][] values = {{"s", ""}, {7, 0}, {true, false}, {1.5f, 0f}, {9L, 0L}};
        for (Object[] v : values) {
            PrefsHelper.putValue(c, "k" + v[1].getClass().getSimpleName(), v[0]);
        }
        for (Object[] v : values) {
            assertEquals(v[0], PrefsHelper.getValue(c, "k" + v[1].getClass().getSimpleName(), v[1]));
        }
        // A missing key returns the given default.
        assertEquals("d", PrefsHelper.getValue(c, "none", "d"));
        PrefsHelper.putValue(c, "kDouble", 2.0); // no such type: neither kept nor read
        assertNull(PrefsHelper.getValue(c, "kDouble", 0.0));
        HashMap<String, Integer> map = new HashMap<>(Map.of("a", 1, "b", 2));
        PrefsHelper.putObject(c, "obj", map);
        // The map is stored as a whole object and read back as an equal one.
        assertEquals(map, PrefsHelper.getObject(c, "obj", HashMap.class));
        assertNull(PrefsHelper.getObject(c, "none", HashMap.class));
        // Clearing removes stored objects as well as plain values, so the int read falls back to
        // its default 0.
        PrefsHelper.clearPrefs(c);
        assertNull(PrefsHelper.getObject(c, "obj", HashMap.class));
        assertEquals(0, PrefsHelper.getValue(c, "kInteger", 0));
    }

    @Test
    public void appHelperAsksMissingPermissionsAndRotation() {
        Activity a = activity();
        ShadowActivity s = shadowOf(a);
        ContentResolver cr = a.getContentResolver();
        // Auto-rotate starts off. The two helpers must write the system setting directly, and the
        // default -1 would expose a missing value.
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        AppHelper.enableAutoRotate(a);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        AppHelper.disableAutoRotate(a);
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        // Marking the write-settings op as refused makes requestWriteSettings take its asking
        // path.
        shadowOf((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED); // not yet allowed to write settings
        // It must open the manage-write-settings screen for this package with REQUEST_SETTINGS, so
        // the result comes back to the activity.
        AppHelper.requestWriteSettings(a);
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.intent.getAction());
        assertEquals("package:" + a.getPackageName(), next.intent.getDataString());
        assertEquals(AppHelper.REQUEST_SETTINGS, next.requestCode);
        // The toast is posted to the main looper, so the looper must be idled before its text is
        // read.
        Pages.idle();
        assertEquals("请在该设置页面勾选，才可以使用路况提醒功能", Pages.toast());

        String w = Manifest.permission.WRITE_EXTERNAL_STORAGE, r = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Nothing is granted yet, so all three are asked in this order with the caller's request
        // code.
        AppHelper.requestMediaPermissions(a, 5);
        assertEquals(List.of(w, r, Manifest.permission.CAMERA), List.of(s.getLastRequestedPermission().requestedPermissions));
        assertEquals(5, s.getLastRequestedPermission().requestCode);
        // Storage is granted here so that the final storage request has nothing missing.
        shadowOf(a.getApplication()).grantPermissions(w, r);
        AppHelper.requestPhonePermissions(a, 6);
        assertEquals(List.of(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS), List.of(s.getLastRequestedPermission().requestedPermissions));
        AppHelper.requestAudioPermissions(a, 7);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(s.getLastRequestedPermission().requestedPermissions));
        // Since the last recorded request still carries code 7, this call asked for nothing.
        AppHelper.requestStoragePermissions(a, 8); // nothing missing: nothing asked
        assertEquals(7, s.getLastRequestedPermission().requestCode);
    }

    @Test
    public void appHelperCleansFiles() throws Exception {
        Context c = app();
        // One file lies in a cache subfolder and one in the files folder; both must be removed.
        File cached = write(new File(c.getCacheDir(), "web/x.js"), new byte[1]), kept = write(new File(c.getFilesDir(), "y"), new byte[1]);
        CookieManager.getInstance().setCookie("https://home.example", "sid=1");
        // Clearing must empty the cache, including its subfolders, and the files folder, and drop
        // cookies, while the cache folder itself stays.
        AppHelper.clearAllCaches(c);
        assertFalse(cached.exists() || cached.getParentFile().exists() || kept.exists());
        assertTrue(c.getCacheDir().isDirectory());
        assertNull(CookieManager.getInstance().getCookie("https://home.example"));

        // Three preferences are set: the user name and "Data" must survive clearAppData, while
        // "guid" must fall back to the default.
        PrefsHelper.putValue(c, "USERNAME", "u");
        PrefsHelper.putValue(c, "Data", "20990101");
        PrefsHelper.putValue(c, "guid", "g");
        // The files-folder entry is written again so clearAppData is seen to remove it too.
        write(kept, new byte[1]);
        AppHelper.clearAppData(c);
        assertEquals("u", PrefsHelper.getValue(c, "USERNAME", ""));
        assertEquals("20990101", PrefsHelper.getValue(c, "Data", ""));
        assertEquals("", PrefsHelper.getValue(c, "guid", ""));
        assertFalse(kept.exists());

        File dir = new File(c.getCacheDir(), "old");
        long now = System.currentTimeMillis();
        File old1 = write(new File(dir, "a"), new byte[1]), old2 = write(new File(dir, "sub/b"), new byte[1]),
                fresh = write(new File(dir, "n"), new byte[1]);
        // Two files are a day old and the cutoff is one hour ago, so exactly those two are
        // deleted, one of them in a subfolder, and the count 2 is returned.
        old1.setLastModified(now - 86_400_000L);
        old2.setLastModified(now - 86_400_000L);
        assertEquals(2, AppHelper.deleteOldFiles(dir, now - 3_600_000L));
        assertFalse(old1.exists() || old2.exists());
        assertTrue(fresh.exists());
        write(new File(dir, "sub/deep/c"), new byte[1]);
        // Recursive deletion removes nested folders and then the folder itself.
        AppHelper.deleteRecursively(dir);
        assertFalse(dir.exists());
    }
}
