/*
 * Performs one blocking HTTP request and returns the whole response body as bytes. A method value
 * of 1 gives POST and any other value gives GET; headers may be null, and both timeouts are in
 * milliseconds.
 */
package com.obbedex.services.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的HTTP请求，method 0 GET，1 POST。非2xx的响应抛出IOException
 */
public class FetchUrl {

    public static byte[] request(int method, String url, HashMap<String, String> headers, byte[] body,
                                 int connectTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method == 1 ? "POST" : "GET");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body is only written for POST. A body passed with GET is ignored, and a POST with
            // a null body sends none.
            if (method == 1 && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request and reads the status, so a 404 or a 302 both end
            // in the IOException below, which carries the code and the URL.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("http " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] data = CommonUtil.readAllBytes(in);
            in.close();
            return data;
        } finally {
            // Running in finally, this disconnects after a returned body and after any thrown
            // error alike.
            connection.disconnect();
        }
    }
}
