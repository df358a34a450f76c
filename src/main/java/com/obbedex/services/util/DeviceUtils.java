/*
 * Static helpers for device and app identity. They provide OS and model strings, a cached hashed
 * device id, the app version from the package manager, and values read through reflection from
 * android.os.SystemProperties under nemud keys. The reflective single-key readers return an empty
 * string when the class, method or property is missing, while getPlayerHeaders and getPlayerInfo
 * return null on any failure. isPlayerVersionNewerThan builds on getPlayerVersion to compare
 * dotted numeric versions.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class DeviceUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * This process-wide cache is filled on the first getDeviceId call, after which the context
     * argument is no longer used.
     */
    private static String cachedDeviceId = null;
    /**
     * 由 ANDROID_ID 或生产序列号计算设备标识（MD5 十六进制），结果会缓存
     *
     * @return 设备标识
     */
    public static String getDeviceId(Context context) {

        if(cachedDeviceId != null) {
            return cachedDeviceId;
        }

        // The ANDROID_ID is used only when it is non-null, non-empty, at least 15 characters long
        // and not equal to one fixed rejected value; otherwise the serial is tried. The prefix
        // records the source, so the same raw value from different sources hashes differently.
        String sourceKey = getAndroidId(context);
        if (sourceKey == null || sourceKey.equals("") || sourceKey.equals("9774d56d682e549c") || sourceKey.length() < 15) {
            sourceKey = getSerial();
            if(sourceKey != null) {
                sourceKey = "BUILD_SERIAL_4_LOGIN:" + sourceKey;
            }
        } else {
            sourceKey = "ANDROID_ID_4_LOGIN:" + sourceKey;
        }

        // When both sources fail, this fixed text is hashed, so all such devices share one id.
        if(sourceKey == null) {
            sourceKey = "NULL_ID_4_LOGIN: (null)";
        }
        // getBytes uses the platform default charset, and CommonUtil renders the MD5 digest as
        // hex.
        cachedDeviceId = CommonUtil.toHexString(CommonUtil.md5(sourceKey.getBytes()));
        return cachedDeviceId;
    }

    /**
     * 得到生产序列号
     *
     * @return 生产序列号 OR NULL
     */
    private static String getSerial() {
        String serial = Build.SERIAL;
        if (serial == null){
            return null;
        }
        // A serial shorter than 10 characters is rejected, and so is one made only of zeros, such
        // as "0000000000".
        if (serial.length()<10){
            return null;
        }
        if (serial.replace("0","").equals("")){
            return null;
        }
        return serial;
    }

    /**
     * 得到 ANDROID_ID
     *
     * @param context 上下文对象
     * @return 失败返回 NULL
     */
    private static String getAndroidId(Context context) {

        // The resolver's result is returned as is and may be null.
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        Context context = MuMuApiImpl.getApplication();
        String versionString = "";
        try {
            PackageManager manager = context.getPackageManager();
            if(manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                // For example, versionName 2.1 and versionCode 30 give "2.1(30)"; a null manager
                // or a missing package leaves the empty string.
                versionString = info.versionName + "(" + info.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e){

        }
        return versionString;
    }

    public static int getVersionCode() {
        Context context = MuMuApiImpl.getApplication();
        PackageManager manager = context.getPackageManager();
        if(manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e){

            }
        }
        // 0 is returned when the package manager is null or the package is not found.
        return 0;
    }

    public static String getPlayerUuid() {
        // The SystemProperties class and its get method are resolved again on every call; the
        // read* overloads let a caller reuse one resolved pair for several keys.
        Class<?> systemProps = loadSystemPropertiesClass();
        Method getMethod = getSystemGetMethod(systemProps);
        return readPlayerUuid(systemProps, getMethod);
    }

    public static String readPlayerUuid(Class<?> systemProps, Method getMethod) {
        return readSystemProperty(systemProps, getMethod, "nemud.player_uuid");
    }

    public static String getPlayerVersion() {
        Class<?> systemProps = loadSystemPropertiesClass();
        Method getMethod = getSystemGetMethod(systemProps);
        return readPlayerVersion(systemProps, getMethod);
    }

    public static String readPlayerVersion(Class<?> systemProps, Method getMethod) {
        return readSystemProperty(systemProps, getMethod, "nemud.player_version");
    }

    public static Class<?> loadSystemPropertiesClass() {
        try {
            // The hidden class is loaded through the system class loader, and any throwable is
            // printed and turned into null.
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            return classLoader.loadClass("android.os.SystemProperties");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Method getSystemGetMethod(Class<?> systemProps) {
        if (systemProps == null) {
            return null;
        }

        try {
            return systemProps.getMethod("get", String.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String readSystemProperty(Class<?> systemProps, Method getMethod, String key) {
        if (systemProps == null || getMethod == null) {
            return "";
        }

        try {
            // get is static, so reflection ignores the class passed as receiver; a non-String or
            // empty value falls through to an empty string.
            Object value = getMethod.invoke(systemProps, key);
            if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                return (String) value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    public static LinkedHashMap<String, String> getPlayerHeaders() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // Unlike the single-key readers, this path has one catch for everything, so any failing
        // lookup discards all headers and returns null. Empty properties are left out, so the map
        // may be empty.
        try {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            Class<?> systemProps = classLoader.loadClass("android.os.SystemProperties");
            Method getMethod = systemProps.getMethod("get", String.class);
            Object playerUuid = getMethod.invoke(systemProps, "nemud.player_uuid");
            Object playerChannel = getMethod.invoke(systemProps, "nemud.player_channel");
            Object playerEngine = getMethod.invoke(systemProps, "nemud.player_engine");

            if (playerUuid instanceof String && !TextUtils.isEmpty((String) playerUuid)) {
                result.put("Player-UUID", (String) playerUuid);
            }
            if (playerChannel instanceof String && !TextUtils.isEmpty((String) playerChannel)) {
                result.put("Player-Channel", (String) playerChannel);
            }
            if (playerEngine instanceof String && !TextUtils.isEmpty((String) playerEngine)) {
                result.put("Player-Engine", (String) playerEngine);
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    public static LinkedHashMap<String, Object> getPlayerInfo() {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        // This uses the same all-or-nothing handling as getPlayerHeaders, with shorter keys and
        // four more properties, and LinkedHashMap keeps the insertion order.
        try {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            Class<?> systemProps = classLoader.loadClass("android.os.SystemProperties");
            Method getMethod = systemProps.getMethod("get", String.class);
            Object playerUuid = getMethod.invoke(systemProps, "nemud.player_uuid");
            Object playerChannel = getMethod.invoke(systemProps, "nemud.player_channel");
            Object playerEngine = getMethod.invoke(systemProps, "nemud.player_engine");

            if (playerUuid instanceof String && !TextUtils.isEmpty((String) playerUuid)) {
                result.put("uuid", playerUuid);
            }
            if (playerChannel instanceof String && !TextUtils.isEmpty((String) playerChannel)) {
                result.put("channel", playerChannel);
            }
            if (playerEngine instanceof String && !TextUtils.isEmpty((String) playerEngine)) {
                result.put("engine", playerEngine);
            }

            Object playerLanguage = getMethod.invoke(systemProps, "nemud.player_language");
            Object playerArchitecture = getMethod.invoke(systemProps, "nemud.player_architecture");
            Object playerPackage = getMethod.invoke(systemProps, "nemud.player_package");
            Object playerVersion = getMethod.invoke(systemProps, "nemud.player_version");

            if (playerLanguage instanceof String && !TextUtils.isEmpty((String) playerLanguage)) {
                result.put("language", playerLanguage);
            }
            if (playerArchitecture instanceof String && !TextUtils.isEmpty((String) playerArchitecture)) {
                result.put("architecture", playerArchitecture);
            }
            if (playerPackage instanceof String && !TextUtils.isEmpty((String) playerPackage)) {
                result.put("package", playerPackage);
            }
            if (playerVersion instanceof String && !TextUtils.isEmpty((String) playerVersion)) {
                result.put("version", playerVersion);
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Versions are compared numerically part by part. Player 1.10.2 against 1.9 gives true at the
     * second part because 10 > 9. 1.9 against 1.9.0 gives false by length. Equal versions fall
     * through to defaultResult, and a non-numeric part throws and also ends in defaultResult.
     */
    public static boolean isPlayerVersionNewerThan(String minVersion, boolean defaultResult) {
        if (minVersion == null || minVersion.isEmpty()) {
            return defaultResult;
        }

        // getPlayerVersion returns an empty string on any failure, so a missing property yields
        // defaultResult.
        String currentVersion = DeviceUtils.getPlayerVersion();
        if (currentVersion.isEmpty()) {
            return defaultResult;
        }

        try {
            String[] currentParts = currentVersion.split("\\.");
            String[] minParts = minVersion.split("\\.");

            int sharedLength = Math.min(currentParts.length, minParts.length);
            for (int i = 0; i < sharedLength; i++) {
                int currentNum = Integer.parseInt(currentParts[i]);
                int minNum = Integer.parseInt(minParts[i]);

                if (currentNum > minNum) {
                    return true;
                } else if (currentNum < minNum) {
                    return false;
                }
            }

            if (currentParts.length > minParts.length) {
                return true;
            }
            if (currentParts.length < minParts.length) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultResult;
    }

    public static String getPlatformName() {
        // This is a fixed platform label.
        return "Android";
    }
}
