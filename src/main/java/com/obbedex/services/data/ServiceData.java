/*
 * Keeps account-related values in one private SharedPreferences file reached through the
 * application from MuMuApiImpl, so reading or writing the file needs that application set. The
 * four web addresses are also cached in a static field: saveWebUrls writes the file and the cache
 * together, refresh rebuilds the cache from the file, and the getters load it lazily on first use.
 * Most other values are keyed per app id, and online time is keyed per app id and user id.
 */
package com.obbedex.services.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.MuMuApiImpl;

/**
 * 服务端下发、需要在本地保留的数据
 */
public class ServiceData {

    /**
     * 账号相关状态：登录返回的网页地址、配置接口的客服与反馈地址、在线时长等，存于私有配置文件。
     * 网页地址另在内存中保留一份，refresh 时从文件重新读取。
     */
    public static class AccountState {
        private static final String PREF_FILE = "mumu_sdk_account_state";

        /**
         * Cache of the four addresses. It is null until the first save or read and is never set
         * back to null afterwards.
         */
        private static LoginEnvelope.WebUrlMapEnvelope webUrls;

        private static SharedPreferences prefs() {
            return MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }

        /**
         * 保存登录返回的网页地址
         */
        public static void update(LoginEnvelope envelope) {
            if (envelope != null) {
                saveWebUrls(envelope.webUrlMapEnvelope);
            }
        }

        public static void update(LoginEnvelope.GameTokenEnvelope envelope) {
            if (envelope != null) {
                saveWebUrls(envelope.webUrlMapEnvelope);
            }
        }

        private static void saveWebUrls(LoginEnvelope.WebUrlMapEnvelope urls) {
            // A reply without the map keeps the addresses of the last login.
            if (urls == null) {
                return;
            }
            // apply writes to disk in the background while the cache below is updated at once, so
            // the getters see the new addresses immediately.
            prefs().edit()
                    .putString("url_entry", urls.entryUrl)
                    .putString("url_coupon", urls.couponUrl)
                    .putString("url_gift", urls.giftUrl)
                    .putString("url_wallet", urls.walletUrl)
                    .apply();
            webUrls = urls;
        }

        /**
         * 登录完成后从文件重新读取网页地址
         */
        public static void refresh() {
            SharedPreferences sp = prefs();
            // Builds a fresh object rather than reusing the cached one, and a key that was never
            // saved reads back as null.
            LoginEnvelope.WebUrlMapEnvelope urls = new LoginEnvelope.WebUrlMapEnvelope();
            urls.entryUrl = sp.getString("url_entry", null);
            urls.couponUrl = sp.getString("url_coupon", null);
            urls.giftUrl = sp.getString("url_gift", null);
            urls.walletUrl = sp.getString("url_wallet", null);
            webUrls = urls;
        }

        private static LoginEnvelope.WebUrlMapEnvelope webUrls() {
            // Lazy load: the first getter call after process start reads the file, and later calls
            // use the cache.
            if (webUrls == null) {
                refresh();
            }
            return webUrls;
        }

        public static String getUserCenterUrl() {
            return webUrls().entryUrl;
        }

        public static String getCouponUrl() {
            return webUrls().couponUrl;
        }

        public static String getGiftUrl() {
            return webUrls().giftUrl;
        }

        public static String getWalletUrl() {
            return webUrls().walletUrl;
        }

        /**
         * 隐私协议弹窗的服务端更新时间，用户同意后保存
         */
        public static long getLastShowTime() {
            // Returns 0 when nothing has been saved yet.
            return prefs().getLong("privacy_last_show_time", 0);
        }

        public static void setLastShowTime(long time) {
            prefs().edit().putLong("privacy_last_show_time", time).apply();
        }

        /**
         * 未上报的在线时长（毫秒），按应用和用户分别记录
         */
        public static long getOnlineTime(String appId, String uid) {
            // Example: app id 7 and user 42 give the key online_time_7_42, so each pair keeps its
            // own counter, and an unknown pair reads as 0.
            return prefs().getLong("online_time_" + appId + "_" + uid, 0);
        }

        public static void setOnlineTime(String appId, String uid, long time) {
            prefs().edit().putLong("online_time_" + appId + "_" + uid, time).apply();
        }

        public static String getContacts(String appId) {
            // Stored under contacts_ plus the app id, and null when never set.
            return prefs().getString("contacts_" + appId, null);
        }

        public static void setContacts(String appId, String contacts) {
            prefs().edit().putString("contacts_" + appId, contacts).apply();
        }

        public static String getFeedbackUrl(String appId) {
            return prefs().getString("feedback_url_" + appId, null);
        }

        public static void setFeedbackUrl(String appId, String url) {
            prefs().edit().putString("feedback_url_" + appId, url).apply();
        }

        /**
         * 角色在线时长的上报间隔（秒），0 表示未下发
         */
        public static long getOnlineInterval(String appId) {
            // Stored as an int and widened to long on return, so setOnlineInterval only takes
            // values within int range.
            return prefs().getInt("online_interval_" + appId, 0);
        }

        public static void setOnlineInterval(String appId, int interval) {
            prefs().edit().putInt("online_interval_" + appId, interval).apply();
        }

        /**
         * 是否使用商店共享的登录记录
         */
        public static boolean isEnabled() {
            // Defaults to true, so shared logins are used until the file holds false.
            return prefs().getBoolean("share_login_enabled", true);
        }

        public static boolean isBubbleTipsEnabled() {
            return prefs().getBoolean("bubble_tips_enabled", true);
        }

        /**
         * Defaults to false, unlike the two enabled flags, which default to true.
         */
        public static boolean isBubbleTipsShown() {
            return prefs().getBoolean("bubble_tips_shown", false);
        }

        /**
         * 悬浮球隐藏引导“不再提示”
         */
        public static boolean getSkipHideGuide() {
            // Stays false until setSkipHideGuide stores true.
            return prefs().getBoolean("skip_hide_guide", false);
        }

        public static void setSkipHideGuide(boolean skip) {
            prefs().edit().putBoolean("skip_hide_guide", skip).apply();
        }
    }
}
