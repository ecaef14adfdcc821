/*
 * Tests the main screen's JavaScript bridges by fetching each bridge object with Pages.bridge and
 * calling its methods directly. Each test then checks the intents, dialogs, popups, toasts, window
 * views or files that result, and what the local Backend received. Helpers answer the permission
 * request the activity made and walk the multi-image picker so it returns a generated PNG. The
 * chat and avatar tests chain permission, picker, an optional UCrop result and an upload, and wait
 * for background work with Pages.waitFor.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.example.util.JsBridge;
import com.example.util.PrefsHelper;
import com.example.webbridge.ShareBridge;
import com.fenvatec.zhuzhiyishi.Activity.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Bridges hybridInterface, chat, editHead/getUserID (avatar), screenApi/Screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaBridgeTest {

    /** The main screen after its version check has re-initialised the WebView (it does at its end). */
    static PopupWindow popup() {
        // Latest PopupWindow the application shadow recorded, or null when none was shown; the
        // avatar tests read the head chooser from it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The user answers the permission dialog the activity asked for. */
    static void answerPermissions(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).getNextStartedActivityForResult(); // the system's permission dialog
        // Drains what the permission request started, so later getNextStartedActivity checks see
        // only what the answer itself starts.
        shadowOf(a).getNextStartedActivity();
        int[] results = new int[req.requestedPermissions.length];
        // Uses 0 for granted and -1 for denied on every permission asked; on grant the shadow
        // application also holds the permissions, so later permission checks agree.
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        // Calls the activity's callback directly with the original request code, then idles so
        // work it posts can run.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        Pages.idle();
    }

    /** A picture in the device's gallery, and the user picking it in the picker the activity started. */
    static void pickPicture(MainActivity a) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            // Writes one 60×40 PNG named photo.png into Pictures, so the picker's list holds
            // exactly one image.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Peeked rather than taken, so the intent stays queued for the receiveResult call at the
        // end.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();
        // The picker's views are reached by position: child 1 of the content root is the image
        // list and child 2 the finish button.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        list.performItemClick(null, 0, 0);
        root.getChildAt(2).performClick(); // 完成
        // Takes the queued picker intent and delivers the picker's result code and intent to the
        // main activity as the reply to that request.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Pages.idle();
    }

    @Test
    public void shareBridgeSharesOpensAndMasks() throws Exception {
        MainActivity a = Pages.main();
        ShareBridge share = Pages.bridge(a, "hybridInterface");
        // Reads VerNO from the JSON into versionNo.
        share.parseVersion("{\"VerNO\":\"6.4.1\"}");
        assertEquals("6.4.1", share.versionNo);

        share.openUrl("https://www.example.com/news");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/news", view.getDataString());
        // With activity checking on, Robolectric refuses intents no activity resolves, so openUrl
        // with an unknown scheme must start nothing and still return normally.
        shadowOf(a.getApplication()).checkActivities(true); // no app handles this link: nothing opens
        share.openUrl("unknownapp://open");
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a.getApplication()).checkActivities(false);

        // share2 opens an item dialog; item 0 starts a chooser whose EXTRA_INTENT holds title,
        // content and goUrl joined by newlines.
        share.share2("{\"title\":\"Daily quiz\",\"content\":\"Try it\",\"goUrl\":\"https://m.example/q/1\"}");
        Pages.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Pages.idle();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Daily quiz\nTry it\nhttps://m.example/q/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // A second showMask adds no second window, and hideMask takes the single mask away again.
        share.showMask();
        share.showMask();
        ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService("window"));
        assertEquals(2, windows.getViews().size()); // the screen and one mask over it
        share.hideMask();
        assertEquals(1, windows.getViews().size());
    }

    @Test
    public void tenSharesADayThenResetNextDay() throws Exception {
        MainActivity a = Pages.main();
        ShareBridge share = Pages.bridge(a, "hybridInterface");
        String json = "{\"title\":\"t\",\"content\":\"c\",\"goUrl\":\"https://m.example/\"}";
        // Ten completed shares use up the day's allowance, which the eleventh call then hits.
        for (int i = 0; i < 10; i++) {
            share.share2(json);
            Pages.idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        AlertDialog tenth = ShadowAlertDialog.getLatestAlertDialog();
        share.share2(json);
        Pages.idle();
        // The eleventh share2 opens no new dialog, since the latest dialog is still the tenth, and
        // it shows the limit toast.
        assertSame(tenth, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("您今天已经完成10次分享，请明天再来", ShadowToast.getTextOfLatestToast());

        // With ShareDay two days back, the next share2 resets ShareNum to 0 and opens its dialog
        // again.
        PrefsHelper.putValue(a, "ShareDay", System.currentTimeMillis() - 2 * 86400000L); // the last share was days ago
        share.share2(json);
        Pages.idle();
        assertNotSame(tenth, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, PrefsHelper.getValue(a, "ShareNum", -1));
    }

    @Test
    public void chatImageGoesThroughPickerAndUploadToPage() throws Exception {
        MainActivity a = Pages.main();
        // chatImage carries the storage key; after permission and picking, the upload to
        // /api/upload/image uses that key, and the page receives javascript:sendpic with the URL
        // from the upload reply.
        Pages.call(Pages.bridge(a, "chat"), "chatImage", "chat/room9.jpg");
        answerPermissions(a, true);
        pickPicture(a);
        Pages.waitFor(() -> Pages.lastLoaded(a).startsWith("javascript:sendpic("));
        Backend.Request up = Backend.start().last("/api/upload/image");
        assertEquals("chat/room9.jpg", up.get("key"));
        assertEquals("javascript:sendpic('" + new JSONObject(up.reply()).getString("url") + "')", Pages.lastLoaded(a));
    }

    @Test
    public void refusedMediaPermissionOpensNoPicker() throws Exception {
        MainActivity a = Pages.main();
        Pages.call(Pages.bridge(a, "chat"), "chatImage", "chat/room9.jpg");
        answerPermissions(a, false);
        // A refused permission starts no picker and shows the permission toast; for editHead it
        // also shows no head chooser popup.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("权限不足,请到设置-应用程序-权限中开启存储及相机权限。", ShadowToast.getTextOfLatestToast());
        Pages.call(Pages.bridge(a, "editHead"), "editHeadOnAndroid", "7", "guid-refused");
        answerPermissions(a, false);
        assertNull(popup());
    }

    @Test
    public void galleryHeadIsCroppedUploadedAndKept() throws Exception {
        MainActivity a = Pages.main();
        Pages.call(Pages.bridge(a, "editHead"), "editHeadOnAndroid", "7", "guid-gallery");
        answerPermissions(a, true);
        // The gallery choice leads through the picker into a UCropActivity request carrying input
        // and output URIs.
        popup().getContentView().findViewById(R.id.btn_head_gallery).performClick();
        pickPicture(a);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // UCrop's part: the cropped picture at the output it was given
        Uri in = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI), out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // An uploaded picture is recorded for the guid as "-1". The upload key is head/<first
        // argument>.jpg, and the uploaded bytes equal the cropped output.
        Pages.waitFor(() -> "-1".equals(Backend.start().heads().get("guid-gallery")));
        Backend.Request up = Backend.start().last("/api/upload/image");
        assertEquals("head/7.jpg", up.get("key"));
        assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), up.files().get("file"));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultHeadPickedFromEighteen() throws Exception {
        MainActivity a = Pages.main();
        Pages.call(Pages.bridge(a, "android"), "getUserID", "8", "guid-default");
        answerPermissions(a, true);
        popup().getContentView().findViewById(R.id.btn_head_default).performClick();
        Pages.idle();
        PopupWindow heads = popup();
        AdapterView<?> grid = heads.getContentView().findViewById(R.id.pop_gv_head_default);
        // The default-head grid holds 18 entries; clicking position 4 closes the popup and records
        // "5" for the guid, one more than the position.
        assertEquals(18, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);
        assertFalse(heads.isShowing());
        Pages.waitFor(() -> "5".equals(Backend.start().heads().get("guid-default")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenTurnsAndSavesImage() throws Exception {
        MainActivity a = Pages.main();
        JsBridge screen = Pages.bridge(a, "Screen");
        // Screen and screenApi are both JsBridge objects, and either one sets the requested
        // orientation.
        screen.setLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        ((JsBridge) Pages.bridge(a, "screenApi")).setPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] png = bytes.toByteArray();
        // saveImage downloads the URL and writes the bytes unchanged to acmeapp.jpg in the
        // external storage root. It then broadcasts a media-scanner intent for that file's URI.
        screen.saveImage(Backend.start().putFile("qr.png", png));
        Pages.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "acmeapp.jpg");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
        // A URL the backend doesn't serve ends in the failure toast instead of a saved file.
        screen.saveImage(Backend.FILES_URL + "missing.png");
        Pages.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
