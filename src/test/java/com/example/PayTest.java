/*
 * Tests WeChat pay through three page bridges and WxPayHelper's requests. A test calls a bridge
 * method with the page's parameter string. payScreen then waits for the entry screen the SDK
 * starts and launches it, and find and assertOrder search Backend's recorded requests to check
 * which endpoint signed, and with what fee and notify URL. WXAPIFactory.payWillSucceed is a static
 * switch that decides whether the payment succeeds; it is shared by every test and reset after
 * each one.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.Activity.MainActivity;
import com.example.backend.Backend;
import com.example.util.PrefsHelper;
import com.example.util.WxPayHelper;
import com.fenvatec.zhuzhiyishi.Activity.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WeChat pay through the bridges android, forJS and NewWXPay, and WxPayHelper's requests. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Notify URL expected for question payments (type 1111); APP_NOTIFY is the one expected for
     * app orders (0 and 2222).
     */
    private static final String ASK_NOTIFY = "https://bjapi.example/api/questions/payQuestionResult";
    private static final String APP_NOTIFY = "https://pay.example:8878/WxNotify.aspx";

    @After
    public void resetWeChat() {
        // The flag is static, so without this reset a successful payment would carry into the next
        // test.
        WXAPIFactory.payWillSucceed = false;
    }

    /** Paid through `android`: a question (1111) tells the page; an app plan (2222) also reopens the main screen. */
    @Test
    public void androidBridgePaysAndTellsThePage() throws Exception {
        MainActivity main = Pages.main();
        WXAPIFactory.payWillSucceed = true;
        Pages.call(Pages.bridge(main, "android"), "getParams", "{wxPayType:1111,orderID:'A1',questionID:7}");
        WXPayEntryActivity entry = payScreen(main);
        assertTrue(entry.isFinishing());
        // A paid question records true under PaySuccee and tells the page by loading
        // javascript:paysuccess() into the main WebView.
        assertTrue((Boolean) PrefsHelper.getValue(main, "PaySuccee", false));
        assertEquals("javascript:paysuccess()", Pages.lastLoaded(main));
        // Type 1111 starts nothing more and leaves the main screen open; type 2222 below does
        // both.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // A fresh main screen, because a plan payment finishes the one that started it.
        main = Pages.main();
        Pages.call(Pages.bridge(main, "android"), "getParamsPlans",
                "{wxPayType:2222,appName:'Plan',orderID:'P1',price:5,plans_price:'5',plans_appver:'2'}");
        entry = payScreen(main);
        assertTrue(main.isFinishing());
        Intent reopened = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("javascript:paysuccess()", Pages.lastLoaded(main));
    }

    /** `android`: getParams and getParamsPlans send each pay type to its endpoint. */
    @Test
    public void androidPayTypesSignAtTheirEndpoints() throws Exception {
        MainActivity main = Pages.main();
        Object android = Pages.bridge(main, "android");
        for (String method : new String[] {"getParams", "getParamsPlans"}) {
            // The method name is put into each order id so the two rounds never match each other's
            // requests, since find returns the latest match.
            Pages.call(android, method, "{wxPayType:1111,appName:'x',orderID:'Q" + method + "',price:9}");
            payScreen(main);
            // The question is charged 100 whatever price is sent (here 9), and out_trade_no is
            // orderID with App appended, e.g. QgetParams becomes QgetParamsApp.
            assertEquals("Ask", assertOrder("getSignResult", "Q" + method + "App", "100", ASK_NOTIFY).get("body"));
            Pages.call(android, method, "{wxPayType:2222,appName:'App',orderID:'B" + method + "',price:3}");
            payScreen(main);
            // Type 2222 uses the price: 3 becomes total_fee 300.
            assertEquals("App", assertOrder("WxSign.aspx", "B" + method + "App", "300", APP_NOTIFY).get("body"));
            // Type 3333 brings its own prepay_id, so the order count taken here must not grow.
            int orders = Backend.start().orders().size();
            Pages.call(android, method, "{wxPayType:3333,prepay_id:'wx" + method + "'}");
            payScreen(main);
            assertNotNull(find("WxSign.aspx", "prepayid", "wx" + method));
            assertEquals(orders, Backend.start().orders().size());
        }
    }

    /** `forJS`: what each pay type sends, and which endpoint signs it. */
    @Test
    public void forJsPayTypesSignAtTheirEndpoints() throws Exception {
        MainActivity main = Pages.main();
        Object forJs = Pages.bridge(main, "forJS");
        // 0 and 2222: the app's order, its price in yuan, signed by WxSign.aspx, notified to WxNotify.aspx
        for (int type : new int[] {0, 2222}) {
            // appName 'Zhu Zhi' is expected back as body ZhuZhi, with the space dropped.
            Pages.call(forJs, "getWXParams", "{wxPayType:" + type + ",appName:'Zhu Zhi',orderID:'F" + type + "',price:2}");
            payScreen(main);
            // price 2 becomes total_fee 200 for both type 0 and type 2222.
            assertEquals("ZhuZhi", assertOrder("WxSign.aspx", "F" + type + "App", "200", APP_NOTIFY).get("body"));
        }
        // 1111: a question at one yuan, both signs by getSignResult, notified to payQuestionResult
        Pages.call(forJs, "getWXParams", "{wxPayType:1111,appName:'x',orderID:'F1111',price:9}");
        payScreen(main);
        assertOrder("getSignResult", "F1111App", "100", ASK_NOTIFY);
        // A question is never signed at WxSign.aspx.
        assertNull(find("WxSign.aspx", "out_trade_no", "F1111App"));
        // 3333: the page's own prepay id goes to WeChat, no order is placed
        int orders = Backend.start().orders().size();
        Pages.call(forJs, "getWXParams", "{wxPayType:3333,prepay_id:'wxF3333'}");
        payScreen(main);
        assertNotNull(find("WxSign.aspx", "prepayid", "wxF3333"));
        assertEquals(orders, Backend.start().orders().size());
        // The pay type of the latest call is stored under WXPayType.
        assertEquals(3333, PrefsHelper.getValue(main, "WXPayType", 0));
        // another type pays nothing
        Pages.call(forJs, "getWXParams", "{wxPayType:4444,orderID:'F4444',price:1}");
        // payScreen has already consumed the earlier starts, so a null here means type 4444
        // started nothing.
        Pages.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** `forJS`: the page asks to warn the user before a refresh. */
    @Test
    public void remindUserForRefreshWarns() throws Exception {
        MainActivity main = Pages.main();
        Pages.call(Pages.bridge(main, "forJS"), "remindUserForRefresh", "1");
        Pages.idle();
        // The toast text must match exactly.
        assertEquals("答辩若未结束刷新界面，将不保存当前的做题记录，需重新答题。", Pages.toast());
    }

    /** NewWXPay signs with its key, pays, and the back URL is loaded on return once paid. */
    @Test
    public void newWxPayLoadsTheBackUrlOncePaid() throws Exception {
        Backend.start();
        // The activity is built through its controller, rather than Pages.main, so that newIntent
        // can deliver later returns to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Pages.idle();
        Object bridge = Pages.bridge(main, "NewWXPay");

        // not paid: the back URL is kept, the return loads nothing
        Pages.call(bridge, "pay", "{prepay_id:'wxN1',blackUrl:'https://m.example/old',newBlackUrl:'https://m.example/back'}");
        payScreen(main);
        Backend.Request sign = find("WxSign.aspx", "prepayid", "wxN1");
        // NewWXPay sends SignKey 888 and package Sign=WXPay with the prepay id.
        assertEquals("888", sign.get("SignKey"));
        assertEquals("Sign=WXPay", sign.get("package"));
        String before = Pages.lastLoaded(main);
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals(before, Pages.lastLoaded(main));
        // Before payment, the return loads nothing and WSBACKURL holds newBlackUrl rather than
        // blackUrl.
        assertEquals("https://m.example/back", PrefsHelper.getValue(main, "WSBACKURL", ""));

        // paid, without a back URL: the default page is loaded once
        WXAPIFactory.payWillSucceed = true;
        Pages.call(bridge, "pay", "{prepay_id:'wxN2'}");
        payScreen(main);
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals("html/default.html", Pages.lastLoaded(main));
        // The default x proves the key is stored as an empty string, not left absent, once the
        // paid return has used it.
        assertEquals("", PrefsHelper.getValue(main, "WSBACKURL", "x"));

        // a later payment the user cancels: its back URL is not loaded
        WXAPIFactory.payWillSucceed = false;
        Pages.call(bridge, "pay", "{prepay_id:'wxN3',newBlackUrl:'https://m.example/unpaid'}");
        payScreen(main);
        controller.newIntent(new Intent(main, MainActivity.class));
        // The cancelled payment's back URL was never loaded: html/default.html is still the last
        // load.
        assertEquals("html/default.html", Pages.lastLoaded(main));
    }

    /** WxPayHelper.requestWxSign: a sign the server refuses reaches the handler without the success code. */
    @Test
    public void refusedSignIsNotPassedOn() throws Exception {
        Backend.start();
        List<Message> got = new ArrayList<>();
        // Only nonce_str is sent, with type 2222. The server refuses it, and the handler still
        // gets a message, with what 0 and obj null.
        new WxPayHelper(RuntimeEnvironment.getApplication()).requestWxSign(recorder(got), List.of(new BasicNameValuePair("nonce_str", "n")), null, 2222);
        // The reply arrives from a network thread, so the main looper is polled until the recorder
        // has it.
        Pages.waitFor(() -> !got.isEmpty());
        assertEquals(0, got.get(0).what);
        assertNull(got.get(0).obj);
    }

    /** WxPayHelper.toXml / toQueryString: values as they are, in order. */
    @Test
    public void xmlAndQueryString() {
        List<NameValuePair> params = List.of(new BasicNameValuePair("a", "1"), new BasicNameValuePair("body", "执业 医师"));
        // Neither form escapes or encodes: the space and non-ASCII text pass through unchanged, in
        // list order.
        assertEquals("<xml><a>1</a><body>执业 医师</body></xml>", WxPayHelper.toXml(params));
        WxPayHelper helper = new WxPayHelper(Robolectric.buildActivity(Activity.class).get());
        assertEquals("a=1&body=执业 医师", helper.toQueryString(params));
        // An empty list gives an empty query string and an empty xml element.
        assertEquals("", helper.toQueryString(List.of()));
        assertEquals("<xml></xml>", WxPayHelper.toXml(List.of()));
    }

    /** WxPayHelper.requestOrderResult: unknown, then paid once WeChat's server notifies the order. */
    @Test
    public void orderResult() throws Exception {
        MainActivity main = Pages.main();
        WxPayHelper helper = new WxPayHelper(main);
        List<Message> got = new ArrayList<>();
        helper.requestOrderResult("R1", recorder(got));
        Pages.waitFor(() -> got.size() == 1);
        // An order unknown to the backend answers what -1, with the server's message as obj.
        assertEquals(-1, got.get(0).what);
        assertEquals("订单不存在", got.get(0).obj);
        // The status query sends the order number without the App suffix.
        assertEquals("R1", Backend.start().last("order/status").get("orderNo"));

        Pages.call(Pages.bridge(main, "android"), "getParams", "{wxPayType:1111,orderID:'R1',questionID:7}");
        payScreen(main);
        HttpURLConnection notify = (HttpURLConnection) new URL(ASK_NOTIFY).openConnection();
        notify.setDoOutput(true);
        // Posts the result as WeChat's server would, naming the suffixed trade number R1App, and
        // checks that the reply contains SUCCESS.
        notify.getOutputStream().write("<xml><result_code>SUCCESS</result_code><out_trade_no>R1App</out_trade_no></xml>".getBytes());
        assertTrue(new String(notify.getInputStream().readAllBytes()).contains("SUCCESS"));
        helper.requestOrderResult("R1", recorder(got));
        Pages.waitFor(() -> got.size() == 2);
        // Once the order is notified, the same query answers 200.
        assertEquals(200, got.get(1).what);
    }

    private static Handler recorder(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, clearing its fields,
                // so the recorder keeps a copy.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                got.add(copy);
            }
        };
    }

    /** WeChat's answer: the entry screen the stand-in started, launched as Android would. */
    private static WXPayEntryActivity payScreen(Activity from) {
        // peek does not consume the start, and getNextStartedActivity does, so each call sees only
        // the next screen started.
        Pages.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The entry screen is built with the started intent, so it handles the result as a real
        // launch would.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        Pages.idle();
        return entry;
    }

    /** The order was signed at signPath, placed with the fee and notify URL, and its prepay id signed there. */
    private static Backend.Request assertOrder(String signPath, String no, String fee, String notify) {
        // A missing request gives null here, and the next line fails with an exception instead of
        // an assertion message.
        Backend.Request order = find("unifiedorder", "out_trade_no", no);
        assertEquals(fee, order.get("total_fee"));
        assertEquals(notify, order.get("notify_url"));
        assertNotNull(find(signPath, "out_trade_no", no));
        // The second signing step is matched by the prepay id that Backend.prepayIdFor gives for
        // the trade number.
        assertNotNull(find(signPath, "prepayid", Backend.prepayIdFor(no)));
        return order;
    }

    /** The last request to the path whose field has the value. */
    private static Backend.Request find(String path, String field, String value) {
        List<Backend.Request> all = Backend.start().requests();
        // Scans backwards so the latest match wins. Paths match by substring, so WxSign.aspx
        // matches any URL that contains it.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path().contains(path) && value.equals(all.get(i).get(field))) return all.get(i);
        }
        return null;
    }
}
