/*
 * Supports a payment flow. It checks the installed payment app's API level, builds query strings
 * and XML bodies from name/value pairs, finds a local IPv4 address and makes a random nonce.
 * requestWxSign and requestOrderResult run asynchronous GETs and report back only through Handler
 * messages, where what 200 means success.
 */
package com.example.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.AppConfig;
import com.example.Activity.MainActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;

public class WxPayHelper {
	/**
	 * Static, so every instance shares the last address found; getLocalIp also writes it while
	 * scanning interfaces.
	 */
	private static String ipAddress;
	private Context context;

	public WxPayHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns false with a toast when getWXAppSupportAPI reports 0 or a value under the threshold,
	 * true otherwise.
	 */
	public boolean isWxApiSupported(Context context, IWXAPI api) {
		boolean isVersionSupported = api.getWXAppSupportAPI() >= 0x22000001;
		if (api.getWXAppSupportAPI() == 0) {
			ToastUtils.showShort("您还没有安装微信,请安装微信。");
			return false;
		} else if (!isVersionSupported) {
			ToastUtils.showShort("微信版本过低,请您将微信升级至5.0及以上版本。");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 生成XML格式的参数
	 */
	public static String toXml(List<NameValuePair> params) {
		// Values go in unescaped between tags, so the pair (appid, abc) yields
		// "<xml><appid>abc</appid></xml>", and an empty list gives "<xml></xml>".
		StringBuilder xml = new StringBuilder();
		xml.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			xml.append("<" + params.get(i).getName() + ">");
			xml.append(params.get(i).getValue());
			xml.append("</" + params.get(i).getName() + ">");
		}
		xml.append("</xml>");
		return xml.toString();
	}

	/**
	 * 获取本地ip
	 */
	public String getLocalIp() {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi on, the address comes from the connection info; otherwise the interfaces are
		// scanned for the first non-loopback IPv4 address, with null when none is found.
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			WxPayHelper.ipAddress = intToIp(ipAddress);
		} else {
			{
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							// The condition stores each candidate's host address in the static
							// field before testing it, so a scan that finds nothing still leaves
							// the last address examined there.
							if (!inetAddress.isLoopbackAddress()
									&& InetAddressUtils
											.isIPv4Address(WxPayHelper.ipAddress = inetAddress
													.getHostAddress())) {
								WxPayHelper.ipAddress = inetAddress
										.getHostAddress();
								return WxPayHelper.ipAddress;
							}
						}
					}
				} catch (SocketException ex) {
					Log.e("WifiPreference IpAdd", ex.toString());
				}
			}
			// 未找到非回环的IPv4地址
			return null;
		}

		return WxPayHelper.ipAddress;
	}

	private String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 生成随机字符串
	 */
	public static String createNonceStr() {
		Random random = new SecureRandom();
		return MD5.md5(String.valueOf(random.nextLong()));
	}

	/**
	 * 生成参数列表字符串
	 */
	public String toQueryString(List<NameValuePair> params) {
		// Joins pairs as name=value with '&' and no encoding; (a,1),(b,2) gives "a=1&b=2", and an
		// empty list gives an empty string.
		StringBuilder url = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
				url.append(params.get(i).getName());
				url.append('=');
				url.append(params.get(i).getValue());
			if (i == params.size() - 1) {
				break;
			}
			url.append('&');
		}
		return url.toString();
	}

	/**
	 * 获取微信签名sign
	 */
	public void requestWxSign(final Handler handler,
			List<NameValuePair> params, final ProgressDialog dialog,
			final int payType) {
		String url = null;
		// The ask pay type selects the first endpoint and the lowercase "status"/"data" keys; any
		// other type uses the second endpoint and the capitalized keys. Both append AgentNo.
		if (payType == MainActivity.PAY_TYPE_ASK) {
			url = "https://api.pay-service.example/api/userpay/getSignResult?" + toQueryString(params)+ "&AgentNo=8002";
			LogUtils.e("wx_sign" + url);
		} else {
			url = "https://pay.pay-service.example:8878/WxSign.aspx?" + toQueryString(params)+ "&AgentNo=8002";
			LogUtils.e("wxparams", toQueryString(params));
		}

		final RequestParams requestParams = new RequestParams(url);
		LogUtils.e("url---" + url);
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(
					Callback.CancelledException cancelledException) {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtils.e("失败", throwable);
				// The failure toast appears only while the dialog is still showing, and the
				// handler gets no message on this path.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(context, "获取订单信息失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				onSignReceived(result);
			}

			public void onSignReceived(String result) {
				LogUtils.e("signSuccess" + result);
				// A message is sent in every case, and what stays 0 unless the status is "1" or
				// "200", so a null, unparseable or rejected result reaches the handler as a
				// non-200 message.
				Message msg = handler.obtainMessage();
				if (result != null) {
					try {
						JSONObject resultJson = new JSONObject(result);
						String status = null;
						String data = null;
						if (payType == MainActivity.PAY_TYPE_ASK) {
							status = resultJson.getString("status");
							data = resultJson.getString("data");
							LogUtils.e("一元提问：" + status + data);
						} else {
							status = resultJson.getString("Status");
							data = resultJson.getString("Data");
						}
						if (status != null	&& (status.equals("1")|| status.equals("200"))) {
							System.err.println("得到sign" + data);
							// 成功
							msg.what = 200;
							msg.obj = data;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * 获取订单结果
	 */
	public void requestOrderResult(String orderNo, final Handler handler) {
		String url = AppConfig.ORDER_CODE_URL_FORMAT.replace("%s", orderNo);
		RequestParams params = new RequestParams(url);
		// With no retries, a single network failure goes straight to onError and reaches the
		// handler as 201.
		params.setMaxRetryCount(0);
		x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Message msg = Message.obtain();
				msg.what = 201;
				msg.obj = ex.toString();
				handler.sendMessage(msg);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(JSONObject result) {
				onResultReceived(result);
			}

			public void onResultReceived(JSONObject result) {
				Message msg = Message.obtain();
				try {
					// A missing key throws JSONException, which is reported as 201 like a network
					// error; a false value gives -1 with the server's message.
					if (result.getString("success").equalsIgnoreCase("true")) {
						msg.what = 200;
					} else {
						msg.what = -1;
						msg.obj = result.getString("message");
					}
				} catch (JSONException e) {
					msg.what = 201;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}

		});
	}
}
