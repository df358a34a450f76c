/*
 * Resolves the SDK subdirectory under the app's internal files and cache directories and creates
 * each one when it is missing. init must run before code expects the data directory to exist,
 * because getDataDir only builds the path.
 */
package com.obbedex.services.data.config.channel;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * SDK在应用内的数据目录与缓存目录
 */
public class ChannelInfo {
    private static final String SDK_DIR = "mumu_sdk";

    /**
     * 确保数据目录存在
     */
    public static void init(Context context) {
        File dir = new File(getDataDir(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getDataDir(Context context) {
        // Unlike getCacheDir, this path has no trailing separator.
        return context.getFilesDir().getPath() + File.separator + SDK_DIR;
    }

    /**
     * 以分隔符结尾，调用方直接拼接文件名
     */
    public static String getCacheDir(Application application) {
        File dir = new File(application.getCacheDir(), SDK_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }
}
