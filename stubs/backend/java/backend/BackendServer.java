/*
 * Stands in for the delivery service's backend, which can't be had: a small HTTP server on this
 * machine's loopback that answers every URL key the app posts to (form parameters as
 * com.melvetix.net.UrlUtil builds them) with the JSON the app's parsers read
 * ({code, message, data, list, pagination: {hasMore}, hasNew}), computed from data.json beside it.
 * Run it with main (port 8765); tests start it in-process and read its state (db, lastCode).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

public class BackendServer {

    /** The whole state: the seed from data.json plus everything recorded since (users, orders, addresses, messages, collections, feedback, crashReports). */
    public final JSONObject db;
    /** The last auth code sent (tests read it), and the one per mobile number. */
    public volatile String lastCode;
    private final Map<String, String> codes = new HashMap<>();

    private final HttpServer http;
    private final int port;
    private final Map<String, Function<Map<String, String>, JSONObject>> handlers = new HashMap<>();
    private final Random random = new Random();
    private int seq = 20000;

    static final Map<String, String> STATUS = new HashMap<>();
    static {
        STATUS.put("1", "待付款");
        STATUS.put("4", "待收货");
        STATUS.put("10", "待评价");
        STATUS.put("-2", "已取消");
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        this.port = port;
        for (Object o : arr("orders")) {
            buildOrder((JSONObject) o, false);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
    }

    // Test hooks
    public synchronized JSONArray getOrders() { return arr("orders"); }
    public synchronized JSONArray getAddresses() { return arr("addresses"); }
    public synchronized JSONArray getMessages() { return arr("messages"); }
    public synchronized JSONArray getCollections() { return arr("collections"); }
    public synchronized JSONArray getFeedback() { return arr("feedback"); }
    public synchronized JSONArray getCrashReports() { return arr("crashReports"); }

    private void routes() {
        handlers.put("SendAuthCode", p -> {
            String mobile = p.get("mobileno");
            if (!mobile.matches("1\\d{10}")) return fail(1000, "手机号码格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            lastCode = code;
            System.out.println("验证码 " + mobile + ": " + code);
            return ok();
        });
        handlers.put("Logon", p -> {
            String mobile = p.get("mobileno");
            if (p.get("code").isEmpty() || !p.get("code").equals(codes.get(mobile))) return fail(1000, "验证码错误，请重新输入");
            JSONObject user = first("users", u -> mobile.equals(u.getString("mobile")));
            if (user == null) {
                user = new JSONObject();
                user.put("id", nextId());
                user.put("mobile", mobile);
                arr("users").add(user);
            }
            return data(ok(), "userId", user.getString("id"));
        });
        handlers.put("getRongImToken", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            return data(ok(), "token", user.getString("id") + ":" + md5("rong" + user.getString("id") + user.getString("mobile")));
        });
        handlers.put("VersionCheck", p -> {
            JSONObject version = db.getJSONObject("version").clone();
            version.put("url", "http://127.0.0.1:" + port + version.getString("url"));
            JSONObject r = ok();
            r.put("hasNew", num(p.get("v")) < version.getIntValue("versionCode"));
            r.put("data", version);
            return r;
        });
        handlers.put("NearStore", p -> {
            List<JSONObject> stores = storesByDistance(p, "");
            if (p.get("x").isEmpty() || p.get("y").isEmpty() || stores.isEmpty()
                    || stores.get(0).getDoubleValue("distance") > db.getDoubleValue("deliveryRadius")) {
                return fail(1001, "您所在的区域暂未开通服务");
            }
            JSONObject r = ok();
            r.put("data", stores.get(0));
            return r;
        });
        handlers.put("ProductHomeList", p -> {
            String storeId = p.get("id");
            if (find("stores", storeId) == null) return fail(1001, "您所在的区域暂未开通服务");
            JSONObject r = ok();
            for (JSONObject c : all("categories", c -> "0".equals(c.getString("pid")))) {
                JSONArray products = new JSONArray();
                for (JSONObject prod : all("products", x -> storeId.equals(x.getString("storeId")) && inCategory(x, c.getString("id")))) {
                    if (products.size() < 6) products.add(productView(prod, storeId, 0));
                }
                if (products.isEmpty()) continue;
                JSONObject t = new JSONObject();
                t.put("cid", c.getString("id"));
                t.put("cname", c.getString("name"));
                t.put("products", products);
                r.getJSONArray("list").add(t);
            }
            return r;
        });
        handlers.put("CategoryList", p -> list(ok(), all("categories", c -> p.get("pid").equals(c.getString("pid"))), this::category));
        handlers.put("HotSearch", p -> list(ok(), all("categories", c -> c.getBooleanValue("hot")), this::category));
        handlers.put("ProductSearch", p -> {
            String kw = p.get("kw"), cid = p.get("cid"), storeId = p.get("storeId");
            List<JSONObject> found = all("products", x -> storeId.equals(x.getString("storeId"))
                    && (kw.isEmpty() || x.getString("name").contains(kw) || category(find("categories", x.getString("cid"))).getString("name").contains(kw))
                    && (cid.isEmpty() || "0".equals(cid) || inCategory(x, cid)));
            return page(ok(), found, p, x -> productView(x, storeId, 0));
        });
        handlers.put("CartCheck", p -> {
            JSONObject r = ok();
            String storeId = p.get("storeId");
            JSONArray items = p.get("items").isEmpty() ? new JSONArray() : JSON.parseArray(p.get("items"));
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject prod = find("products", item.getString("productId"));
                if (prod == null) continue;
                JSONObject v = productView(prod, storeId, item.getIntValue("quantity"));
                if (!v.getBooleanValue("isCanBuy")) {
                    r.put("code", 1002);
                    r.put("message", "购物车中部分商品库存不足或不在当前门店");
                }
                r.getJSONArray("list").add(v);
            }
            return r;
        });
        handlers.put("OrderCreate", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            JSONObject address = find("addresses", p.get("addressId"));
            if (address == null) return fail(1000, "请选择收货地址");
            JSONArray items = p.get("items").isEmpty() ? new JSONArray() : JSON.parseArray(p.get("items"));
            if (items.isEmpty()) return fail(1000, "没有可以下单的商品");
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject prod = find("products", item.getString("productId"));
                if (prod == null || !productView(prod, p.get("fromId"), item.getIntValue("quantity")).getBooleanValue("isCanBuy")) {
                    return fail(1002, "部分商品库存不足或不在当前门店，请返回购物车查看");
                }
            }
            JSONObject order = new JSONObject();
            order.put("id", nextId());
            order.put("userId", user.getString("id"));
            order.put("storeId", p.get("fromId"));
            order.put("addressId", p.get("addressId"));
            order.put("payType", p.get("payType"));
            order.put("remark", p.get("remark"));
            order.put("status", "1");
            order.put("createDate", now());
            order.put("items", items);
            buildOrder(order, true);
            arr("orders").add(order);
            message(order, "订单已提交", "您的订单" + order.getString("number") + "已提交，共" + order.getString("totalAmount") + "元，请尽快完成支付。");
            return payAnswer(order);
        });
        handlers.put("OrderRepurchase", p -> {
            JSONObject order = order(p);
            if (order == null) return fail(1000, "订单不存在");
            if (!"1".equals(order.getString("status"))) return fail(1000, "该订单已不能支付");
            order.put("payType", p.get("payType"));
            return payAnswer(order);
        });
        handlers.put("OrderList", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            String status = new String[]{null, "1", "4", "10"}[Math.max(0, Math.min(3, (int) num(p.get("type"))))];
            List<JSONObject> found = all("orders", o -> user.getString("id").equals(o.getString("userId")) && (status == null || status.equals(o.getString("status"))));
            found.sort((x, y) -> (y.getString("createDate") + y.getString("id")).compareTo(x.getString("createDate") + x.getString("id")));
            return page(ok(), found, p, o -> o);
        });
        handlers.put("orderDetail", p -> {
            JSONObject order = order(p);
            if (order == null) return fail(1000, "订单不存在");
            JSONObject r = ok();
            r.put("data", order);
            return r;
        });
        handlers.put("OrderCancel", p -> {
            JSONObject order = order(p);
            if (order == null) return fail(1000, "订单不存在");
            if (!"1".equals(order.getString("status"))) return fail(1000, "该订单不能取消");
            for (Object o : order.getJSONArray("items")) {
                JSONObject prod = find("products", ((JSONObject) o).getString("productId"));
                prod.put("stock", prod.getIntValue("stock") + ((JSONObject) o).getIntValue("quantity"));
            }
            order.put("status", "-2");
            order.put("statusDesc", STATUS.get("-2"));
            message(order, "订单已取消", "您的订单" + order.getString("number") + "已取消。");
            return ok();
        });
        handlers.put("orderDelete", p -> {
            JSONObject order = order(p);
            if (order == null) return fail(1000, "订单不存在");
            arr("orders").remove(order);
            return ok();
        });
        handlers.put("AddressList", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            return list(ok(), all("addresses", a -> user.getString("id").equals(a.getString("userId"))), a -> a);
        });
        handlers.put("AddressSubmit", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            JSONObject a;
            if ("0".equals(p.get("id"))) {
                a = new JSONObject();
                a.put("id", nextId());
                a.put("userId", user.getString("id"));
                arr("addresses").add(a);
            } else {
                a = find("addresses", p.get("id"));
                if (a == null || !user.getString("id").equals(a.getString("userId"))) return fail(1000, "地址不存在");
            }
            JSONObject city = find("cities", p.get("cityId"));
            for (String k : new String[]{"cityId", "mapArea", "gender", "contactPerson", "phone", "detailAddress", "latitude", "longitude"}) {
                a.put(k, p.get(k));
            }
            a.put("cityName", city == null ? "" : city.getString("cityName"));
            JSONObject district = first("districts", d -> d.getString("cityId").equals(p.get("cityId")) && p.get("mapArea").contains(d.getString("districtName")));
            a.put("districtName", district == null ? null : district.getString("districtName"));
            return ok();
        });
        handlers.put("DeleteAddress", p -> {
            JSONObject a = find("addresses", p.get("id"));
            if (a == null) return fail(1000, "地址不存在");
            arr("addresses").remove(a);
            return ok();
        });
        handlers.put("CityList", p -> list(ok(), all("cities", c -> p.get("provinceId").isEmpty() || p.get("provinceId").equals(c.getString("provinceId"))), c -> c));
        handlers.put("ArceList", p -> list(ok(), all("districts", d -> p.get("cityId").equals(d.getString("cityId"))), d -> d));
        handlers.put("MessageList", p -> {
            if ("2".equals(p.get("type"))) {
                List<JSONObject> found = all("systemMessages", m -> true);
                found.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
                return page(ok(), found, p, m -> m);
            }
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            List<JSONObject> found = all("messages", m -> user.getString("id").equals(m.getString("userId")));
            java.util.Collections.reverse(found);
            return page(ok(), found, p, m -> m);
        });
        handlers.put("FeedBack", p -> {
            JSONObject f = new JSONObject();
            f.put("u", p.get("u"));
            f.put("title", p.get("title"));
            f.put("content", p.get("content"));
            arr("feedback").add(f);
            return ok();
        });
        handlers.put("StoreSearch", p -> {
            JSONObject user = user(p);
            return page(ok(), storesByDistance(p, user == null ? "" : user.getString("id")), p, s -> s);
        });
        handlers.put("StoreCreate", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            if (find("stores", p.get("storeId")) == null) return fail(1000, "门店不存在");
            if (collected(user.getString("id"), p.get("storeId")) == null) {
                JSONObject c = new JSONObject();
                c.put("userId", user.getString("id"));
                c.put("storeId", p.get("storeId"));
                arr("collections").add(c);
            }
            return ok();
        });
        handlers.put("StoreList", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            List<JSONObject> found = all("collections", c -> user.getString("id").equals(c.getString("userId")));
            return page(ok(), found, p, c -> find("stores", c.getString("storeId")));
        });
        handlers.put("StoreDelete", p -> {
            JSONObject user = user(p);
            if (user == null) return fail(1000, "请先登录");
            for (String id : p.get("ids").split(",")) {
                arr("collections").remove(collected(user.getString("id"), id));
            }
            return ok();
        });
        handlers.put("LogSubmit", p -> {
            JSONObject c = new JSONObject();
            c.put("content", p.get("content"));
            arr("crashReports").add(c);
            return ok();
        });
    }

    // The page that ProductModel.productDetail points at (ProductDetailFm shows it in a web view).
    private String productPage(Map<String, String> p) {
        JSONObject prod = find("products", p.get("id"));
        if (prod == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + prod.getString("name") + "</title></head><body><h3>"
                + prod.getString("name") + "</h3><p>规格：" + prod.getString("specification") + "</p><p>价格：￥"
                + prod.getString("actualPrice") + "</p></body></html>";
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        String key = ex.getRequestURI().getPath().substring(1);
        String body, type = "application/json; charset=UTF-8";
        int status = 200;
        if ("product".equals(key) && productPage(p) != null) {
            body = productPage(p);
            type = "text/html; charset=UTF-8";
        } else if (handlers.containsKey(key)) {
            JSONObject r;
            try {
                r = handlers.get(key).apply(p);
            } catch (RuntimeException e) {
                r = fail(500, "服务器内部错误");
            }
            body = r.toJSONString();
        } else {
            status = 404;
            body = fail(404, "接口不存在").toJSONString();
        }
        String line = ex.getRequestMethod() + " /" + key + " " + p + " -> " + body;
        System.out.println(line.length() > 400 ? line.substring(0, 400) + "…" : line);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- answers ----

    private static JSONObject ok() {
        JSONObject r = new JSONObject();
        r.put("code", 200);
        r.put("message", "成功");
        r.put("data", new JSONObject());
        r.put("list", new JSONArray());
        r.put("hasNew", false);
        return r;
    }

    private static JSONObject fail(int code, String message) {
        JSONObject r = ok();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static JSONObject data(JSONObject r, String key, Object value) {
        r.getJSONObject("data").put(key, value);
        return r;
    }

    private static JSONObject list(JSONObject r, List<JSONObject> items, Function<JSONObject, JSONObject> view) {
        for (JSONObject o : items) r.getJSONArray("list").add(view.apply(o));
        return r;
    }

    /** The page asked for by page (from 1) and limit, with pagination.hasMore. */
    private static JSONObject page(JSONObject r, List<JSONObject> items, Map<String, String> p, Function<JSONObject, JSONObject> view) {
        int limit = (int) num(p.get("limit"));
        if (limit <= 0) limit = 10;
        int from = (Math.max(1, (int) num(p.get("page"))) - 1) * limit;
        list(r, items.subList(Math.min(from, items.size()), Math.min(from + limit, items.size())), view);
        JSONObject pagination = new JSONObject();
        pagination.put("hasMore", from + limit < items.size());
        r.put("pagination", pagination);
        return r;
    }

    private JSONObject payAnswer(JSONObject order) {
        String fee = order.getString("totalAmount");
        JSONObject request = new JSONObject(true);
        request.put("inputCharset", "utf-8");
        request.put("body", order.getJSONArray("products").getJSONObject(0).getString("name") + "等" + order.getIntValue("totalQuantity") + "件商品");
        request.put("itBPay", "30m");
        request.put("notifyUrl", "http://127.0.0.1:" + port + "/PayNotify");
        request.put("outTradeNo", order.getString("number"));
        request.put("partner", "2088000000000000");
        request.put("paymentType", "1");
        request.put("sellerId", "2088000000000000");
        request.put("service", "mobile.securitypay.pay");
        request.put("subject", "鲜到家订单" + order.getString("number"));
        request.put("totalFee", fee);
        request.put("sign", md5(request.values().toString()));
        request.put("signType", "MD5");
        JSONObject r = ok();
        r.getJSONObject("data").put("orderId", order.getString("id"));
        r.getJSONObject("data").put("payType", order.getString("payType"));
        r.getJSONObject("data").put("request", request);
        return r;
    }

    // ---- data ----

    private JSONArray arr(String name) {
        if (db.getJSONArray(name) == null) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    private List<JSONObject> all(String name, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : arr(name)) {
            if (test.test((JSONObject) o)) found.add((JSONObject) o);
        }
        return found;
    }

    private JSONObject first(String name, Predicate<JSONObject> test) {
        List<JSONObject> found = all(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject find(String name, String id) {
        return first(name, o -> o.getString("id").equals(id));
    }

    private JSONObject user(Map<String, String> p) {
        return find("users", p.get("u"));
    }

    /** The order of the user u with the id orderId. */
    private JSONObject order(Map<String, String> p) {
        JSONObject user = user(p);
        JSONObject order = find("orders", p.get("orderId"));
        return user == null || order == null || !user.getString("id").equals(order.getString("userId")) ? null : order;
    }

    private JSONObject collected(String userId, String storeId) {
        return first("collections", c -> userId.equals(c.getString("userId")) && storeId.equals(c.getString("storeId")));
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private JSONObject category(JSONObject c) {
        JSONObject t = new JSONObject();
        t.put("id", c.getString("id"));
        t.put("name", c.getString("name"));
        return t;
    }

    /** The product is in the category cid or in one of its children. */
    private boolean inCategory(JSONObject prod, String cid) {
        JSONObject c = find("categories", prod.getString("cid"));
        return c != null && (cid.equals(c.getString("id")) || cid.equals(c.getString("pid")));
    }

    /** The product as ProductModel reads it, for the store storeId and a wanted quantity. */
    private JSONObject productView(JSONObject prod, String storeId, int quantity) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "actualPrice", "originalPrice", "specification"}) {
            v.put(k, prod.getString(k));
        }
        int stock = prod.getIntValue("stock");
        v.put("stockOnHand", stock);
        v.put("hasStock", stock >= Math.max(1, quantity));
        v.put("ofStore", prod.getString("storeId").equals(storeId));
        v.put("isCanBuy", v.getBooleanValue("hasStock") && v.getBooleanValue("ofStore"));
        v.put("isBogo", prod.getBooleanValue("isBogo"));
        v.put("isChoice", prod.getBooleanValue("isChoice"));
        v.put("imgUrl", "");
        v.put("productDetail", "http://127.0.0.1:" + port + "/product?id=" + prod.getString("id"));
        return v;
    }

    /** Stores nearest first from x (latitude), y (longitude), with distance (m), distanceKm and hasCollected for userId. */
    private List<JSONObject> storesByDistance(Map<String, String> p, String userId) {
        List<JSONObject> stores = new ArrayList<>();
        boolean located = !p.get("x").isEmpty() && !p.get("y").isEmpty();
        for (JSONObject s : all("stores", s -> true)) {
            JSONObject v = s.clone();
            if (located) {
                long m = Math.round(distance(num(p.get("x")), num(p.get("y")), s.getDoubleValue("lat"), s.getDoubleValue("lng")));
                v.put("distance", String.valueOf(m));
                v.put("distanceKm", new BigDecimal(m).divide(new BigDecimal(1000), 1, RoundingMode.HALF_UP) + "km");
            }
            v.put("hasCollected", collected(userId, s.getString("id")) != null);
            stores.add(v);
        }
        if (located) stores.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
        return stores;
    }

    /** Fills in an order from its items: products with quantity, totals, address, number, status text. With take, the stock is taken. */
    private void buildOrder(JSONObject order, boolean take) {
        JSONArray products = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (Object o : order.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            JSONObject prod = find("products", item.getString("productId"));
            int q = item.getIntValue("quantity");
            JSONObject v = productView(prod, order.getString("storeId"), 0);
            v.put("quantity", String.valueOf(q));
            products.add(v);
            total = total.add(new BigDecimal(prod.getString("actualPrice")).multiply(new BigDecimal(q)));
            count += q;
            if (take) prod.put("stock", prod.getIntValue("stock") - q);
        }
        order.put("products", products);
        order.put("totalQuantity", count);
        order.put("totalAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.put("address", find("addresses", order.getString("addressId")).clone());
        order.put("number", "DD" + order.getString("createDate").replaceAll("\\D", "") + order.getString("id"));
        order.put("takenCode", String.format("%06d", random.nextInt(1000000)));
        order.put("statusDesc", STATUS.get(order.getString("status")));
    }

    private void message(JSONObject order, String title, String content) {
        JSONObject m = new JSONObject();
        m.put("userId", order.getString("userId"));
        m.put("title", title);
        m.put("content", content);
        m.put("time", now());
        arr("messages").add(m);
    }

    // ---- helpers ----

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
