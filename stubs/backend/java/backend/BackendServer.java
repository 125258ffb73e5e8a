package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A stand-in for the app's backend (http://<host>:8285/rest/..., a server that can't be had), after
 * shared/reference/API.md. It keeps its state in memory, loaded from stubs/backend/seed.json, and also stands
 * in for the SMS gateway (codes are printed). It serves the seed's pictures (stubs/backend/files) and the uploaded
 * files under /rest/file/. The hosts file stubs/hosts sends the app's placeholder hosts here.
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp <gson.jar>:<classes> backend.BackendServer
 * Tests: start() once, reset() to reload the seed (resetAt(time) with the clock set to time), lastCode(phone) to
 * read the last SMS code.
 */
public class BackendServer {
    static final int PORT = 8285;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final Map<String, Route> ROUTES = new HashMap<>();
    static final String[] LABELS = {"待支付", "待发货", "待收货", "已完成"};
    static final SecureRandom RNG = new SecureRandom();
    static HttpServer server;

    static JsonObject seed;
    static long t0, offset;
    static int payNo;
    static List<JsonObject> users, goods, comments, needs, areas, banners, ships, addresses, orders, records;
    static Set<List<Integer>> follows, supports, collects, commentSupports, needsCollects;
    static Map<String, Integer> tokens, hotNext;
    static Map<String, String> codes;
    static Map<String, Object[]> files;

    interface Route { Object run(Req r); }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static Fail fail(String message) { return new Fail(0, message); }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] body;
        String type, host, token, msg = "成功";
        Integer uid;
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        double dbl(String k) {
            try { return p(k).isEmpty() ? 0 : Double.parseDouble(p(k)); } catch (NumberFormatException e) { throw fail("参数错误：" + k); }
        }
        int n(String k) { return (int) dbl(k); }
        int me() { if (uid == null) throw new Fail(401, "请先登录"); return uid; }
        int my() { return uid == null ? 0 : uid; }
    }

    public static void main(String[] args) {
        start();
        if (server == null) { System.err.println("Port " + PORT + " is taken: another backend stand-in runs"); System.exit(1); }
        System.out.println("Backend stand-in up on " + server.getAddress() + " (http://<host>:" + PORT + "/rest/)");
    }

    /** Starts the server once per JVM; returns quietly when the port is taken (another copy or process serves it). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            try { synchronized (LOCK) { load(0); } } catch (RuntimeException e) { s.stop(0); throw e; }
            s.createContext("/rest/", BackendServer::handle);
            s.start();
            server = s;
        } catch (BindException e) {
            System.out.println("Backend stand-in: port " + PORT + " already served, using that instance");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Restores the seeded state (through the running instance when another class copy or process owns it). */
    public static void reset() {
        resetAt(0);
    }

    /** As reset(), with the stand-in's clock running from time (epoch ms; 0: the real clock). */
    public static void resetAt(long time) {
        if (server != null) synchronized (LOCK) { load(time); } else callOwner("_test/reset?at=" + time);
    }

    /** The last SMS code sent to phone, or null. */
    public static String lastCode(String phone) {
        if (server != null) synchronized (LOCK) { return codes.get(phone); }
        return callOwner("_test/code?phone=" + phone);
    }

    static String callOwner(String path) {
        try {
            URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), PORT, "/rest/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try (InputStream in = c.getInputStream()) {
                JsonElement d = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
                return d == null || d.isJsonNull() ? null : d.getAsString();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- state

    static void load(long at) {
        offset = at == 0 ? 0 : at - Instant.now().toEpochMilli();
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        try { seed = JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject(); } catch (IOException e) { throw new UncheckedIOException(e); }
        t0 = now();
        users = list("users"); goods = list("goods"); comments = list("comments"); needs = list("needs"); areas = list("areas");
        banners = list("banners"); ships = list("ships"); addresses = list("addresses"); orders = list("orders"); records = list("records");
        follows = pairs("follows"); supports = pairs("supports"); collects = pairs("collects");
        commentSupports = pairs("commentSupports"); needsCollects = pairs("needsCollects");
        tokens = new HashMap<>(); // seeded sessions: token -> user id
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("sessions").entrySet()) tokens.put(e.getKey(), e.getValue().getAsInt());
        hotNext = new HashMap<>(); codes = new HashMap<>(); files = new HashMap<>();
        try (DirectoryStream<Path> pictures = Files.newDirectoryStream(Path.of(path).resolveSibling("files"))) {
            for (Path f : pictures) files.put(f.getFileName().toString(), new Object[] {"image/png", Files.readAllBytes(f)});
        } catch (IOException e) { throw new UncheckedIOException(e); }
        for (JsonObject u : users) u.addProperty("vipEnd", i(u, "vipDays") > 0 ? t0 + i(u, "vipDays") * 86400000L : 0);
        for (JsonObject o : orders) {
            JsonObject g = byId(goods, i(o, "goodsId"));
            snapshot(o, byId(addresses, i(o, "addressId")));
            o.addProperty("payPrice", round2(d(g, "price") * i(o, "number") * rate(g, i(o, "number")) / 100));
        }
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ageHours")) o.addProperty("createTime", t0 - (long) (d(o, "ageHours") * 3600000));
            l.add(o);
        }
        return l;
    }

    static Set<List<Integer>> pairs(String key) {
        Set<List<Integer>> s = new LinkedHashSet<>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) for (JsonElement e : a) s.add(List.of(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()));
        return s;
    }

    static long now() { return Instant.now().toEpochMilli() + offset; } // not System.currentTimeMillis: Robolectric fakes that in its sandboxes

    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static double d(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : Double.parseDouble(v); }
    static int i(JsonObject o, String k) { return (int) d(o, k); }
    static long l(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : Long.parseLong(v); }
    static boolean b(JsonObject o, String k) { return "true".equals(s(o, k)) || "1".equals(s(o, k)); }
    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static JsonObject byId(List<JsonObject> l, int id) {
        for (JsonObject o : l) if (i(o, "id") == id) return o;
        return null;
    }

    static JsonObject must(List<JsonObject> l, int id, String missing) {
        JsonObject o = byId(l, id);
        if (o == null) throw fail(missing);
        return o;
    }

    static int newId(List<JsonObject> l) { return l.stream().mapToInt(o -> i(o, "id")).max().orElse(0) + 1; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static int has(Set<List<Integer>> s, int a, int b) { return s.contains(List.of(a, b)) ? 1 : 0; }

    static int toggle(Set<List<Integer>> s, int a, int b) {
        if (s.remove(List.of(a, b))) return 0;
        s.add(List.of(a, b));
        return 1;
    }

    static long count(Set<List<Integer>> s, int pos, int v) { return s.stream().filter(p -> p.get(pos) == v).count(); }

    static List<Object> map(Collection<JsonObject> l, Predicate<JsonObject> keep, java.util.function.Function<JsonObject, Object> f) {
        return l.stream().filter(keep).map(f).collect(Collectors.toList());
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort((a, b) -> Long.compare(l(b, "createTime"), l(a, "createTime")));
        return c;
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> userInfo(JsonObject u) {
        boolean vip = l(u, "vipEnd") > now();
        return m("id", i(u, "id"), "ryId", "ry-" + i(u, "id"), "phone", s(u, "phone"), "nickName", s(u, "nickName"),
                "headImageUrl", s(u, "headImageUrl"), "signName", s(u, "signName"), "invitationCode", s(u, "invitationCode"),
                "point", i(u, "point"), "city", s(u, "city"), "vipFlag", vip,
                "vipEndTime", vip ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(l(u, "vipEnd"))) : "");
    }

    static Map<String, Object> login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(u, "id"));
        return m("token", token, "user", userInfo(u));
    }

    static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw fail("验证码错误");
        codes.remove(phone);
    }

    static JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    /** HomeVideoBean: no comments/products keys (the bean has them as strings). */
    static Map<String, Object> video(JsonObject g, int me) {
        int id = i(g, "id"), owner = i(g, "userId");
        JsonObject u = byId(users, owner);
        return m("id", id, "userId", owner, "type", i(g, "type"), "goodsName", s(g, "goodsName"), "content", s(g, "content"),
                "price", d(g, "price"), "pic", s(g, "pic"), "graph", s(g, "graph"), "address", s(g, "address"), "lable", s(g, "lable"),
                "nickName", s(u, "nickName"), "headImageUrl", s(u, "headImageUrl"), "share", i(g, "share"), "playNum", i(g, "playNum"),
                "supportNum", String.valueOf(count(supports, 1, id)), "commentNum", comments.stream().filter(c -> i(c, "goodsId") == id).count(),
                "support", has(supports, me, id), "ct", has(collects, me, id), "follow", has(follows, me, owner));
    }

    static List<Object> videos(Predicate<JsonObject> keep, int me, boolean newest) {
        List<JsonObject> l = new ArrayList<>(goods);
        if (newest) Collections.reverse(l);
        return map(l, keep, g -> video(g, me));
    }

    static Map<String, Object> comment(JsonObject c, int me) {
        JsonObject u = byId(users, i(c, "userId"));
        int id = i(c, "id");
        return m("id", id, "goodsId", i(c, "goodsId"), "userId", i(c, "userId"), "content", s(c, "content"), "createTime", l(c, "createTime"),
                "nickName", s(u, "nickName"), "headImageUrl", s(u, "headImageUrl"), "pic", "", "support", has(commentSupports, me, id),
                "supportNum", count(commentSupports, 1, id), "me", i(c, "userId") == me ? 1 : 0);
    }

    static JsonObject area(String key, int v) {
        for (JsonObject a : areas) if (i(a, key) == v) return a;
        return null;
    }

    static String areaName(int id) { return s(area("id", id), "areaName"); }

    static int depth(JsonObject a) { return a == null || i(a, "id") == 1 ? 0 : 1 + depth(area("id", i(a, "parentId"))); }

    /** The area of the given depth (1 province, 2 city, 3 district) whose name the address text holds, or null. */
    static JsonObject areaIn(String address, int depth) {
        for (JsonObject a : areas) if (depth(a) == depth && address.contains(s(a, "areaName"))) return a;
        return null;
    }

    static Map<String, Object> demand(JsonObject n, int me) {
        JsonObject u = byId(users, i(n, "userId")), town = area("adcode", i(n, "townCode"));
        JsonObject city = town == null ? null : area("id", i(town, "parentId")), prov = city == null ? null : area("id", i(city, "parentId"));
        return m("id", i(n, "id"), "userId", i(n, "userId"), "title", s(n, "title"), "content", s(n, "content"), "address", s(n, "address"),
                "pic", s(n, "pic"), "createTime", l(n, "createTime"), "ct", has(needsCollects, me, i(n, "id")), "nickName", s(u, "nickName"),
                "headImageUrl", s(u, "headImageUrl"), "province", s(prov, "areaName"), "city", s(city, "areaName"), "town", s(town, "areaName"));
    }

    static Map<String, Object> address(JsonObject a) {
        return m("id", i(a, "id"), "name", s(a, "name"), "phone", s(a, "phone"), "provinceCode", i(a, "provinceCode"),
                "cityCode", i(a, "cityCode"), "areaCode", i(a, "areaCode"), "provinceName", areaName(i(a, "provinceCode")),
                "cityName", areaName(i(a, "cityCode")), "areaName", areaName(i(a, "areaCode")), "addressDetail", s(a, "addressDetail"),
                "isDefault", b(a, "isDefault"));
    }

    static void snapshot(JsonObject o, JsonObject a) {
        o.addProperty("consignee", s(a, "name"));
        o.addProperty("mobile", s(a, "phone"));
        o.addProperty("address", areaName(i(a, "provinceCode")) + areaName(i(a, "cityCode")) + areaName(i(a, "areaCode")) + s(a, "addressDetail"));
    }

    static Map<String, Object> orderBean(JsonObject o, boolean sellerSide) {
        JsonObject g = byId(goods, i(o, "goodsId"));
        int other = sellerSide ? i(o, "userId") : i(g, "userId"), status = i(o, "status");
        return m("id", i(o, "id"), "status", status, "text", LABELS[status], "commentStatus", b(o, "commentStatus"),
                "nickName", s(byId(users, other), "nickName"), "otherId", other, "goodsId", i(g, "id"), "goodsName", s(g, "goodsName"),
                "pic", s(g, "graph"), "payPrice", d(o, "payPrice"), "paySize", i(o, "number"), "address", s(o, "address"),
                "consignee", s(o, "consignee"), "mobile", s(o, "mobile"), "createTime", l(o, "createTime"), "shipSn", s(o, "shipSn"));
    }

    /**
     * Discount rule: a goods' products are tiers {min, rate}; buying more than min items (number > min) pays rate
     * percent of the price, the tier with the largest such min wins, and with none the rate is 100.
     */
    static double rate(JsonObject g, int number) {
        double rate = 100;
        int best = -1;
        for (JsonElement e : g.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (number > i(p, "min") && i(p, "min") > best) { best = i(p, "min"); rate = d(p, "rate"); }
        }
        return rate;
    }

    static JsonObject ownAddress(int me, int id) {
        JsonObject a = byId(addresses, id);
        if (a == null || i(a, "userId") != me) throw fail("地址不存在");
        return a;
    }

    /** The given address of the user, or (id 0) the user's default one, or null. */
    static JsonObject pickAddress(int me, int id) {
        if (id > 0) return ownAddress(me, id);
        for (JsonObject a : addresses) if (i(a, "userId") == me && b(a, "isDefault")) return a;
        return null;
    }

    /** Prices one order of r's goodsId/number/addressId: [goods, address, number, orderPrice, rate, payPrice]. */
    static Object[] price(Req r, int me) {
        JsonObject g = must(goods, r.n("goodsId"), "商品不存在");
        if (i(g, "type") != 2) throw fail("该作品不能购买");
        int number = r.p("number").isEmpty() ? 1 : r.n("number");
        if (number < 1) throw fail("购买数量不正确");
        double total = round2(d(g, "price") * number), rate = rate(g, number);
        return new Object[] {g, pickAddress(me, r.n("addressId")), number, total, rate, round2(total * rate / 100)};
    }

    static double[] wallet(int me) {
        double in = 0, out = 0;
        for (JsonObject w : records) if (i(w, "userId") == me) { if (b(w, "flag")) out += d(w, "changeValue"); else in += d(w, "changeValue"); }
        return new double[] {round2(in - out), round2(in)};
    }

    static JsonObject record(int me, String msg, boolean expense, double value) {
        JsonObject w = new JsonObject();
        w.addProperty("id", newId(records)); w.addProperty("userId", me); w.addProperty("msg", msg);
        w.addProperty("flag", expense); w.addProperty("changeValue", value); w.addProperty("createTime", now());
        records.add(w);
        return w;
    }

    static JsonObject myOrder(Req r, String key, boolean sellerSide) {
        JsonObject o = byId(orders, r.n(key));
        int me = r.me();
        if (o == null || (sellerSide ? i(byId(goods, i(o, "goodsId")), "userId") : i(o, "userId")) != me) throw fail("订单不存在");
        return o;
    }

    static List<Object> orderList(Req r, boolean sellerSide) {
        int me = r.me();
        String tab = r.p("status"); // tab "n" shows item status n-1, "" all
        return map(newestFirst(orders), o -> (sellerSide ? i(byId(goods, i(o, "goodsId")), "userId") : i(o, "userId")) == me
                && (tab.isEmpty() || i(o, "status") == r.n("status") - 1), o -> orderBean(o, sellerSide));
    }

    static String payOrder(String tradeNo, double amount, String subject) {
        return "out_trade_no=" + tradeNo + "-" + (++payNo) + "&total_amount=" + String.format(Locale.ROOT, "%.2f", amount) + "&subject=" + subject;
    }

    static JsonObject setFromReq(JsonObject o, Req r, String... keys) {
        for (String k : keys) o.addProperty(k, r.p(k));
        return o;
    }

    // ---------------------------------------------------------------- routes

    static {
        ROUTES.put("_test/reset", r -> { load(Long.parseLong(r.p("at"))); return 1; });
        ROUTES.put("_test/code", r -> codes.get(r.p("phone")));

        ROUTES.put("user/getVCode", r -> {
            if (r.p("phone").isEmpty()) throw fail("请输入手机号");
            String code = String.format("%06d", RNG.nextInt(1000000));
            codes.put(r.p("phone"), code);
            System.out.println("[SMS stand-in] " + r.p("phone") + " (" + r.p("type") + "): " + code);
            r.msg = "验证码已发送";
            return 1;
        });
        ROUTES.put("user/phoneLogin", r -> {
            JsonObject u = userByPhone(r.p("phone"));
            if (u == null) throw fail("该手机号未注册");
            checkCode(r.p("phone"), r.p("code"));
            r.msg = "登录成功";
            return login(u);
        });
        ROUTES.put("user/login", r -> {
            JsonObject u = userByPhone(r.p("phone"));
            if (u == null) throw fail("该手机号未注册");
            if (!s(u, "pwd").equals(r.p("pwd"))) throw fail("密码错误");
            r.msg = "登录成功";
            return login(u);
        });
        ROUTES.put("user/regAndLogin", r -> {
            String phone = r.p("phone");
            if (phone.isEmpty()) throw fail("请输入手机号");
            if (userByPhone(phone) != null) throw fail("该手机号已注册");
            if (r.p("pwd").length() < 6) throw fail("密码至少6位");
            JsonObject inviter = null;
            for (JsonObject u : users) if (!r.p("inviterCode").isEmpty() && s(u, "invitationCode").equalsIgnoreCase(r.p("inviterCode"))) inviter = u;
            if (!r.p("inviterCode").isEmpty() && inviter == null) throw fail("邀请码无效");
            checkCode(phone, r.p("code"));
            JsonObject u = new JsonObject();
            int id = newId(users);
            u.addProperty("id", id); u.addProperty("phone", phone); u.addProperty("pwd", r.p("pwd"));
            u.addProperty("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("headImageUrl", s(seed, "defaultAvatar")); u.addProperty("signName", "");
            u.addProperty("invitationCode", String.format("U%05d", id)); u.addProperty("point", 0);
            u.addProperty("city", s(seed, "city")); u.addProperty("vipEnd", 0); u.addProperty("waitSettle", 0);
            u.addProperty("inviterId", i(inviter, "id"));
            users.add(u);
            r.msg = "注册成功";
            return login(u);
        });
        ROUTES.put("user/forgetPwd", r -> {
            JsonObject u = userByPhone(r.p("phone"));
            if (u == null) throw fail("该手机号未注册");
            if (r.p("pwd").length() < 6) throw fail("密码至少6位");
            checkCode(r.p("phone"), r.p("code"));
            u.addProperty("pwd", r.p("pwd"));
            r.msg = "密码已重置";
            return 1;
        });
        ROUTES.put("user/detail", r -> userInfo(byId(users, r.me())));
        ROUTES.put("user/update", r -> {
            JsonObject u = byId(users, r.me());
            String name = r.p("nickname").isEmpty() ? r.p("nickName") : r.p("nickname");
            if (name.isEmpty()) throw fail("昵称不能为空");
            u.addProperty("nickName", name);
            r.msg = "修改成功";
            return 1;
        });
        ROUTES.put("user/homepage", r -> {
            JsonObject u = must(users, r.n("otherId"), "用户不存在");
            int other = i(u, "id"), me = r.my();
            return m("id", other, "nickName", s(u, "nickName"), "headImageUrl", s(u, "headImageUrl"), "city", s(u, "city"),
                    "signName", s(u, "signName"), "fanNum", count(follows, 1, other), "followNum", count(follows, 0, other),
                    "supportNum", supports.stream().filter(p -> i(byId(goods, p.get(1)), "userId") == other).count(),
                    "worksNum", goods.stream().filter(g -> i(g, "userId") == other && i(g, "type") == 1).count(),
                    "serviceNum", goods.stream().filter(g -> i(g, "userId") == other && i(g, "type") == 2).count(),
                    "needsNum", needs.stream().filter(n -> i(n, "userId") == other).count(), "loveNum", count(supports, 0, other),
                    "mutual", has(follows, me, other) == 0 ? 0 : has(follows, other, me) == 1 ? 3 : 2);
        });
        ROUTES.put("user/works", r -> videos(g -> i(g, "userId") == r.n("otherId") && i(g, "type") == 1, r.my(), true));
        ROUTES.put("user/goods", r -> videos(g -> i(g, "userId") == r.n("otherId") && i(g, "type") == 2, r.my(), true));
        ROUTES.put("user/loves", r -> videos(g -> has(supports, r.n("otherId"), i(g, "id")) == 1, r.my(), true));
        ROUTES.put("user/needs", r -> map(newestFirst(needs), n -> i(n, "userId") == r.n("otherId"), n -> demand(n, r.my())));

        ROUTES.put("home/hot", r -> {
            if (goods.isEmpty()) throw fail("暂无推荐");
            int k = hotNext.merge(r.uid == null ? "" : r.token, 1, Integer::sum) - 1; // round robin per token
            return video(goods.get(k % goods.size()), r.my());
        });
        ROUTES.put("home/cityGoods", r -> {
            String city = r.uid == null ? s(seed, "city") : s(byId(users, r.uid), "city");
            return videos(g -> s(g, "city").equals(city), r.my(), false);
        });
        ROUTES.put("home/followGoods", r -> { int me = r.me(); return videos(g -> has(follows, me, i(g, "userId")) == 1, me, true); });
        ROUTES.put("goods/detail", r -> {
            JsonObject g = must(goods, r.n("id"), "商品不存在");
            Map<String, Object> v = video(g, r.my());
            v.put("support", String.valueOf(v.get("support")));
            v.put("brief", s(g, "brief"));
            v.put("products", g.getAsJsonArray("products"));
            v.put("storages", g.getAsJsonArray("storages"));
            v.put("comments", map(newestFirst(comments), c -> i(c, "goodsId") == i(g, "id"), c -> comment(c, r.my())));
            return v;
        });
        ROUTES.put("goods/ordinaryComments", r -> map(newestFirst(comments), c -> i(c, "goodsId") == r.n("id"), c -> comment(c, r.my())));
        ROUTES.put("goods/comment", r -> {
            int me = r.me();
            must(goods, r.n("goodsId"), "商品不存在");
            if (r.p("content").isEmpty()) throw fail("评论内容不能为空");
            JsonObject c = setFromReq(new JsonObject(), r, "content");
            c.addProperty("id", newId(comments)); c.addProperty("goodsId", r.n("goodsId")); c.addProperty("userId", me);
            c.addProperty("createTime", now());
            comments.add(c);
            r.msg = "评论成功";
            return i(c, "id");
        });
        ROUTES.put("goods/commentSupport", r -> toggle(commentSupports, r.me(), i(must(comments, r.n("commentId"), "评论不存在"), "id")));
        ROUTES.put("goods/support", r -> toggle(supports, r.me(), i(must(goods, r.n("pid"), "作品不存在"), "id")));
        ROUTES.put("goods/collect", r -> toggle(collects, r.me(), i(must(goods, r.n("pid"), "作品不存在"), "id")));
        ROUTES.put("needs/collect", r -> toggle(needsCollects, r.me(), i(must(needs, r.n("pid"), "需求不存在"), "id")));
        ROUTES.put("follow/attention", r -> {
            int me = r.me(), other = i(must(users, r.n("otherId"), "用户不存在"), "id");
            if (other == me) throw fail("不能关注自己");
            return toggle(follows, me, other);
        });
        ROUTES.put("follow/follows", r -> { int me = r.me(); return follows.stream().filter(p -> p.get(0) == me).map(p -> {
            JsonObject u = byId(users, p.get(1));
            return m("otherId", p.get(1), "otherNickName", s(u, "nickName"), "otherHeadImageUrl", s(u, "headImageUrl"), "remarks", s(u, "signName"));
        }).collect(Collectors.toList()); });
        ROUTES.put("follow/fans", r -> { int me = r.me(); return follows.stream().filter(p -> p.get(1) == me).map(p -> {
            JsonObject u = byId(users, p.get(0));
            return m("userId", p.get(0), "nickName", s(u, "nickName"), "headImageUrl", s(u, "headImageUrl"), "remarks", s(u, "signName"),
                    "mutual", has(follows, me, p.get(0)));
        }).collect(Collectors.toList()); });
        ROUTES.put("collect/works", r -> { int me = r.me(); return videos(g -> i(g, "type") == 1 && has(collects, me, i(g, "id")) == 1, me, true); });
        ROUTES.put("collect/goodses", r -> { int me = r.me(); return videos(g -> i(g, "type") == 2 && has(collects, me, i(g, "id")) == 1, me, true); });
        ROUTES.put("collect/needses", r -> { int me = r.me(); return map(newestFirst(needs), n -> has(needsCollects, me, i(n, "id")) == 1, n -> demand(n, me)); });

        ROUTES.put("needs/list", r -> {
            // type: 0/1 all; 2..5 = created since the start of today, this week (Monday), this month or this quarter;
            // 6 = within the last 182 days
            int type = r.n("type");
            LocalDate today = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate[] starts = {today, today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1),
                    today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1)};
            long from = type == 6 ? now() - 182 * 86400000L : type >= 2 && type <= 5
                    ? starts[type - 2].atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : Long.MIN_VALUE;
            return map(newestFirst(needs), n -> (r.p("townCode").isEmpty() || i(n, "townCode") == r.n("townCode"))
                    && l(n, "createTime") >= from, n -> demand(n, r.my()));
        });
        ROUTES.put("needs/detail", r -> demand(must(needs, r.n("id"), "需求不存在"), r.my()));
        ROUTES.put("needs/publish", r -> {
            int me = r.me();
            if (r.p("title").isEmpty() || r.p("content").isEmpty()) throw fail("请填写标题和内容");
            JsonObject n = setFromReq(new JsonObject(), r, "title", "content", "address", "pic");
            n.addProperty("id", newId(needs)); n.addProperty("userId", me); n.addProperty("createTime", now());
            n.addProperty("townCode", i(areaIn(r.p("address"), 3), "adcode"));
            needs.add(n);
            r.msg = "发布成功";
            return i(n, "id");
        });
        ROUTES.put("goods/publish", r -> {
            int me = r.me(), type = r.n("type");
            if (type != 1 && type != 2) throw fail("发布类型错误");
            if (r.p("pic").isEmpty()) throw fail("请先上传视频");
            if (r.p("content").isEmpty()) throw fail("请填写内容");
            if (type == 2 && (r.p("goodsName").isEmpty() || !(r.dbl("price") > 0))) throw fail("请填写服务名称和价格");
            JsonObject g = setFromReq(new JsonObject(), r, "goodsName", "content", "pic", "address");
            g.addProperty("id", newId(goods)); g.addProperty("userId", me); g.addProperty("type", type); g.addProperty("price", r.dbl("price"));
            String graph = r.p("graph").isEmpty() ? r.p("pic") : r.p("graph");
            g.addProperty("graph", graph);
            JsonObject city = areaIn(r.p("address"), 2);
            g.addProperty("city", city == null ? s(byId(users, me), "city") : s(city, "areaName"));
            g.add("products", new JsonArray());
            g.add("storages", GSON.toJsonTree(r.p("graph").isEmpty() ? List.of() : List.of(m("url", graph))));
            goods.add(g);
            r.msg = "发布成功";
            return i(g, "id");
        });
        ROUTES.put("sysArea/list2", r -> map(areas, a -> i(a, "parentId") == r.n("areaParentId"),
                a -> m("id", i(a, "id"), "areaName", s(a, "areaName"), "adcode", i(a, "adcode"), "parentId", i(a, "parentId"))));
        ROUTES.put("banner/list", r -> banners);
        ROUTES.put("ship/list", r -> ships);

        ROUTES.put("user/address/list", r -> { int me = r.me(); return map(addresses, a -> i(a, "userId") == me, BackendServer::address); });
        ROUTES.put("user/address/detail", r -> address(ownAddress(r.me(), r.n("id"))));
        Route save = r -> {
            int me = r.me();
            boolean isNew = r.p("id").isEmpty();
            JsonObject a = isNew ? new JsonObject() : ownAddress(me, r.n("id"));
            if (r.p("name").isEmpty() || r.p("phone").isEmpty() || r.p("addressDetail").isEmpty()) throw fail("请完善收货信息");
            String[] codeKeys = {"provinceCode", "cityCode", "areaCode"};
            for (String k : codeKeys) if (area("id", r.n(k)) == null) throw fail("请选择所在地区");
            for (String k : codeKeys) a.addProperty(k, r.n(k));
            setFromReq(a, r, "name", "phone", "addressDetail");
            boolean def = "1".equals(r.p("isDefault")) || "true".equals(r.p("isDefault")) || pickAddress(me, 0) == null;
            if (def) for (JsonObject o : addresses) if (i(o, "userId") == me) o.addProperty("isDefault", false);
            a.addProperty("isDefault", def);
            if (isNew) { a.addProperty("id", newId(addresses)); a.addProperty("userId", me); addresses.add(a); }
            r.msg = isNew ? "添加成功" : "修改成功";
            return i(a, "id");
        };
        ROUTES.put("user/address/add", r -> { r.p.remove("id"); return save.run(r); });
        ROUTES.put("user/address/update", save);
        ROUTES.put("user/address/del", r -> {
            int me = r.me();
            JsonObject a = ownAddress(me, r.n("id"));
            addresses.remove(a);
            if (b(a, "isDefault")) for (JsonObject o : addresses) if (i(o, "userId") == me) { o.addProperty("isDefault", true); break; }
            r.msg = "删除成功";
            return i(a, "id");
        });

        ROUTES.put("order/fast", r -> {
            int me = r.me();
            Object[] p = price(r, me);
            JsonObject g = (JsonObject) p[0], a = (JsonObject) p[1];
            return m("goodsId", i(g, "id"), "goodsName", s(g, "goodsName"), "pic", s(g, "graph"), "number", p[2], "price", d(g, "price"),
                    "orderPrice", p[3], "rate", p[4], "payPrice", p[5], "profit", wallet(me)[0], "addressId", a == null ? 0 : i(a, "id"),
                    "userAddress", a == null ? null : address(a), "msg", a == null ? "请选择地址" : "");
        });
        ROUTES.put("order/submit", r -> {
            int me = r.me();
            Object[] p = price(r, me);
            if (p[1] == null) throw fail("请选择收货地址");
            JsonObject o = setFromReq(new JsonObject(), r, "message");
            o.addProperty("id", newId(orders)); o.addProperty("userId", me); o.addProperty("goodsId", i((JsonObject) p[0], "id"));
            o.addProperty("number", (Integer) p[2]); o.addProperty("addressId", i((JsonObject) p[1], "id")); o.addProperty("status", 0);
            o.addProperty("commentStatus", false); o.addProperty("payPrice", (Double) p[5]); o.addProperty("createTime", now());
            snapshot(o, (JsonObject) p[1]);
            orders.add(o);
            r.msg = "下单成功";
            return i(o, "id");
        });
        ROUTES.put("order/list", r -> orderList(r, false));
        ROUTES.put("trade/list", r -> orderList(r, true));
        ROUTES.put("order/confirm", r -> {
            JsonObject o = myOrder(r, "id", false);
            if (i(o, "status") != 2) throw fail("订单不是待收货状态");
            o.addProperty("status", 3);
            r.msg = "已确认收货";
            return 3;
        });
        ROUTES.put("order/del", r -> {
            orders.remove(myOrder(r, "id", false));
            r.msg = "订单已删除";
            return 1;
        });
        ROUTES.put("order/comment", r -> {
            JsonObject o = myOrder(r, "orderId", false);
            if (i(o, "status") != 3) throw fail("订单未完成，不能评价");
            if (b(o, "commentStatus")) throw fail("订单已评价");
            if (r.p("content").isEmpty()) throw fail("请填写评价内容");
            int praise = r.p("praise").isEmpty() ? 5 : r.n("praise");
            if (praise < 1 || praise > 5) throw fail("评分应为1到5星");
            o.addProperty("commentStatus", true); o.addProperty("praise", praise);
            JsonObject c = setFromReq(new JsonObject(), r, "content"); // the review also shows with the goods' comments
            c.addProperty("id", newId(comments)); c.addProperty("goodsId", i(o, "goodsId")); c.addProperty("userId", r.me());
            c.addProperty("createTime", now()); c.addProperty("praise", praise);
            comments.add(c);
            r.msg = "评价成功";
            return 1;
        });
        ROUTES.put("trade/ship", r -> {
            JsonObject o = myOrder(r, "orderId", true);
            if (i(o, "status") != 1) throw fail("订单不是待发货状态");
            must(ships, r.n("shipId"), "快递公司不存在");
            if (r.p("shipSn").isEmpty()) throw fail("请填写快递单号");
            o.addProperty("status", 2); o.addProperty("shipId", r.n("shipId")); o.addProperty("shipSn", r.p("shipSn"));
            r.msg = "发货成功";
            return 2;
        });

        ROUTES.put("user/profit/info", r -> {
            double[] w = wallet(r.me());
            return m("profit", w[0], "totle", w[1], "waitSettle", d(byId(users, r.me()), "waitSettle"));
        });
        ROUTES.put("user/profit/list", r -> { int me = r.me(); return map(newestFirst(records), w -> i(w, "userId") == me, w -> m("id", i(w, "id"),
                "createTime", l(w, "createTime"), "msg", s(w, "msg"), "flag", b(w, "flag"), "changeValue", d(w, "changeValue"))); });
        ROUTES.put("user/profit/withdraw", r -> {
            int me = r.me();
            double money = r.dbl("money");
            if (!(money > 0)) throw fail("提现金额必须大于0");
            if (money > wallet(me)[0] + 1e-9) throw fail("余额不足");
            record(me, "提现", true, round2(money));
            r.msg = "提现申请已提交";
            return wallet(me)[0];
        });

        ROUTES.put("alipay/wap/toPayOrder", r -> {
            JsonObject o = myOrder(r, "orderId", false);
            if (i(o, "status") != 0) throw fail("订单已支付");
            return payOrder("ORDER" + i(o, "id"), d(o, "payPrice"), s(byId(goods, i(o, "goodsId")), "goodsName"));
        });
        ROUTES.put("alipay/wap/toPayVIP", r -> {
            int me = r.me();
            for (JsonElement e : seed.getAsJsonArray("vipPlans")) {
                JsonObject plan = e.getAsJsonObject();
                if (s(plan, "type").equals(r.p("type"))) return payOrder("VIP" + me + "T" + r.p("type"), d(plan, "price"), s(plan, "name"));
            }
            throw fail("会员类型错误");
        });
        ROUTES.put("alipay/wap/toPayRecharge", r -> {
            int me = r.me();
            if (!(r.dbl("money") > 0)) throw fail("充值金额必须大于0");
            return payOrder("RECHARGE" + me, r.dbl("money"), "钱包充值");
        });
        ROUTES.put("file/upload", r -> {
            r.me();
            if (r.body.length == 0) throw fail("文件为空");
            String type = r.type == null ? "application/octet-stream" : r.type.split(";")[0].trim();
            String ext = type.equals("image/jpeg") ? "jpg" : type.substring(type.indexOf('/') + 1).replaceAll("[^a-zA-Z0-9]", "");
            String name = "u" + (files.size() + 1) + "." + ext;
            files.put(name, new Object[] {type, r.body});
            r.msg = "上传成功";
            return "http://" + r.host + "/rest/file/" + name;
        });
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/rest/".length());
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.startsWith("file/") && !path.equals("file/upload")) {
            Object[] f;
            synchronized (LOCK) { f = files.get(path.substring(5)); }
            if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, (String) f[0], (byte[]) f[1]);
            return;
        }
        Req r = new Req();
        r.body = in;
        r.type = ex.getRequestHeaders().getFirst("Content-Type");
        r.host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("api.example:" + PORT);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            try { r.p.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8)); } catch (IllegalArgumentException e) { r.p.put(k, v); }
        }
        if (!path.equals("file/upload") && in.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                    if (kv.getValue().isJsonPrimitive()) r.p.put(kv.getKey(), kv.getValue().getAsString());
            } catch (JsonParseException ignored) {
                // not JSON: no body parameters
            }
        }
        r.token = Optional.ofNullable(ex.getRequestHeaders().getFirst("token")).orElse("");
        Map<String, Object> env = new LinkedHashMap<>();
        synchronized (LOCK) {
            r.uid = tokens.get(r.token);
            try {
                Route route = ROUTES.get(path);
                if (route == null) throw new Fail(404, "接口不存在：" + path);
                Object data = route.run(r);
                env.put("code", 1); env.put("message", r.msg); env.put("data", data);
            } catch (Fail f) {
                env.put("code", f.code); env.put("message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                env.put("code", 0); env.put("message", "服务器错误：" + e);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
