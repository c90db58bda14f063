package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game platform's server (not this project's): a small HTTP server on loopback
 * that keeps apps and orders in memory. Requests are form POSTs signed with the app's key (MD5 of
 * the sorted "k=v&..." pairs followed by the key); answers are JSON with state 1 on success.
 * Orders stay unpaid unless a test's own call pays them.
 */
public class PlatformServer {
    private final HttpServer server;
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, Integer> paidOrdersByApp = new HashMap<>();
    private final Map<String, Boolean> firstPay = new HashMap<>();
    private int orderQueries;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on this loopback port (0: any free one). */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer platform = new PlatformServer(port);
        platform.server.start();
        return platform;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addApp(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    public synchronized void createOrder(String appId, String orderId) {
        orders.put(appId + "/" + orderId, false);
    }

    /** A test's own call: the order is paid. */
    public synchronized void pay(String appId, String orderId) {
        int paid = paidOrdersByApp.getOrDefault(appId, 0);
        firstPay.put(appId + "/" + orderId, paid == 0);
        paidOrdersByApp.put(appId, paid + 1);
        orders.put(appId + "/" + orderId, true);
    }

    /** How many order queries the server has answered. */
    public synchronized int orderQueries() {
        return orderQueries;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private synchronized String answer(String path, Map<String, String> form) {
        String key = appKeys.get(form.get("appId"));
        if (key == null) {
            return "{\"state\":0,\"msg\":\"unknown app\"}";
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        if (!md5(signed + key).equals(form.get("sign"))) {
            return "{\"state\":0,\"msg\":\"sign error\"}";
        }
        if (path.endsWith("/QueryOrderState.do")) {
            orderQueries++;
            String order = form.get("appId") + "/" + form.get("orderId");
            if (!orders.containsKey(order)) {
                return "{\"state\":0,\"msg\":\"order not found\"}";
            }
            boolean paid = orders.get(order);
            return "{\"state\":1,\"orderState\":" + (paid ? 2 : 1) + ",\"userFirstPay\":" + firstPay.getOrDefault(order, false) + "}";
        }
        return "{\"state\":0,\"msg\":\"unknown call\"}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = answer(exchange.getRequestURI().getPath(), form(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
