package com.sysaren.linkme.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.immutable.utils.Des3;
import com.sysaren.linkme.lib.bisauth.entity.UserData;
import com.sysaren.linkme.lib.bisauth.entity.UserDataExt;
import com.sysaren.linkme.lib.bisauth.entity.UserInfo;
import com.sysaren.linkme.lib.bisauth.forbidden.protocol.WXBindStateData;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Stand-in for the auth server that PAWifiConfig's URLs name, which can't be reached here. It
 * keeps users, sessions, login tokens, WeChat binds and uploaded avatars in memory, reads the
 * form fields of the protocol request classes and answers in the JSON of their replies. It also
 * takes the Qiniu stand-in's uploads and serves them under /cdn/.
 * Run: main [port] (8080 by default); the library finds it through -Dlinkme.server=http://127.0.0.1:PORT.
 */
public class AuthServer {
    private static final String RSA_PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMH6rJbBUeR+LpQqFO1DQTHWp8sEmvXfHaEc9XGEJW7j2ZxPqqfwRS3M5qS6F/3b10n6DT6zJVQixXVlcURE5paXakdVnzlOyYPOZ1oBy94DRLHYsDJYlZugEzG33E2do/EwYinAk2yztyArX4IduoW+G2HfQkjq2vdCslOsRbS1AgMBAAECgYAPAyd4Q13jISDZtqgH9LyG7uXtgF29yZaxcVxNfLyo6FlfD4tVk/LGqKTw+rYAn5L51rBPue2ZpVdCzqcFcY+m1WfJEqE0ioMofdXYgt5Y8ixeHo774GhiYuNqwt6N4aWgtak58iakRYIZVaK4XbBt4YGlrDGVtOpTOUDUPGi5wQJBAOpV+uajtkZHT4Hv1YW4VQSUkph/8E+X6VDqbg8cdi+sdjl1Rse4rou3XeF8Via2m/F1B6xrC5C9xc3m+/M9soMCQQDT6ZL5XaxvfTUOXimYzXza4vv5RLpk1srGYwcth0YOfwiG+qKZiAvgnHxydw7fJtzH1AWDO0hUdZ19eRjfI/ZnAkEAt27ogURjuW220irQROV/P5+hhViY32U10Q5BavjHlxf0T5P6/PoXP+0gwxJWSeWl+oO2pwQAQKQcw8ntLYH9SwJBAMlf3wEFGUXhD7gVlyXTr+A5bwUTYKVOz+byV/HV6KcB5NKP/lAzzkWlr0T/CqzYO1nRi2OHxFYuZnjDyPTTMeUCQQCiM7RvMbhJg9EtoC1ROR0FcC6kNHV22q6nxnjG3VELHPrqlnsK/moJE+u4KeYn7J8voz1UoN5xCyEVv7rmd60P";
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

    private static class User {
        long uid;
        UserInfo info = new UserInfo();
        String userNum;
    }

    private static class Session {
        long uid;
        String loginToken;
        /** live, ended (logout or refreshed) or replaced (a login elsewhere) */
        String state = "live";
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** loginToken to uid, and each uid's current token */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, String> currentTokens = new HashMap<>();
    private final Map<String, Long> wxBinds = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextUid = 10001;

    public AuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        AuthServer server = new AuthServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("auth server on " + server.getAddress());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/cdn/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(5));
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.equals("/qiniu/upload")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                send(exchange, upload(query.get("key"), query.get("token"), body));
            } else {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                Object reply;
                synchronized (this) {
                    reply = route(path, form);
                }
                send(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/user/verifyMsgRegOrLogin":
                return smsLogin(form);
            case "/user/unifiedAuthLogin":
                return umcLogin(form);
            case "/user/persistLogin":
                return persistLogin(form);
            case "/user/heartBeat":
                return heartBeat(form.get("jsessionid"));
            case "/user/logout":
                Session ended = sessions.get(form.get("jsessionid"));
                if (ended != null && ended.state.equals("live")) {
                    ended.state = "ended";
                }
                return reply("000", "成功", null);
            case "/user/bindAccount":
                return bindAccount(form);
            case "/user/bindAccountState":
                return bindState(form);
            case "/user/uploadToken":
                return uploadToken(form);
            case "/user/updateUserInfo":
                return updateUserInfo(form);
            default:
                return null;
        }
    }

    private Object smsLogin(Map<String, String> form) throws Exception {
        Map<String, String> param = decryptParam(form.get("param"));
        String mobile = param.get("mobile");
        String vcode = param.get("vcode");
        if (isEmpty(mobile) || isEmpty(vcode)) {
            return reply("401", "手机号或验证码为空", null);
        }
        if (!signed(form, mobile, vcode, param.get("key"), form.get("deviceID"), form.get("timestamp"), form.get("nonce"))) {
            return reply("403", "签名错误", null);
        }
        return login(mobile, param.get("key"));
    }

    /** The operator's one-tap check is not rebuilt: uniqueId stands for the number it resolves to. */
    private Object umcLogin(Map<String, String> form) throws Exception {
        Map<String, String> param = decryptParam(form.get("param"));
        String accessToken = param.get("accessToken");
        if (isEmpty(accessToken) || isEmpty(param.get("uniqueId"))) {
            return reply("401", "token为空", null);
        }
        if (!signed(form, accessToken, param.get("uniqueId"), param.get("key"), form.get("deviceID"), form.get("timestamp"), form.get("nonce"))) {
            return reply("403", "签名错误", null);
        }
        return login(param.get("uniqueId"), param.get("key"));
    }

    private Object login(String mobile, String key) throws Exception {
        boolean isNew = !usersByMobile.containsKey(mobile);
        if (isNew) {
            User user = new User();
            user.uid = nextUid++;
            user.userNum = "LM" + user.uid;
            user.info.mobile = mobile;
            user.info.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            user.info.diffDays = "0";
            usersByMobile.put(mobile, user);
            usersById.put(user.uid, user);
        }
        User user = usersByMobile.get(mobile);
        UserDataExt ext = newSession(user, true);
        ext.isReg = isNew ? "1" : "0";
        return responseData("000", Des3.encode(gson.toJson(ext), key));
    }

    private Object persistLogin(Map<String, String> form) throws Exception {
        Map<String, String> param = decryptParam(form.get("param"));
        String loginToken = param.get("loginToken");
        if (!signed(form, param.get("uid"), loginToken, param.get("key"), form.get("deviceID"), form.get("timestamp"), form.get("nonce"))) {
            return reply("403", "签名错误", null);
        }
        Long uid = tokens.get(loginToken);
        if (uid == null || !String.valueOf(uid).equals(param.get("uid"))) {
            return reply("601", "登录已失效", null);
        }
        if (!loginToken.equals(currentTokens.get(uid))) {
            return reply("607", "账号已在其他设备登录", null);
        }
        UserDataExt ext = newSession(usersById.get(uid), false);
        ext.isReg = "0";
        return responseData("000", Des3.encode(gson.toJson(ext), param.get("key")));
    }

    /**
     * A new session for the user. A login replaces the user's earlier session and token (607
     * from then on); a refresh keeps the token and ends the earlier session (602).
     */
    private UserDataExt newSession(User user, boolean login) {
        String token = currentTokens.get(user.uid);
        for (Session session : sessions.values()) {
            if (session.uid == user.uid && session.state.equals("live")) {
                session.state = login ? "replaced" : "ended";
            }
        }
        if (login || token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user.uid);
            currentTokens.put(user.uid, token);
        }
        Session session = new Session();
        session.uid = user.uid;
        session.loginToken = token;
        String jsessionid = UUID.randomUUID().toString();
        sessions.put(jsessionid, session);

        UserDataExt ext = new UserDataExt();
        ext.jsessionid = jsessionid;
        ext.loginToken = new UserData.LoginToken();
        ext.loginToken.uid = user.uid;
        ext.loginToken.loginToken = token;
        ext.loginToken.expire = System.currentTimeMillis() + TOKEN_LIFETIME;
        ext.secretKey = UUID.randomUUID().toString();
        ext.openid = "op" + user.uid;
        ext.sysTime = System.currentTimeMillis();
        ext.userNum = user.userNum;
        ext.userInfo = user.info;
        return ext;
    }

    private Object heartBeat(String jsessionid) {
        Session session = sessions.get(jsessionid);
        if (session == null || session.state.equals("ended")) {
            return reply("602", "会话已过期", null);
        }
        if (session.state.equals("replaced")) {
            return reply("607", "账号已在其他设备登录", null);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("sysTime", System.currentTimeMillis());
        return reply("000", "成功", data);
    }

    private User liveUser(String jsessionid) {
        Session session = sessions.get(jsessionid);
        return session != null && session.state.equals("live") ? usersById.get(session.uid) : null;
    }

    private Object bindAccount(Map<String, String> form) {
        User user = liveUser(form.get("jsessionid"));
        if (user == null) {
            return reply("602", "未登录", null);
        }
        if (isEmpty(form.get("thirdAppOpenid"))) {
            return reply("400", "缺少第三方账号", null);
        }
        if (!"wx".equals(form.get("thirdAppType"))) {
            return reply("400", "不支持的第三方类型", null);
        }
        wxBinds.put(form.get("thirdAppOpenid"), user.uid);
        return reply("000", "绑定成功", userInfoOf(user));
    }

    private Object bindState(Map<String, String> form) {
        String code = form.get("code");
        if (isEmpty(code)) {
            return reply("400", "code为空", null);
        }
        if (!signed(form, code, form.get("deviceID"), form.get("nonce"), form.get("timestamp"))) {
            return reply("403", "签名错误", null);
        }
        WXBindStateData data = new WXBindStateData();
        Long uid = wxBinds.get(code);
        if (uid == null) {
            data.bindStatus = "0";
            data.wxUserInfo = new WXBindStateData.WxUserInfoBean();
            data.wxUserInfo.wxopenid = "wx_" + code;
        } else {
            UserDataExt ext = newSession(usersById.get(uid), true);
            data.bindStatus = "1";
            data.userInfo = gson.fromJson(gson.toJson(ext.userInfo), WXBindStateData.UserInfoBean.class);
            data.loginToken = gson.fromJson(gson.toJson(ext.loginToken), WXBindStateData.LoginTokenBean.class);
            data.sysTime = String.valueOf(ext.sysTime);
            data.userNum = ext.userNum;
            data.jsessionid = ext.jsessionid;
            data.openid = ext.openid;
            data.secretKey = ext.secretKey;
        }
        String json = gson.toJson(data);
        return responseData("000", ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, json));
    }

    private Object uploadToken(Map<String, String> form) {
        if (liveUser(form.get("jsessionid")) == null) {
            return reply("602", "未登录", null);
        }
        if (!signed(form, form.get("jsessionid"), form.get("nonce"), form.get("timestamp"))) {
            return reply("403", "签名错误", null);
        }
        String token = UUID.randomUUID().toString();
        uploadTokens.add(token);
        return reply("000", "成功", token);
    }

    private synchronized Map<String, String> upload(String key, String token, byte[] data) {
        Map<String, String> reply = new HashMap<>();
        if (isEmpty(key) || !uploadTokens.contains(token)) {
            reply.put("error", "invalid token");
            return reply;
        }
        files.put(key, data);
        reply.put("key", key);
        return reply;
    }

    private Object updateUserInfo(Map<String, String> form) {
        User user = liveUser(form.get("jsessionid"));
        if (user == null) {
            return reply("602", "未登录", null);
        }
        if (!signed(form, form.get("updateData"), form.get("type"), form.get("nonce"), form.get("deviceID"), form.get("timestamp"))) {
            return reply("403", "签名错误", null);
        }
        if (!"2".equals(form.get("type")) || isEmpty(form.get("updateData"))) {
            return reply("400", "不支持的修改", null);
        }
        user.info.albumurl = new String(Base64.getDecoder().decode(form.get("updateData")), StandardCharsets.UTF_8);
        Map<String, Object> data = new HashMap<>();
        data.put("data", userInfoOf(user));
        return reply("000", "成功", data);
    }

    private static Map<String, Object> userInfoOf(User user) {
        Map<String, Object> data = new HashMap<>();
        data.put("userInfo", user.info);
        return data;
    }

    private boolean signed(Map<String, String> form, String... values) {
        String expected = ILibSecureContract.Factory.getSingleInstance().getSignature(
                ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, values);
        return expected.equals(form.get("signature"));
    }

    private Map<String, String> decryptParam(String param) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(param == null ? "" : param);
        int block = key.getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        Map<String, String> map = gson.fromJson(out.toString("UTF-8"), new TypeToken<Map<String, String>>() { }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("corrId", System.currentTimeMillis());
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> responseData(String code, String responseData) {
        Map<String, Object> data = new HashMap<>();
        data.put("responseData", responseData);
        return reply(code, "成功", data);
    }

    private void send(HttpExchange exchange, Object json) throws IOException {
        boolean ok = !((Map<?, ?>) json).containsKey("error");
        send(exchange, ok ? 200 : 401, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
