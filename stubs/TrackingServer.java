/*
 * Stand-in for the SDK maker's tracking server, which can't be had here. Run as
 *   java stubs/TrackingServer.java KEYSTORE PASSWORD [FIRST_OPEN_KEY ...]
 * It serves HTTPS on 127.0.0.1:443 for all of ServerConfig's host names (stubs/hosts points them
 * at this machine) and answers from what each request carries and what earlier ones recorded:
 *   GET /gc?_y=KEY&_t=ADID&_k=SECONDS  the server config as JSON (_x, _tm, _df, _op, _bo)
 *   GET /optout?_t=ADID                records that ADID opted out
 *   GET /install?_y=KEY&_t=ADID        records the install attribution
 */
import com.sun.net.httpserver.HttpExchange;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    private static final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private static final Set<String> optedOut = ConcurrentHashMap.newKeySet();
    private static final Set<String> installs = ConcurrentHashMap.newKeySet();
    private static final Set<String> firstOpenKeys = new HashSet<>();

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        firstOpenKeys.addAll(Arrays.asList(args).subList(2, args.length));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/gc", TrackingServer::config);
        server.createContext("/optout", TrackingServer::optOut);
        server.createContext("/install", TrackingServer::install);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("TrackingServer: listening on https://127.0.0.1:443, first-open keys " + firstOpenKeys);
    }

    private static void config(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String key = query.get("_y");
        String advertisingId = query.get("_t");
        if (isEmpty(key) || isEmpty(advertisingId)) {
            send(exchange, 400, "application/json", "{\"error\":\"_y and _t are required\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        long deviceTime;
        try {
            deviceTime = isEmpty(query.get("_k")) ? now : Long.parseLong(query.get("_k"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", "{\"error\":\"_k must be Unix seconds\"}");
            return;
        }
        String sessionKey = sessionKeys.computeIfAbsent(key, k -> UUID.randomUUID().toString().replace("-", ""));
        String json = String.format("{\"_x\":\"%s\",\"_tm\":%d,\"_df\":%d,\"_op\":%d,\"_bo\":%d}",
                sessionKey, now, now - deviceTime, optedOut.contains(advertisingId) ? 1 : 0,
                firstOpenKeys.contains(key) ? 1 : 0);
        send(exchange, 200, "application/json", json);
    }

    private static void optOut(HttpExchange exchange) throws IOException {
        String advertisingId = query(exchange).get("_t");
        if (isEmpty(advertisingId)) {
            send(exchange, 400, "text/plain", "_t is required");
            return;
        }
        optedOut.add(advertisingId);
        send(exchange, 200, "text/plain", "This device (" + advertisingId + ") has opted out of tracking.");
    }

    private static void install(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (isEmpty(query.get("_y")) || isEmpty(query.get("_t"))) {
            send(exchange, 400, "text/plain", "_y and _t are required");
            return;
        }
        installs.add(query.get("_y") + " " + query.get("_t"));
        send(exchange, 200, "text/plain", "The install of " + query.get("_y") + " by " + query.get("_t") + " is recorded.");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        System.out.println("TrackingServer: " + exchange.getRequestURI() + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
