/*
 * Sends one JSON HTTP request on a NetworkCore pool thread and delivers the outcome on the main
 * thread. The constructor copies the shared headers and reads the response class from the
 * subclass's generic argument. run() encodes mContent as query parameters for GET or as a JSON
 * body, optionally signs it, sends it, maps error bodies to local codes, and parses success bodies
 * with JsonBinder. mFail and mSuccess are read only when the main-thread post executes, so they
 * can be set after send().
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.core.DeviceInit;
import com.netease.yofun.support.HmacSigner;
import com.netease.yofun.support.JsonBinder;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.NetworkCore;
import com.netease.yofun.network.data.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request<T extends Response> {

    /**
     * Both timeouts are in milliseconds, so each is 5 seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    public static final String GET = "GET";
    public static final String POST = "POST";
    protected Fail mFail;
    protected Success<T> mSuccess;
    /**
     * The flag is volatile so cancel() called on the UI thread is seen by the worker thread
     * running run().
     */
    private volatile boolean mStop = false;
    private final String mMethod;
    private final String mUrl;
    /**
     * When true, run() adds an X-Param-sign header holding the HMAC of the JSON content.
     */
    protected boolean mSign = false;
    protected final Map<String, String> mHeader;
    protected Map<String, Object> mContent;
    private Class<T> mResponseClass;

    public Request(String url, String method) {
        // Headers are copied per request, so the signature header and any per-request additions
        // never reach the shared config.
        mHeader = new HashMap<>(NetworkCore.getInstance().getConfig());
        mContent = null;
        mUrl = url;
        mMethod = method;

        // The response class resolves only for a direct subclass such as class X extends
        // Request<XResp>, and the argument must be a concrete class for the cast to hold. new
        // Request<XResp>(...) itself has no parameterized superclass, so it falls back to
        // Response.class.
        Type type = getClass().getGenericSuperclass();
        //noinspection unchecked
        mResponseClass =
                type instanceof ParameterizedType
                        ? (Class) ((ParameterizedType) type).getActualTypeArguments()[0]
                        : (Class<T>) (Class) Response.class;
    }

    /**
     * The failure is logged first, then delivered on the main thread. Without a callback, a short
     * toast shows the message and code in the form "%s[错误#%s]", for example "bad[错误#9003]".
     */
    @WorkerThread
    private void fail(final int code, final String msg) {
        Lgs.v(mUrl, "fail", code, msg);
        NetworkCore.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                Fail callback = mFail;
                if (callback != null) {
                    callback.onFail(code, msg);
                } else {
                    Toast.makeText(Api.getInstance().getApplication(),
                            String.format(Locale.getDefault(), "%s[错误#%s]", msg, code)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * If no success callback is set, the parsed response is dropped without any notice.
     */
    @WorkerThread
    private void success(final T resp) {
        Lgs.v(mUrl, "success", resp);
        NetworkCore.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                Success<T> callback = mSuccess;
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }
        });
    }

    /**
     * Cancelling only sets a flag and does not abort a connection already in flight. The flag is
     * checked before connecting and again after the body is read, and either check reports 9002.
     */
    public void cancel() {
        this.mStop = true;
    }

    @WorkerThread
    public void run() {
        // A request cancelled before it starts reports 9002 with an empty message and opens no
        // connection.
        if (mStop) {
            fail(9002, "");
            return;
        }

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {

            String url = mUrl;

            if (GET.equals(mMethod)) {
                // GET parameters go into the query string through String.valueOf. A Map value is
                // therefore sent as its toString form, while the JSON built below is used only for
                // signing.
                if (mContent != null && !mContent.isEmpty()) {// get 请求参数使用拼接字符串
                    Uri.Builder builder = Uri.parse(mUrl).buildUpon();
                    for (String key : mContent.keySet()) {
                        builder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                    }
                    url = builder.build().toString();
                }
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            JSONObject content = new JSONObject();

            // Number and CharSequence values go in as they are, Map becomes a JSONObject, and List
            // becomes a JSONArray. Any other value, including null or a Boolean, throws
            // IllegalArgumentException, which the catch below reports as 9003 with that message.
            if (mContent != null) {
                for (String name : mContent.keySet()) {
                    Object data = mContent.get(name);
                    if (data instanceof Number || data instanceof CharSequence) {
                        content.put(name, data);
                    } else if (data instanceof Map) {
                        //noinspection unchecked
                        content.put(name, new JSONObject((Map) data));
                    } else if (data instanceof List) {
                        content.put(name, new JSONArray((List) data));
                    } else if (data instanceof JSONObject || data instanceof JSONArray) {
                        content.put(name, data);
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
            }

            // A null mContent gives an empty string, while an empty map gives "{}". A signed
            // request with an empty map therefore signs "{}", and a POST with it sends "{}".
            String postContent = mContent == null ? "" : content.toString();

            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            if (mSign) {
                // The signature must be put into mHeader before the header loop below, or it would
                // not be sent. It covers exactly the string written as the POST body.
                mHeader.put("X-Param-sign", HmacSigner.hmacSha256Hex(NetworkCore.getInstance().getSignKey(), postContent));
            }

            for (String k : mHeader.keySet()) {
                connection.setRequestProperty(k, mHeader.get(k));
            }

            // A body is written only for POST with non-empty content, so a POST with null mContent
            // sends no body.
            if (POST.equals(mMethod) && !TextUtils.isEmpty(postContent)) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(postContent.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            Lgs.v(mUrl, mHeader, postContent);

            int responseCode = connection.getResponseCode();
            Lgs.v(mUrl, "responseCode", responseCode);

            // Any status below 200 or at 400 and above is handled as a failure, and its error body
            // is read.
            if (responseCode < 200 || responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

                StringBuilder error = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    error.append(line);
                }
                Lgs.v(mUrl, "response", error);

                // The error body must be JSON. Otherwise a JSONException is thrown and reported as
                // 9003 with an empty message.
                JSONObject json = new JSONObject(error.toString());

                // A missing code defaults to 400, which maps to 9003, and a missing msg defaults
                // to the HTTP reason phrase.
                int code = json.optInt("code", 400);
                String errMsg = json.optString("msg", connection.getResponseMessage());
                int errorCode;
                switch (code) {
                    // Braces do not stop fall-through. Server code 1008 clears the device cache
                    // and then continues into the 5001/5006 branch, giving 9000.
                    case 1008: {
                        DeviceInit.clearDeviceCache();
                    }
                    case 5001:
                    case 5006: {
                        errorCode = 9000;
                    }
                    break;

                    // Codes 4002, 4003 and 4004 map to 9006. Every other code, including the 400
                    // default, maps to 9003.
                    case 4002:
                    case 4003:
                    case 4004: {
                        errorCode = 9006;
                    }
                    break;

                    default:
                        errorCode = 9003;
                        break;
                }
                fail(errorCode, errMsg);
                return;
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }

            String response = data.toString();

            Lgs.v(mUrl, "response", response);

            // A cancel that arrives during the exchange discards the body already read and reports
            // 9002 instead of success.
            if (mStop) {
                fail(9002, "");
                return;
            }

            // A null result from JsonBinder is logged and reported as 9000 with an empty message.
            T resp = JsonBinder.fromJson(response, mResponseClass);
            if (resp != null) {
                success(resp);
            } else {
                Lgs.e(mUrl, "INVALID RESPONSE");
                fail(9000, "");
            }

        } catch (JSONException jsonException) {
            // JSON errors report 9003 with an empty message, while other exceptions report 9003
            // with their own message.
            Lgs.e(jsonException);
            fail(9003, "");
        } catch (Exception e) {
            Lgs.e(e);
            fail(9003, e.getMessage());
        } finally {
            // Errors from close are ignored so they cannot replace the callback already posted.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            // The connection is disconnected on every path, including early returns and
            // exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * send() queues run() on the shared pool and returns at once. Results arrive later on the main
     * thread, and the returned raw Request allows chaining.
     */
    @UiThread
    public Request send() {
        NetworkCore.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    public T test() {
        return null;
    }
}
