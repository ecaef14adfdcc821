/*
 * Robolectric tests of the app shell around the WebView: the splash delay, the main screen's
 * set-up, the start-up report and the front-end version check. They also cover connectivity
 * broadcasts, load errors, the back-key popup and cookie cleaning. Most tests open the screen with
 * Pages.main and then call the WebViewClient taken from the shadow directly, because no page
 * actually loads. login and pref write and read application preferences, which the app's clearing
 * steps must either keep or wipe.
 */
package com.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.Activity.CheckNetActivity;
import com.example.Activity.MainActivity;
import com.example.Activity.SplashActivity;
import com.example.Views.BackPopupWindow;
import com.example.audioupload.DeviceIdProvider;
import com.example.backend.Backend;
import com.example.util.PrefsHelper;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Splash, the main shell, start-up report, front-end version check, network, back key, cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The URL expected as the first load, and again after a reload, a mobile network change or a
     * data clean.
     */
    static final String HOME = "http://home.example";

    @Test
    public void splashShowsWelcomeThenStartsMainAfter1800ms() {
        // The clock is read before the build, so the delay is measured from launch. Idling to
        // launched + 1799 stops one millisecond short, and one more millisecond reaches 1800.
        long launched = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView welcome = splash.findViewById(R.id.show_ad);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(R.drawable.welcome, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(launched + 1799 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the user backs out of the splash before its time: the main screen is not opened
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void mainLoadsHomeWithBridgesKeepsScreenOnFiltersRequestsAndHandlesLinks() {
        MainActivity a = Pages.main();
        WebView web = Pages.webView(a);
        assertEquals(HOME, Pages.lastLoaded(a));
        for (String name : AppStart.BRIDGES) assertNotNull(name, Pages.bridge(a, name));
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WebViewClient client = client(a);
        // A null response lets the WebView load the resource itself: same-host files and the
        // listed image host pass.
        assertNull(client.shouldInterceptRequest(web, "http://home.example/js/app.js"));
        assertNull(client.shouldInterceptRequest(web, "https://img.yzcdn.cn/shop/logo.png"));
        // A script from another host gets a response with no data, which blocks it.
        WebResourceResponse blocked = client.shouldInterceptRequest(web, "https://ads.tracker.net/banner.js");
        assertNotNull(blocked);
        assertNull(blocked.getData());
        // A page URL on that host with these query parameters still gets a non-null response.
        assertNotNull(client.shouldInterceptRequest(web, "https://ads.tracker.net/page.html?from=weixin&pic=1"));

        // A tel link is handled by the app, which returns true and starts ACTION_DIAL with the
        // same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4006001234"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006001234", dial.getDataString());
        String pay = "alipays://platformapi/startapp?appId=20000067";
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        Intent alipay = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals(pay, alipay.getDataString());
        // Returning true means the WebView does not load the link; the app loads it itself, so it
        // appears once as the last load.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://home.example/exam.html")); // loaded once, by the app
        assertEquals("http://home.example/exam.html", Pages.lastLoaded(a));
    }

    @Test
    public void startIsReportedWithTheDeviceId() {
        MainActivity a = Pages.main();
        // The expected id is computed the same way as in the app.
        String device = new DeviceIdProvider(a).getDeviceId();
        Backend backend = Backend.start();
        Pages.waitFor(() -> {
            Backend.Request r = backend.last("/statistics/startApp");
            // A status of zero would mean the reply was not recorded yet, so the wait also
            // requires a status.
            return r != null && device.equals(r.get("deviceNO")) && r.status() != 0;
        });
        Backend.Request r = backend.last("/statistics/startApp");
        assertEquals(200, r.status());
        assertEquals("zzysp", r.get("codeName"));
        assertEquals("2", r.get("clientType"));
        // The backend counts exactly one start for this device.
        assertEquals(1, (int) backend.starts().get(device));
    }

    @Test
    public void newFrontVersionClearsDataButKeepsLoginAndMarkerThenReinitsWebView() throws Exception {
        Backend backend = Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        // The stored front version v1 differs from the v2 the backend will report, which triggers
        // the clearing.
        PrefsHelper.putValue(app, "Data", "v1");
        login(app);
        File cached = new File(app.getCacheDir(), "page.cache");
        Files.write(cached.toPath(), new byte[] {1});
        backend.setFrontVersion("v2");
        try {
            MainActivity a = Pages.main();
            assertEquals("v2", pref(app, "Data"));
            assertEquals("doctor", pref(app, "USERNAME"));
            assertEquals("secret", pref(app, "PASSWORD"));
            assertEquals("doctor", pref(app, "USERNAMEMUST"));
            // Login keys survive, isOne is cleared to absent (read back as the empty default), and
            // the cached file is deleted.
            assertEquals("", pref(app, "isOne"));
            assertFalse(cached.exists());
            // the WebView was set up again: each set-up appends "corpapp" to the user agent
            assertEquals(3, Pages.webView(a).getSettings().getUserAgentString().split("corpapp", -1).length);
            assertEquals(HOME, Pages.lastLoaded(a));
        } finally {
            // The front version is backend state read by later tests, so it is restored even if an
            // assertion fails.
            backend.setFrontVersion(Backend.DEFAULT_FRONT_VERSION);
        }
    }

    @Test
    public void sameFrontVersionKeepsAppData() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.putValue(app, "Data", Backend.start().frontVersion());
        login(app);
        Pages.main();
        assertEquals(Backend.start().frontVersion(), pref(app, "Data"));
        // With matching versions nothing is cleared, and isOne keeps the value login wrote.
        assertEquals("false", pref(app, "isOne"));
    }

    @Test
    public void networkChangeReloadsOnWifiOrEthernetAndLoadsHomeOnMobile() {
        MainActivity a = Pages.main();
        WebView web = Pages.webView(a);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The link speed is set before any broadcast, so the app has Wi-Fi details to read.
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        int reloads = shadowOf(web).getReloadInvocations();

        network(a, ConnectivityManager.TYPE_WIFI);
        // Wi-Fi and Ethernet each cause exactly one reload, each with its own toast.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals("WiFi网络连接", ShadowToast.getTextOfLatestToast());
        network(a, ConnectivityManager.TYPE_ETHERNET);
        assertEquals(reloads + 2, shadowOf(web).getReloadInvocations());
        assertEquals("有线网络连接", ShadowToast.getTextOfLatestToast());
        // A different page is loaded first, so HOME as the last load proves that a mobile network
        // causes a fresh load of home.
        web.loadUrl("http://home.example/exam.html");
        network(a, ConnectivityManager.TYPE_MOBILE);
        assertEquals(HOME, Pages.lastLoaded(a));
        assertEquals("移动网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsErrorPageWithReloadAndCheckNetwork() {
        MainActivity a = Pages.main();
        // A main-frame error with code -2 shows the error page, with the text code;url.
        client(a).onReceivedError(Pages.webView(a), request("http://home.example/exam.html", true), error(-2));
        View errorPage = a.findViewById(R.id.show_error);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals("-2;http://home.example/exam.html", ((TextView) a.findViewById(R.id.tv_internet_info)).getText().toString());

        a.findViewById(R.id.btn_check).performClick();
        Intent check = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckNetActivity.class.getName(), check.getComponent().getClassName());
        CheckNetActivity net = Robolectric.buildActivity(CheckNetActivity.class, check).setup().get();
        // With the test's default active network the check screen reports connected, on a mobile
        // network.
        assertEquals("网络已连接", ((TextView) net.findViewById(R.id.check_net_state)).getText().toString());
        assertEquals("当前网络：移动网络", ((TextView) net.findViewById(R.id.check_net_type)).getText().toString());

        // about:blank is loaded first, so HOME afterwards proves the reload button loaded it.
        Pages.webView(a).loadUrl("about:blank");
        a.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(HOME, Pages.lastLoaded(a));
    }

    @Test
    public void loadErrorOfAPartIsIgnoredAndWithoutNetworkAsksForSettings() {
        MainActivity a = Pages.main();
        View errorPage = a.findViewById(R.id.show_error);
        // A failing part of the page, rather than the main frame, leaves the error page hidden.
        client(a).onReceivedError(Pages.webView(a), request("http://home.example/logo.png", false), error(-6));
        assertEquals(View.GONE, errorPage.getVisibility());

        // With no active network, a main-frame error shows the advice dialog instead of the error
        // page.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client(a).onReceivedError(Pages.webView(a), request(HOME, true), error(-2));
        assertEquals(View.GONE, errorPage.getVisibility());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(a.getString(R.string.advice), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        // The positive button opens the system settings action.
        assertEquals("android.settings.SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

        CheckNetActivity net = Robolectric.buildActivity(CheckNetActivity.class).setup().get();
        assertEquals("网络未连接", ((TextView) net.findViewById(R.id.check_net_state)).getText().toString());
    }

    @Test
    public void backKeyOffersRefreshExitAndConfirmedDataCleaning() {
        MainActivity a = Pages.main();
        WebView web = Pages.webView(a);
        // login writes the keys that the clean must keep or wipe.
        login(a);
        int reloads = shadowOf(web).getReloadInvocations();
        PopupWindow pop = back(a);
        pop.getContentView().findViewById(R.id.btn_main_refresh).performClick();
        assertFalse(pop.isShowing());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // A different page is loaded first, so HOME afterwards proves the clean sent the WebView
        // home.
        web.loadUrl("http://home.example/mine.html");
        back(a).getContentView().findViewById(R.id.btn_main_clean_data).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.clean), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        // The clean empties isOne and the WebView cache but keeps USERNAME.
        assertEquals("", pref(a, "isOne"));
        assertEquals("doctor", pref(a, "USERNAME"));
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(HOME, Pages.lastLoaded(a));

        assertFalse(a.isFinishing());
        back(a).getContentView().findViewById(R.id.btn_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cleanCookiesLinkAsksThenClearsWebViewAndReloadsHome() {
        MainActivity a = Pages.main();
        WebView web = Pages.webView(a);
        login(a);
        assertTrue(client(a).shouldOverrideUrlLoading(web, "ios://iOSCleanCookies"));
        // Declining clears nothing: isOne still reads false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Pages.idle();
        assertEquals("false", pref(a, "isOne"));

        web.loadUrl("http://home.example/mine.html");
        assertTrue(client(a).shouldOverrideUrlLoading(web, "ios://iOSCleanCookies"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.clean), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        assertEquals("", pref(a, "isOne"));
        // Confirming keeps the password, empties isOne, clears both cache and history, and loads
        // home.
        assertEquals("secret", pref(a, "PASSWORD"));
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(HOME, Pages.lastLoaded(a));
    }

    // ---- helpers ----

    static WebViewClient client(MainActivity a) {
        return shadowOf(Pages.webView(a)).getWebViewClient();
    }

    /**
     * Writes the four keys whose survival or clearing the tests check.
     */
    static void login(Context c) {
        PrefsHelper.putValue(c, "USERNAME", "doctor");
        PrefsHelper.putValue(c, "PASSWORD", "secret");
        PrefsHelper.putValue(c, "USERNAMEMUST", "doctor");
        PrefsHelper.putValue(c, "isOne", "false");
    }

    static String pref(Context c, String key) {
        // Absent keys read as an empty string.
        return (String) PrefsHelper.getValue(c, key, "");
    }

    static void network(MainActivity a, int type) {
        // The arguments give a connected network of the given type, with subtype 0 and available
        // true.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Drains the looper so the app's receiver has run before the caller asserts.
        Pages.idle();
    }

    static PopupWindow back(MainActivity a) {
        // The back key must be consumed, returning true, and show a BackPopupWindow instead of
        // leaving the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof BackPopupWindow && pop.isShowing());
        return pop;
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            // Only the code appears in the error text checked above; the description just carries
            // it.
            @Override public CharSequence getDescription() { return "net::ERR_" + code; }
        };
    }
}
