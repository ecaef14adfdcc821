/*
 * Hosts the app's whole hybrid UI in one WebView and acts as the native side of its JavaScript
 * bridges. Pages call the inner bridge objects registered in initWebView. Those calls run off the
 * UI thread, so they mostly store values in activity fields and post a numbered message to
 * uiHandler, which does the view work and answers the page through javascript: URLs. Around the
 * page sit a native video overlay (with a timed trial countdown and decryption of cached files),
 * an audio recorder for spoken answers, avatar picking and cropping, sharing, and WeChat payment,
 * which runs sign, unified order, second sign, then sendReq. Results from other components come
 * back as EventBus codes in getMessage. onCreate must call initViews before initWebView, because
 * initWebView hides errorLayout, which initViews looks up.
 */
package com.example.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.AppConfig;
import com.example.EventMessage;
import com.example.UploadSuccessEvent;
import com.example.Bean.AudioBean;
import com.example.Bean.CCVideoBean;
import com.example.Bean.OrderInfoPlans;
import com.example.Views.AlertDialogBuilder;
import com.example.Views.BackPopupWindow;
import com.example.Views.DefaultHeadPopupWindow;
import com.example.Views.ImagePopupWindow;
import com.example.Views.LoadingDialog;
import com.example.Views.MyBaseListView;
import com.example.adapter.AudioRecordAdapter;
import com.example.jpush.TagAliasHelper;
import com.example.jpush.TagValidator;
import com.example.util.AppHelper;
import com.example.util.ClearCacheDialog;
import com.example.util.ClipboardUtils;
import com.example.util.HtmlImageGetter;
import com.example.util.HttpPoster;
import com.example.util.JsBridge;
import com.example.util.ListViewUtils;
import com.example.util.OssUploader;
import com.example.util.OssUploader2;
import com.example.util.PrefsHelper;
import com.example.util.WxPayHelper;
import com.example.http.HttpHelper;
import com.example.http.LoggingCallback;
import com.example.video.mdplayer.MDPlayer;
import com.example.webbridge.PayBridge;
import com.example.webbridge.PhoneJsInterface;
import com.example.webbridge.ShareBridge;
import com.example.audioupload.AudioUploader;
import com.example.audioupload.DeviceIdProvider;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.yalantis.ucrop.UCrop;
import com.fenvatec.zhuzhiyishi.Activity.R;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xutils.common.Callback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import org.xutils.common.util.MD5;

/**
 * WebView主页
 */
public class MainActivity extends FragmentActivity implements SensorEventListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener, MDPlayer.NetChangeListener {

    /**
     * Static, so PayJsInterface and WxPayJsInterface read and overwrite the same value. It is
     * taken from the order JSON and read again later by the prepay handlers and by launchPay,
     * which stores it under "WXPayType".
     */
    private static int wxPayType;
    /**
     * The constants here and the bare literals in uiHandler (111, 123, 555, 700, 2000 to 2010 and
     * others) share one space of message "what" values. A new code must not collide with either
     * list.
     */
    public static final int MSG_VIDEO_URL_ERROR = 800;
    private static final int MSG_REQUEST_PARAMS = 99;
    private static final int MSG_QQ_JUMP = 66666;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * These pay types are compared with OrderInfoPlans.wxPayType. ASK and APP go through
     * startWxPay. PREPAY already carries a prepay id and skips straight to launchPay. Only
     * WxPayJsInterface accepts DEFAULT (0), and it treats it like APP.
     */
    public static final int PAY_TYPE_ASK = 1111;
    public static final int PAY_TYPE_APP = 2222;
    public static final int PAY_TYPE_PREPAY = 3333;
    public static final int MSG_WX_LOGIN = 4000;
    public static final int PAY_TYPE_DEFAULT = 0;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private static final int MSG_MAINTENANCE = 987;
    private static final int MSG_CLEAR_WEBVIEW = 765;
    private static final int SPARE_CODE = 9;
    private static final int REQUEST_CODE_SHARE = 321;
    private static final int MSG_PAY_SUCCESS_PLANS = 1110;
    private static final int MSG_OTHER_PLAN_FORM = 1234;
    private static final int MSG_HIDE_POP = 1222;
    private static final int MSG_QIYU_SERVICE = 8327;
    /**
     * Set true in onResume and false in onPause. It is public static so other components can ask
     * whether this screen is showing.
     */
    public static boolean isForeground = false;
    /**
     * Assigned in onCreate to the most recently created instance, for static access from other
     * classes.
     */
    public static MainActivity instance = null;
    private static final String TAG = MainActivity.class.getName();
    public static List<String> tagList = new ArrayList<>();
    /**
     * True only on the getVideoUrl path. There, message 555 switches on guidance mode and
     * initVideo plays the bundled guide instead of the given URL.
     */
    private static boolean isExamVideo = false;
    /**
     * Gates the player's pause/resume, the landscape handling in onConfigurationChanged, the
     * progress dialog for EventBus code 5, and whether message 555 starts playback. It is written
     * from shouldOverrideUrlLoading, from the video bridges and from message 123.
     */
    private static boolean isVideoPlaying = false;
    /**
     * Written by netChangeReceiver: true on WiFi with a positive link speed or on ethernet, false
     * on mobile data.
     */
    private static boolean isWifiConnected = false;

    private String ccVideoId;

    /* 主界面 */
    private WebView webView;
    private BackPopupWindow backPopup;

    /* Video Views */
    private TextView countdownText;
    private LinearLayout countdownLayout;
    private FrameLayout fullScreenLayout;
    private Button videoJumpButton;
    private MDPlayer videoPlayer;
    private RelativeLayout videoLayout;
    private ImageView showPopIcon;
    /**
     * Reset to null at the start of every play request and filled later, from the page or from the
     * CC lookup. If it is still null when initVideo runs the non-exam path, the user gets the
     * "video info wrong" toast instead of playback.
     */
    private String videoUrl;
    private String ccPlayUrl;
    /**
     * Names the cached files. For id 42, the download target is videoDir/42.mp4 and the encrypted
     * copy is videoDir/encrypt/42.mp4. The presence of the encrypted copy is what makes initVideo
     * play offline.
     */
    private String knowledgeId;
    /**
     * May arrive wrapped in double quotes. initVideo and EventBus code 7 then keep only the text
     * between the first pair.
     */
    private String videoTitle;
    private boolean isPaused;

    /* 错误页面 */
    private Button reloadButton;
    private RelativeLayout errorLayout;
    private TextView internetInfoText;

    private ProgressDialog loadingProgress;
    private boolean flagB;
    private boolean flagC;
    /**
     * Guidance mode is set by message 555 when isExamVideo is true. With it set, initVideo hides
     * the player controls and starts the countdown, and the skip button or EventBus code 9 clears
     * it. Any teardown of the overlay also resets it.
     */
    private boolean isGuidance;
    private boolean flagG;
    private RelativeLayout unusedLayout;
    private Button checkNetButton;
    /**
     * Written for every resource request from the WebView's worker thread in
     * shouldInterceptRequest. It is only ever logged, so it holds the last resource URL, not the
     * page URL.
     */
    private String currentUrl;
    private TextView adviceText;
    private String videoGetUrl;
    private String videoAppId;
    private String videoCptId;
    private String videoIdValue;
    private String videoUserId;
    /**
     * Built once by initExitDialog and not cancelable. It is shown when a main-frame load fails
     * with no active network, and dismissed when a load error happens with a network present or
     * when the receiver sees WiFi come back.
     */
    private AlertDialog networkAlert;
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;

    /* User Head */
    private String headId;
    private String guid;
    private String headPath;
    private OssUploader2 ossUploader2;
    private ImagePopupWindow imagePopup;
    private DefaultHeadPopupWindow headPopup;
    private File headFile;
    private Uri unusedUri;
    private int unusedInt;

    /* About Wx */
    private String signedXml;
    /**
     * Recreated by each payment entry and by the WeChat login message. The signHandler in
     * launchPay sends through whichever instance is current when the signature arrives.
     */
    private IWXAPI wxApi;

    private OssUploader ossUploader;
    /**
     * Upload key handed in by chat.chatImage. onActivityResult uses it for the picked chat image
     * once the media permission (code 2) and the picker have run.
     */
    private String chatImageKey;
    /**
     * Copied from ask-type orders. EventBus code 9 sends them to the page as appsuccess(allTestID,
     * 'childTableID', 'questionID').
     */
    private int questionIdNum;
    private int allTestIdNum;
    private int childTableIdNum;

    /* 录音 */
    private boolean isRecordFinishing;
    /**
     * True after getParamsAudioshow and false after the two question bridges. In this mode
     * toggleRecording only shows the animated overlay through message 1100, stopRecording does the
     * upload, and timerRunnable skips the 180-second auto stop.
     */
    private boolean isAudioMode;
    private ScrollView scrollView;
    private MyBaseListView audioListView;
    private ImageView leftVoiceIcon;
    private ImageView rightVoiceIcon;
    private AnimationDrawable leftAnim;
    private AnimationDrawable rightAnim;
    private TextView titleText;
    private TextView recordTimeText;
    private TextView remindText;
    private Button coverBottomButton;
    private Button coverTopButton;
    private Button recordButton;
    private LinearLayout recordingLayout;
    private RelativeLayout titleAudiosLayout;
    /**
     * In countdownRunnable this holds the trial video's play position in seconds, not a recording
     * length.
     */
    private int recordedSeconds;
    /**
     * recordStart/recordEnd time the normal recording flow and feed finishRecording and
     * addRecordedAudio. recordStart is also written by showRecordViews in audio mode, only to
     * drive the on-screen timer.
     */
    private long recordStart;
    private long recordEnd;
    /**
     * voiceStart/voiceEnd time audio-mode clips. voiceStart is set in toggleRecording, and
     * voiceEnd is set in stopRecording just before the length is computed.
     */
    private long voiceStart;
    private long voiceEnd;
    private AudioBean audioBean;
    private String audioPath;
    private String questionText;
    private AudioRecordAdapter audioAdapter;
    /**
     * Guid passed by the page's WXwithDraw call. It is stored only when WeChat is installed, and
     * EventBus code 10 later posts it with the returned open id to bind the account.
     */
    public String wxLoginGuid;

    /**
     * imageRequestCode marks chat-image picks and headRequestCode marks avatar gallery picks.
     * Cropped avatars return under UCrop.REQUEST_CROP, which onActivityResult checks separately.
     */
    private int imageRequestCode = 1;
    private int headRequestCode = 6;

    /* Video */
    private String videoDir = AppConfig.STORAGE_PATH + "/corpapp/file/data";
    /**
     * Built during construction, while knowledgeId is still null, so this path and the encrypted
     * one end in "null.mp4" until playVideo or getVideoInfo rebuild both from a real id.
     */
    private String videoSavePath = videoDir + "/" + knowledgeId + ".mp4";
    private String videoEncryptPath = videoDir + "/encrypt/" + knowledgeId + ".mp4";
    /**
     * One shared plaintext file. VideoLoadTask decrypts into it, and message 123 deletes it when
     * the overlay is hidden, so only one decrypted video exists at a time.
     */
    private String videoTempPath = videoDir + "/Temporary.mp4";
    /**
     * When false, hiding the overlay while this video is still downloading asks whether to keep
     * downloading. stopVideo and hideVideo set it false. Navigating to a non-video page on the
     * app's own site sets it true, which skips the question.
     */
    private boolean keepDownloading = false;
    /**
     * Set by the page's isPlayVideo call. onPause consumes it and reloads the WebView once.
     */
    private boolean reloadOnResume = false;

    /**
     * Filled by initHeadPicker. Both avatar entry points (permission grant 1 and message 333) run
     * it before onActivityResult starts the crop with these options.
     */
    private UCrop.Options cropOptions = new UCrop.Options();
    private WxPayHelper wxPayHelper = new WxPayHelper(this);
    /**
     * defaultImages is the preselected list given to the chat picker. onlineImages and headImages
     * receive picker results under "select_result".
     */
    private ArrayList<String> defaultImages = new ArrayList<>();
    private ArrayList<String> galleryImages = new ArrayList<>();
    private ArrayList<String> onlineImages = new ArrayList<>();
    private ArrayList<String> headImages = new ArrayList<>();
    /**
     * Target file for the saved WeChat QR image. It is overwritten on each save.
     */
    private String qrCodePath = AppConfig.STORAGE_PATH + "/QRCode.png";
    private boolean isSwitchingVideo = false;
    /**
     * Derived from getVideoUrl's type argument: 0 means false and any other value means true. It
     * is handed to the player when the trial countdown ends or is skipped.
     */
    private boolean isVipUser = false;
    /**
     * Trial length in seconds, compared with the play position. At position 120 the label shows
     * "33s", and once the position passes 153 the real video starts in trial mode. Message 123
     * resets the label with the literal "153s", so changing this value means changing that literal
     * too.
     */
    private int countdownSeconds = 153;//试听视频时间

    /**
     * Created with no looper argument while the activity is built on the main thread, so it runs
     * on the main looper. Bridge methods arrive on a WebView background thread and post here so
     * that views and the WebView are touched only on the UI thread. Many callers use
     * sendEmptyMessageAtTime(what, 0): an uptime of 0 is already past, so the message runs on the
     * next loop turn, exactly like sendEmptyMessage.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Answers getData. It builds a "key:value" list joined by "*" with the client
                // type, version, device id and the stored username and password. JSONObject.quote
                // turns the list into a JavaScript string literal, so quotes or backslashes in the
                // values cannot break the call. The log line leaves out the password.
                case MSG_REQUEST_PARAMS: {
                    DeviceIdProvider deviceIdProvider = new DeviceIdProvider(MainActivity.this);
                    String userName = (String) PrefsHelper.getValue(MainActivity.this, "USERNAME", "");
                    String password = (String) PrefsHelper.getValue(MainActivity.this, "PASSWORD", "");
                    String imei = deviceIdProvider.getDeviceId().toString();
                    String params = "clientType:android*androidVersion:v6.4*imei:" + imei + "*username:"
                            + userName + "*pwd:" + password;
                    LogUtils.e("前端来拿参数==========clientType:android*androidVersion:v6.4*imei:" + imei
                            + "*username:" + userName);
                    webView.loadUrl("javascript:getandroidparam(" + JSONObject.quote(params) + ")");
                    break;
                }
                // Posted by the "default head" button. It shows the grid of stock avatars at the
                // bottom of the WebView, and a tap goes to defaultHeadClickListener.
                case 111: {
                    headPopup = new DefaultHeadPopupWindow(MainActivity.this, defaultHeadClickListener);
                    headPopup.showAtLocation((View) findViewById(R.id.mWebView),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                // Tears down the video overlay: clears the trial UI, releases the player,
                // optionally asks about a running download, and deletes the decrypted temp file.
                // The confirm button's handler is empty, so the download just continues. Cancel
                // stops the task in MDPlayer.downloadTasks, deletes the partial "<savePath>.tmp"
                // and drops the downloadingVideos entry.
                case 123: {
                    isVideoPlaying = false;
                    showPopIcon.setVisibility(View.GONE);
                    LogUtils.e("HIDE_VIDEO");
                    countdownLayout.setVisibility(View.GONE);
                    videoJumpButton.setVisibility(View.GONE);
                    countdownText.setText("153s");
                    LogUtils.e("mLayoutVideo" + String.valueOf(videoLayout));
                    if (videoLayout != null) {
                        LogUtils.e("mMyVideoPlayer!= null" + String.valueOf(videoLayout));
                        if (videoPlayer != null) {
                            LogUtils.e("mMyVideoPlayer != null");
                            videoPlayer.resetPlayback();
                            videoPlayer.release();
                            if (MDPlayer.downloadingVideos.get(videoSavePath) != null && !keepDownloading) {
                                LogUtils.e("downloadIngVideoMap.get(videoSavePath) != null");
                                new AlertDialogBuilder(MainActivity.this).build()
                                        .setTitle(getResources().getString(R.string.app_tip))
                                        .setMessage("是否继续下载该视频课程？")
                                        .setPositiveButton(getResources().getString(R.string.sure),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (MDPlayer.downloadTasks.get(videoSavePath) != null) {
                                                            MDPlayer.downloadTasks.get(videoSavePath).cancel();
                                                            MDPlayer.downloadTasks.remove(videoSavePath);
                                                        }
                                                        if (FileUtils.isFileExists(videoSavePath + ".tmp")) {
                                                            FileUtils.delete(videoSavePath + ".tmp");
                                                        }
                                                        if (MDPlayer.downloadingVideos.get(videoSavePath) != null) {
                                                            MDPlayer.downloadingVideos.remove(videoSavePath);
                                                        }
                                                    }
                                                })
                                        .show();
                            }
                            videoPlayer.release();
                        }
                        LogUtils.e("mLayoutVideo != null2");
                        videoLayout.setVisibility(View.GONE);
                    }
                    LogUtils.e("mLayoutVideo == null");
                    // Removes the plaintext copy VideoLoadTask wrote, whether or not the overlay
                    // views exist.
                    if (FileUtils.isFileExists(videoTempPath)) {
                        LogUtils.e("FileUtils.isFileExists(videoTemporaryPath)");
                        FileUtils.delete(videoTempPath);
                    }
                    LogUtils.e("!FileUtils.isFileExists(videoTemporaryPath)");
                    break;
                }
                case 321:
                    webView.loadUrl("javascript:vocieaddEventListener()");
                    break;
                // Requested when the avatar picker needs its paths and crop options rebuilt
                // without showing the popup.
                case 333:
                    initHeadPicker();
                    break;
                case 444:
                    ToastUtils.showShort("复制成功！");
                    break;
                // Reached when storage permission 3 is granted. It first makes sure guide.mp4
                // exists in storage, because the exam branch of initVideo plays it from there. An
                // exam video turns on guidance mode. Playback starts only while isVideoPlaying is
                // set, always as a full (non-trial) first play.
                case 555:
                    copyGuideVideo();
                    if (isExamVideo) {
                        isGuidance = true;
                    }
                    if (isVideoPlaying) {
                        videoPlayer.setTrialUser(false);
                        initVideo(isExamVideo, knowledgeId, videoUrl, videoSavePath, videoEncryptPath);
                    }
                    break;
                // Sent 1100 ms after a guidance-mode initVideo, just after countdownRunnable's
                // first tick at 1000 ms. The label therefore already shows a value when it becomes
                // visible.
                case 700:
                    videoJumpButton.setVisibility(View.VISIBLE);
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.VISIBLE);
                    break;
                // Clears form data, history and cache, then loads the home page. It is sent after
                // data wipes from the back menu, the cleanCacheFolder bridge and EventBus code 22.
                case MSG_CLEAR_WEBVIEW: {
                    isClearingData = true;
                    if (webView != null) {
                        webView.clearFormData();
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.loadUrl("http://home.example");
                    }
                    break;
                }
                // Answers sendVideoList with the cached ids inside single quotes, for example
                // apprecieve('12*34*'). An empty cache sends apprecieve('').
                case 789:
                    LogUtils.e("本地视频列表：" + getLocalVideoList());
                    webView.loadUrl("javascript:apprecieve('" + getLocalVideoList() + "')");
                    break;
                case MSG_VIDEO_URL_ERROR:
                    Toast.makeText(MainActivity.this, "获取视频地址失败！！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_MAINTENANCE:
                    ToastUtils.showShort("功能维护中...");
                    break;
                // Sends the name saved by storageSetUserName. When nothing is stored the page
                // receives the JavaScript literal false; otherwise it gets a quoted string, for
                // example hasDefaultUser("abc").
                case msgCheckUsername: {
                    String userName = (String) PrefsHelper.getValue(MainActivity.this, "USERNAMEMUST", "");
                    LogUtils.e("SEND_USER_NAME::1" + userName);
                    if (userName == null || userName.length() <= 0) {
                        userName = "false";
                    } else {
                        userName = JSONObject.quote(userName);
                    }
                    LogUtils.e("SEND_USER_NAME::2" + userName);
                    webView.loadUrl("javascript:hasDefaultUser(" + userName + ")");
                    break;
                }
                // Asks the page to rewrite its localStorage. The clean-data dialog queues it right
                // after MSG_CLEAR_WEBVIEW.
                case msgSetLocalStorage:
                    LogUtils.e("前端存储");
                    webView.loadUrl("javascript:setLocalStorageAndorid()");
                    break;
                // Audio-mode start, posted by toggleRecording. It centres the overlay, starts the
                // animations and timer through showRecordViews, then reports to the page.
                // message.obj must be a Boolean, or the cast throws.
                case 1100: {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    recordingLayout.setLayoutParams(layoutParams);
                    showRecordViews();
                    webView.loadUrl("javascript:toAndroidCancelVoice("
                            + ((Boolean) message.obj).booleanValue() + ")");
                    break;
                }
                // Posted by VersionCheckThread after a completed check. initWebView runs again,
                // re-registering the bridges and loading home, after any data wipe the check
                // performed.
                case msgInitWebView:
                    initWebView();
                    break;
                // Passes the plan fields from the last getParamsPlans order as "price*appver". For
                // example, price "98" and app version "v2" give paysuccessplans('98*v2').
                case MSG_PAY_SUCCESS_PLANS: {
                    String plans = planPrice + "*" + planAppVer;
                    webView.loadUrl("javascript:paysuccessplans('" + plans + "')");
                    LogUtils.e("----只有搜狐和今日头条才可以调用");
                    break;
                }
                case 1200:
                    hideRecordViews();
                    break;
                // "isOne" defaults to "true" and is flipped to "false" on first read, but the
                // value read is what gets reported. The first request therefore tells the page
                // 'true' and every later one 'false'.
                case msgCheckFirst: {
                    String isOne = (String) PrefsHelper.getValue(MainActivity.this, "isOne", "true");
                    switch (isOne) {
                        case "true":
                            PrefsHelper.putValue(MainActivity.this, "isOne", "false");
                            break;
                        default:
                            break;
                    }
                    webView.loadUrl("javascript:getIsFirst('" + isOne + "')");
                    break;
                }
                // Posted 3 s after initVideo shows the download hint icon for an uncached video.
                case MSG_HIDE_POP:
                    showPopIcon.setVisibility(View.GONE);
                    break;
                case MSG_OTHER_PLAN_FORM:
                    webView.loadUrl("javascript:isOtherPlanForm('')");
                    break;
                // Below Android M, in audio mode, when the recorder reports it is usable. The page
                // is told true, then toggleRecording goes on to message 1100.
                case 2000:
                    webView.loadUrl("javascript:toAndroidCancelVoice("
                            + ((Boolean) message.obj).booleanValue() + ")");
                    toggleRecording();
                    break;
                // The matching failure case. It shows the permission toast and passes the same
                // flag back to the page.
                case 2001:
                    Toast.makeText(getApplicationContext(),
                            "权限不足,请到设置-应用程序-权限中开启录音及存储权限。", Toast.LENGTH_SHORT).show();
                    webView.loadUrl("javascript:toAndroidCancelVoice("
                            + ((Boolean) message.obj).booleanValue() + ")");
                    break;
                // Shows the question panel. For flag1 to flag3 it prefixes the number unless the
                // text already starts with it: with flag2, "Describe" becomes "2.Describe", while
                // "2.Describe" is left unchanged. The text is rendered as HTML with inline images.
                // questionText must not be empty, because substring(0, 1) throws on an empty
                // string.
                case 2002:
                    LogUtils.e("显示" + questionText);
                    scrollView.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    switch (questionFlag) {
                        case "flag1":
                            if (!questionText.substring(0, 1).equals("1")) {
                                questionText = "1." + questionText;
                            }
                            LogUtils.e("content:" + questionText + "---mTvTitle:" + String.valueOf(titleText));
                            titleText.setText(Html.fromHtml(questionText, new HtmlImageGetter(titleText), null));
                            break;
                        case "flag2":
                            if (!questionText.substring(0, 1).equals("2")) {
                                questionText = "2." + questionText;
                            }
                            LogUtils.e("content:" + questionText + "---mTvTitle:" + String.valueOf(titleText));
                            titleText.setText(Html.fromHtml(questionText, new HtmlImageGetter(titleText), null));
                            break;
                        case "flag3":
                            if (!questionText.substring(0, 1).equals("3")) {
                                questionText = "3." + questionText;
                            }
                            LogUtils.e("content:" + questionText + "---mTvTitle:" + String.valueOf(titleText));
                            titleText.setText(Html.fromHtml(questionText, new HtmlImageGetter(titleText), null));
                            break;
                        case "flag4":
                            titleText.setGravity(Gravity.CENTER);
                            titleText.setText("请简述你的课题");
                            remindText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    // hasRecorded comes from the page's "recorded" key, so clips from an earlier
                    // visit are shown again.
                    if (hasRecorded) {
                        audioListView.setVisibility(View.VISIBLE);
                    }
                    LogUtils.e("mBtnStartStopRecord.setVisibility(View.VISIBLE)==="
                            + (recordButton.getVisibility() == View.VISIBLE));
                    LogUtils.e("mScrollView===" + scrollView.getHeight());
                    recordButton.setVisibility(View.VISIBLE);
                    break;
                // Hide request. An active recording is finished and saved first, so hiding never
                // silently loses a clip.
                case 2003:
                    if (isRecording) {
                        isRecording = false;
                        if (!isRecordFinishing) {
                            recordEnd = System.currentTimeMillis();
                            finishRecording();
                        }
                    }
                    recordingLayout.setVisibility(View.GONE);
                    coverBottomButton.setVisibility(View.GONE);
                    coverTopButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    audioListView.setVisibility(View.GONE);
                    remindText.setVisibility(View.GONE);
                    break;
                // Delete-all request. Any active recording is finished, the view scrolls to the
                // top, the whole AudioRecorder folder is deleted, and the list is emptied before
                // the adapter is told. deleteRecordedAudio empties the list just before posting
                // this, so here the loop usually finds nothing left.
                case 2004: {
                    if (isRecording) {
                        isRecording = false;
                        finishRecording();
                    }
                    LogUtils.e("delete");
                    uiHandler.post(scrollTopRunnable);
                    AppHelper.deleteRecursively(audioDir);
                    Iterator<AudioBean> iterator = audioList.iterator();
                    while (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                    audioAdapter.notifyDataSetChanged();
                    break;
                }
                // Tag string from getJpushTag. sendPushTags ignores it when parseTags rejects it.
                case 2006: {
                    String tags = (String) message.obj;
                    sendPushTags(tags);
                    break;
                }
                case 2010:
                    ToastUtils.showLong("答辩若未结束刷新界面，将不保存当前的做题记录，需重新答题。");
                    break;
                // Starts WeChat login with scope snsapi_userinfo. Without WeChat installed it
                // stops after the toast, leaving wxLoginGuid unchanged. The reply comes back later
                // as EventBus code 10 carrying the open id.
                case MSG_WX_LOGIN: {
                    wxApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", false);
                    wxApi.registerApp("YOUR_WX_APP_ID");
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(MainActivity.this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    wxLoginGuid = (String) message.obj;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "diandi_wx_login";
                    boolean sent = wxApi.sendReq(req);
                    if (sent) {
                        LogUtils.e(sent);
                    }
                    break;
                }
                // Share request. Granting REQUEST_CODE_SHARE lands in onSharePermissionGranted,
                // and a refusal in onSharePermissionDenied.
                case 7777:
                    AppHelper.requestPhonePermissions(MainActivity.this, REQUEST_CODE_SHARE);
                    break;
                // Opens the customer-service chat only when the SDK reports the service available.
                // Otherwise nothing happens.
                case MSG_QIYU_SERVICE: {
                    ConsultSource source = new ConsultSource("", "安卓APP", "示例题库七鱼客服");
                    if (Unicorn.isServiceAvailable()) {
                        Unicorn.openServiceActivity(MainActivity.this, "示例题库客服", source);
                    }
                    break;
                }
                // The version sent here must match the androidVersion value sent in
                // MSG_REQUEST_PARAMS.
                case 8888:
                    webView.loadUrl("javascript:checkVersion('v6.4')");
                    break;
                // The button labelled cancel is wired as the positive button with an empty
                // handler. The "go" button is the negative one and calls openQq, which shows a
                // toast when no QQ app accepts the link.
                case MSG_QQ_JUMP: {
                    final String qqKey = message.getData().getString("KEY");
                    new AlertDialogBuilder(MainActivity.this).build()
                            .setMessage("即将离开示例题库，前往QQ")
                            .setPositiveButton(getResources().getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                            .setNegativeButton("前往", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!openQq(qqKey)) {
                                        ToastUtils.showShort("请安装最新版QQ!");
                                    }
                                }
                            })
                            .show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private String videoLoadedTag = "video.loaded";
    /**
     * Set by the two-argument share bridge, read when the share panel opens, and cleared when a
     * share starts.
     */
    private String shareTag = "";
    private String planAppVer = "";
    private String planPrice = "";
    /**
     * Final with a constant initializer, so the field is a compile-time constant that uiHandler's
     * switch can use as a case label even though it is an instance field. Removing final breaks
     * the switch; the same holds for msgInitWebView, msgCheckFirst and msgSetLocalStorage.
     */
    private final int msgCheckUsername = 1005;
    /**
     * 调用前端的刷新方法
     */
    private final int msgInitWebView = 1101;
    /**
     * 判断是否是第一次进入应用
     */
    private final int msgCheckFirst = 1206;

    /**
     * Trial timer for guidance playback. It re-posts itself every second until the trial runs out,
     * or until the skip button or an overlay teardown removes it.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // The player position is treated as milliseconds. For example, 61 500 becomes 61.
            recordedSeconds = videoPlayer.savePosition() / 1000;
            // At the end of the trial, the same video restarts through the non-exam branch with
            // trial and VIP flags set, exactly as the skip button does.
            if (countdownSeconds < recordedSeconds) {
                countdownLayout.setVisibility(View.GONE);
                videoPlayer.setTrialUser(true);
                videoPlayer.setVipUser(isVipUser);
                initVideo(false, knowledgeId, videoUrl, videoSavePath, videoEncryptPath);
            } else {
                countdownText.setText((countdownSeconds - recordedSeconds) + "s");
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Umeng share callbacks. onResult tells the page todayShare('true'), the same call EventBus
     * code 4 makes.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(com.umeng.socialize.b.c_2 platform) {
            Log.d("plat", "platform" + platform);
            // Clearing the tag when a share starts means the next single-argument share opens the
            // panel with default settings.
            shareTag = "";
        }

        @Override
        public void onResult(com.umeng.socialize.b.c_2 platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(MainActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
            webView.loadUrl("javascript:todayShare('true')");
        }

        @Override
        public void onError(com.umeng.socialize.b.c_2 platform, Throwable t) {
            Toast.makeText(MainActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(com.umeng.socialize.b.c_2 platform) {
            Toast.makeText(MainActivity.this, platform + " 分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reacts to connectivity broadcasts. WiFi with a positive link speed, or ethernet, hides the
     * video overlay and error panel and reloads the current page. Mobile data does the same but
     * loads the home URL. With no active network, or WiFi not yet connected, nothing changes.
     */
    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {

        private ConnectivityManager connectivityManager;
        private NetworkInfo networkInfo;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The manager and info are looked up fresh on every broadcast, so they always
                // reflect the network the broadcast is about.
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkInfo.getTypeName();
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// WiFi网络
                        if (networkInfo.isConnected()) {
                            // Link speed is in Mbps. Zero or a negative "unknown" value is ignored
                            // until a later broadcast reports a real speed.
                            int speed = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                                    .getConnectionInfo().getLinkSpeed();
                            LogUtils.e("speed===" + speed);
                            if (speed > 0) {
                                isWifiConnected = true;
                                Toast.makeText(context, "WiFi网络连接", Toast.LENGTH_SHORT).show();
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(View.GONE);
                                    if (videoPlayer != null) {
                                        videoPlayer.resetPlayback();
                                        videoPlayer.release();
                                    }
                                    uiHandler.removeCallbacks(countdownRunnable);
                                    videoJumpButton.setVisibility(View.GONE);
                                }
                                isGuidance = false;
                                if (webView != null) {
                                    if (errorLayout != null)
                                        errorLayout.setVisibility(View.GONE);
                                    if (reloadButton != null)
                                        reloadButton.setVisibility(View.GONE);
                                    if (adviceText != null)
                                        adviceText.setVisibility(View.GONE);
                                    if (internetInfoText != null)
                                        internetInfoText.setVisibility(View.GONE);
                                    if (videoLayout != null) {
                                        videoLayout.setVisibility(View.GONE);
                                        if (videoPlayer != null) {
                                            videoPlayer.resetPlayback();
                                            videoPlayer.release();
                                        }
                                        uiHandler.removeCallbacks(countdownRunnable);
                                        videoJumpButton.setVisibility(View.GONE);
                                    }
                                    isGuidance = false;
                                    webView.setVisibility(View.VISIBLE);
                                    LogUtils.e("url3 ====" + currentUrl);
                                    webView.reload();

                                    // The no-network dialog is dismissed because a usable WiFi
                                    // link has appeared.
                                    if (networkAlert != null) {
                                        LogUtils.e("alertDialog!=null");
                                        networkAlert.dismiss();
                                    } else {
                                        LogUtils.e("alertDialog==null");
                                    }
                                }
                            }
                        }
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) { // 网线连接的有线网络
                        isWifiConnected = true;
                        Toast.makeText(context, "有线网络连接", Toast.LENGTH_SHORT).show();
                        if (videoPlayer != null && videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                            if (videoPlayer != null) {
                                videoPlayer.resetPlayback();
                                videoPlayer.release();
                            }
                            uiHandler.removeCallbacks(countdownRunnable);
                            videoJumpButton.setVisibility(View.GONE);
                        }
                        isGuidance = false;
                        if (webView != null) {
                            if (errorLayout != null)
                                errorLayout.setVisibility(View.GONE);
                            if (reloadButton != null)
                                reloadButton.setVisibility(View.GONE);
                            if (adviceText != null)
                                adviceText.setVisibility(View.GONE);
                            if (internetInfoText != null)
                                internetInfoText.setVisibility(View.GONE);
                            if (videoLayout != null) {
                                videoLayout.setVisibility(View.GONE);
                                if (videoPlayer != null) {
                                    videoPlayer.resetPlayback();
                                    videoPlayer.release();
                                }
                                uiHandler.removeCallbacks(countdownRunnable);
                                videoJumpButton.setVisibility(View.GONE);
                            }
                            isGuidance = false;
                            LogUtils.e("url2 ====" + currentUrl);
                            webView.setVisibility(View.VISIBLE);
                            webView.reload();
                        }
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 手机网络
                        // Mobile data leaves isWifiConnected false and always loads the home URL,
                        // unlike WiFi and ethernet, which reload in place.
                        isWifiConnected = false;
                        Toast.makeText(context, "移动网络", Toast.LENGTH_SHORT).show();
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                            if (videoPlayer != null) {
                                videoPlayer.resetPlayback();
                                videoPlayer.release();
                            }
                            uiHandler.removeCallbacks(countdownRunnable);
                            videoJumpButton.setVisibility(View.GONE);
                        }
                        isGuidance = false;
                        if (webView != null) {
                            LogUtils.e("url1 ====" + currentUrl);
                            if (errorLayout != null)
                                errorLayout.setVisibility(View.GONE);
                            if (reloadButton != null)
                                reloadButton.setVisibility(View.GONE);
                            if (adviceText != null)
                                adviceText.setVisibility(View.GONE);
                            if (internetInfoText != null)
                                internetInfoText.setVisibility(View.GONE);
                            if (videoLayout != null) {
                                videoLayout.setVisibility(View.GONE);
                                if (videoPlayer != null) {
                                    videoPlayer.resetPlayback();
                                    videoPlayer.release();
                                }
                                uiHandler.removeCallbacks(countdownRunnable);
                                videoJumpButton.setVisibility(View.GONE);
                            }
                            isGuidance = false;
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl("http://home.example");
                        }
                    }
                }
            }
        }
    };

    /**
     * Set whenever local data is being wiped, both by the back-menu clean dialog and by
     * MSG_CLEAR_WEBVIEW.
     */
    private boolean isClearingData = false;//清除本地存储的标志位
    /**
     * 设置本地存储（使用LocalStorage）
     */
    private final int msgSetLocalStorage = 1030;

    /* 物理返回键弹窗的点击事件 */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_main_clean_data: {
                    if (backPopup != null) {
                        backPopup.dismiss();
                    }
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.GONE);
                        if (videoPlayer != null) {
                            videoPlayer.resetPlayback();
                            videoPlayer.release();
                        }
                        uiHandler.removeCallbacks(countdownRunnable);
                        videoJumpButton.setVisibility(View.GONE);
                    }
                    isGuidance = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.clean);
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.clearAppData(MainActivity.this);
                            // Both messages use uptime 0 and so run right after this callback
                            // returns. The direct clearing below therefore happens first,
                            // MSG_CLEAR_WEBVIEW repeats it, and only then is the page asked to
                            // rebuild its localStorage.
                            uiHandler.sendEmptyMessageAtTime(MSG_CLEAR_WEBVIEW, 0);
                            uiHandler.sendEmptyMessageAtTime(msgSetLocalStorage, 0);
                            webView.clearFormData();
                            webView.clearHistory();
                            webView.clearCache(true);
                            isClearingData = true;
                            webView.loadUrl("http://home.example");
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    break;
                }
                case R.id.btn_main_refresh: {
                    if (backPopup != null) {
                        backPopup.dismiss();
                    }
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.GONE);
                        if (videoPlayer != null) {
                            videoPlayer.resetPlayback();
                            videoPlayer.release();
                        }
                        uiHandler.removeCallbacks(countdownRunnable);
                        videoJumpButton.setVisibility(View.GONE);
                    }
                    isGuidance = false;
                    // A live WebView is just reloaded. If it is gone, initWebView rebuilds the
                    // bridges and loads home.
                    if (webView != null) {
                        webView.reload();
                        break;
                    }
                    initWebView();
                    break;
                }
                case R.id.btn_exit: {
                    if (backPopup != null) {
                        backPopup.dismiss();
                    }
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.GONE);
                        if (videoPlayer != null) {
                            videoPlayer.resetPlayback();
                            videoPlayer.release();
                        }
                        uiHandler.removeCallbacks(countdownRunnable);
                        videoJumpButton.setVisibility(View.GONE);
                    }
                    isGuidance = false;
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    int[] syncLock = new int[0];

    /* 选择默认头像 */
    private AdapterView.OnItemClickListener defaultHeadClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (headPopup != null && headPopup.isShowing()) {
                headPopup.dismiss();
            }
            changeUserHead(position + 1);
        }
    };

    /* 头像来源选择 */
    private View.OnClickListener headPickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_head_gallery:
                    if (imagePopup != null) {
                        imagePopup.dismiss();
                    }
                    me.nereo.multi_image_selector.b_2.a(MainActivity.this).a(true).a(1).b().c()
                            .a(galleryImages).a(MainActivity.this, headRequestCode);
                    break;
                case R.id.btn_head_default: {
                    if (imagePopup != null) {
                        imagePopup.dismiss();
                    }
                    uiHandler.sendEmptyMessageAtTime(111, 0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * isRecording is the normal-mode state that toggleRecording flips. stopRecordingIfActive and
     * messages 2003/2004 read it to decide whether a recording must be ended.
     */
    private boolean isRecording = false;
    private boolean hasRecorded = false;
    /**
     * "flag1" to "flag4", from the page. It chooses the numbering in message 2002 and the page
     * callback after an upload (EventBus code 11).
     */
    private String questionFlag = "";
    /**
     * Backing list of audioAdapter. It is modified only on the main thread: in runOnUiThread
     * blocks or handler cases.
     */
    private List<AudioBean> audioList = new ArrayList<AudioBean>();
    private AudioUploader audioUploader = new AudioUploader(this);
    private com.buihha.audiorecorder.c_2 audioRecorder = new com.buihha.audiorecorder.c_2();
    private ListViewUtils listViewUtils = new ListViewUtils();
    /**
     * Recording folder. Message 2004 deletes it recursively.
     */
    private File audioDir = new File(AppConfig.STORAGE_PATH + "/AudioRecorder");
    /**
     * Limit in seconds for one clip. timerRunnable stops at it outside audio mode, and
     * finishRecording warns when it is reached. That toast hardcodes 180, so change both together.
     */
    private int maxRecordSeconds = 180;//单条语音最大录制时长（单位：秒）

    /**
     * Scrolls so the newest clip shows. With content 900 px tall in a 600 px scroll view it
     * scrolls to y = 300; shorter content is not moved.
     */
    Runnable scrollDownRunnable = new Runnable() {
        @Override
        public void run() {
            int height = titleAudiosLayout.getMeasuredHeight() - scrollView.getHeight();
            if (height > 0) {
                scrollView.scrollTo(0, height);
            }
        }
    };
    Runnable scrollTopRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, 0);
        }
    };

    /**
     * Recording clock. It ticks every second from showRecordViews until stopRecording,
     * finishRecording or stopRecordingIfActive removes it.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                long timerEnd = System.currentTimeMillis();
                recordTimeText.setText("" + com.buihha.audiorecorder.f.a(timerEnd - recordStart));
                // The millisecond difference is cast to int before dividing. For example, 180 500
                // ms gives 180, which is enough for durations of a few weeks.
                int currentPosition = (int) (timerEnd - recordStart) / 1000;
                // Re-posting before the limit check is harmless: when toggleRecording ends the
                // recording, finishRecording removes this runnable, including the tick just
                // queued.
                uiHandler.postDelayed(this, 1000);
                // Outside audio mode, reaching 180 s ends and saves the clip as if the user had
                // pressed stop.
                if (currentPosition >= maxRecordSeconds && !isAudioMode) {
                    toggleRecording();
                }
                isRecordFinishing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*********************************** 第一部分：加载主界面 Start ***********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters here. The layout must be set before any lookup, the dialog built
        // before any load can fail, and the views bound before initWebView hides the error panel.
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag added just above is cleared again in onPause.
        setContentView(R.layout.activity_main_md);
        // Pairs with unregister in onDestroy. getMessage and getChatMessage receive nothing until
        // this runs.
        EventBus.getDefault().register(this);

        instance = this;

        IntentFilter netChangeFilter = new IntentFilter();
        netChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Unregistered in onDestroy. Until then every connectivity change can reload the page or
        // tear down the video.
        registerReceiver(netChangeReceiver, netChangeFilter);

        initExitDialog();
        reportAppStart();
        // Runs its network check on a worker thread. When it finishes it posts msgInitWebView,
        // which reloads the WebView built on the next line.
        new VersionCheckThread().start();

        initViews();
        initWebView();
    }

    /**
     * 上报应用启动统计
     */
    private void reportAppStart() {
        // Sends one startup statistics POST with the device id and fixed client codes. The result
        // is only logged: status 200 logs success, and any failure just logs the exception.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceNO", new DeviceIdProvider(this).getDeviceId().toString());
        params.put("codeName", "zzysp");
        params.put("agentCode", "8002");
        params.put("clientType", 2);
        String startAppUrl = "https://stats.example/api/app/new/statistics/startApp";

        HttpHelper.sendObjectParams(startAppUrl, params, new LoggingCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                LogUtils.e("统计成功" + result.toString());
                try {
                    if (result.getInt("status") == 200) {
                        LogUtils.e("埋点成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtils.e("统计失败" + ex.toString());
            }

        });
    }

    /**
     * 初始化网络不正常Dialog
     */
    private void initExitDialog() {
        // Not cancelable and with a single button, so the dialog can only be left through system
        // settings or closed by the code that dismisses it on reconnect or on a load error with
        // network.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.advice);
        builder.setPositiveButton(R.string.go_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.SETTINGS");
                MainActivity.this.startActivity(intent);
            }
        });
        networkAlert = builder.create();
        networkAlert.setCancelable(false);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Can run several times (onCreate, msgInitWebView, back-menu refresh, the reload button).
        // Each run re-registers every bridge, installs new clients and loads the home page.
        LogUtils.e("initWebView");
        webView = (WebView) findViewById(R.id.mWebView);
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.requestFocus();

        /*********************************** 添加JS接口 Start ***********************************/

        final PhoneJsInterface phoneJsInterface = new PhoneJsInterface(this);
        // The second argument is the global name the page calls, for example
        // window.android.getParams(...). Renaming one breaks every page script using it. JsBridge
        // is registered under two names so either one works.
        webView.addJavascriptInterface(phoneJsInterface, "KFPhone");
        webView.addJavascriptInterface(new PayBridge(this), "NewWXPay");
        webView.addJavascriptInterface(new PayJsInterface(this), "android");
        webView.addJavascriptInterface(new ChatJsInterface(this), "chat");
        webView.addJavascriptInterface(new VideoJsInterface(this), "video");
        webView.addJavascriptInterface(new VoiceJsInterface(this), "voice");
        webView.addJavascriptInterface(new ShareBridge(this), "hybridInterface");
        webView.addJavascriptInterface(new EditHeadJsInterface(this), "editHead");
        webView.addJavascriptInterface(new JsBridge(this), "screenApi");
        webView.addJavascriptInterface(new JsBridge(this), "Screen");
        webView.addJavascriptInterface(new WxPayJsInterface(this), "forJS");

        /*********************************** 添加JS接口 End ***********************************/
        /********************************** WebView设置 Start ********************************/

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8 388 608 bytes of application cache.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webView.setBackgroundColor(0);
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        String userAgent = webSettings.getUserAgentString();
        LogUtils.e(userAgent + " KeInfo/corpapp");
        // Servers receive the default user agent with "corpapp" appended directly, with no space.
        // The logged string differs and is not applied.
        webSettings.setUserAgentString(userAgent + "corpapp");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 允许加载http和https混合的页面
        }
        // A wide viewport plus overview mode fits the page width to the screen on first load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        /********************************** WebView设置 End ***********************************/
        /********************************** WebView回调 Start ********************************/

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtils.e("title-----------------" + title);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.e("页面开始加载" + url);
            }

            /* 只放行白名单内的请求，其余返回空响应 */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs on a WebView worker thread for every resource. Returning null lets the load
                // go ahead; returning an empty response blocks it. The host text always carries a
                // port, and Uri.getPort gives -1 when none is written, so an entry that names a
                // port matches only URLs that state that port. URLs with no host become "null:-1"
                // and pass only through a path rule.
                WebResourceResponse response = null;
                currentUrl = url;
                LogUtils.e("***********" + url);

                if (url.contains("clientType")) {
                    LogUtils.e("clientType");
                }
                if (url.contains("androidVersion")) {
                    LogUtils.e("androidVersion");
                }
                boolean allowed = false;
                // 只比对主机和端口（两个文件名比对路径），不看查询串
                Uri address = Uri.parse(url);
                String host = address.getHost() + ":" + address.getPort(), path = String.valueOf(address.getPath());
                if (host.contains("weixin")
                        || path.contains("pay.aspx")
                        || host.contains("corpexam")
                        || path.contains(".apk")
                        || host.contains("mytest")
                        || host.contains("alipay")
                        || host.contains(".example")
                        || host.contains("hzs")
                        || host.contains("corpedu")
                        || host.contains("corpmirror")
                        || host.contains("pic")
                        || host.contains("192.168")
                        || host.contains("cstaticdun")
                        || host.contains("necaptcha")
                        || host.contains("corpmed")
                        || host.contains("192.168.10.117:3000")
                        || host.contains("203.0.113.1")
                        || host.contains("203.0.113.2")
                        || host.contains("203.0.113.3:8118")
                        || host.contains("192.168.200.200:3000")
                        || host.contains("192.168.200.44:3000")
                        || host.contains("192.168.10.187:3000")
                        || host.contains("203.0.113.4:7001")
                        || host.contains("wap.koudaitong.com")
                        || host.contains("yzcdn.cn")
                        || host.contains("baidu.com")
                        || host.contains("youzan.com")
                        || host.contains("oss")
                        || host.contains("192.168.200.17")
                        || host.contains("192.168.200.29:3000")
                        || host.contains("203.0.113.1:2017")
                        ) {
                    allowed = true;
                }
                if (!allowed) {
                    LogUtils.e("2222222222" + url);
                    response = new WebResourceResponse(null, null, null);
                }
                return response;
            }

            // cancel aborts the load, so no request with a certificate error ever goes through.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.e(TAG, "onReceivedSslError" + error);
                handler.cancel();
            }

            // Every navigation first reclassifies the page. Video-like pages on the app's site and
            // any off-site URL set isVideoPlaying. Other pages on the site clear it and set
            // keepDownloading. All tests are plain substring matches, including the query string.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.e("========" + url);
                if (url.contains("/Nurse")) {
                }

                if (url.contains("corp") || url.contains("corpexam")) {
                    if (url.contains("videoDetail") ||
                            url.contains("index-detail") ||
                            url.contains("VideoType") ||
                            url.contains("answerExam") ||
                            url.contains("realEssence") ||
                            url.contains("errorEssence") ||
                            url.contains("audition") ||
                            url.contains("guidance") ||
                            url.contains("five") ||
                            url.contains("lubo") ||
                            url.contains("renji") ||
                            url.contains("sprintContent") ||
                            url.contains("html/errorVideoPlayer.html") ||
                            url.contains("html/knowledgeVideoPlayer.html")
                            ) {
                        isVideoPlaying = true;
                    } else {
                        LogUtils.e("url：：：：" + url);
                        isVideoPlaying = false;
                        keepDownloading = true;
                    }
                } else {
                    isVideoPlaying = true;
                }
                if (url.contains("tel:")) {
                    // Everything after "tel:" is passed to PhoneJsInterface.callPhone as the
                    // number.
                    String phoneNumber = url.replace("tel:", "");
                    phoneJsInterface.callPhone(phoneNumber);
                } else if (url.contains("ios://iOSCleanCookies")) {
                    LogUtils.e("----------true");
                    ClearCacheDialog.showClearCacheDialog(MainActivity.this);
                } else if (url.contains("alipays://platformapi")) {
                    // Alipay links are handed to whatever app handles that scheme instead of being
                    // loaded in the WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // Other URLs load in this WebView, and returning true stops the system from
                    // opening them elsewhere.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each finished page, the login cookies are copied into preferences, where
                // getandroidparam picks them up.
                saveCookieUser();
                LogUtils.e("onPageFinished", "-------onPageFinished-------");
            }

            /*************************** Error Handle Start ***************************************/

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses are only logged; the page stays as it is.
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtils.e("oooooo");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtils.e("httperror:::" + request + ";;;er" + errorResponse.getStatusCode());
                }
            }

            // Handles load errors only below Android M. On newer versions the request-based
            // overload handles them, and its super call forwards main-frame errors to this method,
            // so the version check avoids handling the same error twice. With a network present it
            // shows the in-app error panel; without one it shows networkAlert.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e("title-------------errorCode" + errorCode);
                LogUtils.e(TAG, "onReceivedError;" + errorCode + ";" + description + ";" + failingUrl);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // The listeners below capture this snapshot, so the reload button checks the
                    // network state from when the error happened, not the current one.
                    final NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                            if (videoPlayer != null) {
                                videoPlayer.resetPlayback();
                                videoPlayer.release();
                            }
                        }
                        view.stopLoading();
                        if (networkAlert != null) {
                            LogUtils.e("alertDialog!=null");
                            networkAlert.dismiss();
                        } else {
                            LogUtils.e("alertDialog==null");
                        }
                        errorLayout.setVisibility(View.VISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                        adviceText.setVisibility(View.VISIBLE);
                        checkNetButton.setVisibility(View.VISIBLE);
                        internetInfoText.setVisibility(View.VISIBLE);
                        // The panel shows the raw error as "code;description;url" so users can
                        // report it.
                        internetInfoText.setText(errorCode + ";" + description + ";" + failingUrl);

                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.e("myNetReceiver");

                                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                                    errorLayout.setVisibility(View.GONE);
                                    reloadButton.setVisibility(View.GONE);
                                    checkNetButton.setVisibility(View.GONE);
                                    if (internetInfoText != null) {
                                        internetInfoText.setVisibility(View.GONE);
                                    }

                                    if (webView != null) {
                                        // Reload goes to the home URL, not the URL that failed.
                                        webView.loadUrl("http://home.example");
                                        webView.setVisibility(View.VISIBLE);
                                    } else {
                                        LogUtils.e("webview1111:" + String.valueOf(webView));
                                        initWebView();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.internet_info, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        checkNetButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, CheckNetActivity.class);
                                MainActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        if (networkAlert != null) {
                            networkAlert.setCancelable(false);
                            networkAlert.show();
                        } else {
                            networkAlert.show();
                        }
                    }
                }
            }

            // Android M and later. Only main-frame failures show the panel; failed sub-resources
            // such as images are ignored.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.e("title-------------errorCode" + error.getErrorCode());
                LogUtils.e(TAG, "onReceivedError;" + error + ";" + error.getErrorCode() + ";" + request.getUrl());
                if (request.isForMainFrame()) {
                    final NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {

                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                            if (videoPlayer != null) {
                                videoPlayer.resetPlayback();
                                videoPlayer.release();
                            }
                        }
                        view.stopLoading();
                        if (networkAlert != null) {
                            LogUtils.e("alertDialog!=null");
                            networkAlert.dismiss();
                        } else {
                            LogUtils.e("alertDialog==null");
                        }
                        errorLayout.setVisibility(View.VISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                        adviceText.setVisibility(View.VISIBLE);
                        checkNetButton.setVisibility(View.VISIBLE);
                        internetInfoText.setVisibility(View.VISIBLE);
                        // This overload has no description string, so the panel shows "code;url".
                        internetInfoText.setText(error.getErrorCode() + ";" + request.getUrl());

                        reloadButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LogUtils.e("myNetReceiver");

                                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                                    errorLayout.setVisibility(View.GONE);
                                    reloadButton.setVisibility(View.GONE);
                                    checkNetButton.setVisibility(View.GONE);
                                    if (internetInfoText != null) {
                                        internetInfoText.setVisibility(View.GONE);
                                    }

                                    if (webView != null) {
                                        webView.loadUrl("http://home.example");
                                        webView.setVisibility(View.VISIBLE);
                                    } else {
                                        LogUtils.e("webview1111:" + String.valueOf(webView));
                                        initWebView();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, R.string.internet_info, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        checkNetButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, CheckNetActivity.class);
                                MainActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        if (networkAlert != null) {
                            networkAlert.setCancelable(false);
                            networkAlert.show();
                        } else {
                            networkAlert.show();
                        }
                    }
                }
            }

            /*************************** Error Handle End *****************************************/

        });

        // Every initWebView call ends on the home page, whatever was showing before.
        webView.loadUrl("http://home.example");

    }

    /**
     * Binds the error panel, video overlay and recording views. This runs before initWebView, so
     * the webView field passed to OssUploader here is still null.
     */
    protected void initViews() {

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        /* 错误页面 */
        errorLayout = (RelativeLayout) findViewById(R.id.show_error);

        reloadButton = (Button) findViewById(R.id.btn_reload);
        adviceText = (TextView) findViewById(R.id.show_advice);
        checkNetButton = (Button) findViewById(R.id.btn_check);
        internetInfoText = (TextView) findViewById(R.id.tv_internet_info);
        ossUploader = new OssUploader(this, webView);

        /* 视频播放布局 */
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        videoPlayer = (MDPlayer) findViewById(R.id.video_player);
        videoJumpButton = (Button) findViewById(R.id.btn_video_jump);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        countdownLayout = (LinearLayout) findViewById(R.id.layout_countdown_jump);
        fullScreenLayout = (FrameLayout) findViewById(R.id.full_screen);

        audioListView = (MyBaseListView) findViewById(R.id.lv_audios);
        recordTimeText = (TextView) findViewById(R.id.tv_recording_voice_length);
        recordButton = (Button) findViewById(R.id.btn_record);
        recordingLayout = (LinearLayout) findViewById(R.id.layout_recording_anim);
        coverBottomButton = (Button) findViewById(R.id.layout_cover_bottom);
        coverTopButton = (Button) findViewById(R.id.layout_cover_top);
        leftVoiceIcon = (ImageView) findViewById(R.id.iv_recording_voice_left);
        rightVoiceIcon = (ImageView) findViewById(R.id.iv_recording_voice_right);
        recordButton.setOnClickListener(this);
        audioAdapter = new AudioRecordAdapter(this, R.layout.list_audio_item, audioList);
        titleAudiosLayout = (RelativeLayout) findViewById(R.id.layout_title_audios);
        titleText = (TextView) findViewById(R.id.tv_question_title);
        remindText = (TextView) findViewById(R.id.tv_remind);
        scrollView = (ScrollView) findViewById(R.id.sv_text_and_audios);
        showPopIcon = (ImageView) findViewById(R.id.show_pop);
        // Skip ends guidance and stops the countdown, then plays the real video in trial mode with
        // the VIP flag, as countdownRunnable does when time runs out.
        videoJumpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isGuidance = false;
                countdownLayout.setVisibility(View.GONE);
                videoJumpButton.setVisibility(View.GONE);
                uiHandler.removeCallbacks(countdownRunnable);
                videoPlayer.resetPlayback();
                videoPlayer.setTrialUser(true);
                videoPlayer.setVipUser(isVipUser);
                initVideo(false, knowledgeId, videoUrl, videoSavePath, videoEncryptPath);
            }
        });
        // Ad overlay. The skip text hides the image and itself; nothing else changes.
        final ImageView adImage = (ImageView) findViewById(R.id.show_ad);
        final TextView skipText = (TextView) findViewById(R.id.jump);
        skipText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adImage.setVisibility(View.GONE);
                        skipText.setVisibility(View.GONE);
                    }
                }
        );
    }

    /*********************************** 第一部分：加载主界面 End ***********************************/

    /*********************************** 第二部分：视频播放器相关 Start ***********************************/

    private void initHeadPicker() {
        // Builds the avatar upload key from headId, for example "head/7.jpg", and a fresh
        // OssUploader2 bound to the current WebView. Crop output is a 30% quality JPEG with the
        // theme colour and no bottom controls.
        headPath = "head/" + headId + ".jpg";
        headFile = new File(AppConfig.STORAGE_PATH + "/head/avatar.jpg");
        ossUploader2 = new OssUploader2(this, webView);

        cropOptions.setToolbarTitle("");
        cropOptions.setStatusBarColor(getResources().getColor(R.color.theme_color));
        cropOptions.setCompressionQuality(30);
        cropOptions.setHideBottomControls(true);
        cropOptions.setToolbarColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 根据文件地址播放视频
     */
    private void initVideo(Boolean isExam, String knowledgeId, String url, String savePath, String encryptPath) {
        // Chooses one of three playback paths. The exam path plays the bundled guide and ignores
        // url. The cached path decrypts the encrypted copy through VideoLoadTask. The uncached
        // path streams and downloads via setVideoFiles and shows the download hint for 3 s. The
        // title is cleaned first: "\"Heart\" part 2" becomes "Heart", and "Part undefined" becomes
        // "".
        LogUtils.e("初始化视频" + url);
        LogUtils.e("初始化视频id===" + knowledgeId);
        LogUtils.e("初始化视频save===" + savePath);
        videoLayout.setVisibility(View.VISIBLE);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.initDownloadButton(savePath, encryptPath);
        videoPlayer.setScaleType(MDPlayer.SCALE_FIT_XY);
        String playTitle = "";
        if (videoTitle != null) {
            if (videoTitle.contains("\"")) {
                playTitle = videoTitle.split("\"")[1];
            } else if (videoTitle.endsWith("undefined")) {
                playTitle = "";
            } else {
                playTitle = videoTitle;
            }
        }
        if (isExam) {
            if (isGuidance) {
                LogUtils.e("导学" + isGuidance);
                videoPlayer.findActivityView(R.id.view_super_player_control).setVisibility(View.GONE);
                // In guidance mode the countdown starts after 1 s and the label appears at 1.1 s
                // (message 700).
                uiHandler.postDelayed(countdownRunnable, 1000);
                uiHandler.sendEmptyMessageDelayed(700, 1100);
            } else {
                videoPlayer.findActivityView(R.id.view_super_player_control).setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
                videoJumpButton.setVisibility(View.GONE);
            }
            LogUtils.e("视频未下载");
            videoPlayer
                    .setShowMobileTip(true)
                    .setNetChangeListener(this)
                    .setOnCompletionListener(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })
                    .setOnInfoListener(new MDPlayer.InfoCallback() {
                        @Override
                        public void onInfo(int what, int extra) {
                        }
                    })
                    .setOnErrorListener(new MDPlayer.ErrorCallback() {
                        @Override
                        public void onError(int what, int extra) {
                        }
                    })
                    .setTitle("")
                    .playVideo(AppConfig.STORAGE_PATH + "/guide.mp4");
        } else {
            videoPlayer.findActivityView(R.id.view_super_player_control).setVisibility(View.VISIBLE);
            // All three values are required. Any missing one ends in the "video info wrong" toast
            // instead of playback.
            if (savePath != null && url != null && encryptPath != null) {
                videoPlayer.refreshDownloadButton(savePath, encryptPath);
                if (FileUtils.isFileExists(encryptPath)) {
                    LogUtils.e("视频已下载");
                    new VideoLoadTask(videoPlayer, playTitle).execute(encryptPath);
                } else {
                    LogUtils.e("视频未下载");
                    // The download hint is shown only for non-exam videos, but the hide message is
                    // always scheduled.
                    if (!isExamVideo) {
                        showPopIcon.setVisibility(View.VISIBLE);
                    }
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_POP, 3000);
                    videoPlayer
                            .setShowMobileTip(true)
                            .setNetChangeListener(this)
                            .setOnCompletionListener(new Runnable() {
                                @Override
                                public void run() {
                                }
                            })
                            .setOnInfoListener(new MDPlayer.InfoCallback() {
                                @Override
                                public void onInfo(int what, int extra) {
                                }
                            })
                            .setOnErrorListener(new MDPlayer.ErrorCallback() {
                                @Override
                                public void onError(int what, int extra) {
                                }
                            })
                            .setTitle(playTitle)
                            .setVideoFiles(url, savePath, encryptPath);
                }
            } else {
                ToastUtils.showShort("视频信息有误！");
            }
        }
    }

    /**
     * Opens the QQ group-join link with key appended unencoded at the end. It returns false when
     * startActivity throws, for example when no installed app handles the link.
     */
    public boolean openQq(String key) {
        boolean bRet = false;
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * 本地已缓存视频的id列表，以*分隔
     */
    protected String getLocalVideoList() {
        // Lists the cached ids by cutting each encrypted file name at its first dot: files 12.mp4
        // and 34.mp4 give "12*34*", with a trailing star. An empty folder gives "". A missing
        // folder is created and also gives "".
        StringBuffer buffer = new StringBuffer();
        if (FileUtils.isDir(videoDir + "/encrypt")) {
            List<File> files = FileUtils.listFilesInDir(videoDir + "/encrypt");
            if (ObjectUtils.isNotEmpty(files)) {
                for (int i = 0; i < files.size(); i++) {
                    String[] nameParts = files.get(i).getName().split("\\.");
                    if (ObjectUtils.isNotEmpty(nameParts) && nameParts[0] != null) {
                        buffer.append(nameParts[0] + "*");
                    }
                }
            } else {
                LogUtils.e("本地无视频");
            }
        } else {
            new File(videoDir + "/encrypt").mkdirs();
        }
        return buffer.toString();
    }

    /**
     * MDPlayer network callbacks. WiFi and cellular do nothing; the other two only show a toast.
     */
    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onCellularConnected() {
    }

    @Override
    public void onOtherNetwork() {
        Toast.makeText(this, "网络链接断开", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkUnavailable() {
        Toast.makeText(this, "无网络链接", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty bodies that satisfy the sensor, MediaPlayer and SurfaceHolder interfaces this activity
     * implements.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*********************************** 第二部分：视频播放器相关 End ***********************************/

    /*********************************** 第三部分：相册 相机 相关 Start ***********************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share SDK first, because it needs activity results to finish
        // share flows. The three checks below are independent ifs.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Avatar gallery pick. The first image is re-encoded as JPEG into head/head.jpg, then
        // uCrop crops it 1:1 to at most 300×300 into head/newHead.jpg. An empty selection stops
        // here with a toast.
        if (requestCode == headRequestCode && resultCode == RESULT_OK) {
            ToastUtils.showShort("选择成功");
            headImages = data.getStringArrayListExtra("select_result");
            if (headImages.size() == 0) {
                ToastUtils.showShort("获取图片失败，请重新选择！");
                return;
            }
            Bitmap bitmap = ImageUtils.getBitmap(headImages.get(0));
            String head = AppConfig.STORAGE_PATH + "/head/head.jpg";
            String newHead = AppConfig.STORAGE_PATH + "/head/newHead.jpg";
            ImageUtils.save(bitmap, head, Bitmap.CompressFormat.JPEG);

            UCrop.of(Uri.fromFile(new File(head)), Uri.fromFile(new File(newHead)))
                    .withAspectRatio(1, 1).withMaxResultSize(300, 300)
                    .withOptions(cropOptions)
                    .start(this);
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            // Uploads the crop under headPath. Progress and outcome arrive as EventBus codes 2, 1
            // and 3.
            ossUploader2.upload(headPath, resultUri.getPath());

        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }

        // Chat image pick. The image is re-encoded into zaixian/newImage.jpg and uploaded under
        // chatImageKey, and the URL comes back as an UploadSuccessEvent that getChatMessage
        // forwards to the page.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            onlineImages = data.getStringArrayListExtra("select_result");
            if (onlineImages.size() != 0) {
                Bitmap bitmap = ImageUtils.getBitmap(onlineImages.get(0));
                String newImagePath = AppConfig.STORAGE_PATH + "/zaixian/newImage.jpg";
                ImageUtils.save(bitmap, newImagePath, Bitmap.CompressFormat.JPEG);
                ossUploader.uploadFile(newImagePath, chatImageKey);
            }
        }
    }

    /**
     * MPermissions routes each result to the annotated method with the same request code: 1
     * avatar, 2 chat image, 3 video storage, 4 recording, REQUEST_CODE_SHARE share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(3)
    public void onVideoPermissionGranted() {
        // Defers to message 555, which copies the guide video and starts playback on the UI
        // thread.
        uiHandler.sendEmptyMessageAtTime(555, 0);
    }

    @PermissionDenied(3)
    public void onVideoPermissionDenied() {
        Toast.makeText(this, "权限不足,请到设置-应用程序-权限中开启存储权限。", Toast.LENGTH_SHORT).show();
    }

    @PermissionGrant(2)
    public void onChatImagePermissionGranted() {
        // Opens the picker for a single image with the camera option, preselecting defaultImages.
        // The result returns under imageRequestCode.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", defaultImages);
        startActivityForResult(intent, imageRequestCode);
    }

    @PermissionDenied(2)
    public void onChatImagePermissionDenied() {
        Toast.makeText(this, "权限不足,请到设置-应用程序-权限中开启存储及相机权限。", Toast.LENGTH_SHORT).show();
    }

    @PermissionGrant(1)
    public void onHeadPermissionGranted() {
        // The picker paths are rebuilt before the source popup appears, so a crop started from
        // this popup uses the current headId.
        initHeadPicker();
        imagePopup = new ImagePopupWindow(this, headPickerClickListener);
        imagePopup.showAtLocation((View) findViewById(R.id.mWebView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @PermissionDenied(1)
    public void onHeadPermissionDenied() {
        Toast.makeText(this, "权限不足,请到设置-应用程序-权限中开启存储及相机权限。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the share panel for WeChat, Moments, QQ and QZone with a card linking to the home
     * page. Callbacks go to shareListener. shareTag ("index", "tourist", "login") picks extra
     * panel settings; an empty or unknown tag leaves the defaults.
     */
    @PermissionGrant(REQUEST_CODE_SHARE)
    public void onSharePermissionGranted() {
        com.umeng.socialize.b.c_2[] platforms = {com.umeng.socialize.b.c_2.WEIXIN,
                com.umeng.socialize.b.c_2.WEIXIN_CIRCLE, com.umeng.socialize.b.c_2.QQ,
                com.umeng.socialize.b.c_2.QZONE};
        com.umeng.socialize.media.h thumb = new com.umeng.socialize.media.h(this, R.drawable.logo);
        com.umeng.socialize.media.k web = new com.umeng.socialize.media.k("http://home.example");
        web.b("【示例教育】一站式执业职称考试平台！");
        web.a(thumb);
        web.a("提供在线题库、押题密卷、考前冲刺等服务。");
        com.umeng.socialize.shareboard.b_2 boardConfig = new com.umeng.socialize.shareboard.b_2();
        boardConfig.d(false);
        boardConfig.d(false);
        if (!StringUtils.isEmpty(shareTag)) {
            switch (shareTag) {
                case "index":
                    boardConfig.b(false);
                    break;
                case "tourist":
                    boardConfig.a("登录后可查看解析");
                    boardConfig.b(true);
                    break;
                case "login":
                    boardConfig.b(false);
                    break;
                default:
                    break;
            }
        }
        new ShareAction(this).setDisplayList(platforms).withMedia(web).setCallback(shareListener).open(boardConfig);
    }

    @PermissionDenied(REQUEST_CODE_SHARE)
    public void onSharePermissionDenied() {
        Toast.makeText(this, "权限不足,请到设置-应用程序-权限中开启存储、打电话、通讯录、位置相关权限。",
                Toast.LENGTH_SHORT).show();
    }

    /*********************************** 第三部分：相册 相机 相关 End ***********************************/

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and the network receiver, resets the stored playback position
        // and releases the player. Loading empty content before destroy stops the current page
        // before the WebView goes away, and the field is nulled so later callbacks find no
        // WebView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        PrefsHelper.putValue(MainActivity.this, "VIDEOCHANGENEWPOSITION", 0);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.destroy();
            webView = null;
        }
    }

    /* 物理返回键被点击，弹出选项 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never navigates WebView history or closes the screen directly. It always
        // opens the clean/refresh/exit popup, and returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            backPopup = new BackPopupWindow(MainActivity.this, backClickListener);
            backPopup.showAtLocation((View) findViewById(R.id.mWebView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the user guid and avatar id. Status 200 reloads the page so the new avatar appears;
     * other statuses are logged, and network errors are ignored. After a custom upload it is
     * called with -1.
     */
    protected void changeUserHead(int headId) {
        RequestParams params = new RequestParams("https://api.example:/api/user/changeUserHead");
        params.addParameter("guid", guid);
        params.addParameter("userHeadID", Integer.valueOf(headId));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (!ObjectUtils.isNotEmpty(result))
                    return;
                try {
                    if (result.getInt("status") == 200) {
                        webView.reload();
                    } else {
                        LogUtils.e(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Runs on the main thread for events posted by uploaders, payment and video code. Codes 1, 2
     * and 3 are avatar upload progress, 12 and 13 other upload progress, 5, 6 and 7 the local
     * video read, 10 the WeChat open id, 11 a finished audio upload, and 22 a WebView wipe. Code 9
     * is handled by three separate blocks and code 4 by two, so all of them run for one event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(EventMessage eventMessage) throws Exception {
        if (eventMessage.getCode() == 22) {
            uiHandler.sendEmptyMessageAtTime(MSG_CLEAR_WEBVIEW, 0);
        }
        if (eventMessage.getCode() == 2) {
            ToastUtils.showShort("上传中，请稍后...");
        }
        if (eventMessage.getCode() == 1) {
            Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
            webView.reload();
            changeUserHead(-1);
        }
        if (eventMessage.getCode() == 3) {
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        }
        // 友盟分享
        if (eventMessage.getCode() == 4) {
            webView.loadUrl("javascript:todayShare('true')");
        }
        // The reading dialog appears only while a video page is active. Code 6 or 7 dismisses it.
        if (eventMessage.getCode() == 5 && isVideoPlaying) {
            loadingProgress = ProgressDialog.show(MainActivity.this, null, "正在读取本地视频，请稍后...");
        }
        if (eventMessage.getCode() == 6) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }
            LogUtils.e(videoTempPath);
            if (videoUrl == null || videoSavePath == null || videoEncryptPath == null) {
                LogUtils.e(TAG, "videoUrl or videoSavePath or videoEncryptPath为null");
            }
        }
        if (eventMessage.getCode() == 7) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }
            // Fallback when decryption fails: the same video streams from videoUrl. The title is
            // cleaned without the "undefined" check initVideo uses.
            ToastUtils.showShort("本地视频读取失败，正在加载网络视频");

            String playTitle = "";
            if (videoTitle != null) {
                if (videoTitle.contains("\"")) {
                    playTitle = videoTitle.split("\"")[1];
                } else {
                    playTitle = videoTitle;
                }
            }
            if (videoUrl != null) {
                videoPlayer
                        .setShowMobileTip(true)
                        .setNetChangeListener(MainActivity.this)
                        .setOnCompletionListener(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .setOnInfoListener(new MDPlayer.InfoCallback() {
                            @Override
                            public void onInfo(int what, int extra) {
                            }
                        })
                        .setOnErrorListener(new MDPlayer.ErrorCallback() {
                            @Override
                            public void onError(int what, int extra) {
                            }
                        })
                        .setTitle(playTitle)
                        .setVideoFiles(videoUrl, videoSavePath, videoEncryptPath);
            }
        }
        if (eventMessage.getCode() == 9) {
            LogUtils.e("online", allTestIdNum + ";" + childTableIdNum + ";" + questionIdNum);
            // The first id goes unquoted and the others as strings, for example
            // appsuccess(5,'6','7').
            webView.loadUrl("javascript:appsuccess(" + allTestIdNum + ",'" + childTableIdNum + "','" + questionIdNum + "')");
        }
        if (eventMessage.getCode() == 9) {
            LogUtils.e("----微信支付成功");
            LogUtils.e("pay--8002");
            webView.loadUrl("javascript:paysuccess()");
        }
        if (eventMessage.getCode() == 10) {
            // Binds the WeChat open id to the guid stored by WXwithDraw. The server's msg is
            // toasted whatever the status, and 200 also reloads the page.
            String openId = eventMessage.getData();
            RequestParams params = new RequestParams("https://bjapi.example/api/questions/bindWeChat");
            params.addParameter("guid", wxLoginGuid);
            params.addParameter("openID", openId);
            x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (!ObjectUtils.isNotEmpty(result))
                        return;
                    try {
                        if (result.getInt("status") == 200) {
                            webView.reload();
                        } else {
                            LogUtils.e(result.getInt("status") + result.getString("msg"));
                        }
                        LogUtils.e(result);
                        ToastUtils.showShort(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
        if (eventMessage.getCode() == 11) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The uploaded audio URL and length are sent as a JavaScript object literal,
            // {"audioUrl":...,"audioTime":...}. A null URL skips that call but still shows the
            // success toast.
            JSONObject jsonObject = new JSONObject();
            if (eventMessage.getData() != null) {
                jsonObject.put("audioUrl", eventMessage.getData());
                jsonObject.put("audioTime", eventMessage.getAudioTime());
                webView.loadUrl("javascript:ioslxmp3up(" + jsonObject + ")");
            }
            ToastUtils.showShort("提交成功");

            // Each flag triggers its own page refresh: flag1 calls getLishan, and flag2 to flag4
            // call getLishan1 to getLishan3.
            switch (questionFlag) {
                case "flag1":
                    webView.loadUrl("javascript:getLishan()");
                    break;
                case "flag2":
                    webView.loadUrl("javascript:getLishan1()");
                    break;
                case "flag3":
                    webView.loadUrl("javascript:getLishan2()");
                    break;
                case "flag4":
                    webView.loadUrl("javascript:getLishan3()");
                    break;
                default:
                    break;
            }
        }
        if (eventMessage.getCode() == 12) {
            ToastUtils.showShort("上传中，请稍后...");
        }
        if (eventMessage.getCode() == 13) {
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        }
        if (eventMessage.getCode() == 4) {
            Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
            webView.reload();
        }
        // Code 9 also ends guidance and hides the countdown and skip button.
        if (eventMessage.getCode() == 9) {
            isGuidance = false;
            countdownLayout.setVisibility(View.GONE);
            videoJumpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chat images: a non-empty uploaded URL is passed to the page's sendpic inside single quotes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getChatMessage(UploadSuccessEvent messageEvent) {
        if (messageEvent.getUrl() != null && !messageEvent.getUrl().equals("")) {
            webView.loadUrl("javascript:sendpic('" + messageEvent.getUrl() + "')");
        }
    }

    /*--------------------------- 生命周期函数 START ------------------------------*/

    @Override
    protected void onPause() {
        // A pending reload requested by isPlayVideo runs here, as the activity leaves the
        // foreground. An active recording is stopped without being saved as a clip, and the player
        // pauses only while a video page is active.
        if (reloadOnResume) {
            reloadOnResume = false;
            webView.reload();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isForeground = false;
        super.onPause();
        stopRecordingIfActive();
        isPaused = true;
        MobclickAgent.onPause(this);
        if (videoPlayer != null && isVideoPlaying) {
            videoPlayer.onHostPause();
        }
        LogUtils.e("onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The player is resumed only when a video page was active, matching the pause condition in
        // onPause.
        isForeground = true;
        super.onResume();
        MobclickAgent.onResume(this);
        if (isVideoPlaying) {
            videoPlayer.onHostResume();
        }
        isPaused = false;
        LogUtils.e("onResume");
    }

    /*--------------------------- 生命周期函数 END ------------------------------*/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Moves the player between the portrait container (video_screen) and the full-screen
        // container on rotation. A view can have only one parent, so it is removed from the old
        // parent before addView. Off video pages the screen is forced back to portrait.
        super.onConfigurationChanged(newConfig);
        if (isVideoPlaying) {
            if (videoPlayer != null) {
                videoPlayer.onConfigurationChanged(newConfig);
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullScreenLayout.setVisibility(View.GONE);
                    fullScreenLayout.removeAllViews();
                    FrameLayout videoScreen = (FrameLayout) findViewById(R.id.video_screen);
                    videoScreen.removeAllViews();
                    ViewGroup parent = (ViewGroup) videoPlayer.getParent();
                    if (parent != null) {
                        parent.removeView(videoPlayer);
                    }
                    videoScreen.addView(videoPlayer);
                    fullScreenLayout.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    ViewGroup parent = (ViewGroup) videoPlayer.getParent();
                    if (parent != null) {
                        // removeAllViews on the player's parent empties the whole portrait
                        // container, and the player is then added to the full-screen layout.
                        parent.removeAllViews();
                        fullScreenLayout.addView(videoPlayer);
                        fullScreenLayout.setVisibility(View.VISIBLE);
                        fullScreenLayout.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            } else {
                fullScreenLayout.setVisibility(View.GONE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /*********************************** Push推送标签 Start ***********************************/

    public void sendPushTags(String result) {
        // Each request increments the shared sequence so the push helper can tell responses apart.
        // A rejected tag string sends nothing.
        Set<String> tags = parseTags(result);
        if (tags != null) {
            TagAliasHelper.TagAliasBean tagAliasBean = new TagAliasHelper.TagAliasBean();
            tagAliasBean.action = TagAliasHelper.ACTION_SET;
            TagAliasHelper.sequence++;
            tagAliasBean.tags = tags;
            TagAliasHelper.getInstance().handleAction(getApplicationContext(), TagAliasHelper.sequence, tagAliasBean);
        }
    }

    /**
     * Splits on commas and cleans only the first token. "(", "+" and "[" become "_", and closing
     * brackets, colons and quotes are removed, so "Exam(A)+B" becomes "Exam_A_B". The second token
     * loses its quotes and later tokens are kept as they are. One invalid tag rejects the whole
     * set, and duplicates collapse in first-seen order. Full-width brackets are replaced only when
     * another listed character triggers the cleanup: "A（B）" alone stays unchanged.
     */
    private Set<String> parseTags(String result) {
        if (result == null || result.length() == 0) {
            LogUtils.e("空字符串");
            return null;
        }
        String[] tagTokens = result.split(",");
        String realTag = tagTokens[0];
        if (realTag.contains(":")
                || realTag.contains("：")
                || realTag.contains("(")
                || realTag.contains(")")
                || realTag.contains("\"")
                || realTag.contains("+")
                || realTag.contains("[")
                || realTag.contains("]")
                || realTag.contains("［")
                || realTag.contains("］")
                ) {
            realTag = realTag.replace("(", "_").replace(")", "").replace("+", "_").replace("[", "_").replace("]", "").replace(":", "").replace("［", "_").replace("］", "").replace("：", "").replace("（", "_").replace("）", "").replace("\"", "");
        }
        if (tagTokens.length > 1) {
            tagTokens[1] = tagTokens[1].replace("\"", "");
        }
        tagTokens[0] = realTag;
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tag : tagTokens) {
            LogUtils.e("zzz", tag);
            if (!TagValidator.isValidTag(tag)) {
                LogUtils.e("zzz", "正则匹配不正确");
                return null;
            }
            tagSet.add(tag);
        }
        if (tagSet.isEmpty()) {
            LogUtils.e("没存进来");
            tagSet = null;
        }
        return tagSet;
    }

    /*********************************** Push推送标签 End ***********************************/

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is reused, for example on return from payment. If the saved pay
        // flag is true and a return URL is stored, that URL loads once and is cleared; the flag
        // itself is left as it is.
        super.onNewIntent(intent);

        boolean paySuccess = (Boolean) PrefsHelper.getValue(this, "PaySuccee", false);
        String wsbackUrl = (String) PrefsHelper.getValue(this, "WSBACKURL", "");

        if (paySuccess && !TextUtils.isEmpty(wsbackUrl)) {
            if (wsbackUrl.contains("http")) {
                webView.loadUrl(wsbackUrl);
                PrefsHelper.putValue(this, "WSBACKURL", "");
            } else {
                webView.loadUrl(wsbackUrl);
                PrefsHelper.putValue(this, "WSBACKURL", "");
            }
        }
    }

    /**
     * Appends device id and stored credentials with double ampersands and no encoding: "x?a=1"
     * becomes "x?a=1&&imei=D&&username=U&&pwd=P".
     */
    private String appendUserInfo(String url) {
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(this);
        String uname = (String) PrefsHelper.getValue(this, "USERNAME", "");
        String upwd = (String) PrefsHelper.getValue(this, "PASSWORD", "");
        getIntent();
        return url + "&&imei=" + deviceIdProvider.getDeviceId().toString() +
                "&&username=" + uname +
                "&&pwd=" + upwd;
    }

    /* Cookie 相关 */
    private void saveCookieUser() {
        // Copies USERNAME and USERPWD from the home page's cookies into preferences. Nothing is
        // written when the password cookie is missing, so earlier values stay. Any exception from
        // parsing is caught and logged.
        CookieManager cookieManager = CookieManager.getInstance();
        try {
            String cookieStr = cookieManager.getCookie("http://home.example");
            if (cookieStr != null) {
                String userName = getCookieValue("USERNAME", cookieStr);
                String userPwd = getCookieValue("USERPWD", cookieStr);
                LogUtils.e("保存cookie===USERNAME:" + userName);
                if (!userPwd.equals("")) {
                    PrefsHelper.putValue(this, "USERNAME", userName);
                    PrefsHelper.putValue(this, "PASSWORD", userPwd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Cookie字符串中取出指定名称的值，没有则返回空串
     */
    private String getCookieValue(String subValueName, String cookieStr) {
        // Returns the text between the first and second "=" of the named cookie, so "USERPWD=a=b"
        // gives "a". A missing name gives "". A name with an empty value throws
        // ArrayIndexOutOfBoundsException, which saveCookieUser's catch absorbs.
        String[] cookieArr = cookieStr.split(";");
        for (int i = 0; i < cookieArr.length; i++) {
            if (subValueName.equals(cookieArr[i].split("=")[0].trim())) {
                return cookieArr[i].split("=")[1];
            }
        }
        return "";
    }

    /*********************************** 录音功能 START ***********************************/

    protected void hideRecordViews() {
        // Null checks let it run before showRecordViews has ever created the animations.
        if (leftAnim != null) {
            leftAnim.stop();
        }
        if (rightAnim != null) {
            rightAnim.stop();
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        if (coverBottomButton != null) {
            coverBottomButton.setVisibility(View.GONE);
        }
        if (coverTopButton != null) {
            coverTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both modes. It starts both animations, resets the label to 0", records recordStart
     * and starts the one-second timer. The casts assume the two drawables are animation lists.
     */
    protected void showRecordViews() {
        recordingLayout.setVisibility(View.VISIBLE);
        leftVoiceIcon.setBackgroundResource(R.drawable.chat_voice_send_anim_left);
        rightVoiceIcon.setBackgroundResource(R.drawable.chat_voice_send_anim_right);
        leftAnim = (AnimationDrawable) (leftVoiceIcon.getBackground());
        rightAnim = (AnimationDrawable) (rightVoiceIcon.getBackground());
        leftVoiceIcon.setVisibility(View.VISIBLE);
        rightVoiceIcon.setVisibility(View.VISIBLE);
        leftAnim.start();
        rightAnim.start();

        try {
            recordStart = System.currentTimeMillis();
            coverBottomButton.setVisibility(View.VISIBLE);
            coverTopButton.setVisibility(View.VISIBLE);
            recordTimeText.setText("0\"");
            uiHandler.postDelayed(timerRunnable, 1000);
        } catch (Exception e) {
            Log.i("recoder", "prepare() failed-Exception-" + e.toString());
        }
    }

    /**
     * Audio-mode stop, called from the voice bridge thread. The length counts whole seconds from
     * voiceStart, then the clip's path and length go to audioUploader for upload. Hiding is posted
     * as message 1200, so the views change on the UI thread.
     */
    public void stopRecording() {
        try {
            voiceEnd = System.currentTimeMillis();
            audioRecorder.c();
            uiHandler.removeCallbacks(timerRunnable);
            audioUploader.setAudioLen((int) (voiceEnd - voiceStart) / 1000);
            audioPath = audioRecorder.a().getAbsolutePath();
            audioUploader.setUploadPath(audioPath);
            audioUploader.fetchAudioParams();

            uiHandler.sendEmptyMessage(1200);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Normal-mode stop. Whole seconds between recordStart and recordEnd decide the outcome: 800 ms
     * gives 0 and is discarded as too short, 45 200 ms gives 45 and is added, and 180 000 ms or
     * more is added with the limit warning. The finally block stops the clock in every outcome.
     */
    protected void finishRecording() {

        hideRecordViews();

        try {
            audioRecorder.c();
            int recordSeconds = (int) (recordEnd - recordStart) / 1000;
            if (recordSeconds < 1) {
                hasRecorded = false;
                audioPath = audioRecorder.a().getAbsolutePath();
                Toast.makeText(this, "录音时间太短或操作错误!", Toast.LENGTH_SHORT).show();
            } else if (recordSeconds >= maxRecordSeconds) {
                Toast.makeText(this, "单条语音只能录制180秒!", Toast.LENGTH_SHORT).show();
                addRecordedAudio(recordSeconds);
            } else {
                addRecordedAudio(recordSeconds);
            }
            LogUtils.e(recordSeconds);
        } catch (IOException e1) {
            Log.i("recoder", "stop() failed");
            recordTimeText.setText("");
            Toast.makeText(this, "录音发生错误,请重新录音", Toast.LENGTH_SHORT).show();
            Log.i("record_test", "录音发生错误");
        } finally {
            uiHandler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Adds the clip to the list and starts its upload. The list view is sized to all its rows, so
     * the enclosing ScrollView does the scrolling, and it then scrolls down to the new item.
     */
    public void addRecordedAudio(int recordSeconds) {
        hasRecorded = true;
        recordTimeText.setText("" + recordSeconds);
        audioUploader.setAudioLen((int) (recordEnd - recordStart) / 1000);
        audioBean = new AudioBean();
        audioPath = audioRecorder.a().getAbsolutePath();
        audioUploader.setUploadPath(audioPath);
        audioUploader.fetchAudioParams();
        audioBean.setPath(audioPath);
        audioBean.setAudioLenInList(recordSeconds + "");
        audioBean.setLength(recordEnd - recordStart);
        audioList.add(audioBean);
        audioListView.setVisibility(View.VISIBLE);
        audioListView.setAdapter(audioAdapter);
        ListViewUtils.setListViewHeightBasedOnChildren(audioListView);
        audioAdapter.notifyDataSetChanged();
        uiHandler.post(scrollDownRunnable);
    }

    /**
     * Stops whichever clip the list is playing, so playback never overlaps a new recording or a
     * hidden panel.
     */
    private void resetAudioPlayback() {
        if (audioAdapter != null) {
            audioAdapter.stopPlayback();
        }
    }

    /**
     * Called from onPause. It ends an active normal-mode recording without adding it to the list,
     * and restores the start-button image.
     */
    private void stopRecordingIfActive() {
        if (isRecording && audioRecorder != null) {
            try {
                audioRecorder.c();
                isRecording = false;
                uiHandler.removeCallbacks(timerRunnable);
                recordButton.setBackgroundResource(R.drawable.startrecord);
                if (leftAnim != null && leftAnim.isRunning()) {
                    hideRecordViews();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also the grant handler for request code 4, so a granted record permission on Android M and
     * later lands here directly. Audio mode only shows the overlay through message 1100. Otherwise
     * the call alternates: the first starts the normal-mode overlay and clock, and the next ends
     * and saves the clip through finishRecording.
     */
    @PermissionGrant(4)
    public void toggleRecording() {
        if (isAudioMode) {
            LogUtils.e(isAudioMode);
            voiceStart = System.currentTimeMillis();
            Message msg = Message.obtain();
            msg.obj = true;
            msg.what = 1100;
            uiHandler.sendMessage(msg);
        } else {
            if (!isRecording) {
                resetAudioPlayback();
                isRecording = true;
                hasRecorded = false;
                recordButton.setBackgroundResource(R.drawable.stoprecord);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                recordingLayout.setVisibility(View.VISIBLE);
                coverBottomButton.setVisibility(View.VISIBLE);
                coverTopButton.setVisibility(View.VISIBLE);
                try {
                    showRecordViews();
                    recordTimeText.setText("0\"");
                } catch (Exception e) {
                    Log.i("recoder", "prepare() failed-Exception-" + e.toString());
                }
            } else {
                resetAudioPlayback();
                isRecording = false;
                coverBottomButton.setVisibility(View.GONE);
                coverTopButton.setVisibility(View.GONE);
                recordButton.setBackgroundResource(R.drawable.startrecord);
                if (!isRecordFinishing) {
                    recordEnd = System.currentTimeMillis();
                    finishRecording();
                } else {
                    recordingLayout.setVisibility(View.VISIBLE);
                    coverBottomButton.setVisibility(View.VISIBLE);
                    coverTopButton.setVisibility(View.VISIBLE);
                    recordTimeText.setText("0");
                }
            }
        }
    }

    @PermissionDenied(4)
    public void onRecordPermissionDenied() {
        Toast.makeText(getApplicationContext(), "权限不足,请到设置-应用程序-权限中开启录音及存储权限。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Record button. Android M and later need runtime permission, so the click requests code 4,
     * which ends in toggleRecording or onRecordPermissionDenied. Older versions decide from the
     * recorder's own flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                try {
                    audioRecorder.b();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (audioRecorder.a) {
                            toggleRecording();
                        } else {
                            Toast.makeText(getApplicationContext(), "权限不足,请到设置-应用程序-权限中开启录音及存储权限。", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AppHelper.requestAudioPermissions(this, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /* 把引导视频从assets复制到存储卡 */
    private void copyGuideVideo() {
        // Copies guide.mp4 from assets in 1 KiB chunks, only when it is missing. On failure the
        // partial file is deleted so the next call retries from scratch.
        File file = new File(AppConfig.STORAGE_PATH + "/guide.mp4");
        if (!file.exists()) {
            AssetManager am = getAssets();
            try (InputStream fin = am.open("guide.mp4"); FileOutputStream fout = new FileOutputStream(file)) {
                byte[] b = new byte[1024];
                int len;
                while ((len = fin.read(b)) != -1) {
                    fout.write(b, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }

    /*********************************** 录音功能 END ***********************************/

    public class VoiceJsInterface {
        /**
         * Page-facing recording API, registered as "voice". Its methods run on the bridge thread,
         * so they set fields and post uiHandler messages. This guid shadows the activity's avatar
         * guid.
         */
        private String appId;
        private String guid;
        private String questionId;
        private String rejoinId;
        private Context context;

        public VoiceJsInterface(Context context) {
            this.context = context;
        }

        /**
         * Needs appID, guid, questionID, RejoinID, flag, recorded and question. A missing key
         * throws JSONException and nothing is shown. The uploader is configured for per-question
         * uploads (rejoin false), and message 2002 opens the panel.
         */
        @JavascriptInterface
        public void getParamsAndshow(String result) {
            LogUtils.e(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                appId = jsonObject.getString("appID");
                guid = jsonObject.getString("guid");
                questionId = jsonObject.getString("questionID");
                rejoinId = jsonObject.getString("RejoinID");
                questionFlag = jsonObject.getString("flag");
                hasRecorded = jsonObject.getBoolean("recorded");
                questionText = jsonObject.getString("question");
                audioUploader.setAppId(appId);
                audioUploader.setGuid(guid);
                audioUploader.setQuestionId(questionId);
                audioUploader.setRejoinId(rejoinId);
                audioUploader.setFilePath(questionFlag);
                audioUploader.rejoin = false;
                isAudioMode = false;
                uiHandler.sendEmptyMessageAtTime(2002, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as getParamsAndshow but reads "content" and has no "recorded", so hasRecorded keeps
         * its earlier value. The uptime of 500 is already past, so message 2002 runs at once, not
         * after half a second.
         */
        @JavascriptInterface
        public void getSingleParamsAndshow(String result) {
            LogUtils.e("---------------------" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                appId = jsonObject.getString("appID");
                guid = jsonObject.getString("guid");
                questionId = jsonObject.getString("questionID");
                rejoinId = jsonObject.getString("RejoinID");
                questionFlag = jsonObject.getString("flag");
                questionText = jsonObject.getString("content");
                audioUploader.setAppId(appId);
                audioUploader.setGuid(guid);
                audioUploader.setQuestionId(questionId);
                audioUploader.setRejoinId(rejoinId);
                audioUploader.setFilePath(questionFlag);
                audioUploader.rejoin = false;
                isAudioMode = false;
                uiHandler.sendEmptyMessageAtTime(2002, 500);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(e);
            }
        }

        @JavascriptInterface
        public void hide(String result) {
            resetAudioPlayback();
            LogUtils.e("hide");
            uiHandler.sendEmptyMessage(2003);
        }

        /**
         * Empties the list on the UI thread, then message 2004 also deletes the recording folder
         * and refreshes the adapter.
         */
        @JavascriptInterface
        public void deleteRecordedAudio(String result) {
            LogUtils.e("delete" + result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<AudioBean> it = audioList.iterator(); it.hasNext(); ) {
                        it.next();
                        it.remove();
                    }
                }
            });
            uiHandler.sendEmptyMessageAtTime(2004, 0);
        }

        /**
         * Rejoin (audio mode) setup. The numeric keys must be JSON integers. Below Android M the
         * recorder's flag, boxed as a Boolean, picks message 2000 or 2001, and those cases cast it
         * back. Newer versions request permission code 4.
         */
        @JavascriptInterface
        public void getParamsAudioshow(String result) {
            try {
                JSONObject jo = new JSONObject(result);
                appId = jo.getString("appID");
                guid = jo.getString("guid");
                String appEName = jo.getString("appEName");
                int allTestId = jo.getInt("allTestID");
                int jdTestId = jo.getInt("JDTestID");
                String styleType = jo.getString("StyleType");
                int cptId = jo.getInt("cptID");
                int styleId = jo.getInt("styleID");
                audioUploader.setAppId(appId);
                audioUploader.setGuid(guid);
                audioUploader.setAppEName(appEName);
                audioUploader.setAllTestId(allTestId);
                audioUploader.setJdTestId(jdTestId);
                audioUploader.setStyleType(styleType);
                audioUploader.setCptId(cptId);
                audioUploader.setStyleId(styleId);
                audioUploader.rejoin = true;
                isAudioMode = true;

                audioRecorder.b();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (audioRecorder.a) {
                        Message msg = Message.obtain();
                        msg.obj = audioRecorder.a;
                        msg.what = 2000;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = audioRecorder.a;
                        msg.what = 2001;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    AppHelper.requestAudioPermissions(MainActivity.this, 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void stopRecord() {
            // Ends the audio-mode clip started through message 1100 and uploads it.
            stopRecording();
        }
    }

    /**
     * Avatar editing bridge, registered as "editHead". It keeps id and guid only when both are
     * non-empty, then always asks for media permission 1, whose grant opens the avatar source
     * popup.
     */
    class EditHeadJsInterface {

        public EditHeadJsInterface(Context context) {
        }

        @JavascriptInterface
        public void editHeadOnAndroid(String id, String guid) {
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(guid)) {
                MainActivity.this.guid = guid;
                headId = id;
            }
            AppHelper.requestMediaPermissions(MainActivity.this, 1);
        }
    }

    /* 解密本地缓存视频后播放 */
    private class VideoLoadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Decrypts a cached video in the background and then plays it. onPreExecute shows the
         * reading dialog, doInBackground writes plaintext to the shared videoTempPath, and
         * onPostExecute plays it or falls back to streaming.
         */
        private AppHelper appHelper = new AppHelper();
        private MDPlayer player;
        private String playTitle;

        @Override
        protected Boolean doInBackground(String... params) {
            return decryptVideo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the temp file plays as the source while the real save and encrypted paths
            // drive the download button. On failure EventBus code 7 streams from videoUrl instead.
            onDecryptResult(result);
        }

        public VideoLoadTask(MDPlayer player) {
            this.player = player;
        }

        public VideoLoadTask(MDPlayer player, String playTitle) {
            this.player = player;
            this.playTitle = playTitle;
        }

        protected Boolean decryptVideo(String... params) {
            return appHelper.decrypt(params[0], videoTempPath);
        }

        @Override
        protected void onPreExecute() {
            loadingProgress = ProgressDialog.show(MainActivity.this, null, "正在读取本地视频，请稍后...");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onDecryptResult(Boolean result) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }
            if (result) {
                videoPlayer.setTrialUser(false);
                videoPlayer
                        .setShowMobileTip(true)
                        .setNetChangeListener(MainActivity.this)
                        .setOnCompletionListener(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .setOnInfoListener(new MDPlayer.InfoCallback() {
                            @Override
                            public void onInfo(int what, int extra) {
                            }
                        })
                        .setOnErrorListener(new MDPlayer.ErrorCallback() {
                            @Override
                            public void onError(int what, int extra) {
                            }
                        })
                        .setTitle(playTitle)
                        .setVideoFiles(videoTempPath, videoSavePath, videoEncryptPath);
                PrefsHelper.putValue(MainActivity.this, "VIDEOCHANGENEWPOSITION", 0);
                isSwitchingVideo = false;
            } else {
                EventBus.getDefault().post(new EventMessage(7));
                if (videoUrl != null) {
                    PrefsHelper.putValue(MainActivity.this, "VIDEOCHANGENEWPOSITION", 0);
                    isSwitchingVideo = false;
                }
            }
        }
    }

    /* 检查前端资源版本，版本变化时清除应用数据 */
    class VersionCheckThread extends Thread {
        /**
         * Fetches a remote version line of the form "android:<version>", adding a timestamp query
         * so no cached copy is returned. A version different from the stored "Data" wipes app data
         * and stores the new one, so stored 41 against "android:42" clears everything and stores
         * 42. Any completed fetch then posts msgInitWebView; an IOException posts nothing.
         */
        @Override
        public void run() {
            String data = (String) PrefsHelper.getValue(MainActivity.this, "Data", "20170325");
            LogUtils.e("----data===" + data);
            HttpURLConnection con = null;
            try {
                URL url = new URL("http://cdn.example/ver.js" + "?v=" + System.currentTimeMillis());
                LogUtils.e("url==" + url.toString());
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(60000);// 设置超时时间
                con.setReadTimeout(60000);// 设置读取数据超时时间
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String content = sb.toString().trim();
                String[] split = content.split(":");
                LogUtils.e("七牛更新s===" + content);
                if ("android".equals(split[0])) {
                    if (!data.equals(split[1])) {
                        LogUtils.e("七牛更新");
                        String helpVer = split[1].trim();
                        AppHelper.clearAppData(MainActivity.this);
                        PrefsHelper.putValue(MainActivity.this, "Data", helpVer);
                    } else {
                        String helpVer;
                        String[] dataParts = data.split(":");
                        if (dataParts.length > 1)
                            helpVer = dataParts[1];
                        else
                            helpVer = dataParts[0];
                        PrefsHelper.putValue(MainActivity.this, "Data", helpVer);
                    }
                }
                uiHandler.sendEmptyMessage(msgInitWebView);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    /*--------------------- WebView 前端交互 START ------------------------*/

    private class PayJsInterface {
        /**
         * Registered as "android". Besides many small page helpers it runs WeChat payment.
         * getParams or getParamsPlans parse the order. startWxPay asks WxPayHelper to sign, and
         * prepayHandler receives status 200 with the signature. PayPrepayTask posts the unified
         * order and parses its XML. launchPay signs the client request and sends it to WeChat.
         * PREPAY orders skip straight to launchPay.
         */
        private OrderInfoPlans orderInfo;
        private OrderInfoPlans orderPlans;
        private String productName;
        private LinkedList<NameValuePair> params;
        private String orderId;
        private int price;
        private String sign;
        private Handler signHandler;
        private PayReq req;
        private Bitmap qrBitmap;
        private String prepayId;
        private StringBuilder builder = new StringBuilder();

        /**
         * Created while initWebView builds this bridge on the main thread, so it delivers on the
         * main looper. On 200 the signature is appended last to the same parameter list startWxPay
         * built, the list is serialised to XML and PayPrepayTask posts it.
         */
        Handler prepayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogUtils.e("mseeage::" + msg.what);
                if (msg.what == 200) {
                    sign = msg.obj.toString();
                    params.add(new BasicNameValuePair("sign", sign));

                    String xml = WxPayHelper.toXml(params);
                    try {
                        signedXml = new String(xml.getBytes(), "utf-8");
                        new PayPrepayTask(wxPayType).execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.getting_prepayid_sign_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        public PayJsInterface(Context context) {
        }

        /**
         * Forwards the page's tag string to message 2006, which parses it and registers it with
         * the push helper.
         */
        @JavascriptInterface
        public void getJpushTag(String result) {
            LogUtils.e("zzz", "push");
            Message message = Message.obtain();
            message.what = 2006;
            message.obj = result;
            uiHandler.sendMessage(message);
        }

        /**
         * 微信提现
         */
        @JavascriptInterface
        public void WXwithDraw(String result) {
            // The argument is the guid to bind; message MSG_WX_LOGIN starts the WeChat login that
            // produces the open id.
            Message message = new Message();
            message.what = MSG_WX_LOGIN;
            message.obj = result;
            uiHandler.sendMessage(message);
        }

        /**
         * Copies synchronously on the bridge thread; only the confirmation toast goes through the
         * handler. Empty text is ignored.
         */
        @JavascriptInterface
        public void clip(String what) {
            if (!StringUtils.isEmpty(what)) {
                ClipboardUtils.copyText(what, MainActivity.this);
                Message message = uiHandler.obtainMessage();
                message.what = 444;
                message.obj = what;
                uiHandler.sendMessage(message);
            }
        }

        /**
         * The single-argument form keeps whatever shareTag is current.
         */
        @JavascriptInterface
        public void share(String with) {
            uiHandler.sendEmptyMessageAtTime(7777, 0);
        }

        @JavascriptInterface
        public void share(String where, String tag) {
            shareTag = tag;
            uiHandler.sendEmptyMessageAtTime(7777, 0);
        }

        @JavascriptInterface
        public void getIsFirst() {
            uiHandler.sendEmptyMessageAtTime(msgCheckFirst, 0);
        }

        @JavascriptInterface
        public void getPlatForm() {
            uiHandler.sendEmptyMessageAtTime(MSG_OTHER_PLAN_FORM, 0);
        }

        /**
         * Versions are compared as integers: stored 100 against content 101 deletes cache files
         * older than now and stores 101, while an equal or lower value changes nothing.
         */
        @JavascriptInterface
        public void jsUpdated(String content) {
            String jsVersion = (String) PrefsHelper.getValue(MainActivity.this, "JSVersion", "20170113");
            if (!StringUtils.isEmpty(content)) {
                if (!StringUtils.isEmpty(jsVersion)) {
                    if (Integer.parseInt(jsVersion) < Integer.parseInt(content)) {
                        AppHelper.deleteOldFiles(MainActivity.this.getCacheDir(), System.currentTimeMillis());
                        PrefsHelper.putValue(MainActivity.this, "JSVersion", content);
                    }
                } else {
                    PrefsHelper.putValue(MainActivity.this, "JSVersion", content);
                }
            }
        }

        @JavascriptInterface
        public void update(String content) {
            LogUtils.e("传递应用版本号 版本名给前端");
            uiHandler.sendEmptyMessageAtTime(8888, 0);
        }

        /**
         * Only marks that the page should be reloaded at the next onPause.
         */
        @JavascriptInterface
        public void isPlayVideo(String result) {
            LogUtils.e("isPlayVideo");
            reloadOnResume = true;
        }

        @JavascriptInterface
        public void isHasUserName() {
            LogUtils.e("SEND_USER_NAME::isHasUserName");
            uiHandler.sendEmptyMessageAtTime(msgCheckUsername, 0);
        }

        /**
         * Empty or null names are not stored, so the last non-empty name survives.
         */
        @JavascriptInterface
        public void storageSetUserName(String result) {
            LogUtils.e("SEND_USER_NAME::storageSetUserName" + result);
            if (result != null && result.length() > 0) {
                PrefsHelper.putValue(MainActivity.this, "USERNAMEMUST", result);
            }
        }

        /**
         * Creates a fresh WeChat API instance, then dispatches on the order's pay type. Ask orders
         * use a fixed price of 1, which becomes a total_fee of "100". App orders take name, id and
         * price from the order. Prepay orders already carry a prepay id. Each path proceeds only
         * when WxPayHelper reports the installed WeChat supports payment.
         */
        @JavascriptInterface
        public void getParams(String result) {
            wxApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
            orderInfo = new Gson().fromJson(result, OrderInfoPlans.class);
            LogUtils.e("前端JS调用；；；" + orderInfo);
            LogUtils.e("前端JS调用====" + result);
            if (ObjectUtils.isNotEmpty(orderInfo)) {
                wxPayType = orderInfo.wxPayType;
                switch (wxPayType) {
                    case PAY_TYPE_ASK:
                        productName = "Ask";
                        orderId = orderInfo.orderID;
                        price = 1;
                        questionIdNum = orderInfo.questionID;
                        allTestIdNum = orderInfo.allTestID;
                        childTableIdNum = orderInfo.childTableID;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            startWxPay();
                        break;
                    case PAY_TYPE_APP:
                        try {
                            productName = orderInfo.appName;
                            productName = new String(productName.getBytes(), "utf-8");
                            orderId = orderInfo.orderID;
                            price = orderInfo.price;
                            if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                                startWxPay();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAY_TYPE_PREPAY:
                        prepayId = orderInfo.prepayId;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            launchPay(prepayId, wxPayType);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Same dispatch as getParams, but app and prepay orders also keep the plan price and app
         * version for the paysuccessplans callback.
         */
        @JavascriptInterface
        public void getParamsPlans(String result) {
            wxApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
            orderPlans = new Gson().fromJson(result, OrderInfoPlans.class);
            LogUtils.e("前端JSq调用111；；；" + orderPlans);
            LogUtils.e("前端JS调用111====" + result);
            if (ObjectUtils.isNotEmpty(orderPlans)) {
                wxPayType = orderPlans.wxPayType;
                switch (wxPayType) {
                    case PAY_TYPE_ASK:
                        productName = "Ask";
                        orderId = orderPlans.orderID;
                        price = 1;
                        questionIdNum = orderPlans.questionID;
                        allTestIdNum = orderPlans.allTestID;
                        childTableIdNum = orderPlans.childTableID;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            startWxPay();
                        break;
                    case PAY_TYPE_APP:
                        try {
                            productName = orderPlans.appName;
                            planAppVer = orderPlans.plans_appver;
                            planPrice = orderPlans.plans_price;
                            productName = new String(productName.getBytes(), "utf-8");
                            orderId = orderPlans.orderID;
                            price = orderPlans.price;
                            if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                                startWxPay();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAY_TYPE_PREPAY:
                        prepayId = orderPlans.prepayId;
                        planAppVer = orderPlans.plans_appver;
                        planPrice = orderPlans.plans_price;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            launchPay(prepayId, wxPayType);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * "weixin" saves the bundled QR image as PNG to qrCodePath and broadcasts a media scan so
         * it appears in the gallery; the quality argument has no effect on PNG. Any other value is
         * treated as a QQ key and shows the leave-app dialog.
         */
        @JavascriptInterface
        public void showErweima(String result) {
            if (!StringUtils.isEmpty(result)) {
                if ("weixin".equals(result.trim())) {
                    ToastUtils.showShort(R.string.saving_photo);
                    Bitmap qrCode = BitmapFactory.decodeResource(getResources(), R.drawable.wxqrcode);
                    File file = new File(qrCodePath);
                    try {
                        file.createNewFile();
                        FileOutputStream fout = new FileOutputStream(file);
                        qrCode.compress(Bitmap.CompressFormat.PNG, 50, fout);
                        Toast.makeText(MainActivity.this, R.string.saving_photo_success, Toast.LENGTH_SHORT).show();
                        fout.close();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, R.string.saving_photo_failed, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY", result);
                    message.what = MSG_QQ_JUMP;
                    message.setData(bundle);
                    uiHandler.sendMessageAtTime(message, 0);
                }
            }
        }

        /**
         * Opens a QQ chat with a fixed account through the mqqwpa scheme.
         */
        @JavascriptInterface
        public void contactCustomService(String result) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        }

        @JavascriptInterface
        public void qiYuService() {
            uiHandler.sendEmptyMessage(MSG_QIYU_SERVICE);
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in; the user still places the
         * call.
         */
        @JavascriptInterface
        public void call(String phoneNumber) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            LogUtils.e("phoneNumber===" + phoneNumber + ";uri:" + uri.toString());
            startActivity(new Intent(Intent.ACTION_DIAL, uri));
        }

        @JavascriptInterface
        public void information(String result) {
            startActivity(new Intent(MainActivity.this, InformationActivity.class));
        }

        @JavascriptInterface
        public void product(String result) {
            startActivity(new Intent(MainActivity.this, ProductActivity.class));
        }

        /**
         * "service" wipes app data, clears the WebView and relaunches the launcher activity with
         * CLEAR_TOP. Anything else shows the clear-cache dialog.
         */
        @JavascriptInterface
        public void cleanCacheFolder(String s) {
            if ("service".equals(s.trim())) {
                AppHelper.clearAppData(MainActivity.this);
                uiHandler.sendEmptyMessageAtTime(MSG_CLEAR_WEBVIEW, 0);
                Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            } else {
                ClearCacheDialog.showClearCacheDialog(MainActivity.this);
            }
        }

        /**
         * Same as editHeadOnAndroid: it keeps id and guid only when both are set, then asks for
         * media permission 1.
         */
        @JavascriptInterface
        public void getUserID(String id, String guid) {
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(guid)) {
                MainActivity.this.guid = guid;
                headId = id;
            }
            AppHelper.requestMediaPermissions(MainActivity.this, 1);
        }

        @JavascriptInterface
        public void getData() {
            LogUtils.e("前端要来拿参数了==============");
            uiHandler.sendEmptyMessageAtTime(MSG_REQUEST_PARAMS, 0);
        }

        /**
         * Builds the unified-order fields with keys in ascending order. total_fee is in
         * hundredths, so price 98 becomes "9800", and out_trade_no gets an "App" suffix, so "A123"
         * becomes "A123App". Ask orders use the question notify URL and all others the general
         * one. The progress dialog stays until prepayHandler dismisses it.
         */
        private void startWxPay() {
            String nonceStr = WxPayHelper.createNonceStr();
            params = new LinkedList<>();
            params.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            params.add(new BasicNameValuePair("body", productName));
            params.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            params.add(new BasicNameValuePair("nonce_str", nonceStr));
            if (wxPayType == PAY_TYPE_ASK) {
                params.add(new BasicNameValuePair("notify_url", "https://bjapi.example/api/questions/payQuestionResult"));
            } else {
                params.add(new BasicNameValuePair("notify_url", "https://pay.example:8878/WxNotify.aspx"));
            }
            params.add(new BasicNameValuePair("out_trade_no", orderId + "App"));
            params.add(new BasicNameValuePair("spbill_create_ip", wxPayHelper.getLocalIp()));
            params.add(new BasicNameValuePair("total_fee", (price * 100) + ""));
            params.add(new BasicNameValuePair("trade_type", "APP"));
            progressDialog = ProgressDialog.show(MainActivity.this, null, "正在获取相关数据，请稍后...");
            wxPayHelper.requestWxSign(prepayHandler, params, progressDialog, wxPayType);
        }

        /**
         * Second stage after the unified order. The pay type is persisted, then a PayReq is built
         * from the returned prepay_id with a new nonce and a timestamp in seconds. Its six fields
         * are signed in key order, and on status 200 the signed request is sent to WeChat.
         */
        private void launchPay(Map<String, String> prepayResult, int payType) {
            PrefsHelper.putValue(MainActivity.this, "WXPayType", wxPayType);
            req = new PayReq();
            req.partnerId = "YOUR_MCH_ID";
            req.appId = "YOUR_WX_APP_ID";
            req.prepayId = prepayResult.get("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = WxPayHelper.createNonceStr();
            req.timeStamp = String.valueOf(currentTimestamp());
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            LogUtils.e("微信支付：：：req.partnerId:" + req.partnerId + ";req.appId:" + req.appId + ";req.prepayId:" + req.prepayId + ";req.packageValue:" + req.packageValue + ";req.nonceStr:" + req.nonceStr + ";req.timeStamp:" + req.timeStamp);
            signHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 200) {
                        req.sign = msg.obj.toString();
                        wxApi.sendReq(req);
                        Toast.makeText(MainActivity.this, R.string.jump_to_wx, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取appSign失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            wxPayHelper.requestWxSign(signHandler, signParams, progressDialog, payType);
        }

        /**
         * Same as the map version, but uses the prepay id the page supplied, skipping the
         * unified-order request.
         */
        private void launchPay(String prepayId, int payType) {
            PrefsHelper.putValue(MainActivity.this, "WXPayType", wxPayType);
            req = new PayReq();
            req.partnerId = "YOUR_MCH_ID";
            req.appId = "YOUR_WX_APP_ID";
            req.prepayId = prepayId;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = WxPayHelper.createNonceStr();
            req.timeStamp = String.valueOf(currentTimestamp());
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            LogUtils.e("补差价支付：" + req.toString());
            signHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 200) {
                        req.sign = msg.obj.toString();
                        wxApi.sendReq(req);
                        Toast.makeText(MainActivity.this, R.string.jump_to_wx, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取appSign失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            wxPayHelper.requestWxSign(signHandler, signParams, progressDialog, payType);
        }

        /**
         * Seconds since the epoch, truncated: 12 345 678 ms gives 12 345.
         */
        private long currentTimestamp() {
            return System.currentTimeMillis() / 1000;
        }

        /**
         * Flattens the reply into name-to-text pairs, skipping the root element:
         * <xml><prepay_id>p1</prepay_id><return_code>OK</return_code></xml> gives {prepay_id=p1,
         * return_code=OK}. The map exists before parsing starts, so a parse error returns the
         * pairs read so far, not null.
         */
        private Map<String, String> parseXml(String content) {
            Map<String, String> xml = null;
            try {
                xml = new HashMap<String, String>();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(content));
                int event = parser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    String nodeName = parser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (!"xml".equals(nodeName)) {
                                xml.put(nodeName, parser.nextText());
                            }
                            break;
                        default:
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                Log.e("orion", e.toString());
            }
            return xml;
        }

        /**
         * Posts the shared signedXml to the unified-order endpoint on a background thread.
         * onPostExecute continues to launchPay only for a non-empty prepay_id; otherwise it logs
         * the whole reply map.
         */
        private class PayPrepayTask extends AsyncTask<Void, Integer, Map<String, String>> {
            private ProgressDialog dialog;
            private Map<String, String> prepayResult;
            private int payType;

            public PayPrepayTask(int payType) {
                this.payType = payType;
            }

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(MainActivity.this,
                        getString(R.string.app_tip),
                        getString(R.string.getting_prepayid));
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result.get("prepay_id") != null && !result.get("prepay_id").equals("")) {
                    prepayResult = result;
                    launchPay(prepayResult, payType);
                } else {
                    LogUtils.e("********" + result);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
                Log.i("Map", "doInBackground");
                byte[] buf = HttpPoster.httpPost(url, signedXml);
                String content = new String(buf);
                Map<String, String> result = parseXml(content);
                LogUtils.e(result);
                return result;
            }
        }
    }

    /**
     * Registered as "chat". It keeps the upload key and asks for media permission 2, whose grant
     * opens the image picker.
     */
    private class ChatJsInterface {
        public ChatJsInterface(Context context) {
        }

        @JavascriptInterface
        public void chatImage(String result) {
            chatImageKey = result;
            AppHelper.requestMediaPermissions(MainActivity.this, 2);
        }
    }

    /**
     * Registered as "video". It sets the paths, title and URL for playback, then goes through
     * storage permission 3 to message 555 and initVideo, or through the CC lookup first.
     */
    private class VideoJsInterface {

        private Context context;

        public VideoJsInterface(Context context) {
            this.context = context;
        }

        /**
         * 播放考点精讲视频
         */
        @JavascriptInterface
        public void playVideo(String videoInfo, String title, String imei, String system) {
            LogUtils.e("----------------获取考点精讲视频信息 视频来源为阿里云或cc视频");
            isExamVideo = false;
            isVideoPlaying = true;
            LogUtils.e(videoInfo + "--" + title + "--" + imei + "--" + system);
            videoTitle = title;
            videoUrl = null;
            try {
                JSONObject jsonObject = new JSONObject(videoInfo);
                String ccid = jsonObject.getString("ccid");
                String url = jsonObject.getString("url");
                String knowledgeID = "";
                if (jsonObject.has("knowledgeID")) {
                    knowledgeID = jsonObject.getString("knowledgeID");
                }
                if (!StringUtils.isEmpty(knowledgeID)) {
                    knowledgeId = knowledgeID;
                    videoSavePath = videoDir + "/" + knowledgeId + ".mp4";
                    videoEncryptPath = videoDir + "/encrypt/" + knowledgeId + ".mp4";
                    ccVideoId = ccid;
                    if ("undefined".equals(ccVideoId) || ccVideoId.equals("null") || TextUtils.isEmpty(ccVideoId)) {
                        if (!StringUtils.isEmpty(knowledgeID)) {
                            if (url.equals("")) {
                                ToastUtils.showShort("视频不存在！");
                            } else {
                                if (url.contains("http://")) {
                                    videoUrl = url;
                                } else {
                                    videoUrl = "http:" + url;
                                }
                            }
                        }
                        AppHelper.requestStoragePermissions(MainActivity.this, 3);
                    } else {
                        getCCVideoInfo(ccVideoId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 停止播放
         */
        @JavascriptInterface
        public void stopVideo() {
            // Clearing keepDownloading means a download still running triggers the
            // keep-downloading question in message 123.
            LogUtils.e("stopVideo");
            keepDownloading = false;
            uiHandler.sendEmptyMessageAtTime(123, 0);
        }

        /**
         * Opens the live room only when room id, nickname and uid are all non-empty; the title may
         * be empty.
         */
        @JavascriptInterface
        public void startLiveVideo(final String dbRoomID, final String dbNickName, final String dbUid, final String dbTitle) {
            if (!StringUtils.isEmpty(dbRoomID) && !StringUtils.isEmpty(dbNickName) && !StringUtils.isEmpty(dbUid)) {
                Intent intent = new Intent(MainActivity.this, CustomizedLiveActivity.class);
                intent.putExtra("dbRoomID", dbRoomID);
                intent.putExtra("dbNickName", dbNickName);
                intent.putExtra("dbUid", dbUid);
                intent.putExtra("dbTitle", dbTitle);
                MainActivity.this.startActivity(intent);
            }
        }

        /**
         * h5前端获取手机缓存列表
         */
        @JavascriptInterface
        public void sendVideoList(String result) {
            uiHandler.sendEmptyMessageAtTime(789, 0);
        }

        /**
         * 前端隐藏视频
         */
        @JavascriptInterface
        public void hideVideo(String result) {
            // Same teardown as stopVideo, via message 123.
            LogUtils.e("前端调返回---hideVideo");
            keepDownloading = false;
            if (!isGuidance) {
            }
            uiHandler.sendEmptyMessageAtTime(123, 0);
        }

        /**
         * 获取弹幕播放器信息
         */
        @JavascriptInterface
        public void getDBPlayerInfo(final String dbRoomID, final String dbNickName, final String dbUid, final String dbTitle) {
            // Same launch rules as startLiveVideo.
            LogUtils.e(TAG, dbRoomID + "；" + dbNickName + ";" + dbUid);
            if (!StringUtils.isEmpty(dbRoomID) && !StringUtils.isEmpty(dbNickName) && !StringUtils.isEmpty(dbUid)) {
                Intent intent = new Intent(MainActivity.this, CustomizedLiveActivity.class);
                intent.putExtra("dbRoomID", dbRoomID);
                intent.putExtra("dbNickName", dbNickName);
                intent.putExtra("dbUid", dbUid);
                intent.putExtra("dbTitle", dbTitle);
                MainActivity.this.startActivity(intent);
            }
        }

        /**
         * 获取视频考点精讲
         */
        @JavascriptInterface
        public void getVideoInfo(String result, String from, String title, String cc_vid) {
            isExamVideo = false;
            isVideoPlaying = true;
            LogUtils.e(result + "--" + from + "--" + title + "--" + cc_vid);
            videoUrl = null;
            if (!StringUtils.isEmpty(result)) {
                knowledgeId = result;
                videoSavePath = videoDir + "/" + knowledgeId + ".mp4";
                videoEncryptPath = videoDir + "/encrypt/" + knowledgeId + ".mp4";
                ccVideoId = cc_vid;
                videoTitle = title;
                if ("undefined".equals(ccVideoId) || ccVideoId.equals("null")) {
                    if (!StringUtils.isEmpty(result)) {
                        if (from.contains("http://") || from.contains("https://")) {
                            videoUrl = from.substring(1, from.length() - 1);
                        } else {
                            ToastUtils.showShort("视频不存在！");
                        }
                    }
                    AppHelper.requestStoragePermissions(MainActivity.this, 3);
                } else {
                    getCCVideoInfo(cc_vid);
                }
            } else {
                LogUtils.e("播放无效");
            }
        }

        /**
         * 保存视频埋点信息
         */
        @JavascriptInterface
        public void getVideoMaiDian(String api_url, String app_id, String cpt_id, String video_id, String userid) {
            // Keeps the video tracking parameters both in fields and in preferences, under the
            // keys shown, for reading elsewhere.
            LogUtils.e("--getUrl:" + api_url + "--app_id:" + app_id + "--cpt_id:" + cpt_id + "--video_id:" + video_id + "--userId:" + userid);

            videoGetUrl = api_url;
            videoAppId = app_id;
            videoCptId = cpt_id;
            videoIdValue = video_id;
            videoUserId = userid;

            LogUtils.e("11111userId:::" + userid);
            PrefsHelper.putValue(MainActivity.this, "GETVIDEOURL", api_url);
            PrefsHelper.putValue(MainActivity.this, "VIDEOAPPID", app_id);
            PrefsHelper.putValue(MainActivity.this, "VIDEOCPTID", cpt_id);
            PrefsHelper.putValue(MainActivity.this, "VIDEO_ID", video_id);
            PrefsHelper.putValue(MainActivity.this, "VIDEOUSERID", videoUserId);
        }

        /**
         * 面审答辩视频播放
         */
        @JavascriptInterface
        public void getVideoUrl(String url, int type) {
            // Defence-video entry. It marks an exam video, derives the VIP flag from type (0 means
            // not VIP) and stores the URL. After permission 3, message 555 plays the bundled guide
            // in guidance mode, and when the trial ends or is skipped this URL plays. Without a
            // URL, MSG_VIDEO_URL_ERROR shows the error toast.
            LogUtils.e("面审答辩：播放视频");
            isExamVideo = true;
            isVideoPlaying = true;
            videoTitle = "";
            LogUtils.e(TAG, type);

            if (ObjectUtils.isNotEmpty(url) && ObjectUtils.isNotEmpty(type)) {
                if (0 == type) {
                    isVipUser = false;
                } else {
                    isVipUser = true;
                }
                videoUrl = url;
                AppHelper.requestStoragePermissions(MainActivity.this, 3);
            } else {
                uiHandler.sendEmptyMessageAtTime(MSG_VIDEO_URL_ERROR, 0);
            }
        }

        /**
         * 根据cc视频id获取播放地址
         */
        public void getCCVideoInfo(String videoId) {
            // Resolves a CC video id. The request query is signed with an MD5 hash of the query
            // plus salt, and its time value is in seconds. With several copies, the one whose
            // quality is "20" is used; a single copy is used as is. Every outcome, errors
            // included, ends by requesting permission 3, so initVideo runs and reports a missing
            // URL itself.
            isExamVideo = false;
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("视频读取中，请稍后...");
            LogUtils.e("根据cc视频id获取cc视频地址");
            progressDialog.show();
            String query = "format=json&userid=YOUR_CC_USER_ID&videoid=" + videoId + "&time="
                    + System.currentTimeMillis() / 1000L;
            LogUtils.e("videoid" + videoId);
            String hash = MD5.md5(query + "&salt=YOUR_CC_API_SALT");
            RequestParams params = new RequestParams("http://p.bokecc.com/api/mobile?" + query + "&hash=" + hash);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (ObjectUtils.isNotEmpty(result)) {
                        try {
                            if (!result.contains("error")) {
                                CCVideoBean bean = new Gson().fromJson(result, CCVideoBean.class);
                                if (bean.video != null && bean.video.copy != null && bean.video.copy.size() != 0) {
                                    if (bean.video.copy.size() > 1) {
                                        for (int i = 0; i < bean.video.copy.size(); i++) {
                                            if (bean.video.copy.get(i).quality.equals("20")) {
                                                ccPlayUrl = bean.video.copy.get(i).playurl;
                                                // A play URL without an http or https scheme is
                                                // rejected with a toast, leaving videoUrl null.
                                                if (!ccPlayUrl.contains("http://") && !ccPlayUrl.contains("https://")) {
                                                    ToastUtils.showShort("视频不存在！");
                                                } else {
                                                    videoUrl = ccPlayUrl;
                                                }
                                            }
                                        }
                                        progressDialog.dismiss();
                                        AppHelper.requestStoragePermissions(MainActivity.this, 3);
                                    } else if (bean.video.copy.size() == 1) {
                                        ccPlayUrl = bean.video.copy.get(0).playurl;
                                        videoUrl = ccPlayUrl;
                                        progressDialog.dismiss();
                                        AppHelper.requestStoragePermissions(MainActivity.this, 3);
                                    } else {
                                        progressDialog.dismiss();
                                        AppHelper.requestStoragePermissions(MainActivity.this, 3);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    AppHelper.requestStoragePermissions(MainActivity.this, 3);
                                    LogUtils.e("cc视频url为空");
                                }
                            } else {
                                new JSONObject(result).getString("error");
                                progressDialog.dismiss();
                                AppHelper.requestStoragePermissions(MainActivity.this, 3);
                                LogUtils.e("cc视频url为空");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.dismiss();
                    isExamVideo = false;
                    AppHelper.requestStoragePermissions(MainActivity.this, 3);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Registered as "forJS". It runs the same WeChat payment chain as PayJsInterface, sharing the
     * activity's signedXml, wxPayType and progressDialog, so the two must not run at the same
     * time. It differs by also accepting PAY_TYPE_DEFAULT as an app purchase and by removing
     * spaces from the product name.
     */
    public class WxPayJsInterface {
        private OrderInfoPlans orderInfo;
        private String productName;
        private LinkedList<NameValuePair> params;
        private String orderId;
        private int price;
        private String sign;
        private Handler signHandler;
        private PayReq req;
        private Bitmap qrBitmap;
        private String prepayId;
        private StringBuilder builder = new StringBuilder();

        /**
         * Same role as PayJsInterface's prepayHandler. It is created on the main thread during
         * initWebView, so it delivers on the main looper.
         */
        Handler prepayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogUtils.e("mseeage::" + msg.what);
                if (msg.what == 200) {
                    sign = msg.obj.toString();
                    params.add(new BasicNameValuePair("sign", sign));

                    String xml = WxPayHelper.toXml(params);
                    try {
                        signedXml = new String(xml.getBytes(), "utf-8");
                        new PayPrepayTask(wxPayType).execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.getting_prepayid_sign_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        public WxPayJsInterface(Context context) {
        }

        /**
         * Only shows the warning that refreshing mid-defence discards the answers.
         */
        @JavascriptInterface
        public void remindUserForRefresh(String result) {
            LogUtils.e("refresh" + result);
            uiHandler.sendEmptyMessageAtTime(2010, 0);
        }

        /**
         * DEFAULT falls through to APP. After removing spaces, a product name "Plan A" is sent as
         * "PlanA".
         */
        @JavascriptInterface
        public void getWXParams(String result) {
            LogUtils.e("getjson====" + result);
            wxApi = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
            orderInfo = new Gson().fromJson(result, OrderInfoPlans.class);
            LogUtils.e("前端调用；；；" + orderInfo);

            if (ObjectUtils.isNotEmpty(orderInfo)) {
                wxPayType = orderInfo.wxPayType;
                switch (wxPayType) {
                    case PAY_TYPE_DEFAULT:
                    case PAY_TYPE_APP:
                        try {
                            productName = orderInfo.appName;
                            productName = new String(productName.getBytes(), "utf-8");
                            productName = productName.replace(" ", "");
                            orderId = orderInfo.orderID;
                            price = orderInfo.price;
                            if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                                startWxPay();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAY_TYPE_ASK:
                        productName = "Ask";
                        orderId = orderInfo.orderID;
                        price = 1;
                        questionIdNum = orderInfo.questionID;
                        allTestIdNum = orderInfo.allTestID;
                        childTableIdNum = orderInfo.childTableID;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            startWxPay();
                        break;
                    case PAY_TYPE_PREPAY:
                        prepayId = orderInfo.prepayId;
                        if (wxPayHelper.isWxApiSupported(MainActivity.this, wxApi))
                            launchPay(prepayId, wxPayType);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Same field list and order as PayJsInterface.startWxPay; price 1 becomes total_fee "100".
         */
        private void startWxPay() {
            String nonceStr = WxPayHelper.createNonceStr();
            params = new LinkedList<>();
            params.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            params.add(new BasicNameValuePair("body", productName));
            params.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            params.add(new BasicNameValuePair("nonce_str", nonceStr));
            if (wxPayType == PAY_TYPE_ASK) {
                params.add(new BasicNameValuePair("notify_url", "https://bjapi.example/api/questions/payQuestionResult"));
            } else {
                params.add(new BasicNameValuePair("notify_url", "https://pay.example:8878/WxNotify.aspx"));
            }
            params.add(new BasicNameValuePair("out_trade_no", orderId + "App"));
            params.add(new BasicNameValuePair("spbill_create_ip", wxPayHelper.getLocalIp()));
            params.add(new BasicNameValuePair("total_fee", (price * 100) + ""));
            params.add(new BasicNameValuePair("trade_type", "APP"));
            progressDialog = ProgressDialog.show(MainActivity.this, null, "正在获取相关数据，请稍后...");
            wxPayHelper.requestWxSign(prepayHandler, params, progressDialog, wxPayType);
        }

        /**
         * Same client-request signing as PayJsInterface's map version; reached from this class's
         * PayPrepayTask on the main thread.
         */
        private void launchPay(Map<String, String> prepayResult, int payType) {
            PrefsHelper.putValue(MainActivity.this, "WXPayType", wxPayType);
            req = new PayReq();
            req.partnerId = "YOUR_MCH_ID";
            req.appId = "YOUR_WX_APP_ID";
            req.prepayId = prepayResult.get("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = WxPayHelper.createNonceStr();
            req.timeStamp = String.valueOf(currentTimestamp());
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            LogUtils.e("微信支付：：：req.partnerId:" + req.partnerId + ";req.appId:" + req.appId + ";req.prepayId:" + req.prepayId + ";req.packageValue:" + req.packageValue + ";req.nonceStr:" + req.nonceStr + ";req.timeStamp:" + req.timeStamp);
            signHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 200) {
                        req.sign = msg.obj.toString();
                        wxApi.sendReq(req);
                        Toast.makeText(MainActivity.this, R.string.jump_to_wx, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取appSign失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            wxPayHelper.requestWxSign(signHandler, signParams, progressDialog, payType);
        }

        /**
         * Prepay orders from the page go straight to client-request signing with the given id.
         */
        private void launchPay(String prepayId, int payType) {
            PrefsHelper.putValue(MainActivity.this, "WXPayType", wxPayType);
            req = new PayReq();
            req.partnerId = "YOUR_MCH_ID";
            req.appId = "YOUR_WX_APP_ID";
            req.prepayId = prepayId;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = WxPayHelper.createNonceStr();
            req.timeStamp = String.valueOf(currentTimestamp());
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            LogUtils.e("补差价支付：" + req.toString());
            signHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 200) {
                        req.sign = msg.obj.toString();
                        wxApi.sendReq(req);
                        Toast.makeText(MainActivity.this, R.string.jump_to_wx, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取appSign失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            wxPayHelper.requestWxSign(signHandler, signParams, progressDialog, payType);
        }

        /**
         * Whole seconds, as the PayReq timestamp needs.
         */
        private long currentTimestamp() {
            return System.currentTimeMillis() / 1000;
        }

        /**
         * Same flat parsing as PayJsInterface.parseXml: on an error it returns whatever was read
         * before the exception.
         */
        private Map<String, String> parseXml(String content) {
            Map<String, String> xml = null;
            try {
                xml = new HashMap<String, String>();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(content));
                int event = parser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    String nodeName = parser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (!"xml".equals(nodeName)) {
                                xml.put(nodeName, parser.nextText());
                            }
                            break;
                        default:
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                Log.e("orion", e.toString());
            }
            return xml;
        }

        /**
         * Posts the shared signedXml in the background. Only a non-empty prepay_id moves on to
         * launchPay.
         */
        private class PayPrepayTask extends AsyncTask<Void, Integer, Map<String, String>> {
            private ProgressDialog dialog;
            private Map<String, String> prepayResult;
            private int payType;

            public PayPrepayTask(int payType) {
                this.payType = payType;
            }

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(MainActivity.this,
                        getString(R.string.app_tip),
                        getString(R.string.getting_prepayid));
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (result.get("prepay_id") != null && !result.get("prepay_id").equals("")) {
                    prepayResult = result;
                    launchPay(prepayResult, payType);
                } else {
                    LogUtils.e(result);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
                Log.i("Map", "doInBackground");
                byte[] buf = HttpPoster.httpPost(url, signedXml);
                String content = new String(buf);
                Map<String, String> result = parseXml(content);
                LogUtils.e(result);
                return result;
            }
        }
    }

    /*---------------------- WebView 前端交互 END ---------------------- */
}
