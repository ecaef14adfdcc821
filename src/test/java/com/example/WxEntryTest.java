/*
 * Drives each flavour's wxapi screens end to end under Robolectric. answer() sends a WeChat
 * request through WXAPIFactory from a context that reports the flavour's package, and returns the
 * screen that gets started; launch() builds that screen from the intent and lets its queued work
 * run. The screens talk to the shared Backend over HTTP and post EventMessage codes, which Heard
 * collects, so each test checks both the recorded backend requests and codes(). Backend state and
 * WXAPIFactory.payWillSucceed are static and outlive a single test, so the flag is reset after
 * each test and request counts are taken against a baseline.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.example.util.PrefsHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wxapi screens of the four flavours, and the WeChat login for binding. */
@RunWith(RobolectricTestRunner.class)
public class WxEntryTest {
    /**
     * Each name becomes the package com.fenvatec.<name>.Activity, so each flavour's own
     * WXEntryActivity and WBShareActivity get started.
     */
    static final String[] FLAVOURS = {"zhuzhiyishi", "zhiyeyaoshi", "zhuyuanyishi", "yixuegaojizhicheng"};
    // the stand-in's names for the answer's fields (WXApiStandIn)
    static final String ERR_CODE = "wxapi_resp_err_code", CODE = "wxapi_resp_code";

    /** Hears the events the entry screens post. */
    public static class Heard {
        /**
         * Copy-on-write because events may be added on whatever thread posts them while the test
         * thread reads the list.
         */
        final List<EventMessage> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventMessage m) {
            events.add(m);
        }
    }

    /**
     * A new instance per test, so its event list starts empty for every test.
     */
    final Heard heard = new Heard();
    /**
     * Backend.start() binds the ports only once per JVM and is never reset here, so requests from
     * earlier tests stay recorded; refusedTokens() is therefore compared against a baseline, and
     * last() is used instead of counts.
     */
    final Backend backend = Backend.start();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void listen() {
        // Registered per test so that only this test's events land in this instance's list.
        EventBus.getDefault().register(heard);
    }

    @After
    public void stop() {
        // Without unregistering, the default EventBus would keep old instances and they would go
        // on collecting events.
        EventBus.getDefault().unregister(heard);
        // The flag is static, so leaving it true would make payments in later tests succeed
        // instead of taking the default answer.
        WXAPIFactory.payWillSucceed = false;
    }

    /** What WeChat (the stand-in) starts when the flavour's app sends it req. */
    Intent answer(String flavour, BaseReq req) {
        // Overriding only getPackageName makes WXAPIFactory treat the request as coming from the
        // flavour's app; startActivity still goes to app, which is why the started intent is read
        // from app's shadow.
        ContextWrapper flavourApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.fenvatec." + flavour + ".Activity";
            }
        };
        // sendReq must accept the request, or there is no started activity to read.
        assertTrue(WXAPIFactory.createWXAPI(flavourApp, "YOUR_WX_APP_ID").sendReq(req));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Tests pass the flavour name as state, so each flavour's request differs.
     */
    static SendAuth.Req auth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        return req;
    }

    static PayReq pay(String no) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "1900000109";
        // The same derivation that Backend uses when it answers unifiedorder, so the prepay id
        // matches an order the backend would have created for that number.
        req.prepayId = Backend.prepayIdFor(no);
        req.packageValue = "Sign=WXPay";
        // The nonce and sign are built from the order number, so each order's request is distinct.
        req.nonceStr = "n" + no;
        req.timeStamp = "1500000000";
        req.sign = "S" + no;
        return req;
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        // The screen class comes from the intent's component name, so it must exist on the test
        // classpath under exactly that name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume; Pages.idle() then runs work
        // queued by those steps before the caller asserts.
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        Pages.idle();
        return a;
    }

    List<Integer> codes() {
        // Codes in the order the events arrived, so tests can assert exact sequences such as [10,
        // 9].
        return heard.events.stream().map(EventMessage::getCode).toList();
    }

    long refusedTokens() {
        // Counts token requests that carried the literal text "null" as code and were answered
        // with HTTP 400, which is how Backend refuses an invalid code.
        return backend.requests().stream().filter(r -> r.path().endsWith("/access_token")
                && "null".equals(r.get("code")) && r.status() == 400).count();
    }

    @Test
    public void eachFlavourSignsInPaysAndShares() throws Exception {
        // Payments answered during this test succeed, so every flavour goes through the paid path.
        WXAPIFactory.payWillSucceed = true;
        for (String f : FLAVOURS) {
            // Cleared per flavour because the asserts compare the whole list exactly.
            heard.events.clear();
            Intent signedIn = answer(f, auth(f));
            assertEquals("com.fenvatec." + f + ".Activity.wxapi.WXEntryActivity", signedIn.getComponent().getClassName());
            Activity entry = launch(signedIn);
            // The login event is posted only after the token request has been answered, so the
            // test waits for it rather than asserting right away.
            Pages.waitFor(() -> !heard.events.isEmpty());
            String code = signedIn.getStringExtra(CODE);
            // The screen must forward the code it received to the token endpoint unchanged.
            assertEquals(code, backend.last("/sns/oauth2/access_token").get("code"));
            assertEquals(List.of(10), codes());
            // The event data is the openid the backend returned, which Backend.openIdFor derives
            // from the same code.
            assertEquals(Backend.openIdFor(code), heard.events.get(0).getData());
            assertTrue(entry.isFinishing());

            Activity paid = launch(answer(f, pay(f + "-order")));
            // 9 follows the login's 10 once the payment succeeds; the flavour name is the failure
            // message, so a failing flavour can be told apart.
            assertEquals(f, List.of(10, 9), codes());
            assertEquals(true, PrefsHelper.getValue(app, "PaySuccee", false));
            assertTrue(paid.isFinishing());

            // The share screen is started directly and must finish on its own.
            Intent share = new Intent().setClassName(app, "com.fenvatec." + f + ".Activity.wxapi.WBShareActivity");
            assertTrue(launch(share).isFinishing());
        }
    }

    @Test
    public void wechatLoginFromThePageBindsTheAccount() throws Exception {
        MainActivity main = Pages.main();
        // The object the page reaches under the name "android"; WXwithDraw is called by
        // reflection, just as the page script would call it.
        Object android = Pages.bridge(main, "android");
        Method withDraw = android.getClass().getMethod("WXwithDraw", String.class);
        withDraw.setAccessible(true);
        withDraw.invoke(android, "guid-wx-7");
        Pages.idle();
        // Snapshot taken before the binding completes, so the later wait can tell that a new
        // reload happened.
        int reloads = shadowOf(Pages.webView(main)).getReloadInvocations();
        Intent signedIn = shadowOf(main).getNextStartedActivity();
        // The main screen's login goes through the zhuzhiyishi flavour's entry screen.
        assertEquals("com.fenvatec.zhuzhiyishi.Activity.wxapi.WXEntryActivity", signedIn.getComponent().getClassName());
        launch(signedIn);
        // The binding is stored under the guid the page passed, and its value is the openid
        // derived from the auth code.
        Pages.waitFor(() -> backend.bindings().containsKey("guid-wx-7"));
        assertEquals(Backend.openIdFor(signedIn.getStringExtra(CODE)), backend.bindings().get("guid-wx-7"));
        Pages.waitFor(() -> shadowOf(Pages.webView(main)).getReloadInvocations() > reloads); // the page shows it bound

        // no guid: the server refuses the binding, and the user is told why
        withDraw.invoke(android, "");
        Pages.idle();
        launch(shadowOf(main).getNextStartedActivity());
        Pages.waitFor(() -> "缺少 guid/openID".equals(Pages.toast()));
    }

    @Test
    public void paidCourseOrPlanRestartsTheMainScreen() throws Exception {
        // Pages.main() creates MainActivity first, so MainActivity.instance exists when the paid
        // screen acts on it.
        Pages.main();
        WXAPIFactory.payWillSucceed = true;
        // With WXPayType stored as 3333, a successful payment finishes the current MainActivity
        // and starts a new one from the paid screen.
        PrefsHelper.putValue(app, "WXPayType", 3333);
        Activity paid = launch(answer(FLAVOURS[3], pay(FLAVOURS[3])));
        assertTrue(MainActivity.instance.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        // contains rather than an exact list, because the restart may bring other events; 9 must
        // still be among them.
        assertTrue(codes().contains(9));
    }

    @Test
    public void cancelledOrFailedAnswersOnlyToast() throws Exception {
        // Baseline, since token refusals from other tests are still recorded.
        long refused = refusedTokens();
        for (int i = 0; i < FLAVOURS.length; i++) {
            String f = FLAVOURS[i];
            // Each pair gives the error code put on the answer and the toast text expected for it.
            for (Object[] c : new Object[][] {{-2, "取消登录"}, {-4, "登录失败"}}) {
                // The ERR_CODE extra overrides the error code in the answer, so the screen sees a
                // cancelled or failed login.
                Activity entry = launch(answer(f, auth(f)).putExtra(ERR_CODE, (int) c[0]));
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                assertTrue(entry.isFinishing());
            }
            // no auth code: the token server refuses it, nothing is posted and the user is told
            ShadowToast.reset();
            // A null CODE extra reaches the token request as the text "null", which the backend
            // refuses with HTTP 400.
            launch(answer(f, auth(f)).putExtra(CODE, (String) null));
            // One refusal per flavour so far: for i = 2 the count must reach refused + 3.
            long n = refused + i + 1;
            Pages.waitFor(() -> refusedTokens() == n && "登录失败".equals(ShadowToast.getTextOfLatestToast()));

            // the user cancels (the stand-in's default), or the payment fails: no longer paid
            for (Object[] c : new Object[][] {{-2, "取消支付"}, {-1, "支付失败"}}) {
                // Set to true first, so the assert proves that the failed answer cleared it.
                PrefsHelper.putValue(app, "PaySuccee", true);
                launch(answer(f, pay(f)).putExtra(ERR_CODE, (int) c[0]));
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                assertEquals(false, PrefsHelper.getValue(app, "PaySuccee", true));
            }
        }
        // Gives any late background callbacks time to post before checking that none did.
        Thread.sleep(300);
        Pages.idle();
        // Across all the cancelled and failed answers, not one event may have been posted.
        assertEquals(List.of(), codes());
    }
}
