/*
 * Loads a bitmap from a URL for an Activity. load first checks a process-wide memory cache keyed
 * by URL and target size. On a miss it runs fetch on a pool thread, which reads a cached file or
 * downloads the bytes and may store them, then decodes and optionally scales the image. The result
 * goes back through runOnUiThread unless the Activity is finishing, and displayImage uses the view
 * tag so a recycled view does not show a stale result.
 */
package com.obbedex.services.data.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.FetchUrl;
import com.obbedex.services.util.ThreadPoolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 网络图片加载：后台线程下载，可选内存与磁盘缓存、缩放，结果在UI线程回调
 */
public class ImageLoader {

    /**
     * Called on the UI thread after a background load, but directly on the caller's thread, with
     * no isFinishing check, when the memory cache already holds the bitmap.
     */
    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    /**
     * The defaults are false, false, 0 and 0, which means no caching in either layer and no
     * scaling.
     */
    public static class ImageOptions {
        private boolean memoryCache;
        private boolean diskCache;
        private int height;
        private int width;

        public ImageOptions memoryCache(boolean memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public ImageOptions diskCache(boolean diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        /**
         * 缩放到指定大小，先高后宽；不设置时保持原图大小
         */
        public ImageOptions size(int height, int width) {
            this.height = height;
            this.width = width;
            return this;
        }
    }

    /**
     * Static, so every loader in the process shares it. The 4 * 1024 * 1024 = 4,194,304 limit
     * counts bitmap bytes through sizeOf; a 512x512 bitmap at 4 bytes per pixel takes 1,048,576
     * bytes, so four fit before the least recently used one is evicted.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(String url, Callback callback) {
        load(url, callback, null);
    }

    public void load(final String url, final Callback callback, ImageOptions imageOptions) {
        final ImageOptions options = imageOptions == null ? new ImageOptions() : imageOptions;
        // Size is part of the key, so one URL at two sizes keeps two entries; size(50, 100) sets
        // height 50 and width 100, which gives a key ending in #100x50, width first.
        final String key = url + "#" + options.width + "x" + options.height;
        Bitmap cached = options.memoryCache ? memory.get(key) : null;
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }
        ThreadPoolUtil.execute(() -> {
            final Bitmap bitmap = fetch(url, options);
            if (bitmap != null && options.memoryCache) {
                memory.put(key, bitmap);
            }
            activity.runOnUiThread(() -> {
                // The result is dropped once the page that asked for it is gone.
                if (activity.isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(bitmap);
                }
            });
        });
    }

    /**
     * 加载完成时视图仍对应同一地址才显示，避免复用的视图显示旧图
     */
    public void displayImage(final String url, final ImageView view, ImageOptions options) {
        // The tag is set before loading, so a later displayImage call on the same view with
        // another URL replaces it, and this result is then ignored.
        view.setTag(url);
        load(url, new Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            // A failed load leaves the view with whatever image it already shows.
            @Override
            public void onFailed() {
            }
        }, options);
    }

    private Bitmap fetch(String url, ImageOptions options) {
        // A null or empty URL ends here, so the caller gets onFailed without any request.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // The file name is the hex of CommonUtil.md5 of the URL's UTF-8 bytes, so all sizes of
            // one URL share a single file and scaling is redone after each read.
            File file = new File(activity.getCacheDir(), "mumu_sdk_image" + File.separator
                    + CommonUtil.toHexString(CommonUtil.md5(url.getBytes("UTF-8"))));
            byte[] data;
            if (options.diskCache && file.isFile()) {
                InputStream in = new FileInputStream(file);
                data = CommonUtil.readAllBytes(in);
                in.close();
            } else {
                data = FetchUrl.request(0, url, null, null, 10000, 10000);
                if (options.diskCache) {
                    // The raw downloaded bytes are stored rather than the scaled bitmap, and the
                    // image directory is created on the first write.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Scaling needs both sides positive, so size(0, 200) keeps the decoded size.
            if (bitmap != null && options.width > 0 && options.height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, options.width, options.height, true);
            }
            return bitmap;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
