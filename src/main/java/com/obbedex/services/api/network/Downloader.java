/*
 * Downloads a file on its own thread into a RandomAccessFile, resuming from a byte offset with an
 * HTTP Range request and restarting from zero when the server answers 200. Each run gets a token
 * object stored in running. The thread stops when that token changes, and post drops callbacks for
 * a replaced token, so a newer start silences an older thread. pause only raises a flag the loop
 * checks, and resume starts a new thread from the saved progress.
 */
package com.obbedex.services.api.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 文件下载，支持暂停与断点续传（HTTP Range）。除 verify 外，回调都在主线程。
 * 错误码：2 校验失败，3 空间不足，4 网络错误，5 连接超时，6 未知错误
 */
public class Downloader {

    public interface Listener {
        void onProgress(long progress, long total);

        /**
         * 下载完成后在下载线程调用，返回false时报错误码2
         */
        boolean verify(File file);

        void onDone(File file);

        void onPaused(long progress);

        void onError(int code, long progress);
    }

    public static class Request {
        private final String url;
        private final String dir;
        private final String name;
        private final long size;
        private final long offset;

        /**
         * @param size   文件完整大小
         * @param offset 已下载的字节数，从此处续传
         */
        public Request(String url, String dir, String name, long size, long offset) {
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.size = size;
            this.offset = offset;
        }
    }

    public static Task create() {
        return new Task();
    }

    public static class Task {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile Listener listener;
        /**
         * Token of the current run. finish and onDone clear it, while a paused run keeps it.
         */
        private volatile Object running;
        private volatile boolean paused;
        /**
         * Bytes on disk so far, the offset included. The download thread writes it, and run reads
         * it as the point for the next resume.
         */
        private volatile long progress;
        private Request request;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * 开始新的下载，正在进行的下载会被停止且不再回调
         */
        public synchronized void start(Request request) {
            this.request = request;
            // This becomes the resume point for run, and download falls back to 0 if the file is
            // missing or shorter than it.
            this.progress = request.offset;
            run();
        }

        public synchronized void pause() {
            // The thread sees the flag after its next buffer write, posts onPaused and returns,
            // closing the file and connection in its finally block.
            paused = true;
        }

        /**
         * 从已下载的位置继续；下载仍在进行时不做任何事
         */
        public synchronized void resume() {
            // Paused runs keep their token, so the paused check lets resume restart them, and a
            // null running means the last run ended. An old thread still reading sees its token
            // replaced and quits.
            if (request != null && (running == null || paused)) {
                run();
            }
        }

        private void run() {
            paused = false;
            final Object token = new Object();
            running = token;
            final Request req = request;
            final long offset = progress;
            new Thread(() -> download(token, req, offset), "mumu_sdk_downloader").start();
        }

        private void download(Object token, Request req, long offset) {
            File dir = new File(req.dir);
            File file = new File(dir, req.name);
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Seeking past the end of a shorter file would leave a gap, so the download starts
                // over.
                if (!file.exists() || file.length() < offset) {
                    offset = 0;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(req.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server ignored the range and sends the whole file.
                    offset = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    connection.disconnect();
                    finish(token, 4, offset);
                    return;
                }
                // Example: with no known size, an offset of 1000 and a 206 body of 4000 bytes give
                // a total of 5000.
                long total = req.size > 0 ? req.size : offset + connection.getContentLength();
                // Only the remaining bytes must fit, so in that example 4000 bytes of usable space
                // are needed.
                if (dir.getUsableSpace() < total - offset) {
                    connection.disconnect();
                    finish(token, 3, offset);
                    return;
                }
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                // Truncating at the offset drops stale bytes, and in the 200 case the file is
                // rewritten from its start.
                out.setLength(offset);
                out.seek(offset);
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                long done = offset;
                long lastNotify = 0;
                int read;
                try {
                    while ((read = in.read(buffer)) != -1) {
                        // A newer run has replaced this one, so it quits without callbacks, and
                        // the finally block still closes everything.
                        if (running != token) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        progress = done;
                        if (paused) {
                            post(token, () -> listener.onPaused(progress));
                            return;
                        }
                        long now = System.currentTimeMillis();
                        // At most about one progress post is made per 200 ms. lastNotify starts at
                        // 0, so the first buffer always reports.
                        if (now - lastNotify > 200) {
                            lastNotify = now;
                            final long current = done;
                            post(token, () -> listener.onProgress(current, total));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                    connection.disconnect();
                }
                final long size = done;
                // Reports the final count even if the last buffer fell inside the 200 ms window.
                post(token, () -> listener.onProgress(size, total));
                Listener l = listener;
                // With no listener set, the run takes the code 2 path, and post then drops that
                // callback.
                if (l != null && l.verify(file)) {
                    post(token, () -> {
                        running = null;
                        listener.onDone(file);
                    });
                } else {
                    finish(token, 2, size);
                }
            } catch (SocketTimeoutException e) {
                finish(token, 5, progress);
            } catch (IOException e) {
                // String.valueOf turns a null message into the text null, so contains cannot
                // throw.
                String message = String.valueOf(e.getMessage());
                finish(token, message.contains("ENOSPC") || message.contains("No space") ? 3 : 4, progress);
            } catch (Exception e) {
                finish(token, 6, progress);
            }
        }

        private void finish(Object token, int code, long at) {
            post(token, () -> {
                running = null;
                listener.onError(code, at);
            });
        }

        /**
         * Runs on the main thread, unless a newer start has replaced this download meanwhile.
         */
        private void post(Object token, Runnable callback) {
            handler.post(() -> {
                if (running == token && listener != null) {
                    callback.run();
                }
            });
        }
    }
}
