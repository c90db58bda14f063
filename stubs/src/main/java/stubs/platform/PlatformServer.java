/*
 * handle serves GET with a page naming the request path, and passes any other request's body
 * through form, which decodes it into a key-sorted map, then to answer. answer, synchronized on
 * the instance, looks up the app's key and checks the signature over the non-empty fields other
 * than sign. It then answers order-state queries itself and sends other calls to sdkCall by the
 * last path segment. An app must be added before any of its requests pass. Calls that need a
 * session match the token's user against userId.
 */
package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's server (not this project's): a small HTTP server on loopback
 * that keeps apps, accounts, sessions, roles, notices and orders in memory. Requests are form
 * POSTs signed with the app's key (MD5 of the sorted "k=v&..." pairs followed by the key);
 * answers are JSON with state 1 on success, else state 0 and the reason ("desc"). Orders stay
 * unpaid unless a test's own call pays them. GET requests get a plain page with the SDK's links.
 */
public class PlatformServer {
    private final HttpServer server;
    private final Map<String, String> appKeys = new HashMap<>();
    /** appId -> {mcId, scId}, the channel ids init gives the app */
    private final Map<String, String[]> channels = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Map<String, Integer> paidOrdersByApp = new HashMap<>();
    private final Map<String, Boolean> firstPay = new HashMap<>();
    private int orderQueries;
    /** account -> {password MD5, user id} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** session token -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final JSONArray notices = new JSONArray();
    private final List<String> agreements = new ArrayList<>();
    private int protocolVersion = 1;
    private String orderRefusal;
    private int nextId = 1000;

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

    /** A test's own call: init gives the app these channel ids. */
    public synchronized void setChannel(String appId, String mcId, String scId) {
        channels.put(appId, new String[] {mcId, scId});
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

    /** A test's own call: the user protocol (and privacy terms) change to this version. */
    public synchronized void setProtocolVersion(int version) {
        protocolVersion = version;
    }

    /** A test's own call: orders are refused with this reason (null: accepted again). */
    public synchronized void refuseOrders(String reason) {
        orderRefusal = reason;
    }

    public synchronized void addNotice(String id, String title, String html) throws JSONException {
        notices.put(new JSONObject().put("noticeId", id).put("title", title).put("info", html));
    }

    /** The roles reported, oldest first: appId, userId, dataType, serverId, roleId, roleName, roleLevel. */
    public synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles);
    }

    /** The users who agreed to the user protocol. */
    public synchronized List<String> agreements() {
        return new ArrayList<>(agreements);
    }

    /** How many sessions are open. */
    public synchronized int sessions() {
        return sessions.size();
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
            return "{\"state\":0,\"desc\":\"unknown app\"}";
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        if (!md5(signed + key).equals(form.get("sign"))) {
            return "{\"state\":0,\"desc\":\"sign error\"}";
        }
        if (path.endsWith("/QueryOrderState.do")) {
            orderQueries++;
            String order = form.get("appId") + "/" + form.get("orderId");
            if (!orders.containsKey(order)) {
                return "{\"state\":0,\"msg\":\"order not found\"}";
            }
            boolean paid = orders.get(order);
            return "{\"state\":1,\"orderState\":" + (paid ? 2 : 1) + ",\"userFistPay\":" + firstPay.getOrDefault(order, false) + "}";
        }
        try {
            return sdkCall(path.substring(path.lastIndexOf('/') + 1), form).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("state", 1).put("data", data);
    }

    private static JSONObject refused(String reason) throws JSONException {
        return new JSONObject().put("state", 0).put("desc", reason);
    }

    private String base() {
        return url() + "/";
    }

    private JSONObject sdkCall(String call, Map<String, String> form) throws JSONException {
        String user = sessions.get(form.getOrDefault("token", ""));
        boolean inSession = user != null && user.equals(form.get("userId"));
        switch (call) {
            case "init.do":
                JSONArray roleKeys = new JSONArray();
                for (JSONObject reported : roles) {
                    if (reported.getString("appId").equals(form.get("appId"))) {
                        roleKeys.put(reported.getString("serverId") + "_" + reported.getString("roleId"));
                    }
                }
                String[] channel = channels.getOrDefault(form.get("appId"), new String[] {"", ""});
                return ok(new JSONObject().put("roles", roleKeys).put("gameId", form.get("appId")).put("hostServer", base())
                        .put("mcId", channel[0]).put("scId", channel[1])
                        .put("webUrl", base() + "h5/").put("apiHost", base()).put("cdnHost", base() + "cdn").put("serverRoot", base())
                        .put("webRoot", base() + "h5/").put("baseUrl", base()).put("hosts", new JSONArray().put(base()))
                        .put("userProtocolVersion", protocolVersion).put("privacyVersion", protocolVersion)
                        .put("userProtocolUpdate", 1).put("privacyProtocolUpdate", 1).put("paySwitch", 1)
                        .put("dialogInfo", new JSONObject().put("enabled", 0)));
            case "register.do":
                if (accounts.containsKey(form.get("account"))) {
                    return refused("账号已存在");
                }
                accounts.put(form.get("account"), new String[] {md5(form.get("password")), String.valueOf(nextId++)});
                return login(form);
            case "login.do":
                return login(form);
            case "logout.do":
                sessions.values().removeIf(id -> id.equals(form.get("userId")));
                return inSession ? ok(null) : refused("未登录");
            case "role.do":
                if (!inSession) {
                    return refused("未登录");
                }
                JSONObject role = new JSONObject();
                for (String key : new String[] {"appId", "userId", "dataType", "serverId", "roleId", "roleName", "roleLevel"}) {
                    role.put(key, form.get(key));
                }
                roles.add(role);
                return ok(null);
            case "createOrder.do":
                if (!inSession) {
                    return refused("未登录");
                }
                String orderId = "sq" + nextId++;
                if (orderRefusal == null) {
                    createOrder(form.get("appId"), orderId);
                }
                return ok(new JSONObject().put("status", orderRefusal == null ? 1 : 0).put("orderId", orderId)
                        .put("desc", orderRefusal == null ? "" : orderRefusal));
            case "agreement.do":
                if (!inSession) {
                    return refused("未登录");
                }
                agreements.add(user);
                return ok(null);
            case "notices.do":
                return ok(notices);
            case "areaCodes.do":
                return ok(new JSONArray().put("+86").put("+852").put("+886"));
            case "track.do":
                return ok(null);
            default:
                return refused("unknown call");
        }
    }

    /** By password (plain, or its MD5 when "passwordIsMd5") or by an open session's token. */
    private JSONObject login(Map<String, String> form) throws JSONException {
        String[] account = accounts.get(form.get("account"));
        if (account == null) {
            return refused("账号不存在");
        }
        String password = form.getOrDefault("password", "");
        boolean byPassword = account[0].equals("true".equals(form.get("passwordIsMd5")) ? password : md5(password));
        boolean bySession = account[1].equals(sessions.get(form.getOrDefault("token", "")));
        if (!byPassword && !bySession) {
            return refused("密码错误");
        }
        String token = md5(account[1] + System.nanoTime());
        sessions.put(token, account[1]);
        return ok(new JSONObject().put("account", form.get("account")).put("userId", account[1]).put("token", token)
                .put("passwordMd5", account[0]).put("protocolAgreed", agreements.contains(account[1])));
    }

    private static final String PAGE = "<html><body><h3>%s</h3><a href=\"sqsdk://pay/success\">success</a> "
            + "<a href=\"sqsdk://pay/cancel\">cancel</a> <a href=\"sqsdk://pay/failure\">failure</a> "
            + "<a href=\"sqsdk://agree\">agree</a></body></html>";

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] page = String.format(PAGE, exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = answer(exchange.getRequestURI().getPath(), form(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
