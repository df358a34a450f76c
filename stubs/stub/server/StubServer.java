/*
 * Stand-in, not product code: the one HTTPS listener on 127.0.0.1:443 that the server stand-ins
 * (the SDK's back end, the hub's server, the pay-channel order server) share. The code's named
 * hosts reach it through the JVM settings -Djdk.net.hosts.file=target/hosts and
 * -Djavax.net.ssl.trustStore=target/stub.p12, both made by the build (pom.xml).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    private static HttpsServer server;

    /** Sends the requests for host whose path starts with pathPrefix to handler; starts the listener. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) throws IOException {
        ROUTES.put(host + pathPrefix, handler);
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", StubServer::dispatch);
        server.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String target = host + exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        synchronized (StubServer.class) {
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                if (target.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
        }
        try {
            if (handler == null) {
                reply(exchange, 404, "{\"code\":404,\"msg\":\"no stand-in for " + target + "\"}");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
    }

    /** The query string and, for a form POST, the body, decoded into one map. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body(exchange), map);
        }
        return map;
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void parse(String raw, Map<String, String> map) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
