/*
 * Maps the active connection from ConnectivityManager onto six int codes. Mobile data is split by
 * subtype into a 4G-and-above group and everything else.
 */
package com.example.video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型判断
 */
public class NetworkUtils {

    /** 无网络 */
    public static final int NETWORK_NONE = 1;
    /** 移动网络（2G/3G） */
    public static final int NETWORK_MOBILE = 2;
    /** WiFi */
    public static final int NETWORK_WIFI = 3;
    /** 移动网络（4G 及以上） */
    public static final int NETWORK_MOBILE_4G = 4;
    /** 有线网络 */
    public static final int NETWORK_ETHERNET = 5;
    /** 其它网络 */
    public static final int NETWORK_OTHER = 6;

    /**
     * 当前网络类型：1 无网络，2 移动网络（2G/3G），3 WiFi，4 移动网络（4G 及以上），5 有线网络，6 其它网络。
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Only the LTE, IWLAN and NR subtypes count as 4G or above; HSPA, UMTS, EDGE and
                // unknown subtypes fall to NETWORK_MOBILE.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NETWORK_MOBILE_4G;
                    default:
                        return NETWORK_MOBILE;
                }
            default:
                // Bluetooth, VPN and any other connection type land here.
                return NETWORK_OTHER;
        }
    }
}
