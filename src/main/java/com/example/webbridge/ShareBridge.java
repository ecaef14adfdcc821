/*
 * Gives WebView JavaScript helpers for sharing, opening URLs, reading a version and dimming the
 * screen. share2 enforces a daily limit kept in preferences under ShareNum and ShareDay:
 * resetDailyShareCount zeroes ShareNum when ShareDay is not today, and the count is then checked
 * against maxShareCount before a Umeng share board opens. When the user picks a platform, the
 * board callback builds the web share, starts it with ShareListener and writes the increased count
 * and the current time back. showMask and hideMask use the maskView field so that at most one
 * overlay window exists.
 */
package com.example.webbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.example.Activity.MainActivity;
import com.example.util.PrefsHelper;
import com.example.audioupload.DateUtil;
import com.example.audioupload.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.h;
import com.umeng.socialize.media.k;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBridge {
    /**
     * Umeng share callback; only onError has an effect, and the passed context is held both weakly
     * and strongly.
     */
    private static class ShareListener implements UMShareListener {

        private WeakReference<MainActivity> activityRef;

        private Context context;
        // 分享次数
        private int shareCount;

        @SuppressWarnings("unchecked")
        private ShareListener(Context context, int shareCount) {
            activityRef = new WeakReference(context);
            this.context = context;
            this.shareCount = shareCount;
        }

        @Override
        public void onResult(com.umeng.socialize.b.c_2 platform) {
            if(platform.name().equals("WEIXIN_FAVORITE")
                    ||platform== com.umeng.socialize.b.c_2.MORE
                    ||platform== com.umeng.socialize.b.c_2.SMS
                    ||platform== com.umeng.socialize.b.c_2.EMAIL
                    ||platform== com.umeng.socialize.b.c_2.FLICKR
                    ||platform== com.umeng.socialize.b.c_2.FOURSQUARE
                    ||platform== com.umeng.socialize.b.c_2.TUMBLR
                    ||platform== com.umeng.socialize.b.c_2.POCKET
                    ||platform== com.umeng.socialize.b.c_2.PINTEREST

                    ||platform== com.umeng.socialize.b.c_2.INSTAGRAM
                    ||platform== com.umeng.socialize.b.c_2.GOOGLEPLUS
                    ||platform== com.umeng.socialize.b.c_2.YNOTE
                    ||platform== com.umeng.socialize.b.c_2.EVERNOTE){

            }

        }

        @Override
        public void onError(com.umeng.socialize.b.c_2 platform, Throwable t) {
            // The throwable is passed on with the tag "throw" only when t is non-null and the
            // platform is not in this list, e.g. an error on SINA is passed on while one on SMS is
            // dropped.
            if(platform!= com.umeng.socialize.b.c_2.MORE
                    &&platform!= com.umeng.socialize.b.c_2.SMS
                    &&platform!= com.umeng.socialize.b.c_2.EMAIL
                    &&platform!= com.umeng.socialize.b.c_2.FLICKR
                    &&platform!= com.umeng.socialize.b.c_2.FOURSQUARE
                    &&platform!= com.umeng.socialize.b.c_2.TUMBLR
                    &&platform!= com.umeng.socialize.b.c_2.POCKET
                    &&platform!= com.umeng.socialize.b.c_2.PINTEREST
                    &&platform!= com.umeng.socialize.b.c_2.INSTAGRAM
                    &&platform!= com.umeng.socialize.b.c_2.GOOGLEPLUS
                    &&platform!= com.umeng.socialize.b.c_2.YNOTE
                    &&platform!= com.umeng.socialize.b.c_2.EVERNOTE
                    &&t!=null){
                com.umeng.socialize.utils.c_2.c("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(com.umeng.socialize.b.c_2 platform) {
        }

        @Override
        public void onStart(com.umeng.socialize.b.c_2 platform) {

        }
    }
    private Activity activity;
    /**
     * share2 compares the stored ShareNum against this value and refuses to open the board at 10
     * or more.
     */
    private int maxShareCount = 10;       // 每天可分享次数最大值
    private int shareCount;               // 累计分享次数
    /**
     * Set only by parseVersion from the VerNO key, and null until then.
     */
    public String versionNo;              // 版本号
    private ShareListener shareListener;
    private TextView maskView;

    public ShareBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void parseVersion(String ver) {
        try {
            // A null or empty ver leaves versionNo unchanged; malformed JSON or a missing VerNO is
            // caught and only printed.
            if (!TextUtils.isEmpty(ver)) {
                JSONObject jsonVer = new JSONObject(ver);
                versionNo = jsonVer.getString("VerNO");
            }
        }catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        action.setData(Uri.parse(url));
        action.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and the selector keeps the intent implicit, so the system picks
        // any app that handles the URL as a browsable VIEW.
        action.setComponent(null);
        action.setSelector(null);
        try {
            activity.startActivity(action);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showMask() {
        final WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        // A full-screen overlay that takes neither focus nor touches, so the page underneath stays
        // usable while dimmed.
        final WindowManager.LayoutParams maskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        maskParams.gravity = Gravity.TOP;
        maskParams.y = 10;

        // Removing the old overlay first means repeated showMask calls leave only one overlay.
        if (maskView != null) {
            windowManager.removeView(maskView);
        }
        maskView = new TextView(activity);
        // ARGB black with alpha 0x55 (85 of 255), so the overlay is about one third opaque.
        maskView.setBackgroundColor(0x55000000);
        windowManager.addView(maskView, maskParams);
    }

    @JavascriptInterface
    public void hideMask() {
        final WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        if (maskView != null) {
            windowManager.removeView(maskView);
            // Clearing the field makes a second hideMask call do nothing.
            maskView = null;
        }
    }

    /**
     * 分享 title + content + goUrl
     * @param shareJsonData  JSON格式: {"title":"...","content":"...","goUrl":"..."}
     */
    @JavascriptInterface
    public void share2(String shareJsonData) {
        LogUtils.e("分享");
        // The reset has to run before ShareNum is read, so the first share of a new day starts
        // from zero.
        resetDailyShareCount(activity);
        shareCount = (Integer)PrefsHelper.getValue(activity, "ShareNum", 0);
        // E.g. with 10 shares already saved for today a toast appears and no board opens; with 9
        // one more share is allowed.
        if (shareCount >= maxShareCount) {
            ToastUtil.show(activity, "您今天已经完成10次分享，请明天再来", Toast.LENGTH_SHORT);
            return ;
        }

        try {
            JSONObject shareJson = new JSONObject(shareJsonData);
            // All three keys are required; a missing one throws JSONException, which is caught
            // below, so no board opens.
            final String title = shareJson.getString("title");
            final String content = shareJson.getString("content");
            final String goUrl = shareJson.getString("goUrl");

            shareListener = new ShareListener(activity, shareCount);
            new ShareAction(activity).setDisplayList(com.umeng.socialize.b.c_2.WEIXIN,
                    com.umeng.socialize.b.c_2.WEIXIN_CIRCLE, com.umeng.socialize.b.c_2.WEIXIN_FAVORITE,
                    com.umeng.socialize.b.c_2.SINA, com.umeng.socialize.b.c_2.QQ, com.umeng.socialize.b.c_2.QZONE)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void a(com.umeng.socialize.shareboard.d_2 snsPlatform, com.umeng.socialize.b.c_2 platform) {
                            // When snsPlatform.b equals either copy key, only a toast is shown;
                            // any other value starts a share and counts it.
                            if (snsPlatform.b.equals("umeng_sharebutton_copy")) {
                                Toast.makeText(activity, "复制文本按钮", Toast.LENGTH_LONG).show();
                            } else if (snsPlatform.b.equals("umeng_sharebutton_copyurl")){
                                Toast.makeText(activity, "复制链接按钮", Toast.LENGTH_LONG).show();
                            } else {
                                // 分享的内容
                                k web=new k(goUrl);
                                web.b(title);
                                web.a(content);
                                // 使用本地图片作为缩略图
                                h image = new h(activity,R.mipmap.ic_launcher);
                                web.a(image);
                                // Uses the platform the user clicked and the listener created by
                                // this share2 call.
                                new ShareAction(activity).withMedia(web).setPlatform(platform)
                                        .setCallback(shareListener).share();

                                // 分享次数递增
                                shareCount++;
                                // The count goes up as soon as the share starts, whatever the
                                // listener reports later, and saving ShareDay now ties the saved
                                // count to today.
                                long nowTimeStamp = System.currentTimeMillis();
                                PrefsHelper.putValue(activity, "ShareDay", nowTimeStamp);
                                PrefsHelper.putValue(activity, "ShareNum", shareCount);
                            }
                        }
                    }).open();

        }catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * 每天自动重置分享次数
     */
    public static void resetDailyShareCount(Context context) {
        long nowTimeStamp = System.currentTimeMillis();
        // Defaults to 1 ms after the epoch when nothing is saved, which never matches today, so
        // the first run writes ShareNum 0.
        long savedTimeStamp = (Long)PrefsHelper.getValue(context, "ShareDay", 1L);
        Date nowDate = new Date(nowTimeStamp);
        Date savedDate = new Date(savedTimeStamp);
        // Days are compared with DateUtil.isSameDay; e.g. a share saved yesterday evening and a
        // check this morning differ, so ShareNum is reset.
        if (DateUtil.isSameDay(savedDate, nowDate) == false) {
            PrefsHelper.putValue(context, "ShareNum", 0);
        }
        return ;
    }


}
