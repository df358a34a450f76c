/*
 * Builds the common values sent with requests: a header map of SDK version, app id and persistent
 * client id, and a device-info map whose hardware fields are filled only on request. App metadata,
 * preferences, settings and the Android id are all read through the Application held by the Api
 * singleton. That Application must therefore be available before any method here that uses it is
 * called.
 */
package com.netease.yofun.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.yofun.external.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonParams {

    /**
     * Returns "" for null or empty input and otherwise at most maxLength characters, e.g. a
     * 300-character kernel string with maxLength 249 keeps its first 249.
     */
    private static String truncate(CharSequence s, int maxLength) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return (s.length() > maxLength ? s.subSequence(0, maxLength) : s).toString();
    }

    @NonNull
    public static Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>(8);
        headers.put("X-Param-cv", getSdkVersion());
        headers.put("X-Param-app-id", getAppId());
        headers.put("X-Param-client-id", getClientId());
        // Every header key is present even when empty, so the header set has the same keys on
        // every call.
        headers.put("X-Param-channel", "");
        headers.put("X-Param-channel-cv", "");
        headers.put("X-Param-device-id", "");
        return headers;
    }

    @SuppressLint("HardwareIds")
    @NonNull
    public static Map<String, Object> getDeviceInfo(final boolean includingDeviceInfo) {
        // With includingDeviceInfo false, all keys are still present but the four device fields
        // are empty, so the map's keys never depend on the flag.
        final Map<String, Object> deviceInfo = new HashMap<>(20);
        deviceInfo.put("system_id", includingDeviceInfo ? getAndroidId() : "");
        deviceInfo.put("uname", includingDeviceInfo ? truncate(readKernelVersion(), 249) : "");
        // Joins maker, device and model with commas, e.g. maker "m", device "d", model "x" gives
        // "m,d,x".
        deviceInfo.put("device_type", includingDeviceInfo ? Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL : "");
        deviceInfo.put("serial", includingDeviceInfo ? truncate(Build.SERIAL, 99) : "");
        deviceInfo.put("phone_imei", "000000000000000");
        deviceInfo.put("resolution", "");
        deviceInfo.put("system_name", "");
        deviceInfo.put("system_version", "");
        deviceInfo.put("max_mem", "");
        deviceInfo.put("wifi_mac", "");
        deviceInfo.put("fingerprint", "");
        deviceInfo.put("phone_gsm", "");
        deviceInfo.put("sensor", "");
        return deviceInfo;
    }

    private static String getAndroidId() {
        return Settings.System.getString(Api.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    public static String getAppId() {
        final Bundle metaData = getMetaData();
        // A missing metadata bundle and a missing key both yield "", so the app id is never null.
        return metaData != null ? metaData.getString("YOFUN_APP_ID", "") : "";
    }

    /**
     * The id is generated once: a random UUID with its hyphens removed (32 hex characters) is
     * stored in private preferences and returned on every later call until app data is cleared.
     * apply writes in the background, but the new value is returned directly, so the first caller
     * still gets it.
     */
    public static String getClientId() {
        final SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_uuid", Context.MODE_PRIVATE);
        String id = sp.getString("client_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            id = id.replaceAll("-", "");
            sp.edit().putString("client_id", id).apply();
        }
        return id;
    }

    @Nullable
    private static Bundle getMetaData() {
        // If the package lookup fails, the trace is printed and null is returned, which getAppId
        // turns into "".
        final Context base = Api.getInstance().getApplication().getBaseContext();
        try {
            ApplicationInfo info = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static String getSdkName() {
        return "NETEASE SDKHUB";
    }

    /**
     * Joins all lines of /proc/version without separators; if the file cannot be read or is blank,
     * it falls back to the os.version system property.
     */
    private static String readKernelVersion() {
        final StringBuilder builder = new StringBuilder();
        try {
            final File file = new File("/proc", "version");
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();

        } catch (Exception ignored) {
        }

        String result = builder.toString().trim();
        if (TextUtils.isEmpty(result)) {
            result = System.getProperty("os.version");
        }
        return result;
    }

    @NonNull
    public static String getSdkVersion() {
        return "1.0.9.9";
    }
}
