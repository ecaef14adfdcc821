/*
 * Robolectric tests that drive MainActivity's page-facing JavaScript bridges by reflection, the
 * way page script would. They check the visible effects: started intents, the clipboard, toasts,
 * dialogs, saved preferences and the javascript: URLs loaded back into the WebView. Pages helpers
 * supply the activity, the bridge objects, the reflective calls and looper idling. Every bridge
 * call goes through page(), which idles the main looper so that posted work has run before the
 * assertions. One test builds its own activity to exercise pause and resume.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.example.Activity.InformationActivity;
import com.example.Activity.MainActivity;
import com.example.Activity.ProductActivity;
import com.example.Activity.SplashActivity;
import com.example.backend.Backend;
import com.example.jpush.TagValidator;
import com.example.util.PrefsHelper;
import com.fenvatec.zhuzhiyishi.Activity.R;
import com.qiyukf.unicorn.api.ConsultActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bridge "android" (PayJsInterface, all but WeChat pay/login) and bridge "KFPhone", called as the page does. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity and
     * bridge.
     */
    private final MainActivity main = Pages.main();
    private final Object js = Pages.bridge(main, "android");

    /** Calls the page-facing method (PayJsInterface is a private class) and lets the main looper run. */
    private void page(String name, Object... args) throws Exception {
        // Idling right after the call lets work the bridge posts to the main thread finish before
        // anything is asserted.
        Pages.call(js, name, args);
        Pages.idle();
    }

    private Intent started() {
        // Each call pops the next started intent, so tests read intents in the order they were
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pushTagsAreSetForTheDevice() throws Exception {
        // Comma-separated input becomes separate tags, and the second call replaces the set rather
        // than adding to it.
        page("getJpushTag", "zhiyeyishi2019,u123");
        assertEquals(Set.of("zhiyeyishi2019", "u123"), JPushInterface.getTags(main));
        page("getJpushTag", "zhiyeyishi2020");
        assertEquals(Set.of("zhiyeyishi2020"), JPushInterface.getTags(main));
    }

    @Test
    public void tagRules() throws Exception {
        assertTrue(TagValidator.isValidTag("执业医师_2019"));
        // 40 characters is the upper bound and 41 fails. A hyphen is rejected while underscore and
        // Chinese characters pass; empty and null both fail.
        assertTrue(TagValidator.isValidTag("a".repeat(40)));
        assertFalse(TagValidator.isValidTag("a".repeat(41)));
        assertFalse(TagValidator.isValidTag("a-b"));
        assertFalse(TagValidator.isValidTag(""));
        assertFalse(TagValidator.isValidTag(null));
    }

    @Test
    public void clipCopiesText() throws Exception {
        // Copying empty text puts nothing on the clipboard; the toast is checked after the
        // non-empty copy.
        page("clip", "");
        assertFalse(((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        page("clip", "邀请码 A1B2");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1B2", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", Pages.toast());
    }

    @Test
    public void pageAsksAppState() throws Exception {
        // The first query answers true and the next false, so the first-launch flag flips after
        // being read once.
        page("getIsFirst");
        assertEquals("javascript:getIsFirst('true')", Pages.lastLoaded(main));
        page("getIsFirst");
        assertEquals("javascript:getIsFirst('false')", Pages.lastLoaded(main));
        page("getPlatForm");
        assertEquals("javascript:isOtherPlanForm('')", Pages.lastLoaded(main));
        page("update", "");
        assertEquals("javascript:checkVersion('v6.4')", Pages.lastLoaded(main));
        page("isHasUserName");
        assertEquals("javascript:hasDefaultUser(false)", Pages.lastLoaded(main));
        page("storageSetUserName", "");
        page("storageSetUserName", "doctor1");
        // Once a name is stored the answer quotes it as a JS string; before that it is the bare
        // literal false.
        page("isHasUserName");
        assertEquals("javascript:hasDefaultUser(\"doctor1\")", Pages.lastLoaded(main));
    }

    @Test
    public void getDataSendsLoginSavedFromPageCookie() throws Exception {
        WebView web = Pages.webView(main);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://home.example", "sid=9");
        cookies.setCookie("http://home.example", "USERNAME=amy");
        cookies.setCookie("http://home.example", "USERPWD=pw1");
        // Firing onPageFinished captures USERNAME and USERPWD from the page cookie into the saved
        // login.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://home.example");
        page("getData");
        String sent = Pages.lastLoaded(main);
        // The reply joins key:value pairs with *, ending with the saved user name and password.
        assertTrue(sent, sent.startsWith("javascript:getandroidparam(\"clientType:android*androidVersion:v6.4*imei:"));
        assertTrue(sent, sent.endsWith("*username:amy*pwd:pw1\")"));
        // a cookie without a password keeps the saved login
        cookies.removeAllCookies(null);
        cookies.setCookie("http://home.example", "USERNAME=bob");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://home.example");
        assertEquals("amy", PrefsHelper.getValue(main, "USERNAME", ""));
        assertEquals("pw1", PrefsHelper.getValue(main, "PASSWORD", ""));
    }

    @Test
    public void jsUpdatedComparesVersions() throws Exception {
        File old = new File(main.getCacheDir(), "page.js");
        // A cached page.js dated one minute in the past, used to see whether a newer version
        // deletes it.
        Files.write(old.toPath(), new byte[] {1});
        old.setLastModified(System.currentTimeMillis() - 60000);
        // Neither an older version nor an empty one changes the stored version, which still reads
        // 20170113, and the file is kept.
        page("jsUpdated", "20161231");
        page("jsUpdated", "");
        assertEquals("20170113", PrefsHelper.getValue(main, "JSVersion", "20170113"));
        assertTrue(old.exists());
        // A newer date is stored and the cached file is deleted.
        page("jsUpdated", "20190301");
        assertEquals("20190301", PrefsHelper.getValue(main, "JSVersion", ""));
        assertFalse(old.exists());
    }

    @Test
    public void isPlayVideoReloadsThePageOnPause() throws Exception {
        Backend.start();
        // Uses its own fully set-up activity instead of the shared one, so pause and resume run
        // through the real lifecycle.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Pages.idle();
        WebView web = Pages.webView(c.get());
        Object bridge = Pages.bridge(c.get(), "android");
        Method m = bridge.getClass().getDeclaredMethod("isPlayVideo", String.class);
        // Looked up by name and made accessible because the bridge class is private.
        m.setAccessible(true);
        // Without the flag, a pause and resume cause no reload.
        c.pause().resume();
        assertEquals(0, shadowOf(web).getReloadInvocations());
        m.invoke(bridge, "");
        // After isPlayVideo, the first pause reloads once and the second pause adds nothing, so
        // the flag is cleared after one reload.
        c.pause().resume();
        c.pause();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void shareOpensBoardAndSendsThePage() throws Exception {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
        page("share", "index");
        // Denying the first permission of request 321 shows a toast and no share board.
        main.onRequestPermissionsResult(321, perms, new int[] {PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限不足"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(main.getApplication()).grantPermissions(perms);
        // The extra argument sets the board title. Picking the first item sends plain text ending
        // with the page address through a chooser and reports back with todayShare('true').
        page("share", "detail", "tourist");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后可查看解析", shadowOf(board).getTitle().toString());
        shadowOf(board).clickOnItem(0);
        Pages.idle();
        Intent chooser = started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://home.example"));
        assertEquals("javascript:todayShare('true')", Pages.lastLoaded(main));
        // the tag is used once: the plain form shows the board's own title
        page("share", "index");
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void showErweimaSavesQrOrOffersQq() throws Exception {
        File qr = new File(AppConfig.STORAGE_PATH + "/QRCode.png");
        // Surrounding spaces are ignored, so this still takes the save path: the image is written
        // as a PNG, a toast is shown and a media scan is broadcast for the file.
        page("showErweima", " weixin ");
        byte[] png = Files.readAllBytes(qr.toPath());
        // In any PNG file, bytes 1 to 3 spell PNG, following the 0x89 lead byte.
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(qr), scan.getData());

        // Any other argument asks first in a dialog. The negative button opens a link carrying the
        // argument URL-encoded as &k=qKey42.
        page("showErweima", "qKey42");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_neg).performClick();
        assertTrue(started().getDataString().endsWith("%26k%3DqKey42"));
    }

    @Test
    public void serviceAndInfoScreensStart() throws Exception {
        page("contactCustomService", "");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", started().getDataString());
        page("qiYuService");
        Intent qiyu = started();
        assertEquals(ConsultActivity.class.getName(), qiyu.getComponent().getClassName());
        // Dials through ACTION_DIAL, the same path as the KFPhone bridge, rather than placing a
        // call.
        page("call", "4006501234");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006501234", dial.getDataString());
        page("information", "");
        assertEquals(InformationActivity.class.getName(), started().getComponent().getClassName());
        page("product", "");
        assertEquals(ProductActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void cleanCacheFolderClearsDataOrAsks() throws Exception {
        PrefsHelper.putValue(main, "USERNAME", "amy");
        PrefsHelper.putValue(main, "isOne", "false");
        // The argument with a trailing space still clears data but keeps the saved user name and
        // leaves isOne reading true. It also clears the WebView cache, reloads the home page and
        // restarts at the splash screen.
        page("cleanCacheFolder", "service ");
        assertEquals("amy", PrefsHelper.getValue(main, "USERNAME", ""));
        assertEquals("true", PrefsHelper.getValue(main, "isOne", "true"));
        assertTrue(shadowOf(Pages.webView(main)).wasClearCacheCalled());
        assertEquals("http://home.example", Pages.lastLoaded(main));
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        // Any other argument only asks first, showing the clean string as the dialog message.
        page("cleanCacheFolder", "mine");
        assertEquals(main.getString(R.string.clean),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void getUserIdOpensHeadPickerOncePermitted() throws Exception {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        page("getUserID", "42", "guid-1");
        // Request code 1 with the camera permission denied shows the toast and opens no picker.
        main.onRequestPermissionsResult(1, perms, new int[] {0, 0, PackageManager.PERMISSION_DENIED});
        assertEquals("权限不足,请到设置-应用程序-权限中开启存储及相机权限。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
        shadowOf(main.getApplication()).grantPermissions(perms);
        page("getUserID", "42", "guid-1");
        // Once all three permissions are granted, the same call opens the picker popup directly.
        assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void kfPhoneOpensTheDialer() throws Exception {
        Object kf = Pages.bridge(main, "KFPhone");
        // This bridge's method is public, so a plain getMethod is enough, unlike the private-class
        // android bridge.
        kf.getClass().getMethod("callPhone", String.class).invoke(kf, "4001234567");
        assertEquals("tel:4001234567", started().getDataString());
    }
}
