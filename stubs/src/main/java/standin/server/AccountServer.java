// Stand-in for the account server (a sign-in stand-in): accounts, sessions, SMS codes and the rest in memory, on loopback.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers {code, msg, data} JSON: 0 ok, 1000 missing parameter, 1001 wrong username or password,
 * 1002 unknown or expired session ("未登录"), 1003 wrong or missing SMS code, 1004 duplicate username,
 * 1005 unregistered mobile, 1039 mobile already registered. No SMS is sent: the codes are read in-process.
 */
public class AccountServer {
    private static final class Account {
        String userId, username, password, mobile, sessionId, idcard, noticeLink;
        String avatar = "", vipLevel = "0", vipPercent = "0", vipMoney = "0";
        boolean auth, played;
        int realnameAlertGrade, heartbeats;
    }

    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Keyed by mobile + "|" + purpose ("reg", "notice", "phonelogin", "bind"). */
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 100001;
    private int permissionReports;
    private int floaterGravity = 1;
    private int floaterPercent = 30;

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AccountServer start() {
        try {
            return new AccountServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- in-process inspection ----

    public synchronized String smsCode(String mobile, String purpose) {
        return smsCodes.get(mobile + "|" + purpose);
    }

    /** An account made elsewhere, with a session but not yet used in this game; its profile. */
    public synchronized Map<String, Object> register(String username, String password) {
        if (byUsername(username) != null) {
            throw new IllegalArgumentException("用户名已存在: " + username);
        }
        Account a = create(username, password, null);
        a.sessionId = newSessionId();
        return profile(a, true);
    }

    public synchronized void expireSession(String userId) {
        account(userId).sessionId = null;
    }

    public synchronized int heartbeats(String userId) {
        return account(userId).heartbeats;
    }

    public synchronized boolean isAuth(String userId) {
        return account(userId).auth;
    }

    public synchronized String mobileOf(String userId) {
        return account(userId).mobile;
    }

    public synchronized int permissionReports() {
        return permissionReports;
    }

    public synchronized void setFloaterConfig(int gravity, int percent) {
        floaterGravity = gravity;
        floaterPercent = percent;
    }

    public synchronized void setProfileFlags(String userId, int realnameAlertGrade, String noticeLink, String vipLevel) {
        Account a = account(userId);
        a.realnameAlertGrade = realnameAlertGrade;
        a.noticeLink = noticeLink;
        a.vipLevel = vipLevel;
    }

    public synchronized void setVipInfo(String userId, String avatar, String vipPercent, String vipMoney) {
        Account a = account(userId);
        a.avatar = avatar;
        a.vipPercent = vipPercent;
        a.vipMoney = vipMoney;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath().substring(1);
            Object data;
            synchronized (this) {
                data = answer(path, form, exchange.getRequestHeaders().getFirst("sessionid"));
            }
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", data);
        } catch (Failure f) {
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (Integer.valueOf(404).equals(reply.get("code"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String path, Map<String, String> form, String sessionHeader) {
        switch (path) {
            case "Auth/checkLogin":
                return play(session(form.get("userid"), form.get("sessionid")), false);
            case "Auth/v2/login": {
                need(form, "username", "password");
                Account a = byUsername(form.get("username"));
                if (a == null || !form.get("password").equals(a.password)) {
                    throw new Failure(1001, "用户名或密码错误");
                }
                return signIn(a, false);
            }
            case "Auth/register":
                need(form, "username", "password");
                if (byUsername(form.get("username")) != null) {
                    throw new Failure(1004, "用户名已存在");
                }
                return signIn(create(form.get("username"), form.get("password"), null), true);
            case "Auth/sendmsg": {
                need(form, "mobile", "type");
                String mobile = form.get("mobile");
                String type = form.get("type");
                if (!Arrays.asList("reg", "notice", "phonelogin", "bind").contains(type)) {
                    throw new Failure(1000, "参数错误");
                }
                if ((type.equals("reg") || type.equals("bind")) && byMobile(mobile) != null) {
                    throw new Failure(1039, "该手机号已注册");
                }
                smsCodes.put(mobile + "|" + type, String.format("%06d", random.nextInt(1000000)));
                return null;
            }
            case "Auth/v2/findback_pwd_in_app": {
                need(form, "mobile", "password");
                Account a = byMobile(form.get("mobile"));
                if (a == null) {
                    throw new Failure(1005, "该手机号未注册");
                }
                useCode(form.get("mobile"), "notice", form.get("smscode"));
                a.password = form.get("password");
                return null;
            }
            case "Auth/phone_login":
            case "Auth/phone_login_gov": {
                need(form, "mobile");
                useCode(form.get("mobile"), "phonelogin", form.get("password"));
                Account a = byMobile(form.get("mobile"));
                boolean newRegister = a == null;
                if (newRegister) {
                    a = create(null, null, form.get("mobile"));
                }
                // The plugin saves the code that signed the account in as its password.
                a.password = form.get("password");
                return signIn(a, newRegister);
            }
            case "Auth/one_click_register":
                need(form, "password");
                return signIn(create(null, form.get("password"), null), true);
            case "Auth/mobile_register":
                need(form, "mobile");
                if (byMobile(form.get("mobile")) != null) {
                    throw new Failure(1039, "该手机号已注册");
                }
                useCode(form.get("mobile"), "reg", form.get("smscode"));
                return signIn(create(null, form.get("smscode"), form.get("mobile")), true);
            case "Personal/bindMobile": {
                Account a = bySession(sessionHeader);
                need(form, "mobile");
                Account owner = byMobile(form.get("mobile"));
                if (owner != null && owner != a) {
                    throw new Failure(1039, "该手机号已注册");
                }
                useCode(form.get("mobile"), "bind", form.get("encrypt"));
                a.mobile = form.get("mobile");
                return null;
            }
            case "Personal/authentication": {
                Account a = bySession(sessionHeader);
                need(form, "realname", "idcard");
                a.idcard = form.get("idcard");
                a.auth = true;
                return null;
            }
            case "Auth/permission":
                permissionReports++;
                return null;
            case "Auth/heartbeat":
                session(form.get("userid"), form.get("sessionid")).heartbeats++;
                return null;
            case "Config/floater": {
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("gravity", floaterGravity);
                config.put("percent", floaterPercent);
                return config;
            }
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    // ---- accounts ----

    private Account create(String username, String password, String mobile) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.username = username != null ? username : "u" + a.userId;
        a.password = password;
        a.mobile = mobile;
        accounts.put(a.userId, a);
        return a;
    }

    /** A login or register: a fresh session. */
    private Map<String, Object> signIn(Account a, boolean newRegister) {
        a.sessionId = newSessionId();
        return play(a, newRegister);
    }

    /** A login to this game: the account's first one is reported as its first login in this game, once. */
    private Map<String, Object> play(Account a, boolean newRegister) {
        Map<String, Object> p = profile(a, newRegister);
        a.played = true;
        return p;
    }

    private Map<String, Object> profile(Account a, boolean newRegister) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userId", a.userId);
        p.put("sessionId", a.sessionId);
        p.put("username", a.username);
        p.put("avatar", a.avatar);
        p.put("mobile", a.mobile);
        p.put("isFirstLoginGame", a.played ? 0 : 1);
        p.put("isNewRegister", newRegister);
        p.put("isAuth", a.auth);
        p.put("realnameAlertGrade", a.realnameAlertGrade);
        p.put("noticeLink", a.noticeLink);
        // The ID card number holds the birth date as yyyyMMdd from its 7th digit.
        p.put("isBirthdayToday", a.idcard != null && a.idcard.length() == 18
                && a.idcard.substring(10, 14).equals(new SimpleDateFormat("MMdd").format(new Date())));
        p.put("vipLevel", a.vipLevel);
        p.put("vipPercent", a.vipPercent);
        p.put("vipMoney", a.vipMoney);
        return p;
    }

    private Account session(String userId, String sessionId) {
        Account a = userId == null ? null : accounts.get(userId);
        if (a == null || a.sessionId == null || !a.sessionId.equals(sessionId)) {
            throw new Failure(1002, "未登录");
        }
        return a;
    }

    private Account bySession(String sessionId) {
        for (Account a : accounts.values()) {
            if (a.sessionId != null && a.sessionId.equals(sessionId)) {
                return a;
            }
        }
        throw new Failure(1002, "未登录");
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account account(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userId);
        }
        return a;
    }

    private String newSessionId() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** A code is good once, for the mobile and purpose it was sent for. */
    private void useCode(String mobile, String purpose, String code) {
        String key = mobile + "|" + purpose;
        if (code == null || !code.equals(smsCodes.get(key))) {
            throw new Failure(1003, "验证码错误");
        }
        smsCodes.remove(key);
    }

    private static void need(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(1000, "参数错误");
            }
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
