/*
 * Gets the device id and signing key that NetworkCore uses for later requests, either from
 * SharedPreferences or by a device-init POST. It installs them with putConfig and setSignKey
 * before reporting 0. A failed POST reports its code and message; if the call was a forced
 * refresh, it also wipes the stored device credentials and the stored config.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.NetworkCore;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.support.CommonParams;

public class DeviceInit {

    /**
     * Empty strings make the next initDevice treat the credentials as missing and go to the
     * network.
     */
    public static void clearDeviceCache() {
        SharedPreferences prefs =
                Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        prefs.edit().putString("netease_yofun_init_id", "").apply();
        prefs.edit().putString("netease_yofun_init_key", "").apply();
    }

    static void initDevice(final boolean clearCache, final boolean fullInfo, final UserApi.ResultCallback callback) {
        SharedPreferences prefs =
                Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("netease_yofun_init_id", "");
        String deviceKey = prefs.getString("netease_yofun_init_key", "");
        // Stored credentials are reused only when no refresh is forced and both id and key are
        // non-empty; if either one is empty, a new POST is sent.
        if (!clearCache && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceKey)) {
            NetworkCore.getInstance().putConfig("X-Param-device-id", deviceId);
            NetworkCore.getInstance().setSignKey(deviceKey);
            if (callback != null) {
                callback.onDeviceResult(0, "");
            }
            return;
        }
        // Anonymous Post subclass whose instance initializer sets the content and handlers before
        // send() runs.
        new Post<DeviceResponse>("https://api.example/api/v1/device_init") {
            {
                mContent = CommonParams.getDeviceInfo(fullInfo);
                mSuccess = new Success<DeviceResponse>() {
                    @Override
                    public void onSuccess(@NonNull DeviceResponse response) {
                        SharedPreferences prefs =
                                Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init",
                                        Context.MODE_PRIVATE);
                        prefs.edit().putString("netease_yofun_init_id", response.getDeviceId()).apply();
                        prefs.edit().putString("netease_yofun_init_key", response.getDeviceKey()).apply();
                        // The new id and key go both to preferences, for later runs, and to
                        // NetworkCore, for the requests made now.
                        NetworkCore.getInstance().putConfig("X-Param-device-id", response.getDeviceId());
                        NetworkCore.getInstance().setSignKey(response.getDeviceKey());
                        if (callback != null) {
                            callback.onDeviceResult(0, "");
                        }
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String message) {
                        if (callback != null) {
                            callback.onDeviceResult(code, message);
                        }
                        // The callback hears of the failure before the caches are wiped. After a
                        // forced refresh fails, no device or config data remains, so the next load
                        // must use the network.
                        if (clearCache) {
                            clearDeviceCache();
                            ConfigLoader.ConfigCache.clearPrefs();
                        }
                    }
                };
            }
        }.send();
    }
}
