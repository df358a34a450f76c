/*
 * Turns a reflected interface method call into one HTTP exchange. subscribe runs on a pool thread,
 * request builds the URL, headers and optional form body from the parameter annotations and
 * returns the reply as UTF-8 text, and deliver hands the parsed envelope or the failure to the
 * callback. The envelope class comes from the method's generic return type, so that type must be
 * parameterized with a class as its first argument.
 */
package com.obbedex.services.api.network;

import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.api.annotation.Form;
import com.obbedex.services.api.annotation.GET;
import com.obbedex.services.api.annotation.POST;
import com.obbedex.services.api.annotation.Query;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DeviceUtils;
import com.obbedex.services.util.JsonMapper;
import com.obbedex.services.util.ThreadPoolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One ServiceApi request, built from the method's annotations and arguments. subscribe sends it on
 * a worker thread: Query values go in the URL, Form values in an x-www-form-urlencoded body, null
 * values are left out. The answer is parsed by JsonMapper into the method's envelope type. An
 * ApiCallback is called on that worker thread, since its 3001 path waits there for the verify
 * page; a ResponseCallback is called on the main thread.
 */
public class Observable<T> {
    private static final int TIMEOUT = 15 * 1000;

    private final String baseUrl;
    private final Method method;
    private final Object[] args;

    public Observable(String baseUrl, Method method, Object[] args) {
        this.baseUrl = baseUrl;
        this.method = method;
        this.args = args;
    }

    public void subscribe(final NetworkCallback callback) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    // Example: a declared return of Observable<UserCenterEnvelope> gives
                    // UserCenterEnvelope, while a raw return type fails the cast and is reported
                    // as a failure.
                    Class<?> type = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                    result = JsonMapper.fromJson(request(), type);
                    // Turning a null parse into an IOException means the callback gets either a
                    // result or an error, never neither.
                    if (result == null) {
                        error = new IOException("unreadable answer from " + method.getName());
                    }
                } catch (Exception e) {
                    error = e;
                }
                deliver(callback, result, error);
            }
        });
    }

    /**
     * An error always wins and goes to onFailure. A ResponseCallback success goes through
     * dispatch, so its code check runs before onSuccess.
     */
    private static void deliver(final NetworkCallback callback, final Object result, final Exception error) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else if (callback instanceof ResponseCallback) {
                    ((ResponseCallback<?>) callback).dispatch(result);
                } else {
                    callback.onSuccess(result);
                }
            }
        };
        if (callback instanceof ResponseCallback) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    private String request() throws IOException {
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        // Parameters are matched to args by index. A method without parameters never reads args,
        // and a parameter with neither annotation is ignored.
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                // Skipped per annotation, so a null argument's key is dropped entirely rather than
                // sent empty.
                if (args[i] == null) {
                    continue;
                }
                if (annotation instanceof Query) {
                    append(query, ((Query) annotation).value(), args[i]);
                } else if (annotation instanceof Form) {
                    append(form, ((Form) annotation).value(), args[i]);
                }
            }
        }
        GET get = method.getAnnotation(GET.class);
        // Without GET the method is taken as POST, and with neither annotation this throws, so the
        // request ends as a failure.
        String path = get != null ? get.value() : method.getAnnotation(POST.class).value();
        // Example: path /list with the query page=1&size=20 gives baseUrl/list?page=1&size=20, and
        // with no Query values no question mark is added.
        URL url = new URL(baseUrl + path + (query.length() > 0 ? "?" + query : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            Map<String, String> headers = DeviceUtils.getPlayerHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Form values travel only in this body, UTF-8 encoded, and a POST without Form values
            // sends an empty body.
            if (get == null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // For an HTTP status of 400 or above this throws, so such answers reach the callback
            // as failures, not as envelopes.
            InputStream in = connection.getInputStream();
            try {
                return new String(CommonUtil.readAllBytes(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Example: key a b with value 1 gives a+b=1, and each later pair is preceded by an ampersand.
     */
    private static void append(StringBuilder builder, String key, Object value) throws UnsupportedEncodingException {
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }
}
