/*
 * Decides whether a stored configuration can be reused or must be fetched again, and turns the
 * result into the codes that callers act on. Each entry point loads a fresh ConfigCache from
 * SharedPreferences and goes through loadConfigInternal. That method either answers from the cache
 * or runs device init followed by the config request, whose success handler writes the response
 * back into the same cache and preferences. The entry points differ in whether they force a
 * refresh, whether full device info is sent, and how they map the cache flags to 9006 or 9007.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.support.SignatureVerifier;

class ConfigLoader {

    public interface ConfigCallback {
        void onResult(int result, String message, ConfigCache configCache);
    }

    static final class ConfigCache {
        /**
         * These defaults match what clearPrefs writes, so a fresh or cleared store gives a cache
         * that isCacheUsable rejects.
         */
        String sign = "";
        String appId = "";
        String appKey = "";
        boolean loginEnabled = true;
        boolean payEnabled = true;

        /**
         * The current field values serve as defaults for keys that are missing.
         */
        ConfigCache loadFromPrefs() {
            SharedPreferences prefs = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config",
                    Context.MODE_PRIVATE);
            sign = prefs.getString("netease_yofun_s_config_sign", sign);
            loginEnabled = prefs.getBoolean("netease_yofun_s_config_login", loginEnabled);
            payEnabled = prefs.getBoolean("netease_yofun_s_config_pay", payEnabled);
            appId = prefs.getString("netease_yofun_s_app_id", appId);
            appKey = prefs.getString("netease_yofun_s_app_key", appKey);
            return this;
        }

        void saveResponse(ConfigResponse response) {
            // SignatureVerifier splits on the same '|'.
            sign = TextUtils.join("|", response.getPkgSign());
            appId = response.getAppId();
            appKey = response.getAppKey();
            // Both flags come from the response's forbidden block. A true value later leads to
            // code 9006 in checkSignature or loadConfigWithResult.
            payEnabled = response.getForbidden().isPayment();
            loginEnabled = response.getForbidden().isLogin();
            // save object
            SharedPreferences prefs = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config",
                    Context.MODE_PRIVATE);
            // Each key uses its own editor and apply(), so the writes reach disk asynchronously
            // rather than as one commit.
            prefs.edit().putString("netease_yofun_s_config_sign", sign).apply();
            prefs.edit().putBoolean("netease_yofun_s_config_login", loginEnabled).apply();
            prefs.edit().putBoolean("netease_yofun_s_config_pay", payEnabled).apply();
            prefs.edit().putString("netease_yofun_s_app_id", appId).apply();
            prefs.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        boolean hasAppKeys() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }

        boolean isCacheUsable() {
            // Usable only with a non-empty sign and appId and both flags false. For example, a
            // stored sign and appId with loginEnabled true still forces a network load.
            return !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(appId) && !loginEnabled && !payEnabled;
        }

        static void clearPrefs() {
            SharedPreferences prefs = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config",
                    Context.MODE_PRIVATE);
            prefs.edit().putString("netease_yofun_s_config_sign", "").apply();
            prefs.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            prefs.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            prefs.edit().putString("netease_yofun_s_app_id", "").apply();
            prefs.edit().putString("netease_yofun_s_app_key", "").apply();
        }
    }

    private static void loadConfigInternal(boolean clearCache, boolean config, final ConfigCallback callback) {
        final ConfigCache configCache = new ConfigCache().loadFromPrefs();
        // clearCache forces the network path even when the cache is usable. It is also passed to
        // DeviceInit, which then ignores stored device credentials, and config is forwarded as
        // DeviceInit's fullInfo.
        if (clearCache || !configCache.isCacheUsable()) {
            DeviceInit.initDevice(clearCache, config, new ConfigFetchCallback(configCache, callback, clearCache));
        } else {
            if (callback != null) {
                callback.onResult(0, "", configCache);
            }
        }
    }

    static void loadConfig(ConfigCallback callback) {
        // Always refreshes, sending partial device info.
        loadConfigInternal(true, false, callback);
    }

    static void loadConfigQuiet(final UserApi.ResultCallback callback) {
        loadConfigInternal(false, false, new ConfigCallback() {
            @Override
            public void onResult(int result, String message, ConfigCache configCache) {
                if (callback == null) {
                    return;
                }
                // Success is reported with an empty message, and the cache flags are not
                // consulted.
                if (result == 0) {
                    callback.onDeviceResult(0, "");
                } else {
                    callback.onDeviceResult(result, message);
                }
            }
        });
    }

    static void loadConfigWithResult(final UserApi.ResultCallback callback) {
        loadConfigInternal(false, true, new ConfigCallback() {
            @Override
            public void onResult(int result, String message, ConfigCache configCache) {
                if (result == 0) {
                    if (callback != null) {
                        // A successful load still fails with 9006 while payEnabled is true.
                        callback.onDeviceResult(configCache.payEnabled ? 9006 : 0, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onDeviceResult(result, message);
                    }
                }
            }
        });
    }

    static void refreshConfig(ConfigCallback callback) {
        // Forced refresh with full device info; ApiDelegate calls it after a successful channel
        // login.
        loadConfigInternal(true, true, callback);
    }

    static void checkSignature(boolean thirdParty, final UserApi.ResultCallback callback) {
        loadConfigInternal(false, false, new ConfigCallback() {
            @Override
            public void onResult(int result, String message, ConfigCache configCache) {
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    // A cache answered without the network always has loginEnabled false, so 9006
                    // here can come only from the network path.
                    if (configCache.loginEnabled) {
                        callback.onDeviceResult(9006, message);
                    } else {
                        // The signature is checked only when thirdParty is true. The stored sign
                        // is the '|'-joined list that saveResponse writes.
                        if (thirdParty && !SignatureVerifier.isSignatureAllowed(configCache.sign)) {
                            Lgs.e("signature error!");
                            callback.onDeviceResult(9007, "");
                        } else {
                            callback.onDeviceResult(0, "");
                        }
                    }
                } else {
                    callback.onDeviceResult(result, message);
                }
            }
        });
    }
}
