/*
 * Stand-in for the app's own backend (its sign-in and billing service): a small HTTP server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1. It answers every URL name in
 * com.tallatro.net.Constants (form posts, UTF-8) with the JSON shapes the app's callers parse, and
 * keeps real state in memory:
 * - SMS codes per phone (printed to stdout instead of sent), tokens it issued (unknown token -> 401);
 * - users: can_use stays 0 unless markPaid() is called; block() makes userInfo answer code 0 / errno 102;
 * - orders that are never paid (the stand-in Alipay / WeChat / H5 pay page takes no money);
 * - feedback per user; the newest version code (system property stubserver.version, default 1) with a
 *   1 MB update file at GET /download/app.apk (package-sized: the app's download progress starts at 0);
 * - places from places.txt for search_address (city, district, keyword) and reverse_geocode (nearest).
 * Pay ways offered by priceList come from the system property stubserver.payways (default "ZFB,WX";
 * items NAME or NAME:WAY, e.g. "ZFB:YL,WX:YL" for the H5 orders, "OTH" for the pay hall page).
 * Run: java stubserver.StubServer [port]   (default 18080); tests: StubServer.start(port).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.sgr.geometry.Coordinate;
import io.sgr.geometry.utils.GeometryUtils;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class StubServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** Price options: id, amount, text. */
    private static final String[][] PRICES = {{"1", "19.90", "月度会员 30天"}, {"2", "49.90", "季度会员 90天"}, {"3", "128.00", "年度会员 365天"}};
    private static final Map<String, Object> EXPIRED = map("code", 401, "msg", "身份令牌已过期，请重新登录");

    private static StubServer running;

    static class User {
        final int no;
        final long since = System.currentTimeMillis();
        long paidUntil;
        boolean blocked;
        final List<Map<String, Object>> feedback = new ArrayList<>();

        User(int no) {
            this.no = no;
        }
    }

    static class Place {
        final String city, district, name, address;
        final double lat, lng;

        Place(String[] f) { // city|district|name|address|lat|lng
            city = f[0]; district = f[1]; name = f[2]; address = f[3];
            lat = Double.parseDouble(f[4]); lng = Double.parseDouble(f[5]);
        }
    }

    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();   // identity (sms:phone, wx:code, dev:sn) -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> orders = new HashMap<>(); // order no -> price option
    private final List<Place> places = loadPlaces();
    private int nextUserNo = 10001, nextFeedbackId = 1, nextOrderNo = 1;

    /** Starts the server once per JVM; later calls return the running one. All its threads are daemons. */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        StubServer s = new StubServer();
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        try { // started from a pool thread, since HttpServer's dispatcher thread inherits its daemon flag
            s.http = s.pool.submit(() -> {
                HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                h.createContext("/", s::exchange);
                h.setExecutor(s.pool);
                h.start();
                return h;
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
        running = s;
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void markPaid(String token) {
        user(token).paidUntil = System.currentTimeMillis() + 365 * DAY;
    }

    public synchronized void block(String token) {
        user(token).blocked = true;
    }

    private User user(String token) {
        return Objects.requireNonNull(tokens.get(token), "token not issued by the stub server");
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded")) {
                p.putAll(parse(body));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("download/app.apk")) {
                String text = "stand-in update package, version code " + Integer.getInteger("stubserver.version", 1) + "\n";
                // The body is the text line repeated to just under 1 MiB. For version 1 the line
                // is 40 bytes, so 1048576 / 40 gives 26214 copies, or 1048560 bytes. It is plain
                // text, not a ZIP archive as an APK is, so Android's package installer cannot
                // install it.
                send(ex, 200, "application/vnd.android.package-archive", text.repeat((1 << 20) / text.length()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("h5pay")) {
                send(ex, 200, "text/html; charset=utf-8", payPage(p).getBytes(StandardCharsets.UTF_8));
            } else {
                Object a;
                String answer;
                synchronized (this) {
                    a = answer(path, p, base);
                    answer = JSON.toJSONString(a != null ? a : map("code", 404, "msg", "未知接口：" + path));
                }
                send(ex, a != null ? 200 : 404, JSON_TYPE, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON_TYPE, JSON.toJSONString(map("code", 500, "msg", e.toString())).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private Object answer(String path, Map<String, String> p, String base) throws Exception {
        switch (path) {
            case "api_sms": {
                String phone = p.get("mobile");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return map("status", 0, "msg", "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return map("status", 1, "msg", "发送成功");
            }
            case "mobile_login": {
                String code = smsCodes.get(p.get("mobile"));
                if (code == null || !code.equals(p.get("mocode"))) {
                    return err("验证码错误");
                }
                return ok(issueToken("sms:" + p.get("mobile")));
            }
            case "userLogin": {
                // A WeChat / Alipay code is taken as the identity as it is (no WeChat server here);
                // without a code the device itself signs in.
                String code = p.getOrDefault("code", ""), sn = p.getOrDefault("device_sn", "");
                if (!code.isEmpty()) {
                    return ok(issueToken(p.getOrDefault("type", "wx") + ":" + code));
                }
                return sn.isEmpty() ? err("缺少授权码") : ok(issueToken("dev:" + sn));
            }
            case "userInfo": {
                // Without a token the device's own (guest) record answers; a token must be one issued here.
                String token = p.getOrDefault("token", "");
                User u = token.isEmpty() ? users.computeIfAbsent("dev:" + p.getOrDefault("device_sn", ""), k -> new User(nextUserNo++))
                        : tokens.get(token);
                if (u == null) {
                    return EXPIRED;
                }
                if (u.blocked) {
                    return map("code", 0, "errno", 102, "msg", "该账号被禁止登录");
                }
                return ok(userInfo(u, token.isEmpty()));
            }
            case "priceList": {
                List<Object> options = new ArrayList<>(), ways = new ArrayList<>();
                for (String[] price : PRICES) {
                    options.add(map("id", Integer.parseInt(price[0]), "pay_money", price[1], "tips", price[2]));
                }
                for (String item : System.getProperty("stubserver.payways", "ZFB,WX").split(",")) {
                    String[] nw = item.trim().split(":", 2);
                    boolean page = nw[0].equals("YL") || nw[0].equals("OTH");
                    ways.add(map("name", nw[0], "way", nw.length > 1 ? nw[1] : "", "url", page ? base + "h5pay?way=" + nw[0] : ""));
                }
                return ok(map("price_option", options, "pay_way", ways));
            }
            case "payOrder":
            case "payOrderWx":
            case "ylzfbh5":
            case "ylwxh5":
                return order(path, p, base);
            case "search_address":
                return search(p);
            case "reverse_geocode":
                return reverseGeocode(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
            case "checkUpdate": {
                int v = Integer.getInteger("stubserver.version", 1);
                return ok(map("code", v, "path", base + "download/app.apk",
                        "remark", "新版本（版本号 " + v + "）：修复已知问题，提升定位稳定性。", "urlupdate", base + "download/app.apk"));
            }
            case "api_feedback":
            case "api_feedbacklist":
            case "api_feedbackdel":
                return feedback(path, p);
            default:
                return null;
        }
    }

    private String issueToken(String identity) {
        User u = users.computeIfAbsent(identity, k -> new User(nextUserNo++));
        String token = String.format("%032x", new BigInteger(128, random));
        tokens.put(token, u);
        return token;
    }

    private Map<String, Object> userInfo(User u, boolean guest) {
        long now = System.currentTimeMillis();
        boolean paid = u.paidUntil > now;
        return map("userno", "用户：" + u.no, "avatar", "", "can_use", paid ? 1 : 0, "is_trail", paid ? 0 : 1,
                "used_days", (now - u.since) / DAY, "surplus_days", paid ? (u.paidUntil - now + DAY - 1) / DAY : 0,
                "expire_time", paid ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.paidUntil)) : "",
                "tips", guest ? "试用中" : paid ? "会员使用中" : "未开通会员", "is_verhe", 0, "is_vermg", 0, "is_verhof", 0);
    }

    private Object order(String path, Map<String, String> p, String base) throws Exception {
        if (tokens.get(p.getOrDefault("token", "")) == null) {
            return EXPIRED;
        }
        String[] price = Arrays.stream(PRICES).filter(o -> o[0].equals(p.get("price_id"))).findFirst().orElse(null);
        if (price == null) {
            return err("价格选项不存在，");
        }
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrderNo++);
        orders.put(no, price);
        if (path.equals("payOrder")) { // Alipay order string for PayTask.payV2
            String biz = JSON.toJSONString(map("out_trade_no", no, "total_amount", price[1], "subject", price[2], "product_code", "QUICK_MSECURITY_PAY"));
            // The Alipay SDK's PayTask expects sign to be the merchant's RSA2 signature over the
            // other parameters. Here it is the literal text unsigned, and app_id is a fixed value.
            return ok("app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp="
                    + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8")
                    + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&sign_type=RSA2&sign=unsigned");
        }
        if (path.equals("payOrderWx")) { // fields of WeChat's PayReq
            Map<String, Object> req = map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + no,
                    "noncestr", md5(no), "timestamp",
                    String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            // WeChat Pay signs the fields sorted by name as key=value pairs joined by &, with the
            // merchant API key appended, then hashed. Here the sign is the uppercased MD5 of the
            // JSON of the other fields in insertion order, with no key.
            req.put("sign", md5(JSON.toJSONString(req)).toUpperCase());
            return ok(req);
        }
        return ok(base + "h5pay?order=" + no + "&way=" + (path.equals("ylzfbh5") ? "zfb" : "wx"));
    }

    private synchronized String payPage(Map<String, String> p) {
        String[] price = orders.get(p.getOrDefault("order", ""));
        String what = price == null ? "支付方式：" + p.getOrDefault("way", "") + "，请先在应用内选择套餐下单"
                : "订单 " + p.get("order") + "：" + price[2] + "，￥" + price[1] + "，未支付";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stand-in pay page</title></head><body>"
                + "<h3>stand-in pay page</h3><p>" + what + "</p><p>这是测试用的支付页面，不会收款。</p></body></html>";
    }

    private Object feedback(String path, Map<String, String> p) {
        User u = tokens.get(p.getOrDefault("token", ""));
        if (u == null) {
            return EXPIRED;
        }
        if (path.equals("api_feedback")) {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                return err("反馈内容不能为空");
            }
            u.feedback.add(map("id", String.valueOf(nextFeedbackId++), "content", content,
                    "contact", p.getOrDefault("contact", ""), "createtime", String.valueOf(System.currentTimeMillis() / 1000)));
            return map("code", 1, "msg", "提交成功");
        }
        if (path.equals("api_feedbacklist")) {
            return ok(u.feedback);
        }
        String id = p.getOrDefault("id", "");
        return u.feedback.removeIf(f -> f.get("id").equals(id)) ? map("code", 1, "msg", "删除成功") : err("反馈不存在");
    }

    private Object search(Map<String, String> p) {
        String[] region = p.getOrDefault("region", "").split(",", 2);
        String keyword = p.getOrDefault("keyword", "").trim();
        if (region[0].trim().isEmpty() || keyword.isEmpty()) {
            return err("城市和关键词不能为空");
        }
        return ok(map("list", places.stream()
                .filter(pl -> sameArea(pl.city, region[0]) && (region.length < 2 || sameArea(pl.district, region[1]))
                        && (pl.name.contains(keyword) || pl.address.contains(keyword)))
                .map(pl -> map("name", pl.name, "address", pl.address, "lat", pl.lat, "lng", pl.lng, "city", pl.city, "district", pl.district))
                .collect(Collectors.toList())));
    }

    /** "北京" matches "北京市" and the other way round. */
    private static boolean sameArea(String known, String given) {
        given = given.trim();
        return known.contains(given) || given.contains(known);
    }

    /** The app sends WGS-84; the places are GCJ-02, so the point is converted before measuring. */
    private Object reverseGeocode(double lat, double lng) {
        Coordinate g = GeometryUtils.wgs2gcj(new Coordinate(lat, lng));
        Place best = places.stream().filter(pl -> pl.lat != 0)
                .min(Comparator.comparingDouble(pl -> meters(g.getLat(), g.getLng(), pl.lat, pl.lng))).get();
        long d = Math.round(meters(g.getLat(), g.getLng(), best.lat, best.lng));
        Map<String, Object> component = map("city", best.city, "district", best.district, "street", best.address,
                "poi", best.name + "（" + best.address + "，约" + d + "米）", "distance", d);
        return ok(map("location", map("lat", g.getLat(), "lng", g.getLng()), "formatted_address", best.address,
                "addressComponent", component));
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static List<Place> loadPlaces() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/places.txt"), StandardCharsets.UTF_8))) {
            return in.lines().filter(l -> !l.startsWith("#") && l.contains("|"))
                    .map(l -> new Place(l.split("\\|"))).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "msg", "成功", "data", data);
    }

    private static Map<String, Object> err(String msg) {
        return map("code", 0, "msg", msg);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
