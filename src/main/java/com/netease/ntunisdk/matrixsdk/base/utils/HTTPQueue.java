/*
 * Sends the HTTP requests described by QueueItem objects off the caller's thread and gives each
 * response text and error text to the item's HTTPCallback. getInstance keeps one queue per name in
 * a static map. Each queue owns one daemon thread, named after the queue, that runs bSync items,
 * while all other items go to ThreadPoolUtil. send opens the connection, writes an optional JSON
 * body and reads either the success stream or the error stream. When the callback asks for a retry
 * and leftRetry is above zero, send lowers the count and puts the same item back through addItem.
 */
package com.netease.ntunisdk.matrixsdk.base.utils;

import com.netease.ntunisdk.matrixsdk.base.SdkLog;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.ThreadPoolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按名字区分的 HTTP 请求队列，请求不在调用线程上执行。
 * bSync 的请求在队列自己的线程上按加入顺序逐个发送，其余的交给公共线程池。
 */
public class HTTPQueue {

    /**
     * Only accessed inside the synchronized getInstance. This class only adds queues and never
     * removes them, so a name keeps its queue and thread.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();

    private final ExecutorService executor;

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public String transParam;
        public boolean bSync;
        public int leftRetry;
        public HTTPCallback callback;
        private String body;
        /**
         * Starts as an empty map so that send can iterate it directly. setHeaders replaces the map
         * and must not be given null.
         */
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    private HTTPQueue(final String name) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            // Daemon thread, so an idle queue thread does not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        Runnable task = () -> send(item);
        if (item.bSync) {
            // Single-thread executor, so the bSync items of one queue run one at a time in the
            // order they were added. A retried item goes to the back of that order.
            executor.execute(task);
        } else {
            ThreadPoolUtil.execute(task);
        }
    }

    private void send(QueueItem item) {
        String result = "";
        String errorDetail = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setConnectTimeout(NetUtil.CONNECTION_TIMEOUT);
            conn.setReadTimeout(NetUtil.SO_TIMEOUT);
            conn.setRequestMethod(item.method);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // A non-null body turns on output and sets a UTF-8 JSON Content-Type. This replaces
            // any Content-Type that came from headers, because it is set after them.
            if (item.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream. That stream can be
            // null, in which case result stays "".
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    result = new String(CommonUtil.readAllBytes(stream), StandardCharsets.UTF_8);
                }
            }
            // A 4xx or 5xx still counts as a finished request. For example, a 404 gives result as
            // the error page text and errorDetail as "HTTP 404".
            if (status >= 400) {
                errorDetail = "HTTP " + status;
            }
        } catch (Exception e) {
            // result is set only after the whole body has been read, so on an exception it is
            // normally still "", and errorDetail holds the exception text.
            SdkLog.e(item.transParam + " request fail:" + e);
            errorDetail = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A retry needs all three conditions: a callback, a true answer from it, and a positive
        // count. For example, leftRetry 2 allows at most two resends, each taking the same bSync
        // or pool path as the first send.
        if (item.callback != null && item.callback.processResult(result, errorDetail) && item.leftRetry > 0) {
            item.leftRetry--;
            addItem(item);
        }
    }
}
