/*
 * Reads one system property by calling the platform's static get(key, default) reflectively; any
 * throwable, such as a missing class or method, yields the caller's default.
 */
package com.obbedex.services.util;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties 不是公开API，通过反射调用），失败时返回默认值
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
