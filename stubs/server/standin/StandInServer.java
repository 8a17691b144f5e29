package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's servers, which can't be had here: the account and payment server under
 * /qg (ServerConfig.serverUrls[0]) and the tracking server under /ad (Constant.sConnectHostUrl),
 * on 127.0.0.1 at a port picked at start. Everything is kept in memory: guest accounts by device
 * id, email accounts, one fresh random code per send-code request (printed and kept), tokens,
 * orders, bound third-party accounts, cdkeys, role reports and the tracking reports.
 */
public class StandInServer {
    /** The register answer for an email that already has an account. */
    public static final int EMAIL_REGISTERED = 1002;

    private static final String AGREEMENT = "User agreement\n\nBy playing you accept the rules of the game.";

    private static class Account {
        String uid;
        String email = "";
        String userName;
        String password = "";
        String token;
    }

    public final TrackingReports tracking = new TrackingReports();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, String> cdkeys = new HashMap<>();
    private final Map<String, List<JSONObject>> roles = new HashMap<>();
    private int nextUid = 100001;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String accountUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/qg";
    }

    public String trackingUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ad/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to an address, or null. */
    public synchronized String code(String address) {
        return codes.get(address);
    }

    /** The role reports received for a user, oldest first. */
    public synchronized List<JSONObject> roles(String uid) {
        return new ArrayList<>(roles.getOrDefault(uid, new ArrayList<>()));
    }

    public synchronized JSONObject order(String orderNo) {
        return orders.get(orderNo);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            if (path.startsWith("/ad/")) {
                answer = tracking.handle(path.substring(3).replaceAll("/+", "/"), form);
            } else if (path.startsWith("/qg/")) {
                answer = account(path.substring(3), form).toString();
            } else {
                answer = error(404, "unknown path").toString();
            }
        } catch (JSONException e) {
            answer = "{\"result\":false}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject account(String path, Map<String, String> form) throws JSONException {
        String email = form.getOrDefault("email", "");
        switch (path) {
            case "/v1/user/sendCode": {
                if (email.isEmpty()) {
                    return error(1001, "Please enter your email.");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("[server] verification code for " + email + ": " + code);
                return ok(new JSONObject());
            }
            case "/v1/user/register": {
                if (email.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    return error(1001, "Please enter your email and password.");
                }
                if (byName.containsKey(email)) {
                    return error(EMAIL_REGISTERED, "This email is already registered.");
                }
                Account account = create(email);
                account.email = email;
                account.password = form.get("password");
                if (!form.getOrDefault("userName", "").isEmpty()) {
                    account.userName = form.get("userName");
                    byName.put(account.userName, account);
                }
                return user(account, true);
            }
            case "/v1/user/guestLogin": {
                Account account = byDevice.get(form.get("deviceId"));
                boolean isNew = account == null;
                if (isNew) {
                    account = create("guest" + nextUid);
                    byDevice.put(form.get("deviceId"), account);
                }
                return user(account, isNew);
            }
            case "/v1/user/resetPassword": {
                Account account = byName.get(email);
                if (account == null || account.email.isEmpty()) {
                    return error(1004, "No account has this email.");
                }
                if (!useCode(email, form.get("code"))) {
                    return error(1003, "Wrong verification code.");
                }
                account.password = form.get("password");
                return user(account, false);
            }
            case "/v1/user/tokenLogin": {
                Account account = session(form);
                return account == null ? error(1005, "Please log in again.") : user(account, false);
            }
            case "/v1/user/agreement":
                return ok(new JSONObject().put("agreement", AGREEMENT));
            case "/v1/user/changePasswordByCode": {
                Account account = byName.get(form.get("account"));
                if (account == null || !useCode(form.get("account"), form.get("code"))) {
                    return error(1003, "Wrong verification code.");
                }
                account.password = form.get("password");
                return ok(new JSONObject());
            }
            case "/v1/pay/verifyGooglePlay": {
                JSONObject order = orders.get(form.get("orderNumber"));
                if (order == null) {
                    return error(1009, "Unknown order.");
                }
                JSONObject purchase = new JSONObject(form.getOrDefault("originalJson", "{}"));
                if (!order.getString("goodsId").equals(purchase.optString("productId"))) {
                    return error(1010, "The purchase is not for this order's product.");
                }
                order.put("state", "paid");
                return ok(new JSONObject().put("message", "AsyRequestSuccess").put("orderNo", order.getString("orderNo")));
            }
            default:
                return userRequest(path, form);
        }
    }

    /** The requests of a logged-in user: uid and token must match. */
    private JSONObject userRequest(String path, Map<String, String> form) throws JSONException {
        Account account = session(form);
        if (account == null) {
            return error(1005, "Please log in again.");
        }
        String openType = form.get("openType");
        String third = openType + ":" + form.get("userOpenId");
        switch (path) {
            case "/v1/user/info":
                return ok(new JSONObject().put("uid", account.uid).put("displayUid", "G" + account.uid)
                        .put("userName", account.userName).put("email", account.email));
            case "/v1/user/bindThird":
                if (bindings.containsKey(third)) {
                    return error(1006, "This account is already bound.");
                }
                bindings.put(third, account.uid);
                return ok(new JSONObject().put("openType", openType).put("userOpenId", form.get("userOpenId")));
            case "/v1/user/unbindThird":
                if (!account.uid.equals(bindings.get(third))) {
                    return error(1007, "This account is not bound.");
                }
                bindings.remove(third);
                return ok(new JSONObject().put("openType", openType));
            case "/v1/user/modifyPassword":
                if (!account.password.equals(form.get("oldPassword"))) {
                    return error(1008, "Wrong password.");
                }
                account.password = form.get("newPassword");
                return ok(new JSONObject());
            case "/v1/user/cdkey":
                return ok(new JSONObject().put("cdkey", cdkeys.computeIfAbsent(account.uid,
                        uid -> Long.toString(random.nextLong() & Long.MAX_VALUE, 36).toUpperCase())));
            case "/v1/pay/createOrder": {
                String orderNo = "QG" + System.currentTimeMillis() + orders.size();
                JSONObject order = new JSONObject(form).put("orderNo", orderNo).put("state", "created");
                orders.put(orderNo, order);
                return ok(new JSONObject().put("orderNo", orderNo));
            }
            case "/v1/role/submit":
            case "/v1/role/update": {
                JSONObject role = new JSONObject(form);
                role.put("kind", path.endsWith("submit") ? "submit" : "1".equals(form.get("isCreate")) ? "create" : "update");
                roles.computeIfAbsent(account.uid, uid -> new ArrayList<>()).add(role);
                return ok(new JSONObject());
            }
            default:
                return error(404, "unknown path");
        }
    }

    private Account create(String userName) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.userName = userName;
        byUid.put(account.uid, account);
        byName.put(userName, account);
        return account;
    }

    private Account session(Map<String, String> form) {
        Account account = byUid.get(form.get("uid"));
        return account != null && account.token != null && account.token.equals(form.get("token")) ? account : null;
    }

    /** A code is good once, for the address it was sent to. */
    private boolean useCode(String address, String code) {
        return code != null && code.equals(codes.get(address)) && codes.remove(address) != null;
    }

    /** A login: a fresh token for the account. */
    private JSONObject user(Account account, boolean isNew) throws JSONException {
        account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return ok(new JSONObject().put("uid", account.uid).put("displayUid", "G" + account.uid)
                .put("userName", account.userName).put("token", account.token).put("isNew", isNew));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", true).put("data", data);
    }

    private static JSONObject error(int id, String message) throws JSONException {
        return new JSONObject().put("result", false)
                .put("error", new JSONObject().put("id", id).put("message", message));
    }
}
