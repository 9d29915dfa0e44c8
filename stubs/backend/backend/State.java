/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: the in-memory state
 * (seed data read from stubs/backend/seed.json plus everything users create), the record classes
 * and the small helpers every handler shares (money in cents, paging, areas, SMS codes, ids).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {
    final SecureRandom rnd = new SecureRandom();
    String host = "";                     // http://127.0.0.1:PORT, set once the server is bound
    final JsonObject seed;

    // ---- seed data ----
    final Map<Integer, Area> areas = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final Map<Integer, Category> cats = new LinkedHashMap<>();
    final Map<Integer, Shop> shops = new LinkedHashMap<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final List<Luck> lucks = new ArrayList<>();
    final List<Message> sysMessages = new ArrayList<>();

    // ---- live data ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final List<Sms> sms = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();      // shop and exchange orders
    final List<Refund> refunds = new ArrayList<>();
    final List<Leaving> leavings = new ArrayList<>();
    final List<Withdraw> withdraws = new ArrayList<>();
    final List<LuckEntry> luckEntries = new ArrayList<>();
    final List<Supplier> suppliers = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>(); // "uploads/x.png" -> bytes
    final Map<String, Object[]> checkCodes = new LinkedHashMap<>(); // check_code -> {userId, expiry}
    int nextUser = 10001, nextAddress = 1, nextCart = 1, nextOrder = 1001, nextExOrder = 50001,
            nextOrderGoods = 1, nextRefund = 1, nextLeaving = 1, nextWithdraw = 1, nextMsg = 1000,
            nextLuckEntry = 1, nextSupplier = 1;

    // ================= records =================
    static final class Area { int id, parent; String name; }

    static final class Category { int id, parent; String name, icon; List<Category> subs = new ArrayList<>(); }

    static final class Shop {
        int id; boolean self; String name, logo, background, mobile, wechat, qr;
        JsonObject returnAddress;
    }

    static final class Spec { String name, image; long price, market; int stock, sale; }

    static final class Goods {
        int id, storeId, cateId, sale; boolean exchange; String name, unit, prop, description, ratio;
        long shipping; List<String> images = new ArrayList<>(); List<Spec> specs = new ArrayList<>();
        JsonArray attribute = new JsonArray();
        long minPrice() { long m = Long.MAX_VALUE; for (Spec s : specs) m = Math.min(m, s.price); return specs.isEmpty() ? 0 : m; }
        int stock() { int n = 0; for (Spec s : specs) n += s.stock; return n; }
        String price(long v) { return exchange ? String.valueOf(v) : money(v); }
    }

    static final class Luck {
        int id, cost, places, winNumber; long expire; String name, desc, image, totalFruit; boolean drawn;
    }

    static final class LuckEntry {
        int id, userId, luckId, addressId, isWinner; long addTime; String code, sn;
    }

    static final class Message { int id, type; long addTime; String title, content; }

    static final class Address { int id, areaId, isDefault; String consignee, mobile, detail; }

    static final class CartItem { int id, goodsId, quantity; String specIdx; long addTime; }

    static final class Ledger { String title; long addTime; long amount; String remark = ""; int status = 1; }

    static final class User {
        int id; Integer inviter; String mobile, passwd, payPasswd, nickname, logo = "", inviteCode;
        long balance, createdAt; int fruit, fruitTotal;
        final List<Address> addresses = new ArrayList<>();
        final List<Integer> collects = new ArrayList<>();     // newest first
        final List<CartItem> cart = new ArrayList<>();        // newest first
        final List<Ledger> balanceLog = new ArrayList<>();    // newest first
        final List<Ledger> fruitLog = new ArrayList<>();      // newest first
        final List<Long> signs = new ArrayList<>();           // sign-in times (seconds)
        final List<Message> messages = new ArrayList<>();
        final List<Long[]> commissions = new ArrayList<>();   // {fromUserId, cents, time, settled 0|1, orderId}
        StoreApply store;
        String pendingBond = "";
    }

    static final class StoreApply {
        int status; String storeName, logo, license, manager, mobile, notice = "", bond = "0.00", bondPaid = "0.00";
        List<String> cates = new ArrayList<>(), bondCates = new ArrayList<>();
    }

    static final class Supplier { int id, userId, status; String name, mobile, address, detail, notice = ""; long addTime; }

    static final class OrderGoods {
        int id, goodsId, quantity; String name, image, specIdx, specDesc, unit; long price; Refund refund;
    }

    static final class Order {
        int id, userId, storeId; boolean exchange, deleted; String sn, batchSn, status = "wait", payName = "",
                remark = "", logisticsName = "", logisticsNo = "", cancelReason = "", source;
        long addTime, expireTime, payTime, deliveryTime, finishTime, goodsAmount, shipping;
        String consignee = "", mobile = "", province = "", city = "", district = "", detail = "";
        final List<OrderGoods> items = new ArrayList<>();
        long payment() { return goodsAmount + shipping; }
        int quantity() { int n = 0; for (OrderGoods g : items) n += g.quantity; return n; }
    }

    static final class Refund {
        int id, userId, orderId, type, isReceive, status = 12; OrderGoods og; String sn, reason, remark,
                backRemark = "", logisticsName = "", logisticsNo = ""; long money, addTime;
        List<String> images = new ArrayList<>();
    }

    static final class Leaving { int id, userId, storeId; String content, reply = ""; long addTime, replyTime; }

    static final class Withdraw { int id, userId, status; long money, addTime; String alipay, wechat, remark = ""; }

    static final class Sms { String mobile, type, code; long time; boolean used; }

    // ================= seed =================
    State(Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement pe : seed.getAsJsonArray("areas")) {
            JsonObject p = pe.getAsJsonObject();
            area(p, 0);
            for (JsonElement ce : p.getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                area(c, p.get("id").getAsInt());
                for (JsonElement de : c.getAsJsonArray("counties")) area(de.getAsJsonObject(), c.get("id").getAsInt());
            }
        }
        for (JsonElement ce : seed.getAsJsonArray("categories")) {
            Category c = cat(ce.getAsJsonObject(), 0);
            categories.add(c);
            for (JsonElement se : ce.getAsJsonObject().getAsJsonArray("subs")) c.subs.add(cat(se.getAsJsonObject(), c.id));
        }
        for (JsonElement se : seed.getAsJsonArray("stores")) {
            JsonObject o = se.getAsJsonObject();
            Shop s = new Shop();
            s.id = o.get("id").getAsInt(); s.name = o.get("name").getAsString(); s.logo = o.get("logo").getAsString();
            s.background = o.get("background").getAsString(); s.mobile = o.get("mobile").getAsString();
            s.wechat = o.get("wechat").getAsString(); s.qr = o.get("qr").getAsString();
            s.self = o.get("self_support").getAsInt() == 1; s.returnAddress = o.getAsJsonObject("return_address");
            shops.put(s.id, s);
        }
        for (JsonElement ge : seed.getAsJsonArray("goods")) goods(ge.getAsJsonObject(), false);
        for (JsonElement ge : seed.getAsJsonArray("exchange_goods")) goods(ge.getAsJsonObject(), true);
        long now = now();
        for (JsonElement le : seed.getAsJsonArray("luckdraw")) {
            JsonObject o = le.getAsJsonObject();
            Luck l = new Luck();
            l.id = o.get("id").getAsInt(); l.name = o.get("name").getAsString(); l.desc = o.get("desc").getAsString();
            l.image = o.get("image").getAsString(); l.cost = o.get("cost").getAsInt(); l.places = o.get("places").getAsInt();
            l.winNumber = o.get("win_number").getAsInt(); l.totalFruit = o.get("total_fruit_number").getAsString();
            l.expire = now + o.get("days").getAsLong() * 86400;
            lucks.add(l);
        }
        for (JsonElement me : seed.getAsJsonArray("messages")) {
            JsonObject o = me.getAsJsonObject();
            Message m = new Message();
            m.id = o.get("id").getAsInt(); m.type = 1; m.title = o.get("title").getAsString();
            m.content = o.get("content").getAsString(); m.addTime = now - o.get("days_ago").getAsLong() * 86400;
            sysMessages.add(m);
        }
    }

    private void area(JsonObject o, int parent) {
        Area a = new Area();
        a.id = o.get("id").getAsInt(); a.name = o.get("name").getAsString(); a.parent = parent;
        areas.put(a.id, a);
    }

    private Category cat(JsonObject o, int parent) {
        Category c = new Category();
        c.id = o.get("id").getAsInt(); c.name = o.get("name").getAsString(); c.icon = o.get("icon").getAsString(); c.parent = parent;
        cats.put(c.id, c);
        return c;
    }

    private void goods(JsonObject o, boolean exchange) {
        Goods g = new Goods();
        g.exchange = exchange;
        g.id = o.get("id").getAsInt(); g.storeId = o.get("store_id").getAsInt(); g.cateId = o.get("cate_id").getAsInt();
        g.name = o.get("name").getAsString(); g.unit = o.get("unit").getAsString(); g.prop = o.get("prop").getAsString();
        g.description = o.get("description").getAsString(); g.sale = o.get("sale").getAsInt();
        g.ratio = o.has("commission_ratio") ? o.get("commission_ratio").getAsString() : "0";
        g.shipping = o.has("shipping") ? cents(o.get("shipping").getAsString()) : 0;
        for (JsonElement ie : o.getAsJsonArray("images")) g.images.add(ie.getAsString());
        if (o.has("attribute")) g.attribute = o.getAsJsonArray("attribute");
        for (JsonElement se : o.getAsJsonArray("specs")) {
            JsonObject so = se.getAsJsonObject();
            Spec s = new Spec();
            s.name = so.get("name").getAsString(); s.stock = so.get("stock").getAsInt();
            s.price = exchange ? so.get("price").getAsLong() : cents(so.get("price").getAsString());
            s.market = so.has("market") ? (exchange ? so.get("market").getAsLong() : cents(so.get("market").getAsString())) : s.price;
            s.image = so.has("image") ? so.get("image").getAsString() : g.images.get(0);
            g.specs.add(s);
        }
        goods.put(g.id, g);
    }

    // ================= helpers =================
    static long now() { return System.currentTimeMillis() / 1000L; }

    static String money(long cents) {
        String sign = cents < 0 ? "-" : "";
        long c = Math.abs(cents);
        return sign + (c / 100) + "." + (c % 100 < 10 ? "0" : "") + (c % 100);
    }

    static double yuan(long cents) { return cents / 100.0; }

    /** Parses "12.5" / "12" into cents; throws NumberFormatException on anything else. */
    static long cents(String s) {
        return new BigDecimal(s.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
    }

    /** Full URL for a stored path: keeps http(s) URLs, prefixes "/x" with the host, "x" with host/files/. */
    String url(String p) {
        if (p == null || p.isEmpty()) return "";
        if (p.startsWith("http://") || p.startsWith("https://")) return p;
        return host + (p.startsWith("/") ? p : "/files/" + p);
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(Integer.toHexString(rnd.nextInt(16)));
        return b.toString();
    }

    String newSn(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + digits(4);
    }

    String newInviteCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
            if (userByInvite(b.toString()) == null) return b.toString();
        }
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User userByInvite(String code) {
        for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** Names of province, city and county for a county id, or null when the id is not a county. */
    String[] areaNames(int county) {
        Area d = areas.get(county);
        if (d == null || d.parent == 0) return null;
        Area c = areas.get(d.parent);
        if (c == null || c.parent == 0) return null;
        Area p = areas.get(c.parent);
        return new String[]{p.name, c.name, d.name};
    }

    String addressText(Address a) {
        String[] n = areaNames(a.areaId);
        return n == null ? "" : n[0] + " " + n[1] + " " + n[2];
    }

    void addBalance(User u, long cents, String title) {
        u.balance += cents;
        Ledger l = new Ledger(); l.title = title; l.amount = cents; l.addTime = now();
        u.balanceLog.add(0, l);
    }

    void addFruit(User u, int n, String title) {
        u.fruit += n;
        if (n > 0) u.fruitTotal += n;
        Ledger l = new Ledger(); l.title = title; l.amount = n; l.addTime = now();
        u.fruitLog.add(0, l);
    }

    void notify(User u, String title, String content) {
        if (u == null) return;
        Message m = new Message();
        m.id = nextMsg++; m.type = 2; m.title = title; m.content = content; m.addTime = now();
        u.messages.add(0, m);
    }

    Spec spec(Goods g, String idx) {
        if (idx == null || idx.trim().isEmpty()) return g.specs.size() == 1 ? g.specs.get(0) : null;
        try {
            int i = Integer.parseInt(idx.trim());
            return i >= 0 && i < g.specs.size() ? g.specs.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String specIdx(Goods g, Spec s) { return String.valueOf(g.specs.indexOf(s)); }

    /** Cancels unpaid orders whose payment time ran out and gives their stock back. */
    void expireOrders() {
        long now = now();
        for (Order o : orders) if ("wait".equals(o.status) && o.expireTime <= now) cancelOrder(o, "超时未支付，订单自动关闭");
    }

    /** Closes an order; a paid order gives its money (or apples) back. Stock always returns. */
    void cancelOrder(Order o, String reason) {
        User u = users.get(o.userId);
        if ("paymented".equals(o.status) && u != null) {
            if (o.exchange) {
                addFruit(u, (int) o.goodsAmount, "兑换订单取消退回");
                if (o.shipping > 0) addBalance(u, o.shipping, "兑换订单运费退回");
            } else {
                addBalance(u, o.payment(), "订单取消退款");
            }
        }
        for (OrderGoods og : o.items) {
            Goods g = goods.get(og.goodsId);
            Spec s = g == null ? null : spec(g, og.specIdx);
            if (s != null) {
                s.stock += og.quantity;
                if (!"wait".equals(o.status)) { s.sale -= og.quantity; g.sale -= og.quantity; }
            }
        }
        o.status = "cancel";
        o.cancelReason = reason == null ? "" : reason;
    }

    static String statusStr(String s) {
        switch (s) {
            case "wait": return "待付款";
            case "paymented": return "待发货";
            case "shipped": return "待收货";
            case "finished": return "交易成功";
            default: return "交易关闭";
        }
    }

    static String refundStr(int s) {
        switch (s) {
            case 12: return "退款申请中";
            case 13: return "商家已同意退货";
            case 14: return "退款失败";
            case 15: return "退货中";
            default: return "退款成功";
        }
    }

    /** Paged slice, 10 per page: {data, has}. */
    static Map<String, Object> page(List<?> all, int page) {
        int p = Math.max(page, 1), from = Math.min((p - 1) * 10, all.size()), to = Math.min(from + 10, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", new ArrayList<Object>(all.subList(from, to)));
        m.put("has", to < all.size());
        return m;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
