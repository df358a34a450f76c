/*
 * Keeps a static pool of WebViewEx instances that are built ahead of need on the main thread, so a
 * screen can take a ready view. init schedules a delayed task, which waits for the main queue to
 * go idle and then creates one pooled view; that step calls preload, which loads a blank page or a
 * URL into it on a later idle pass. obtainWebViewEx takes a pooled view, or builds one, and
 * attaches it to a container, while recycleWebViewEx detaches a view and can return it to the
 * pool. All state is static and shared; scheduling needs API 28, creation needs enough free
 * memory, and destroy or onLowMemory empties the pool.
 */
package com.obbedex.services.view.webview;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewHandler {
    public static final String TAG = "WebViewHandler";
    /**
     * A data: URL whose base64 payload is empty, so it decodes to an empty HTML page.
     */
    public static final String EMPTY_PAGE_URL = "data:text/html;charset=utf-8;base64,";
    /**
     * Tokens mark the posted runnables so removeCallbacksAndMessages can cancel a pending one;
     * autoboxing 11 to 13 yields cached Integer objects, so removal by identity finds them.
     */
    private static final int TOKEN_CREATE_WEB_VIEW = 11;
    private static final int TOKEN_PRELOAD_WEB_VIEW = 12;
    private static final int TOKEN_CREATE_WEB_VIEW_IN_IDLE = 13;
    /**
     * Scheduled steps run on the main looper and add their idle handlers to the main queue, but
     * removal goes through Looper.myQueue(), so the public methods that remove handlers must run
     * on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pool of ready views. Idle creation adds one only when the pool is empty, recycling adds
     * views without duplicates, and obtaining takes them from the front.
     */
    private static final ArrayList<WebViewEx> webViewExInstances = new ArrayList<>();
    private static CreateWebViewIdleHandler createWebViewIdleHandler = null;
    private static PreloadWebViewIdleHandler preloadWebViewIdleHandler = null;
    /**
     * Set by the first obtainWebViewEx; after that, idle creation builds nothing until destroy
     * clears it.
     */
    private static boolean hasObtainWebViewEx = false;
    /**
     * Time in milliseconds of the last obtain or preload load; 0 means none yet, and preload does
     * nothing within 100 seconds of it.
     */
    private static long loadWebViewTime = 0;
    /**
     * Set by onLowMemory and cleared nowhere in this class, so from then on init returns at once.
     */
    private static boolean hasLowMemory = false;
    /**
     * When false, obtainWebViewEx always builds a new view and recycleWebViewEx does not pool.
     */
    private static boolean allowWebViewPreload = false;

    public static void init(Context context) {
        init(context, 1000);
    }

    public static void init(final Context context, long delay) {
        Log.w(TAG, "init " + context + " " + webViewExInstances.size());
        // Nothing to do when a view is already pooled or after a low-memory event.
        if (!webViewExInstances.isEmpty() || hasLowMemory) {
            return;
        }
        // The postDelayed overload that takes a token exists only from API 28, and the scheduling
        // below depends on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Cancels any earlier init still waiting, so repeated calls leave only one pending
        // schedule.
        handler.removeCallbacksAndMessages(TOKEN_CREATE_WEB_VIEW);
        handler.removeCallbacksAndMessages(TOKEN_CREATE_WEB_VIEW_IN_IDLE);
        if (createWebViewIdleHandler != null) {
            Looper.myQueue().removeIdleHandler(createWebViewIdleHandler);
            createWebViewIdleHandler = null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again after the delay, because the pool or free memory may have
                    // changed in the meantime.
                    if (!webViewExInstances.isEmpty() || !isMemoryEnough(context)) {
                        return;
                    }
                    handler.removeCallbacksAndMessages(TOKEN_CREATE_WEB_VIEW_IN_IDLE);
                    if (createWebViewIdleHandler != null) {
                        Looper.myQueue().removeIdleHandler(createWebViewIdleHandler);
                    }
                    CreateWebViewIdleHandler idleHandler = new CreateWebViewIdleHandler(context);
                    Log.w(TAG, "prepare create WebViewEx " + context);
                    // The idle handler runs once the main queue has no pending messages, so
                    // creation waits until queued work is done.
                    Looper.myQueue().addIdleHandler(idleHandler);
                    createWebViewIdleHandler = idleHandler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, TOKEN_CREATE_WEB_VIEW, delay);
    }

    public static void preload(final Context context, final String url) {
        // Works only on an existing pooled view. Example: if the last load was at 0 s, a call at
        // 60 s is skipped, while one at 120 s schedules work one second later.
        Log.w(TAG, "preload " + context + " " + webViewExInstances.size()+" ;url = "+url);
        long currentTime = System.currentTimeMillis();
        if (webViewExInstances.isEmpty()) {
            return;
        }
        if (loadWebViewTime != 0 && currentTime - loadWebViewTime < 100 * 1000) {//小于100秒
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Cancels any earlier pending preload, so the most recent URL is the one that gets loaded.
        handler.removeCallbacksAndMessages(TOKEN_PRELOAD_WEB_VIEW);
        if (preloadWebViewIdleHandler != null) {
            Looper.myQueue().removeIdleHandler(preloadWebViewIdleHandler);
            preloadWebViewIdleHandler = null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webViewExInstances.isEmpty()) {
                        return;
                    }
                    if (!isMemoryEnough(context)) {
                        return;
                    }
                    if (preloadWebViewIdleHandler != null) {
                        Looper.myQueue().removeIdleHandler(preloadWebViewIdleHandler);
                    }
                    PreloadWebViewIdleHandler idleHandler = new PreloadWebViewIdleHandler(context,url);
                    Log.w(TAG, "prepare preload WebViewEx url = "+url+" " + context);
                    Looper.myQueue().addIdleHandler(idleHandler);
                    preloadWebViewIdleHandler = idleHandler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, TOKEN_PRELOAD_WEB_VIEW, 1000);
    }

    /**
     * Cancels every pending runnable on this handler, destroys the pooled views, and resets the
     * obtain flag and timestamp. allowWebViewPreload and hasLowMemory keep their values, and views
     * already handed out are left alone.
     */
    public static void destroy() {
        try {
            if (createWebViewIdleHandler != null) {
                Looper.myQueue().removeIdleHandler(createWebViewIdleHandler);
                createWebViewIdleHandler = null;
            }
            if (preloadWebViewIdleHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadWebViewIdleHandler);
                preloadWebViewIdleHandler = null;
            }
            handler.removeCallbacksAndMessages(null);
            for (WebViewEx webView : webViewExInstances) {
                webView.stopLoading();
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
            webViewExInstances.clear();
            hasObtainWebViewEx = false;
            loadWebViewTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLowMemory() {
        // Destroys first, then sets the flag that blocks any later init.
        destroy();
        hasLowMemory = true;
    }

    public static WebViewEx obtainWebViewEx(View container, int position) {
        Log.w(TAG, "obtainWebViewEx: allowWebViewPreload = " + allowWebViewPreload);
        // Returns null when the container cannot hold children.
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        WebViewEx webViewEx = null;
        try {
            // With preloading on, takes the front pooled view out of the pool, or a fresh unpooled
            // one if the pool is empty, clears its history and inserts it at position.
            if (allowWebViewPreload) {
                webViewEx = getWebViewExInstance(container.getContext(), true);
                if (webViewEx != null) {
                    webViewEx.removeAllViews();
                    webViewEx.clearHistory();
                    ((ViewGroup) container).addView(webViewEx, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Preloading off, or a failure above: a new full-size view is built and inserted instead.
        if (webViewEx == null) {
            webViewEx = new WebViewEx(container.getContext());
            webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) container).addView(webViewEx, position);
        }
        if (!hasObtainWebViewEx) {
            hasObtainWebViewEx = true;
        }
        // Refreshing the timestamp holds off preload for the next 100 seconds.
        loadWebViewTime = System.currentTimeMillis();
        return webViewEx;
    }

    /**
     * Null is ignored. Detaches the view and drops its delegate and history. With preloading on, a
     * blank page is loaded and the view is pooled once; otherwise it is only detached and not
     * destroyed here.
     */
    public static void recycleWebViewEx(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            webView.removeAllViews();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setDelegate(null);
            webView.clearHistory();
            if (allowWebViewPreload) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                if (!webViewExInstances.contains(webView)) {
                    webViewExInstances.add(webView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty pool: builds a new full-size view and pools it only when needRemove is false, or
     * returns null for a null context. Non-empty pool: removes or just reads the front view
     * depending on needRemove. Any exception yields null.
     */
    private static WebViewEx getWebViewExInstance(Context context, boolean needRemove) {
        try {
            WebViewEx webViewEx;
            if (webViewExInstances.isEmpty()) {
                if (context == null) {
                    return null;
                }
                webViewEx = new WebViewEx(context);
                webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!needRemove) {
                    webViewExInstances.add(webViewEx);
                }
            } else if (needRemove) {
                webViewEx = webViewExInstances.remove(0);
            } else {
                webViewEx = webViewExInstances.get(0);
            }
            return webViewEx;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * False below API 24, for a null context, or when the system reports low memory. Otherwise
     * usage is (total - available) / total and must be at most 0.3. Example: 8 GB total with 6 GB
     * free gives 0.25, so true; with 5 GB free it gives 0.375, so false.
     */
    public static boolean isMemoryEnough(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (info.lowMemory) {
                return false;
            }

            long totalMemory = info.totalMem;
            long availMemory = info.availMem;

            double memoryUsage = (double) (totalMemory - availMemory) / totalMemory;
            try {
                Log.w(TAG, "memoryUsage = " + memoryUsage);
                return !(memoryUsage > 0.3);//内存使用率不高于30%
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Affects only later obtain and recycle calls; views already in the pool stay there.
     */
    public static void setAllowWebViewPreload(boolean preload) {
        Log.w(TAG, "setAllowWebViewPreload: " + preload);
        allowWebViewPreload = preload;
    }

    /**
     * One-shot idle step that creates the first pooled view; it holds the context weakly, so a
     * pending handler does not keep it reachable.
     */
    public static class CreateWebViewIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;

        public CreateWebViewIdleHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public boolean queueIdle() {
            try {
                final Context context = contextRef.get();
                // From API 28 the work moves into a posted runnable and any earlier one with the
                // same token is cancelled; below that it runs directly.
                handler.removeCallbacksAndMessages(TOKEN_CREATE_WEB_VIEW_IN_IDLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createWebViewInIdle(context);
                        }
                    }, TOKEN_CREATE_WEB_VIEW_IN_IDLE, 0);
                } else {
                    createWebViewInIdle(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false removes this idle handler after its single run.
            return false;
        }

        /**
         * A cleared weak context arrives as null and stops here. A view is created only when the
         * pool is empty, none has been obtained yet and memory is enough. A context that is not
         * the Application then triggers preload with no URL, which loads an empty page into the
         * new view.
         */
        public static void createWebViewInIdle(Context context) {
            if (context == null) {
                return;
            }
            try {
                if (webViewExInstances.isEmpty() && !hasObtainWebViewEx && isMemoryEnough(context)) {
                    Log.w(TAG, "invoke create WebViewEx");
                    WebViewEx webViewEx = getWebViewExInstance(context, false);
                    if (webViewEx != null) {
                        if (!(context instanceof Application)) {
                            preload(context, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot idle step that loads the stored URL into the front pooled view, again only when
     * memory is enough.
     */
    public static class PreloadWebViewIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;
        private final String preloadUrl;

        public PreloadWebViewIdleHandler(Context context,String preloadUrl) {
            this.contextRef = new WeakReference<>(context);
            this.preloadUrl = preloadUrl;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                if (!isMemoryEnough(context)) {
                    return false;
                }
                if (webViewExInstances.isEmpty()) {
                    return false;
                }
                WebViewEx webViewEx = webViewExInstances.get(0);
                // A pooled view with back history is skipped.
                if (webViewEx != null && !webViewEx.canGoBack()) {
                    Log.w(TAG, "invoke preload WebViewEx "+preloadUrl+" " + context);
                    // A null or empty URL loads an empty HTML page instead.
                    if (preloadUrl == null || preloadUrl.isEmpty()){
                        webViewEx.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    }else {
                        webViewEx.loadUrl(preloadUrl);
                    }
                    // Starts the 100-second window in which preload does nothing.
                    loadWebViewTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
