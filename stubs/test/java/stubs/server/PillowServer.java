/*
 * Stand-in for the app's web server, which cannot be had. A small real HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 that serves every path the app's http/* requests, the
 * avatar upload and the update download call, under its own root, checks each request's sign,
 * keeps accounts, verification codes, tokens, device tokens, scores and uploaded files itself,
 * and answers in the JSON shapes the app parses ("errcode", "errmsg", "data" ...). Weather and
 * the latest version come from data given to it (setWeather, setLatestVersion).
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PillowServer {

    public static final int DEFAULT_PORT = 18083;

    /** Path of the APK named by check_update. */
    public static final String APK_PATH = "/apk/Shwite.apk";
    /** Uploaded files are served under this path. */
    public static final String UPLOAD_PATH = "/uploads/";

    // Reply codes. 0 is success; every other one comes with an errmsg.
    public static final int OK = 0;
    public static final int ERR_SIGN = 1001;
    public static final int ERR_PARAM = 1002;
    public static final int ERR_TOKEN = 1003;
    public static final int ERR_VCODE = 1004;
    public static final int ERR_REGISTERED = 1005;
    public static final int ERR_NOT_REGISTERED = 1006;
    public static final int ERR_LOGIN = 1007;
    public static final int ERR_OLD_PASSWORD = 1008;
    public static final int ERR_NO_WEATHER = 1009;
    public static final int ERR_NO_VERSION = 1010;

    /** The transport key and IV of the app's AES256Cipher. */
    private static final byte[] AES_KEY = "SmartPillowTransportKey256Bits!!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "SmartPillowIV16b".getBytes(StandardCharsets.UTF_8);
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** One account. */
    private static final class Account {
        String uid;
        String phone;
        String password;
        String token;
        String nick = "";
        int sex;
        String birth = "";
        int weight;
        String icon = "";
        String deviceToken;
        int deviceTokenUploads;
        String score;
    }

    /** One stored upload. */
    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // State; guarded by this.
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    /** Codes by phone + "#" + type. */
    private final Map<String, String> codes = new HashMap<>();
    /** The last code sent to each phone, whatever its type. */
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Uploaded files by name under UPLOAD_PATH. */
    private final Map<String, StoredFile> uploads = new HashMap<>();
    private int nextUid = 10001;
    private int uploadCount;
    private String weatherJson;
    private boolean hasVersion;
    private int versionCode;
    private String versionContent;
    private boolean versionForce;
    private byte[] apk;

    /** @param port the port to bind on 127.0.0.1; 0 picks any free port. */
    public PillowServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        final AtomicInteger threads = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pillow-server-" + threads.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Throwable e) {
                    e.printStackTrace();
                    sendBytes(exchange, 500, "text/plain; charset=utf-8",
                            "server error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The bound port (after start). */
    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** E.g. "http://127.0.0.1:18083", no trailing slash; the value for -Dsmartpillow.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- data given at start ----

    /**
     * The forecast answered by /index.php/pillow/weather/index: a JSON object with "now"
     * (weather, tmp, weather_img) and "daily_forecast" (date "yyyy-MM-dd...", weather,
     * weather_img, tmp {min, max}, spd, hum, pop). The reply carries it as the string "data", with
     * "domain" (this server's base URL) in front of the image paths.
     */
    public synchronized void setWeather(String jsonData) {
        this.weatherJson = jsonData;
    }

    /** The newest version check_update reports, and the APK served at APK_PATH. */
    public synchronized void setLatestVersion(int versionCode, String content, boolean force, byte[] apk) {
        this.hasVersion = true;
        this.versionCode = versionCode;
        this.versionContent = content;
        this.versionForce = force;
        this.apk = apk;
    }

    /**
     * Creates an account as registration does, without a code; returns its uid. For tests and
     * runs that start with an existing user.
     */
    public synchronized String addAccount(String phone, String password) {
        // As registration, the account starts signed in, with a session token (see tokenOf).
        Account a = createAccount(phone, password);
        a.token = newToken();
        return a.uid;
    }

    /**
     * Gives an account a nickname and an avatar (stored as an upload of image, e.g. PNG bytes), as
     * set_user_info would; returns the icon URL. For tests and runs that start with an existing user.
     */
    public synchronized String setProfile(String uid, String nick, byte[] image) {
        Account a = accountsByUid.get(uid);
        String name = a.uid + "_" + (++uploadCount) + ".png";
        uploads.put(name, new StoredFile("image/png", image));
        a.nick = nick;
        a.icon = baseUrl() + UPLOAD_PATH + name;
        return a.icon;
    }

    // ---- read accessors ----

    /** The last verification code "sent" to phone (any type), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized String uidOf(String phone) {
        Account a = accountsByPhone.get(phone);
        return a == null ? null : a.uid;
    }

    public synchronized String passwordOf(String phone) {
        Account a = accountsByPhone.get(phone);
        return a == null ? null : a.password;
    }

    public synchronized String tokenOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.token;
    }

    public synchronized String nickOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.nick;
    }

    public synchronized int sexOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? 0 : a.sex;
    }

    public synchronized String birthOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.birth;
    }

    public synchronized int weightOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? 0 : a.weight;
    }

    /** The icon URL of the account (empty until an image is uploaded). */
    public synchronized String iconOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.icon;
    }

    /** The bytes stored for an uploaded file's URL (as answered by set_user_info), or null. */
    public synchronized byte[] uploadedFile(String url) {
        int at = url.indexOf(UPLOAD_PATH);
        if (at < 0) {
            return null;
        }
        StoredFile f = uploads.get(url.substring(at + UPLOAD_PATH.length()));
        return f == null ? null : f.data;
    }

    public synchronized String deviceTokenOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.deviceToken;
    }

    public synchronized int deviceTokenUploadsOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? 0 : a.deviceTokenUploads;
    }

    /** The last score uploaded for uid, or null. */
    public synchronized String scoreOf(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : a.score;
    }

    // ---- HTTP ----

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET")) {
            serveFile(exchange, path);
            return;
        }
        if (!method.equals("POST")) {
            sendBytes(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        RequestBody body = RequestBody.read(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody());
        JsonObject reply;
        synchronized (this) {
            reply = answer(path, body);
        }
        if (reply == null) {
            sendBytes(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendBytes(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String contentType = null;
        byte[] data = null;
        synchronized (this) {
            if (path.equals(APK_PATH) && apk != null) {
                contentType = "application/vnd.android.package-archive";
                data = apk;
            } else if (path.startsWith(UPLOAD_PATH)) {
                StoredFile f = uploads.get(path.substring(UPLOAD_PATH.length()));
                if (f != null) {
                    contentType = f.contentType;
                    data = f.data;
                }
            }
        }
        if (data == null) {
            sendBytes(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(exchange, 200, contentType, data);
        }
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // Replies describe the current state, so Volley must not cache them.
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The reply for an API path, or null when the path is unknown. Runs under the lock. */
    private JsonObject answer(String path, RequestBody body) {
        Map<String, String> p = body.fields;
        if (!isKnownPath(path)) {
            return null;
        }
        if (!signOk(p)) {
            return error(ERR_SIGN, "签名错误");
        }
        switch (path) {
            case "/index.php/new/user/send_vcode":
                return sendVcode(p);
            case "/index.php/new/user/register":
                return register(p);
            case "/index.php/new/user/login":
                return login(p);
            case "/index.php/new/user/reset_pwd":
                return resetPwd(p);
            case "/index.php/new/system/check_update":
                return checkUpdate();
            default:
                break;
        }
        // The remaining calls act for a signed-in user.
        Account account = accountsByUid.get(p.get("uid"));
        if (account == null || account.token == null || !account.token.equals(p.get("token"))) {
            return error(ERR_TOKEN, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/index.php/new/user/change_pwd":
                return changePwd(account, p);
            case "/index.php/new/user/get_user_info":
                return getUserInfo(account);
            case "/index.php/new/user/set_user_info":
                return setUserInfo(account, body);
            case "/index.php/pillow/weather/index":
                return weather();
            case "/index.php/xinge/upload_device_token":
                return uploadDeviceToken(account, p);
            case "/index.php/new/user/upload_score":
                return uploadScore(account, p);
            default:
                return null;
        }
    }

    private static boolean isKnownPath(String path) {
        return Arrays.asList(
                "/index.php/new/user/send_vcode",
                "/index.php/new/user/register",
                "/index.php/new/user/login",
                "/index.php/new/user/reset_pwd",
                "/index.php/new/user/change_pwd",
                "/index.php/new/user/get_user_info",
                "/index.php/new/user/set_user_info",
                "/index.php/new/user/upload_score",
                "/index.php/pillow/weather/index",
                "/index.php/new/system/check_update",
                "/index.php/xinge/upload_device_token").contains(path);
    }

    // ---- endpoints ----

    /** username (encrypted phone), type "1" register or "2" reset. */
    private JsonObject sendVcode(Map<String, String> p) {
        String phone = decrypt(p.get("username"));
        String type = p.get("type");
        if (phone == null || !("1".equals(type) || "2".equals(type))) {
            return error(ERR_PARAM, "参数错误");
        }
        boolean registered = accountsByPhone.containsKey(phone);
        if ("1".equals(type) && registered) {
            return error(ERR_REGISTERED, "该手机号已注册");
        }
        if ("2".equals(type) && !registered) {
            return error(ERR_NOT_REGISTERED, "该手机号未注册");
        }
        int digits = 4 + random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(phone + "#" + type, code.toString());
        lastCodes.put(phone, code.toString());
        System.out.println("[server] vcode for " + phone + ": " + code);
        return ok();
    }

    /** username, password (encrypted), vcode of type 1 → data {uid, token, time}. */
    private JsonObject register(Map<String, String> p) {
        String phone = decrypt(p.get("username"));
        String password = decrypt(p.get("password"));
        String vcode = p.get("vcode");
        if (phone == null || password == null || vcode == null) {
            return error(ERR_PARAM, "参数错误");
        }
        if (accountsByPhone.containsKey(phone)) {
            return error(ERR_REGISTERED, "该手机号已注册");
        }
        if (!vcode.equals(codes.get(phone + "#1"))) {
            return error(ERR_VCODE, "验证码错误");
        }
        codes.remove(phone + "#1");
        Account a = createAccount(phone, password);
        a.token = newToken();
        return sessionReply(a);
    }

    /** username, password (encrypted) → a new token, data {uid, token, time}. */
    private JsonObject login(Map<String, String> p) {
        String phone = decrypt(p.get("username"));
        String password = decrypt(p.get("password"));
        if (phone == null || password == null) {
            return error(ERR_PARAM, "参数错误");
        }
        Account a = accountsByPhone.get(phone);
        if (a == null || !a.password.equals(password)) {
            return error(ERR_LOGIN, "用户名或密码错误");
        }
        a.token = newToken();
        return sessionReply(a);
    }

    /** username, password (encrypted, the new one), vcode of type 2. */
    private JsonObject resetPwd(Map<String, String> p) {
        String phone = decrypt(p.get("username"));
        String password = decrypt(p.get("password"));
        String vcode = p.get("vcode");
        if (phone == null || password == null || vcode == null) {
            return error(ERR_PARAM, "参数错误");
        }
        Account a = accountsByPhone.get(phone);
        if (a == null) {
            return error(ERR_NOT_REGISTERED, "该手机号未注册");
        }
        if (!vcode.equals(codes.get(phone + "#2"))) {
            return error(ERR_VCODE, "验证码错误");
        }
        codes.remove(phone + "#2");
        a.password = password;
        return ok();
    }

    /** old_pwd, new_pwd (encrypted). */
    private JsonObject changePwd(Account a, Map<String, String> p) {
        String oldPwd = decrypt(p.get("old_pwd"));
        String newPwd = decrypt(p.get("new_pwd"));
        if (oldPwd == null || newPwd == null) {
            return error(ERR_PARAM, "参数错误");
        }
        if (!a.password.equals(oldPwd)) {
            return error(ERR_OLD_PASSWORD, "原密码错误");
        }
        a.password = newPwd;
        return ok();
    }

    /** data {image, nickname, birth, weight, sex}. */
    private JsonObject getUserInfo(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("image", a.icon);
        data.addProperty("nickname", a.nick);
        data.addProperty("birth", a.birth);
        data.addProperty("weight", a.weight);
        data.addProperty("sex", a.sex);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * Any of nickname, sex, birth, weight; or a multipart upload with the file under "image",
     * which is stored and answered as its URL under the top-level key "image".
     */
    private JsonObject setUserInfo(Account a, RequestBody body) {
        Map<String, String> p = body.fields;
        Integer sex = null;
        Integer weight = null;
        try {
            if (p.containsKey("sex")) {
                sex = Integer.parseInt(p.get("sex"));
            }
            if (p.containsKey("weight")) {
                weight = Integer.parseInt(p.get("weight"));
            }
        } catch (NumberFormatException e) {
            return error(ERR_PARAM, "参数错误");
        }
        if (p.containsKey("nickname")) {
            a.nick = p.get("nickname");
        }
        if (p.containsKey("birth")) {
            a.birth = p.get("birth");
        }
        if (sex != null) {
            a.sex = sex;
        }
        if (weight != null) {
            a.weight = weight;
        }
        JsonObject reply = ok();
        RequestBody.Part image = body.files.get("image");
        if (image != null) {
            String name = a.uid + "_" + (++uploadCount) + extensionOf(image.fileName);
            // The app sends the file as application/octet-stream; its name tells the image type.
            String type = URLConnection.guessContentTypeFromName(name);
            if (type == null) {
                type = image.contentType;
            }
            if (type == null) {
                type = "application/octet-stream";
            }
            uploads.put(name, new StoredFile(type, image.data));
            a.icon = baseUrl() + UPLOAD_PATH + name;
            reply.addProperty("image", a.icon);
        }
        return reply;
    }

    /** errcode 0 with "domain" and "data" (the forecast JSON as a string). */
    private JsonObject weather() {
        if (weatherJson == null) {
            return error(ERR_NO_WEATHER, "暂无天气数据");
        }
        JsonObject reply = ok();
        reply.addProperty("domain", baseUrl());
        reply.addProperty("data", weatherJson);
        return reply;
    }

    /** data {version_code, url, content, force 0|1}. */
    private JsonObject checkUpdate() {
        if (!hasVersion) {
            return error(ERR_NO_VERSION, "暂无版本信息");
        }
        JsonObject data = new JsonObject();
        data.addProperty("version_code", versionCode);
        data.addProperty("url", baseUrl() + APK_PATH);
        data.addProperty("content", versionContent);
        data.addProperty("force", versionForce ? 1 : 0);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private JsonObject uploadDeviceToken(Account a, Map<String, String> p) {
        String deviceToken = p.get("device_token");
        if (deviceToken == null) {
            return error(ERR_PARAM, "参数错误");
        }
        a.deviceToken = deviceToken;
        a.deviceTokenUploads++;
        return ok();
    }

    private JsonObject uploadScore(Account a, Map<String, String> p) {
        String score = p.get("score");
        if (score == null) {
            return error(ERR_PARAM, "参数错误");
        }
        a.score = score;
        return ok();
    }

    // ---- helpers ----

    private Account createAccount(String phone, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.phone = phone;
        a.password = password;
        accountsByPhone.put(phone, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    private JsonObject sessionReply(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", a.uid);
        data.addProperty("token", a.token);
        data.addProperty("time", System.currentTimeMillis() / 1000);
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static JsonObject ok() {
        return error(OK, "ok");
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("errmsg", message);
        return reply;
    }

    /** ".jpg" for "a.JPG"; empty when the name has no plain extension. */
    private static String extensionOf(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,5}") ? "." + ext : "";
    }

    /**
     * The app's sign: every parameter except "sign", sorted by key with String.compareTo, joined as
     * "k=v" with "&", then "&key=" and the sign key, MD5 as lower-case hex of the UTF-8 bytes.
     */
    static String sign(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (key.equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(key).append("=").append(params.get(key));
        }
        text.append("&key=").append(SIGN_KEY);
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signOk(Map<String, String> params) {
        String given = params.get("sign");
        return given != null && given.equals(sign(params));
    }

    /** AES/CBC/PKCS5Padding with the app's transport key and IV, from Base64; null if it fails. */
    static String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    // ---- running by hand ----

    /**
     * Starts the server on args[0] (default 18083) with a three-day forecast from today and a
     * version 2 update whose APK is a small zip; runs until the process is killed.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PillowServer server = new PillowServer(port);
        server.setWeather(sampleWeather());
        server.setLatestVersion(2, "1. 修复已知问题\n2. 优化睡眠数据同步", false, sampleApk());
        server.start();
        System.out.println("[server] listening on " + server.baseUrl()
                + " (run the app with -Dsmartpillow.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    private static String sampleWeather() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar c = Calendar.getInstance();
        JsonObject now = new JsonObject();
        now.addProperty("weather", "晴");
        now.addProperty("tmp", "24");
        now.addProperty("weather_img", "/static/weather/100.png");
        com.google.gson.JsonArray daily = new com.google.gson.JsonArray();
        String[] weathers = {"晴", "多云", "小雨"};
        String[] imgs = {"/static/weather/100.png", "/static/weather/101.png", "/static/weather/305.png"};
        for (int i = 0; i < 3; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("date", day.format(c.getTime()));
            d.addProperty("weather", weathers[i]);
            d.addProperty("weather_img", imgs[i]);
            JsonObject tmp = new JsonObject();
            tmp.addProperty("min", String.valueOf(16 + i));
            tmp.addProperty("max", String.valueOf(26 - i));
            d.add("tmp", tmp);
            d.addProperty("spd", String.valueOf(8 + 2 * i));
            d.addProperty("hum", String.valueOf(40 + 10 * i));
            d.addProperty("pop", String.valueOf(i * 30));
            daily.add(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject weather = new JsonObject();
        weather.add("now", now);
        weather.add("daily_forecast", daily);
        return weather.toString();
    }

    private static byte[] sampleApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest package=\"com.bradavan.smartpillow\"/>".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
