// Stand-in for the game's Gaea server and the Facebook and Twitter sign-in endpoints (see README).
package com.welbetec.gaeagame.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the game's Gaea server and for the Facebook and Twitter sign-in endpoints
 * that the SDK calls (tests and local runs only). Every reply is computed from the request and the
 * games of gaea-server-data.json (-Dgaea.data=file names another); accounts, orders and sign-in
 * tokens live in memory. Gaea calls must carry the sign of GaeaGameNetUtils.signParam; Twitter
 * calls an OAuth 1.0a HMAC-SHA1 signature over their oauth_* parameters (query, form or header).
 * A sign-in page (Facebook dialog, Twitter authorize) given a "user" parameter
 * redirects to its callback, as a signed-in user would.
 */
public final class GaeaServerStandIn {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern OAUTH_FIELD = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");
    private static final String[] USER_FIELDS = {"guid", "loginAccount", "loginToken", "account_type", "is_email", "email"};
    private final HttpServer http;
    private final JsonObject games;
    /** The init reply's google.key: public half of a key pair made at start; the private half is dropped. */
    private final String googleKey;
    /** Accounts by "gaea:" + e-mail or joint + ":" + username. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** Outside sign-in codes and tokens: provider, client id or consumer key, secret, user id, name, redirect, verifier. */
    private final Map<String, String[]> grants = new ConcurrentHashMap<>();
    private final Map<String, String> outsideIds = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();

    /** A refused request: retCode (a code below 1000 is an HTTP status) and its English and Chinese text. */
    private static final class Refusal extends RuntimeException {
        final int code;
        final String cn;

        Refusal(int code, String msg, String cn) {
            super(msg);
            this.code = code;
            this.cn = cn;
        }
    }

    private GaeaServerStandIn(int port) throws Exception {
        games = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("gaea.data",
                "stubs/server/gaea-server-data.json")))).getAsJsonObject().getAsJsonObject("games");
        googleKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gaea-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static GaeaServerStandIn start(int port) throws Exception {
        return new GaeaServerStandIn(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        GaeaServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18380);
        System.out.println("Gaea server stand-in on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> p = params(x, x.getRequestBody().readAllBytes());
            String host = "http://" + x.getRequestHeaders().getFirst("Host");
            System.out.println("[stand-in] " + x.getRequestMethod() + " " + path + " " + p.keySet());
            try {
                if (path.matches("/(sdk|user)/\\w+|/pay/(goodinfo|createorder|googlepayment)")) {
                    reply(x, 200, "application/json", envelope(0, "success", "成功", api(path, p, host)));
                } else {
                    page(x, path, p, host);
                }
            } catch (Refusal r) {
                System.out.println("[stand-in] refused " + path + ": " + r.getMessage());
                if (r.code < 1000) {
                    // Only a message is sent in these errors; Facebook's Graph API errors also
                    // carry a type and a code.
                    JsonObject o = new JsonObject(), e = new JsonObject();
                    e.addProperty("message", r.getMessage());
                    o.add("error", e);
                    reply(x, r.code, "application/json", o.toString());
                } else {
                    reply(x, 200, "application/json", envelope(r.code, r.getMessage(), r.cn, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, "text/plain", String.valueOf(e));
        } finally {
            x.close();
        }
    }

    /**
     * Query parameters, OAuth header fields and the body's: a multipart form (boundary from
     * Content-Type; a file part keeps its bytes as ISO-8859-1 text) or a url-encoded form.
     */
    private static Map<String, String> params(HttpExchange x, byte[] body) {
        Map<String, String> p = new TreeMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        Matcher oauth = OAUTH_FIELD.matcher(String.valueOf(x.getRequestHeaders().getFirst("Authorization")));
        while (oauth.find()) {
            p.put(oauth.group(1), URLDecoder.decode(oauth.group(2), UTF_8));
        }
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + type.substring(b + 9)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (m.find()) {
                    String v = part.substring(h + 4).replaceAll("\r\n$", "");
                    p.put(m.group(1), part.substring(0, h).contains("filename=") ? v : new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            form(new String(body, UTF_8), p);
        }
        return p;
    }

    private static void form(String q, Map<String, String> p) {
        if (q != null && !q.isEmpty()) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
    }

    // ---- Gaea API: POST, signed, reply in the envelope ----

    private JsonElement api(String path, Map<String, String> p, String host) {
        JsonObject game = checkSign(p);
        switch (path) {
            case "/sdk/init": {
                need(p, "udid");
                JsonObject d = fill(game.get("init"), host).getAsJsonObject();
                JsonObject google = new JsonObject();
                google.addProperty("key", googleKey);
                d.add("google", google);
                return d;
            }
            case "/sdk/appconfig": {
                JsonObject conf = fill(game.get("appconfig"), host).getAsJsonObject(), d = new JsonObject();
                for (String k : need(p, "configStr").split(",")) {
                    if (k.trim().equals("banner")) {
                        d.add("banner", conf.get("banner"));
                    } else if (k.trim().equals("update")) {
                        d.add("gaea_version", conf.get("update"));
                    }
                }
                return d;
            }
            case "/user/register": {
                String name = need(p, "username");
                if (!name.matches("[^@\\s]+@[^@\\s]+\\.\\w+")) {
                    throw new Refusal(2004, "username must be an e-mail address", "用户名须为邮箱");
                }
                need(p, "password");
                JsonObject a = account(name, name, "4", name);
                a.addProperty("password", p.get("password"));
                if (accounts.putIfAbsent("gaea:" + name.toLowerCase(), a) != null) {
                    throw new Refusal(2001, "account already exists", "账号已存在");
                }
                return user(a);
            }
            case "/user/login": {
                JsonObject a = accounts.get("gaea:" + need(p, "username").toLowerCase());
                if (a == null || !a.get("password").getAsString().equals(need(p, "password"))) {
                    throw new Refusal(2002, "wrong account or password", "账号或密码错误");
                }
                return user(a);
            }
            case "/user/sociallogin": {
                String key = need(p, "joint") + ":" + need(p, "username");
                JsonObject a = accounts.get(key);
                boolean first = a == null;
                if (first && p.containsKey("ogid")) {
                    a = accounts.values().stream().filter(o -> o.get("guid").getAsString().equals(p.get("ogid"))).findFirst().orElse(null);
                }
                if (a == null) {
                    a = account(p.get("username"), p.get("joint"), "1", "");
                }
                accounts.put(key, a);
                JsonObject d = user(a);
                d.addProperty("firstLogin", first ? 1 : 0);
                return d;
            }
            case "/user/resetpassword": {
                String mail = need(p, "email");
                if (!accounts.containsKey("gaea:" + mail.toLowerCase())) {
                    throw new Refusal(2003, "e-mail not registered", "邮箱未注册");
                }
                JsonObject d = new JsonObject();
                d.addProperty("email", mail);
                return d;
            }
            case "/pay/goodinfo":
                return product(game, need(p, "goodId"));
            case "/pay/createorder": {
                JsonObject a = byToken(p.get("loginToken")), o = product(game, need(p, "goodId"));
                o.addProperty("orderNo", "GQ" + p.get("gameId") + seq.incrementAndGet());
                for (String k : new String[]{"gameId", "serverId", "roleId", "gameOrder", "payExt", "payChannel"}) {
                    o.addProperty(k, p.get(k));
                }
                o.add("guid", a.get("guid"));
                o.addProperty("status", "unpaid");
                orders.put(o.get("orderNo").getAsString(), o);
                return o;
            }
            case "/pay/googlepayment": {
                JsonObject o = orders.get(need(p, "orderNo"));
                if (o == null) {
                    throw new Refusal(3002, "order not found", "订单不存在");
                }
                JsonObject purchase = JsonParser.parseString(need(p, "responseData")).getAsJsonObject();
                synchronized (o) {
                    if (!o.get("status").getAsString().equals("unpaid")) {
                        throw new Refusal(3003, "order already paid", "订单已支付");
                    }
                    if (!p.get("orderNo").equals(text(purchase, "developerPayload")) || !o.get("goodId").getAsString()
                            .equals(text(purchase, "productId")) || !"0".equals(text(purchase, "purchaseState"))) {
                        throw new Refusal(3004, "purchase does not match the order", "购买信息与订单不符");
                    }
                    o.addProperty("status", "paid");
                    o.addProperty("googleOrderId", p.get("googleOrderId"));
                }
                return o;
            }
            default:
                throw new Refusal(404, "no such call " + path, null);
        }
    }

    /** The game of gameId (any game when absent) whose sign key gives the request's sign. */
    private JsonObject checkSign(Map<String, String> p) {
        String id = p.get("gameId");
        if (id != null && !games.has(id)) {
            throw new Refusal(1002, "unknown game " + id, "游戏不存在");
        }
        for (String g : id != null ? Collections.singleton(id) : games.keySet()) {
            if (sign(p, games.getAsJsonObject(g).get("sign_key").getAsString()).equals(p.get("sign"))) {
                return games.getAsJsonObject(g);
            }
        }
        throw new Refusal(1001, "sign error", "签名错误");
    }

    /** As GaeaGameNetUtils.signParam: md5 of the sorted non-empty "k=v&" pairs (sign left out) + "key=<sign key>". */
    private static String sign(Map<String, String> p, String key) {
        StringBuilder b = new StringBuilder();
        p.forEach((k, v) -> {
            if (!k.equals("sign") && !v.isEmpty()) {
                b.append(k).append('=').append(v).append('&');
            }
        });
        try {
            StringBuilder hex = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest((b + "key=" + key).getBytes(UTF_8))) {
                hex.append(String.format("%02x", d));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) {
            throw new Refusal(1003, "missing parameter " + k, "缺少参数 " + k);
        }
        return v;
    }

    private JsonObject account(String name, String joint, String type, String mail) {
        JsonObject a = new JsonObject();
        a.addProperty("guid", String.valueOf(seq.incrementAndGet()));
        a.addProperty("loginAccount", name);
        a.addProperty("joint", joint);
        a.addProperty("account_type", type);
        a.addProperty("is_email", mail.isEmpty() ? "0" : "1");
        a.addProperty("email", mail);
        return a;
    }

    /** The user data of a sign-in, with a new login token. */
    private JsonObject user(JsonObject a) {
        a.addProperty("loginToken", token("lt"));
        JsonObject d = new JsonObject();
        for (String k : USER_FIELDS) {
            d.add(k, a.get(k));
        }
        return d;
    }

    private JsonObject byToken(String token) {
        return accounts.values().stream().filter(a -> a.has("loginToken") && a.get("loginToken").getAsString().equals(token))
                .findFirst().orElseThrow(() -> new Refusal(2005, "login token invalid", "登录已失效"));
    }

    private static JsonObject product(JsonObject game, String id) {
        JsonElement e = game.getAsJsonObject("products").get(id);
        if (e == null) {
            throw new Refusal(3001, "product not found " + id, "商品不存在");
        }
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.addProperty("goodId", id);
        return o;
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : null;
    }

    private static JsonElement fill(JsonElement e, String host) {
        return JsonParser.parseString(e.toString().replace("{host}", host));
    }

    private static String envelope(int code, String msg, String cn, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retMsg", msg);
        o.addProperty("retCn", cn);
        o.add("data", data);
        return o.toString();
    }

    private String token(String prefix) {
        return prefix + new java.math.BigInteger(96, random).toString(16);
    }

    // ---- GET pages and the outside sign-in endpoints ----

    private void page(HttpExchange x, String path, Map<String, String> p, String host) throws Exception {
        String[] seg = path.substring(1).split("/", 2);
        JsonObject game = games.has(String.valueOf(p.get("gameId"))) ? games.getAsJsonObject(p.get("gameId")) : null;
        if (path.equals("/usercenter") || path.equals("/pay/webpay")) {
            game = checkSign(p);
            JsonObject a = byToken(p.get("loginToken"));
            StringBuilder b = new StringBuilder("<p>" + esc(a.get("loginAccount").getAsString()) + " (" + a.get("guid").getAsString()
                    + "), role " + esc(p.get("roleName") + " / " + p.get("roleId")) + " on server " + esc(p.get("serverId")) + "</p><ul>");
            if (path.equals("/usercenter")) {
                orders.values().stream().filter(o -> o.get("guid").equals(a.get("guid"))).forEach(o -> b.append("<li>")
                        .append(o.get("orderNo").getAsString()).append(' ').append(esc(o.get("name").getAsString())).append(' ')
                        .append(o.get("status").getAsString()));
                b.append("</ul><button onclick=\"view_order_details.GAEA_Logout()\">Log out</button>");
            } else {
                game.getAsJsonObject("products").entrySet().forEach(e -> b.append("<li>").append(esc(e.getValue().getAsJsonObject()
                        .get("name").getAsString())).append(' ').append(e.getValue().getAsJsonObject().get("price").getAsString()));
                b.append("</ul><p>No payment service is connected to this stand-in.</p>");
            }
            html(x, 200, path.equals("/usercenter") ? "User center" : "Web pay", b.toString());
        } else if (seg[0].matches("agreement|notice") && game != null && seg.length > 1) {
            JsonElement t = game.getAsJsonObject(seg[0].equals("agreement") ? "agreements" : "notices").get(seg[1]);
            if (t == null) {
                throw new Refusal(404, "no page " + path, null);
            }
            if (seg[0].equals("agreement")) { // the policy dialog shows it in a TextView
                reply(x, 200, "text/plain; charset=utf-8", t.getAsString());
            } else {
                html(x, 200, game.get("name").getAsString() + " " + seg[1], "<p>" + esc(t.getAsString()) + "</p>");
            }
        } else if (seg[0].equals("banner") && path.endsWith(".png")) {
            int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
            BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 96 * 48; i++) {
                img.setRGB(i % 96, i / 96, i / 96 < 40 ? rgb : 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            reply(x, 200, "image/png", out.toByteArray());
        } else if (seg[0].equals("update") && path.endsWith(".apk")) {
            update(x, path);
        } else if (path.matches("/(facebook|twitter)/callback")) {
            html(x, 200, "Signed in", "<p>Signed in; the app takes over from here.</p>");
        } else if (seg[0].equals("facebook")) {
            facebook(x, seg.length > 1 ? seg[1] : "", p);
        } else if (seg[0].equals("twitter")) {
            twitter(x, seg.length > 1 ? seg[1] : "", p, host);
        } else {
            throw new Refusal(404, "no page " + path, null);
        }
    }

    /** An update package of 150000 bytes made from its name; HEAD and "Range: bytes=N-" for resumed downloads. */
    private static void update(HttpExchange x, String path) throws IOException {
        byte[] unit = ("update " + path + "\n").getBytes(UTF_8), file = new byte[150000];
        for (int i = 0; i < file.length; i++) {
            file[i] = unit[i % unit.length];
        }
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from > 0) {
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
            x.sendResponseHeaders(200, -1);
            return;
        }
        reply(x, from > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(file, Math.min(from, file.length), file.length));
    }

    /** Facebook sign-in: dialog/oauth, oauth/access_token, me. */
    private void facebook(HttpExchange x, String step, Map<String, String> p) throws IOException {
        if (step.equals("dialog/oauth")) {
            String client = need(p, "client_id"), redirect = need(p, "redirect_uri");
            if (facebookGame(client) == null) {
                throw new Refusal(400, "Invalid app ID " + client, null);
            }
            if (signIn(x, "facebook", p)) {
                String code = token("c");
                grants.put(code, new String[]{"facebook", client, null, outsideId("facebook", p.get("user")), p.get("user"), redirect});
                // Only the code is appended; Facebook's dialog also returns the request's state
                // parameter on this redirect.
                redirect(x, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            }
        } else if (step.equals("oauth/access_token")) {
            String[] g = grants.remove(need(p, "code"));
            if (g == null || !g[0].equals("facebook") || !g[1].equals(p.get("client_id")) || !g[5].equals(p.get("redirect_uri"))
                    || !facebookGame(g[1]).getAsJsonObject("init").getAsJsonObject("facebook").get("secret").getAsString().equals(p.get("client_secret"))) {
                throw new Refusal(400, "Invalid verification code, client id, secret or redirect URI", null);
            }
            String token = token("a");
            // Tokens kept here never lapse, though expires_in is sent; Facebook's stop working
            // once it passes.
            grants.put(token, new String[]{"facebook-token", g[1], null, g[3], g[4]});
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "bearer");
            o.addProperty("expires_in", 5183944);
            reply(x, 200, "application/json", o.toString());
        } else if (step.equals("me")) {
            // Only an access_token parameter is read; the Graph API also accepts the token in an
            // Authorization Bearer header.
            String[] g = grants.get(String.valueOf(p.get("access_token")));
            if (g == null || !g[0].equals("facebook-token")) {
                throw new Refusal(401, "Invalid OAuth access token", null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", g[3]);
            o.addProperty("name", g[4]);
            reply(x, 200, "application/json", o.toString());
        } else {
            throw new Refusal(404, "no such call " + step, null);
        }
    }

    /** The game whose Facebook app id this is. */
    private JsonObject facebookGame(String id) {
        for (String g : games.keySet()) {
            JsonObject game = games.getAsJsonObject(g);
            if (game.getAsJsonObject("init").getAsJsonObject("facebook").get("appid").getAsString().equals(id)) {
                return game;
            }
        }
        return null;
    }

    /** Twitter OAuth 1.0a: oauth/request_token, oauth/authorize, oauth/access_token, statuses/update_with_media.json. */
    private void twitter(HttpExchange x, String step, Map<String, String> p, String host) throws Exception {
        if (step.equals("oauth/authorize")) {
            String[] g = grants.get(need(p, "oauth_token"));
            if (g == null || !g[0].equals("twitter-request")) {
                throw new Refusal(400, "Invalid request token", null);
            }
            if (signIn(x, "twitter", p)) {
                g[3] = outsideId("twitter", p.get("user"));
                g[4] = p.get("user").replaceAll("\\W", "_");
                g[6] = token("v");
                redirect(x, g[5] + (g[5].contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + g[6]);
            }
            return;
        }
        String key = need(p, "oauth_consumer_key"), consumerSecret = null;
        for (String id : games.keySet()) {
            JsonObject tw = games.getAsJsonObject(id).getAsJsonObject("init").getAsJsonObject("twitter");
            if (tw.get("key").getAsString().equals(key)) {
                consumerSecret = tw.get("secret").getAsString();
            }
        }
        String[] g = p.containsKey("oauth_token") ? grants.get(p.get("oauth_token")) : null;
        if (consumerSecret == null || (g != null && !g[1].equals(key))) {
            throw new Refusal(401, "Could not authenticate you (consumer key)", null);
        }
        // Only oauth_* parameters enter the signature base here; OAuth 1.0a also signs query and
        // url-encoded form parameters.
        StringBuilder b = new StringBuilder();
        p.forEach((k, v) -> {
            if (k.startsWith("oauth_") && !k.equals("oauth_signature")) {
                b.append(b.length() > 0 ? "&" : "").append(rfc3986(k)).append('=').append(rfc3986(v));
            }
        });
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((rfc3986(consumerSecret) + "&" + rfc3986(g == null ? "" : g[2])).getBytes(UTF_8), "HmacSHA1"));
        String base = x.getRequestMethod() + "&" + rfc3986(host + x.getRequestURI().getPath()) + "&" + rfc3986(b.toString());
        if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))).equals(p.get("oauth_signature"))) {
            throw new Refusal(401, "Could not authenticate you (signature of " + base + ")", null);
        }
        String token = token("t"), secret = token("s");
        if (step.equals("oauth/request_token")) {
            grants.put(token, new String[]{"twitter-request", key, secret, null, null, need(p, "oauth_callback"), null});
            reply(x, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (step.equals("oauth/access_token")) {
            if (g == null || g[6] == null || !g[6].equals(p.get("oauth_verifier")) || grants.remove(p.get("oauth_token")) == null) {
                throw new Refusal(401, "Invalid request token or verifier", null);
            }
            grants.put(token, new String[]{"twitter-access", key, secret, g[3], g[4]});
            reply(x, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + g[3] + "&screen_name=" + g[4]);
        } else if (step.equals("1.1/statuses/update_with_media.json") && g != null && g[0].equals("twitter-access")) {
            String media = p.get("media[]");
            if (media == null || media.isEmpty()) {
                throw new Refusal(400, "Missing or invalid media", null);
            }
            JsonObject o = new JsonObject(), user = new JsonObject();
            o.addProperty("id_str", String.valueOf(seq.incrementAndGet()));
            o.addProperty("text", need(p, "status"));
            o.addProperty("media_length", media.length());
            user.addProperty("id_str", g[3]);
            user.addProperty("screen_name", g[4]);
            o.add("user", user);
            reply(x, 200, "application/json", o.toString());
        } else {
            // Any other call gets 401 here; Twitter answers an unknown endpoint with 404.
            throw new Refusal(401, "Invalid or expired token", null);
        }
    }

    private static String rfc3986(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** True when the request names its "user"; else answers with the sign-in form that asks for one. */
    private boolean signIn(HttpExchange x, String who, Map<String, String> p) throws IOException {
        if (p.containsKey("user") && !p.get("user").isEmpty()) {
            return true;
        }
        StringBuilder f = new StringBuilder("<form method=\"get\">");
        p.forEach((k, v) -> f.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">"));
        html(x, 200, "Sign in with " + who, f + "Name <input name=\"user\"><button>Sign in</button></form>");
        return false;
    }

    private String outsideId(String who, String name) {
        return outsideIds.computeIfAbsent(who + ":" + name, k -> String.valueOf(1000000000L + seq.incrementAndGet()));
    }

    private static void redirect(HttpExchange x, String to) throws IOException {
        x.getResponseHeaders().set("Location", to);
        x.sendResponseHeaders(302, -1);
    }

    private static void html(HttpExchange x, int status, String title, String body) throws IOException {
        reply(x, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange x, int status, String type, String body) throws IOException {
        reply(x, status, type, body.getBytes(UTF_8));
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }
}
