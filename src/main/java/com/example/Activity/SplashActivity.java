/*
 * Shows a full-screen welcome image and then moves on to MainActivity. onCreate picks which image
 * view is visible and calls jumpToMain, which posts a delayed start of MainActivity on the shared
 * handler; onDestroy clears that handler's queue. The handler also drives a countdown label that
 * opens MainActivity when it reaches zero. VersionCheckThread fetches a remote version marker,
 * compares it with the one stored under "Data", clears app data when they differ and then signals
 * the handler with msgVersionChecked.
 */
package com.example.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.example.util.AppHelper;
import com.example.util.PrefsHelper;
import com.fenvatec.zhuzhiyishi.Activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends Activity {

	// ui
	private ImageView adImage;
	private GifImageView adGifImage;
	private TextView skipText;

	/**
	 * Seconds shown on the skip label; each message with what == 0 lowers it by one while it is
	 * above zero.
	 */
	private int countdown;
	private final int msgVersionChecked = 1101;
	private String isOneState;

	/**
	 * The handler is bound to the looper of the thread that constructs the activity. For what ==
	 * 0, a countdown of 3 gives the labels 2, 1 and 0 over three messages, and the third message
	 * also starts MainActivity and finishes the splash.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (countdown > 0) {
					countdown--;
					skipText.setText("点击跳过" + countdown + "s");
					if (countdown == 0) {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			if (msg.what == msgVersionChecked){
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		adImage = (ImageView) findViewById(R.id.show_ad);
		adGifImage = (GifImageView) findViewById(R.id.show_ad_gif);
		if ("zzysp".equals("ying")) {
			isOneState = (String) PrefsHelper.getValue(SplashActivity.this, "isOne", "true");
			if (isOneState==null||isOneState=="") {
				adGifImage.setVisibility(View.VISIBLE);
				adImage.setVisibility(View.GONE);
				PrefsHelper.putValue(SplashActivity.this, "isOne", "false");
			} else {
				// A stored "true", which is also the default for a missing key, shows the GIF and
				// flips the key to "false". Later launches then reach the "false" case and show
				// the static image, and any other stored value changes nothing.
				switch (isOneState) {
					case "true":
						adGifImage.setVisibility(View.VISIBLE);
						adImage.setVisibility(View.GONE);
						PrefsHelper.putValue(SplashActivity.this, "isOne", "false");
						break;
					case "false":
						adGifImage.setVisibility(View.GONE);
						adImage.setVisibility(View.VISIBLE);
						adImage.setImageResource(R.drawable.welcome_ying);
						break;
				}
			}
		} else {
			// Static welcome image; the GIF view is set to GONE, so it takes no space in the
			// layout.
			adGifImage.setVisibility(View.GONE);
			adImage.setVisibility(View.VISIBLE);
			adImage.setImageResource(R.drawable.welcome);
		}

		jumpToMain();

	}

	////////////////////////////功能方法////////////////////////////

	// 跳转至主页面
	public void jumpToMain() {
		// Posts on the handler field, so onDestroy drops the jump if the user leaves first.
		// finish() keeps the splash out of the back stack.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1800);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes queued countdown messages as well as posted runnables.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * Does blocking network work off the main thread and reports back only through
	 * handler.sendEmptyMessage. It expects a body of the form "android:<marker>".
	 */
	class VersionCheckThread extends Thread {
		public void run() {
			String data = (String) PrefsHelper.getValue(SplashActivity.this,"Data","20170325");
			LogUtils.e("----data==="+data);
			HttpURLConnection conn = null;
			try {

				// The timestamp query parameter makes each request URL unique, so a cached copy is
				// not served.
				URL url = new URL("http://updates.example/ver.js?v="+System.currentTimeMillis());
				LogUtils.e("url=="+url);
				conn = (HttpURLConnection) url
						.openConnection();
				// Connect and read each time out after 60 000 ms, and a timeout surfaces as an
				// IOException caught below.
				conn.setConnectTimeout(1000*60);
				conn.setReadTimeout(1000*60);

				InputStream is = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));// InputStreamReader是一个字节流通向字符流的桥梁
				StringBuilder sb = new StringBuilder();
				// Lines are appended without separators, so a multi-line body is joined into one
				// string before it is trimmed and split on ':'.
				for (String line = null; (line = bufferedReader.readLine()) != null;) {// readLine方法在读到行末端时返回，行末端的含义是,
					// 在读取字符序列时遇到了一个 '\n' (U+000A)，'\r' (U+000D)，或 "\r\n" (U+000D, U+000A)。
					sb.append(line);
				}
				bufferedReader.close();
				String content = sb.toString().trim();
				String[] split = content.split(":");
				LogUtils.e("七牛更新s==="+content);
				// Any other prefix leaves the stored marker untouched but still sends msgVersionChecked.
				if ("android".equals(split[0])) {
					// Example: the body "android:42" splits to ["android", "42"]; with "41"
					// stored, app data is cleared and "42" is stored. The marker is written after
					// clearAppData, so a clear that also wipes preferences still leaves the new
					// marker.
					if (!data.equals(split[1])) {
						LogUtils.e("七牛更新");
						data = split[1].trim();
						AppHelper.clearAppData(SplashActivity.this);
						PrefsHelper.putValue(SplashActivity.this, "Data",data);
					}else {
						// Here data equals split[1], which holds no colon, so markerParts has one
						// element and the same marker is written back.
						String[] markerParts = data.split(":");
						String marker = markerParts.length>1?markerParts[1]:markerParts[0];
						PrefsHelper.putValue(SplashActivity.this, "Data",marker);
					}
				}
				handler.sendEmptyMessage(msgVersionChecked);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// conn stays null if building the URL or opening the connection fails, hence the
				// check.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
