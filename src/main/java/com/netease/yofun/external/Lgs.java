/*
 * Static logging helper that writes to the Android log under one fixed tag. Debug and verbose
 * methods write only after setDebug(true) sets the shared flag, while error methods write whatever
 * the flag holds. Every argument list is flattened into one line by format.
 */
package com.netease.yofun.external;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ConstantConditions")
public class Lgs {
    private static final String TAG = "YOFUN";
    /**
     * False until setDebug is called, so debug and verbose output is off by default.
     */
    private static boolean sIsDebug;

    public static void d(Exception e) {
        if (sIsDebug && e != null) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    public static void d(Object... objects) {
        if (!sIsDebug) {
            return;
        }
        Log.d(TAG, format(objects));
    }

    /**
     * A null exception is dropped silently.
     */
    public static void e(Exception e) {
        if (e != null) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void e(Object... objects) {
        Log.e(TAG, format(objects));
    }

    /**
     * Each argument is rendered and followed by " >> ": maps as key=value pairs joined by &, lists
     * and sets as items joined by |, anything else by its string form, and null as "null". E.g.
     * ("pay", a map {a=1}, a list [x,y]) gives "pay >> a=1 >> x|y >> ".
     */
    private static String format(Object... objects) {
        final StringBuilder s = new StringBuilder();
        for (Object object : objects) {
            if (object instanceof String) {
                s.append(object);
            } else if (object instanceof Map) {
                final Map<?, ?> map = (Map<?, ?>) object;
                for (Object key : map.keySet()) {
                    s.append(key)
                            .append("=")
                            .append(map.get(key))
                            .append("&");
                }
                // Removes the trailing separator only when one was appended.
                if (!map.isEmpty()) {
                    s.deleteCharAt(s.length() - 1);
                }
            } else if (object instanceof List) {
                final List<?> list = (List<?>) object;
                for (Object item : list) {
                    s.append(item)
                            .append("|");
                }
                if (!list.isEmpty()) {
                    s.deleteCharAt(s.length() - 1);
                }
            } else if (object instanceof Set) {
                final Set<?> set = (Set<?>) object;
                for (Object item : set) {
                    s.append(item)
                            .append("|");
                }
                if (!set.isEmpty()) {
                    s.deleteCharAt(s.length() - 1);
                }
            } else {
                s.append(object);
            }
            s.append(" >> ");
        }
        return s.toString();
    }

    public static void setDebug(boolean debug) {
        sIsDebug = debug;
    }

    /**
     * Verbose output, like debug output, is written only after setDebug(true).
     */
    public static void v(Exception e) {
        if (sIsDebug && e != null) {
            Log.v(TAG, e.getMessage(), e);
        }
    }

    public static void v(Object... objects) {
        if (!sIsDebug) {
            return;
        }
        Log.v(TAG, format(objects));
    }
}
