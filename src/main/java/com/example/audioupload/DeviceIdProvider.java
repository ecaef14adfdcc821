/*
 * Returns a device identifier: the Android ID when the system provides a non-empty one, otherwise
 * a random UUID created once and kept in private SharedPreferences.
 */
package com.example.audioupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：优先用 Android ID，取不到时生成一次并保存
 */
public class DeviceIdProvider {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private Context context;

    public DeviceIdProvider(Context context) {
        // Holding the application context keeps an activity passed in from being retained.
        this.context = context.getApplicationContext();
    }

    public String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty rejects both null and "", so only a real Android ID is returned
        // directly.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the UUID is stored before it is returned and later
            // calls get the same value.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
