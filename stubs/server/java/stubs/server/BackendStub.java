// Stands in for the app's backend (accounts, SMS and one-key login, account cancellation, feedback,
// hair catalogue, update info, VIP products/orders/payment and the cloud AI image endpoints): one
// in-memory JDK HttpServer on 127.0.0.1 answering every endpoint by path. Replies use the envelope
// {"code":200,"msg":"...","result":...}; 400 = refused (e.g. "请先登录" without a token header),
// 401 = stale token, 404 = unknown path. Used by tests only.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    private static final long DAY = 86_400_000L;
    private static final long TOKEN_TTL = 7 * DAY;
    private static final long CODE_TTL = 5 * 60_000L;
    private static final long BAIDU_TOKEN_TTL = 30 * DAY;
    private static final int CANCEL_DAYS = 7;
    private static final String MERCHANT_ID = "1900000109";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private static volatile String latestVersion = "1.0.0";
    private static volatile boolean forceUpdate;

    /** Test setting: the version (and force flag) that /app/common/base announces. */
    public static void setLatestVersion(String version, boolean forceUp) {
        latestVersion = version;
        forceUpdate = forceUp;
    }

    private record Product(String id, String name, double price, String remarks, String tag, int days) {
    }

    private record Session(String accountId, long expiresAt) {
    }

    private record SmsCode(String code, long expiresAt) {
    }

    private static final class Account {
        String id, mobile;
        long vipUntil, cancelAppliedAt;
    }

    private static final class Order {
        String id, accountId, productId, channel, status = "UNPAID";
    }

    /** A refused request: its code and message go into the envelope. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final List<Product> PRODUCTS = List.of(
            new Product("vip_month", "月度会员", 19.9, "连续30天畅享全部功能", "", 30),
            new Product("vip_quarter", "季度会员", 39.9, "90天会员，低至0.44元/天", "热销", 90),
            new Product("vip_year", "年度会员", 99.9, "365天会员，低至0.27元/天", "超值", 365));

    private static final String[][] CHANNELS = {{"WECHAT_PAY", "微信支付"}, {"ALIPAY", "支付宝支付"}};

    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> accountByMobile = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Long> baiduTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> results = new HashMap<>();
    private final Map<String, Integer> pictureColours = new HashMap<>();
    private final String catalogue;
    private int nextAccount = 10001, nextOrder = 1;
    private String lastOrderId;

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        catalogue = loadCatalogue();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on an ephemeral port and points the app at it (huanfaxing.base_url). */
    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub();
            stub.server.start();
            System.setProperty("huanfaxing.base_url", stub.baseUrl);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (baseUrl.equals(System.getProperty("huanfaxing.base_url"))) {
            System.clearProperty("huanfaxing.base_url");
        }
    }

    /** The last code "sent by SMS" to mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        SmsCode code = smsCodes.get(mobile);
        return code == null ? null : code.code();
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** Test-only: the payment of orderId arrived; its account gets the product's VIP days. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (order.status.equals("PAID")) {
            return;
        }
        order.status = "PAID";
        Account account = accounts.get(order.accountId);
        if (account != null) {
            account.vipUntil = Math.max(now(), account.vipUntil) + product(order.productId).days() * DAY;
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                byte[] png;
                synchronized (this) {
                    png = picture(path);
                }
                reply(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject answer;
            synchronized (this) {
                answer = route(path, ex.getRequestHeaders(), raw);
            }
            reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "application/json; charset=utf-8",
                    envelope(500, "服务器错误", null).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    private JsonObject route(String path, Headers headers, byte[] raw) {
        try {
            String type = headers.getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            Map<String, byte[]> parts = multipart ? multipart(raw, type) : Map.of();
            JsonObject in = multipart || raw.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement result = switch (path) {
                case "/app/account/sendVerifyCode" -> sendVerifyCode(str(in, "mobile"));
                case "/app/account/login" -> login(str(in, "mobile"), str(in, "verifyCode"));
                case "/app/account/quickLogin" -> quickLogin(str(in, "token"));
                case "/app/account/getAccountInfo", "/app/account/getCancelApplyInfo" -> accountJson(account(headers), null);
                case "/app/account/logout" -> {
                    account(headers);
                    sessions.remove(headers.getFirst("token"));
                    yield null;
                }
                case "/app/account/applyAccountCancel" -> applyCancel(account(headers), true);
                case "/app/account/cancelAccountCancel" -> applyCancel(account(headers), false);
                // feedback may come from a logged-out user; a token sent along must still be valid
                case "/app/common/addFeedback" -> addFeedback(headers.getFirst("token") == null ? null : account(headers), in);
                case "/app/common/getExtendConfig" -> new JsonPrimitive(catalogue);
                case "/app/common/base" -> base();
                case "/app/common/getBaiduAccessToken" -> baiduToken();
                case "/app/product/productList" -> productList();
                case "/app/pay/payChannel" -> {
                    account(headers);
                    yield payChannels();
                }
                case "/app/pay/create" -> createOrder(account(headers), str(in, "productId"));
                case "/app/pay/submitOrder" -> submitOrder(order(account(headers), str(in, "orderId")), str(in, "payChannel"));
                case "/app/pay/queryPayOrder" -> {
                    Order order = order(account(headers), str(in, "orderId"));
                    yield obj("orderId", order.id, "status", order.status);
                }
                case "/cloud/baidu/bodySeg" -> bodySeg(str(in, "accessToken"), str(in, "imageBase64"));
                case "/cloud/baidu/faceDetect" -> {
                    account(headers);
                    String[] a = ImageOps.analyse(image(str(in, "imageBase64")));
                    yield obj("age", a[0], "faceEmotion", a[1], "faceType", a[2], "faceTypeAnalyse", a[3]);
                }
                case "/cloud/tencent/picChangeAge" -> picChangeAge(account(headers), in);
                case "/cloud/tencent/faceCartoonPic" -> {
                    account(headers);
                    yield new JsonPrimitive(ImageOps.base64(ImageOps.posterize(image(str(in, "imageBase64")), 4), "jpg"));
                }
                case "/app/third/aliGenerateHumanAnimeStyle" -> animeStyle(account(headers), parts);
                case "/cloud/picup/cartoonImage" -> {
                    account(headers);
                    yield obj("imageBase64", ImageOps.base64(ImageOps.cartoon(image(parts)), "jpg"));
                }
                default -> throw new Fail(404, "接口不存在：" + path);
            };
            return envelope(200, "success", result);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (IllegalStateException | JsonParseException e) {
            return envelope(400, "请求格式错误", null);
        }
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement e) {
                o.add(key, e);
            } else if (v instanceof Number n) {
                o.addProperty(key, n);
            } else if (v instanceof Boolean b) {
                o.addProperty(key, b);
            } else {
                o.addProperty(key, v == null ? null : v.toString());
            }
        }
        return o;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- accounts

    private JsonElement sendVerifyCode(String mobile) {
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Fail(400, "请填写正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new SmsCode(code, now() + CODE_TTL));
        System.out.println("[BackendStub] SMS to " + mobile + ": 验证码 " + code);
        return null;
    }

    private JsonElement login(String mobile, String verifyCode) {
        SmsCode sent = smsCodes.get(mobile);
        if (sent == null || sent.expiresAt() < now()) {
            throw new Fail(400, "验证码已失效，请重新获取");
        }
        if (!sent.code().equals(verifyCode)) {
            throw new Fail(400, "验证码错误");
        }
        smsCodes.put(mobile, new SmsCode(sent.code(), 0)); // one use only
        return signIn(mobile);
    }

    /** The one-key login token is the phone number, Base64 URL-safe without padding. */
    private JsonElement quickLogin(String token) {
        String mobile;
        try {
            mobile = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            mobile = "";
        }
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Fail(400, "一键登录失败，请使用验证码登录");
        }
        return signIn(mobile);
    }

    private JsonElement signIn(String mobile) {
        Account account = accounts.get(accountByMobile.get(mobile));
        if (account == null) {
            account = new Account();
            account.id = String.valueOf(nextAccount++);
            account.mobile = mobile;
            accounts.put(account.id, account);
            accountByMobile.put(mobile, account.id);
        }
        String token = hex(16);
        sessions.put(token, new Session(account.id, now() + TOKEN_TTL));
        return accountJson(account, token);
    }

    /**
     * The account of the request's token: 400 without a token, 401 for an unknown or expired one.
     * An account whose cancellation period has run out is deleted here.
     */
    private Account account(Headers headers) {
        String token = headers.getFirst("token");
        if (token == null || token.isEmpty()) {
            throw new Fail(400, "请先登录");
        }
        Session session = sessions.get(token);
        Account account = session == null ? null : accounts.get(session.accountId());
        if (account != null && account.cancelAppliedAt > 0 && now() >= account.cancelAppliedAt + CANCEL_DAYS * DAY) {
            accounts.remove(account.id);
            accountByMobile.remove(account.mobile);
            sessions.values().removeIf(s -> s.accountId().equals(session.accountId()));
            account = null;
        }
        if (account == null || session.expiresAt() < now()) {
            sessions.remove(token);
            throw new Fail(401, "登录已过期，请重新登录");
        }
        return account;
    }

    private JsonObject accountJson(Account a, String token) {
        boolean vip = a.vipUntil > now();
        boolean auditing = a.cancelAppliedAt > 0;
        long cancelFrom = auditing ? a.cancelAppliedAt : now();
        JsonObject o = obj("accountId", a.id, "mobile", a.mobile, "nickname", "用户" + a.mobile.substring(7),
                "headImg", "", "type", vip ? "VIP" : "NORMAL", "vipExpireTime", vip ? time(a.vipUntil) : "",
                "status", auditing ? "AUDITING" : "NORMAL", "applyTime", auditing ? time(a.cancelAppliedAt) : "",
                "consumeDays", String.valueOf(CANCEL_DAYS), "canncelTime", time(cancelFrom + CANCEL_DAYS * DAY));
        if (token != null) {
            o.addProperty("token", token);
        }
        return o;
    }

    private JsonElement applyCancel(Account account, boolean apply) {
        if (apply && account.cancelAppliedAt == 0) {
            account.cancelAppliedAt = now();
        } else if (!apply) {
            account.cancelAppliedAt = 0;
        }
        return null;
    }

    private JsonElement addFeedback(Account account, JsonObject in) {
        if (str(in, "content").isBlank()) {
            throw new Fail(400, "请输入反馈内容");
        }
        feedback.add(obj("accountId", account == null ? "" : account.id, "content", str(in, "content"), "contact", str(in, "contact"),
                "type", str(in, "type"), "time", time(now())));
        return null;
    }

    // ---- configuration

    /** The catalogue file with its picture paths made absolute; each picture gets its own colour. */
    private String loadCatalogue() throws IOException {
        JsonArray categories;
        try (InputStream in = BackendStub.class.getResourceAsStream("/hair-catalogue.json")) {
            if (in == null) {
                throw new IOException("hair-catalogue.json not on the classpath");
            }
            categories = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        int index = 0;
        for (JsonElement category : categories) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("categoryDetail")) {
                JsonObject detail = item.getAsJsonObject();
                String path = detail.get("img").getAsString();
                // golden-angle hue steps keep neighbouring pictures clearly apart
                pictureColours.put(path, Color.HSBtoRGB((index++ * 0.618034f) % 1f, 0.65f, 0.8f) & 0xFFFFFF);
                detail.addProperty("img", baseUrl + path);
            }
        }
        return gson.toJson(categories);
    }

    /** GET: a catalogue picture (plain colour) or a stored style result. */
    private byte[] picture(String path) {
        Integer colour = pictureColours.get(path);
        return colour != null ? ImageOps.solidPng(colour, 160, 160) : results.get(path);
    }

    private JsonElement base() {
        String version = latestVersion;
        return obj("versionInfoVo", obj("version", version, "content", "新版本 v" + version + " 已发布，优化了换发型效果与使用体验。",
                "isForceUp", forceUpdate, "linkUrl", baseUrl + "/download/app-" + version + ".apk"));
    }

    // ---- VIP and payment

    private static Product product(String id) {
        return PRODUCTS.stream().filter(p -> p.id().equals(id)).findFirst().orElseThrow(() -> new Fail(400, "商品不存在"));
    }

    private static JsonElement payChannels() {
        JsonArray list = new JsonArray();
        for (String[] c : CHANNELS) {
            list.add(obj("type", c[0], "desc", c[1]));
        }
        return list;
    }

    private JsonElement productList() {
        JsonArray list = new JsonArray();
        PRODUCTS.forEach(p -> list.add(obj("id", p.id(), "productName", p.name(), "price", p.price(),
                "remarks", p.remarks(), "tag", p.tag())));
        return list;
    }

    private JsonElement createOrder(Account account, String productId) {
        Order order = new Order();
        order.productId = product(productId).id();
        order.accountId = account.id;
        order.id = "HF" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        orders.put(order.id, order);
        lastOrderId = order.id;
        return obj("orderId", order.id);
    }

    private Order order(Account account, String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !order.accountId.equals(account.id)) {
            throw new Fail(400, "订单不存在");
        }
        return order;
    }

    /** WeChat-style pay parameters for the order; sign is a SHA-256 over the others. */
    private JsonElement submitOrder(Order order, String channel) {
        if (Arrays.stream(CHANNELS).noneMatch(c -> c[0].equals(channel))) {
            throw new Fail(400, "不支持的支付方式");
        }
        if (!order.status.equals("UNPAID")) {
            throw new Fail(400, "订单已支付");
        }
        order.channel = channel;
        String prepayId = "wx" + sha256(order.id + channel).substring(0, 30);
        String nonce = hex(16);
        String timestamp = String.valueOf(now() / 1000);
        String sign = sha256("noncestr=" + nonce + "&partnerid=" + MERCHANT_ID + "&prepayid=" + prepayId
                + "&timestamp=" + timestamp).toUpperCase();
        return obj("partnerid", MERCHANT_ID, "prepayid", prepayId, "noncestr", nonce, "timestamp", timestamp, "sign", sign);
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- image endpoints

    private JsonElement baiduToken() {
        String token = "24." + hex(16);
        baiduTokens.put(token, now() + BAIDU_TOKEN_TTL);
        return new JsonPrimitive(token);
    }

    private static BufferedImage image(String base64) {
        BufferedImage img = base64.isEmpty() ? null : ImageOps.decodeBase64(base64);
        if (img == null) {
            throw new Fail(400, "图片格式错误");
        }
        return img;
    }

    private static BufferedImage image(Map<String, byte[]> parts) {
        BufferedImage img = ImageOps.decode(parts.get("file"));
        if (img == null) {
            throw new Fail(400, "图片格式错误");
        }
        return img;
    }

    private JsonElement bodySeg(String accessToken, String imageBase64) {
        Long expiresAt = baiduTokens.get(accessToken);
        if (expiresAt == null || expiresAt < now()) {
            throw new Fail(400, "access token 无效");
        }
        return obj("foreground", ImageOps.base64(ImageOps.cutOut(image(imageBase64)), "png"));
    }

    private JsonElement picChangeAge(Account account, JsonObject in) {
        int age;
        try {
            age = Integer.parseInt(str(in.getAsJsonArray("ageInfos").get(0).getAsJsonObject(), "age"));
        } catch (RuntimeException e) {
            throw new Fail(400, "年龄参数错误");
        }
        return new JsonPrimitive(ImageOps.base64(ImageOps.changeAge(image(str(in, "imageBase64")), age), "jpg"));
    }

    /** Applies the style, keeps the picture and answers its URL. */
    private JsonElement animeStyle(Account account, Map<String, byte[]> parts) {
        String style = new String(parts.getOrDefault("style", new byte[0]), StandardCharsets.UTF_8).trim();
        BufferedImage styled = ImageOps.style(image(parts), style);
        if (styled == null) {
            throw new Fail(400, "不支持的风格：" + style);
        }
        String path = "/result/" + hex(8) + ".png";
        results.put(path, ImageOps.encode(styled, "png"));
        return new JsonPrimitive(baseUrl + path);
    }

    /** Form parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            throw new Fail(400, "请求格式错误");
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or "--")
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + blank.length);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headerEnd + blank.length, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
