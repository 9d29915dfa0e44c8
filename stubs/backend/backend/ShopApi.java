/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: the shopping side of the
 * API — goods lists and details, stores and categories, favourites, the cart, order preview and
 * confirmation (stock is reserved), payment (balance with the pay password; Alipay/WeChat answer
 * SDK data and leave the order unpaid), my orders through wait → paymented → shipped → finished /
 * cancel, after-sale refunds (12 applied, 13 agreed, 14 refused, 15 returning, 16 refunded), and the
 * exchange zone whose goods and orders are paid in apples.
 */
package backend;

import backend.State.Address;
import backend.State.CartItem;
import backend.State.Goods;
import backend.State.Order;
import backend.State.OrderGoods;
import backend.State.Refund;
import backend.State.Shop;
import backend.State.Spec;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Req.fail;
import static backend.State.m;
import static backend.State.money;

final class ShopApi {
    static void register(BackendStub b) {
        b.route("goods/index", r -> goodsIndex(r, false));
        b.route("exchangeGoods/index", r -> goodsIndex(r, true));
        b.route("goods/detail", r -> goodsDetail(r, false));
        b.route("exchangeGoods/detail", r -> goodsDetail(r, true));
        b.route("store/index", ShopApi::storeIndex);
        b.route("store/customer", r -> {
            Shop s = shop(r);
            return m("images", r.s.url(s.qr), "mobile", s.mobile, "wechat", s.wechat);
        });
        b.route("category/sub", ShopApi::categorySub);
        // ---- favourites ----
        b.route("collect/index", ShopApi::collectIndex);
        b.route("collect/add", r -> {
            User u = r.user();
            Goods g = goods(r, r.num("goods_id", 0), null);
            if (!u.collects.contains(g.id)) u.collects.add(0, g.id);
            return "收藏成功";
        });
        b.route("collect/delete", r -> {
            r.user().collects.remove(Integer.valueOf(r.num("goods_id", 0)));
            return "已取消收藏";
        });
        b.route("collect/batchDelete", r -> {
            User u = r.user();
            List<Integer> ids = r.ids("goods_id");
            if (ids.isEmpty()) throw fail("请选择要取消收藏的商品");
            u.collects.removeAll(ids);
            return "已取消收藏";
        });
        // ---- cart ----
        b.route("cart/index", ShopApi::cartIndex);
        b.route("cart/batchAdd", ShopApi::cartBatchAdd);
        b.route("cart/operate", ShopApi::cartOperate);
        b.route("cart/edit", ShopApi::cartEdit);
        b.route("cart/batchDelete", r -> { removeCart(r, false); return "删除成功"; });
        b.route("cart/intoCollect", r -> { removeCart(r, true); return "已移入收藏夹"; });
        // ---- orders ----
        b.route("order/index", r -> preview(r, null));
        b.route("exchangeOrder/index", r -> preview(r, true));
        b.route("order/confirm", r -> confirm(r, false));
        b.route("exchangeOrder/confirm", r -> confirm(r, true));
        b.route("order/toPayment", r -> toPayment(r, false));
        b.route("exchangeOrder/toPayment", r -> toPayment(r, true));
        b.route("myOrder/index", r -> orderIndex(r, false));
        b.route("myExchangeOrder/index", r -> orderIndex(r, true));
        b.route("myOrder/detail", r -> orderDetail(r, false));
        b.route("myExchangeOrder/detail", r -> orderDetail(r, true));
        b.route("myOrder/cancel", r -> cancel(r, false));
        b.route("myExchangeOrder/cancel", r -> cancel(r, true));
        b.route("myOrder/confirm", r -> confirmReceipt(r, false));
        b.route("myExchangeOrder/confirm", r -> confirmReceipt(r, true));
        b.route("myOrder/delete", r -> delete(r, false));
        b.route("myExchangeOrder/delete", r -> delete(r, true));
        // ---- refunds ----
        b.route("myOrder/refund", ShopApi::refundApply);
        b.route("myOrder/refundList", ShopApi::refundList);
        b.route("myOrder/refundDetail", ShopApi::refundDetail);
        b.route("myOrder/setLogistics", ShopApi::setLogistics);
    }

    // ================= goods =================
    static Map<String, Object> shopJson(State s, Shop shop) {
        return m("logo", s.url(shop.logo), "store_id", String.valueOf(shop.id), "store_name", shop.name);
    }

    static Shop shop(Req r) {
        Shop s = r.s.shops.get(r.num("store_id", 0));
        if (s == null) throw fail("店铺不存在");
        return s;
    }

    static Goods goods(Req r, int id, Boolean exchange) {
        Goods g = r.s.goods.get(id);
        if (g == null || (exchange != null && g.exchange != exchange)) throw fail(Boolean.TRUE.equals(exchange) ? "兑换商品不存在" : "商品不存在");
        return g;
    }

    static String image(State s, Goods g, Spec sp) { return s.url(sp != null && sp.image != null ? sp.image : g.images.get(0)); }

    private static Object goodsIndex(Req r, boolean exchange) {
        State s = r.s;
        String kw = r.str("keyword").toLowerCase();
        int store = r.num("store_id", 0), cate = r.num("cate_id", 0);
        boolean self = "1".equals(r.str("is_self_support"));
        List<Goods> list = new ArrayList<>();
        for (Goods g : s.goods.values()) {
            if (g.exchange != exchange) continue;
            if (!kw.isEmpty() && !g.name.toLowerCase().contains(kw)) continue;
            if (store > 0 && g.storeId != store) continue;
            if (store == 0 && self && !s.shops.get(g.storeId).self) continue; // a store filter wins over the self-run flag
            State.Category c = s.cats.get(g.cateId);
            if (cate > 0 && g.cateId != cate && (c == null || c.parent != cate)) continue;
            list.add(g);
        }
        String[] sort = r.str("sort").split(",");
        String field = sort[0].trim(), dir = sort.length > 1 ? sort[1].trim() : "desc";
        Comparator<Goods> cmp = null;
        if (field.startsWith("price")) {
            cmp = Comparator.comparingLong(Goods::minPrice);
            if ("price_desc".equals(field) || ("price".equals(field) && "desc".equals(dir))) cmp = cmp.reversed();
        } else if ("sale".equals(field)) {
            cmp = Comparator.comparingInt((Goods g) -> g.sale);
            if (!"asc".equals(dir)) cmp = cmp.reversed();
        } else if ("new".equals(field)) {
            cmp = Comparator.comparingInt((Goods g) -> g.id).reversed();
        }
        if (cmp != null) list.sort(cmp);
        List<Object> rows = new ArrayList<>();
        for (Goods g : list)
            rows.add(m("goods_id", g.id, "goods_name", g.name, "main_images", s.url(g.images.get(0)), "price", g.price(g.minPrice()),
                    "sale", g.sale, "stock", g.stock(), "store", shopJson(s, s.shops.get(g.storeId))));
        return State.page(rows, r.page());
    }

    private static Object goodsDetail(Req r, boolean exchange) {
        State s = r.s;
        Goods g = goods(r, r.num("goods_id", 0), exchange);
        User u = r.optUser();
        Shop shop = s.shops.get(g.storeId);
        List<String> images = new ArrayList<>();
        for (String i : g.images) images.add(s.url(i));
        Map<String, Object> map = new LinkedHashMap<>();
        Map<String, Object> values = new LinkedHashMap<>();
        List<String> propImages = new ArrayList<>();
        long market = Long.MAX_VALUE;
        for (int i = 0; i < g.specs.size(); i++) {
            Spec sp = g.specs.get(i);
            map.put(String.valueOf(i), m("market", g.price(sp.market), "images", image(s, g, sp), "price", g.price(sp.price),
                    "sale", String.valueOf(sp.sale), "stock", sp.stock));
            values.put(String.valueOf(i), sp.name);
            propImages.add(image(s, g, sp));
            market = Math.min(market, sp.market);
        }
        List<Object> prop = new ArrayList<>();
        prop.add(m("images", propImages, "name", g.prop, "value", values));
        int storeGoods = 0, storeSale = 0;
        for (Goods x : s.goods.values()) if (x.storeId == g.storeId && !x.exchange) { storeGoods++; storeSale += x.sale; }
        long commission = g.minPrice() * Long.parseLong(g.ratio) / 100;
        return m("goods_id", String.valueOf(g.id), "goods_name", g.name, "commission_id", "0", "goods_images", images,
                "market", g.price(market), "commission", exchange ? "0" : money(commission), "commission_ratio", g.ratio,
                "price", g.price(g.minPrice()), "stock", g.stock(), "desc_images", new ArrayList<String>(), "sale", g.sale,
                "is_deleted", 0, "description", g.description.replace("src=\"/files/", "src=\"" + s.host + "/files/"),
                "unit", g.unit, "attribute", g.attribute, "shipping", g.shipping == 0 ? "包邮" : "运费￥" + money(g.shipping),
                "collect", u != null && u.collects.contains(g.id) ? 1 : 0,
                "spec", m("map", map, "prop", prop, "type", "spec"),
                "store", m("goods", String.valueOf(storeGoods), "logo", s.url(shop.logo), "sale", storeSale,
                        "store_id", String.valueOf(shop.id), "store_name", shop.name),
                "orderSubmit", m("quantity", 1, "key", "", "name", "", "images", "", "price", ""));
    }

    private static Object storeIndex(Req r) {
        State s = r.s;
        Shop shop = shop(r);
        List<Object> cate = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        int total = 0;
        for (Goods g : s.goods.values()) {
            if (g.storeId != shop.id || g.exchange) continue;
            total++;
            State.Category c = s.cats.get(g.cateId);
            if (c != null && c.parent != 0) c = s.cats.get(c.parent);
            if (c != null && !seen.contains(c.id)) { seen.add(c.id); cate.add(m("cate_id", c.id, "cate_name", c.name)); }
        }
        return m("cate", cate, "store", m("background", s.url(shop.background), "mobile", shop.mobile, "logo", s.url(shop.logo),
                "store_id", shop.id, "store_name", shop.name, "total", total));
    }

    private static Object categorySub(Req r) {
        State s = r.s;
        int id = r.num("cate_id", 0);
        List<Object> out = new ArrayList<>();
        List<State.Category> list = id == 0 ? s.categories : (s.cats.containsKey(id) ? s.cats.get(id).subs : new ArrayList<State.Category>());
        for (State.Category c : list) {
            List<Object> sub = new ArrayList<>();
            for (State.Category x : c.subs) sub.add(m("cate_id", x.id, "cate_name", x.name, "icon", s.url(x.icon)));
            out.add(m("cate_id", c.id, "cate_name", c.name, "icon", s.url(c.icon), "sub", sub));
        }
        return out;
    }

    private static Object collectIndex(Req r) {
        User u = r.user();
        List<Object> rows = new ArrayList<>();
        for (int id : u.collects) {
            Goods g = r.s.goods.get(id);
            if (g == null) continue;
            long market = Long.MAX_VALUE;
            for (Spec sp : g.specs) market = Math.min(market, sp.market);
            rows.add(m("goods_id", g.id, "goods_images", r.s.url(g.images.get(0)), "goods_name", g.name, "market", g.price(market),
                    "price", g.price(g.minPrice()), "sale", g.sale, "stock", g.stock()));
        }
        return State.page(rows, r.page());
    }

    // ================= cart =================
    private static CartItem cartLine(User u, int goodsId, String idx) {
        for (CartItem c : u.cart) if (c.goodsId == goodsId && c.specIdx.equals(idx)) return c;
        return null;
    }

    private static Object cartIndex(Req r) {
        User u = r.user();
        State s = r.s;
        List<CartItem> lines = new ArrayList<>();
        List<Integer> storeOrder = new ArrayList<>();
        for (CartItem c : u.cart) if (s.goods.containsKey(c.goodsId) && !storeOrder.contains(s.goods.get(c.goodsId).storeId)) storeOrder.add(s.goods.get(c.goodsId).storeId);
        for (int st : storeOrder) for (CartItem c : u.cart) if (s.goods.containsKey(c.goodsId) && s.goods.get(c.goodsId).storeId == st) lines.add(c);
        Map<String, Object> paged = State.page(lines, r.page());
        Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Object o : (List<?>) paged.get("data")) {
            CartItem c = (CartItem) o;
            Goods g = s.goods.get(c.goodsId);
            Spec sp = s.spec(g, c.specIdx);
            Shop shop = s.shops.get(g.storeId);
            Map<String, Object> grp = groups.get(shop.id);
            if (grp == null) {
                grp = m("goods", new ArrayList<Object>(), "logo", s.url(shop.logo), "store_id", shop.id, "store_name", shop.name, "check", false);
                groups.put(shop.id, grp);
            }
            @SuppressWarnings("unchecked") List<Object> items = (List<Object>) grp.get("goods");
            items.add(m("cart_id", c.id, "goods_id", g.id, "goods_images", image(s, g, sp), "goods_name", g.name,
                    "market", g.price(sp == null ? 0 : sp.market), "price", g.price(sp == null ? g.minPrice() : sp.price),
                    "quantity", c.quantity, "spec_desc", sp == null ? "" : sp.name, "spec_idx", c.specIdx,
                    "stock", sp == null ? 0 : sp.stock, "unit", g.unit, "check", false));
        }
        return m("count", lines.size(), "goods", new ArrayList<Object>(groups.values()), "has", paged.get("has"));
    }

    private static Spec specOrFail(Req r, Goods g, String idx) {
        Spec sp = r.s.spec(g, idx);
        if (sp == null) throw fail("请选择规格");
        return sp;
    }

    private static Object cartBatchAdd(Req r) {
        User u = r.user();
        State s = r.s;
        List<Object[]> adds = new ArrayList<>();
        for (JsonElement e : r.jsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Goods g = goods(r, o.has("goods_id") ? o.get("goods_id").getAsInt() : 0, false);
            String idx = o.has("spec_idx") && !o.get("spec_idx").isJsonNull() ? o.get("spec_idx").getAsString() : "";
            Spec sp = specOrFail(r, g, idx);
            int q = o.has("quantity") ? o.get("quantity").getAsInt() : 1;
            if (q < 1) throw fail("数量不能小于1");
            CartItem c = cartLine(u, g.id, s.specIdx(g, sp));
            if ((c == null ? 0 : c.quantity) + q > sp.stock) throw fail(g.name + "（" + sp.name + "）库存不足");
            adds.add(new Object[]{g, sp, q});
        }
        if (adds.isEmpty()) throw fail("请选择要加入购物车的商品");
        for (Object[] a : adds) {
            Goods g = (Goods) a[0];
            String idx = s.specIdx(g, (Spec) a[1]);
            CartItem c = cartLine(u, g.id, idx);
            if (c == null) {
                c = new CartItem();
                c.id = s.nextCart++; c.goodsId = g.id; c.specIdx = idx; c.addTime = State.now();
                u.cart.add(0, c);
            }
            c.quantity += (Integer) a[2];
        }
        return "添加成功";
    }

    private static Object cartOperate(Req r) {
        User u = r.user();
        Goods g = goods(r, r.num("goods_id", 0), false);
        Spec sp = specOrFail(r, g, r.str("spec_idx"));
        int q = r.num("quantity", 1);
        if (q < 1) throw fail("数量不能小于1");
        if (q > sp.stock) throw fail("库存不足，最多可购买" + sp.stock + g.unit);
        String idx = r.s.specIdx(g, sp);
        CartItem c = cartLine(u, g.id, idx);
        if (c == null) {
            c = new CartItem();
            c.id = r.s.nextCart++; c.goodsId = g.id; c.specIdx = idx; c.addTime = State.now();
            u.cart.add(0, c);
        }
        c.quantity = q;
        return "修改成功";
    }

    private static Object cartEdit(Req r) {
        User u = r.user();
        CartItem c = null;
        for (CartItem x : u.cart) if (x.id == r.num("cart_id", 0)) c = x;
        if (c == null) throw fail("购物车商品不存在");
        Goods g = goods(r, r.has("goods_id") ? r.num("goods_id", 0) : c.goodsId, false);
        if (g.id != c.goodsId) throw fail("商品与购物车不符");
        Spec sp = specOrFail(r, g, r.str("spec_idx"));
        String idx = r.s.specIdx(g, sp);
        int q = r.num("quantity", c.quantity);
        if (q < 1) throw fail("数量不能小于1");
        CartItem same = cartLine(u, g.id, idx);
        if (same != null && same != c) { // merge into the line that already has this spec
            if (same.quantity + q > sp.stock) throw fail("库存不足");
            same.quantity += q;
            u.cart.remove(c);
            return "修改成功";
        }
        if (q > sp.stock) throw fail("库存不足，最多可购买" + sp.stock + g.unit);
        c.specIdx = idx;
        c.quantity = q;
        return "修改成功";
    }

    private static void removeCart(Req r, boolean collect) {
        User u = r.user();
        List<Integer> ids = r.ids("cart_ids");
        List<CartItem> hit = new ArrayList<>();
        for (CartItem c : u.cart) if (ids.contains(c.id)) hit.add(c);
        if (hit.isEmpty()) throw fail("请选择要操作的商品");
        for (CartItem c : hit) {
            u.cart.remove(c);
            if (collect && !u.collects.contains(c.goodsId)) u.collects.add(0, c.goodsId);
        }
    }

    // ================= order preview / confirm / pay =================
    static final class Line { Goods g; Spec sp; int qty; CartItem cart; }

    /** The lines an order is built from: cart ids ("data", type 0) or one goods item (type 1). */
    private static List<Line> lines(Req r, User u, Boolean exchange) {
        State s = r.s;
        List<Line> out = new ArrayList<>();
        if (r.num("type", 1) == 0) {
            List<Integer> ids = r.ids("data");
            if (ids.isEmpty()) throw fail("请选择要结算的商品");
            for (int id : ids) {
                CartItem c = null;
                for (CartItem x : u.cart) if (x.id == id) c = x;
                if (c == null) throw fail("购物车商品不存在，请刷新后重试");
                Line l = new Line();
                l.g = goods(r, c.goodsId, false); l.sp = specOrFail(r, l.g, c.specIdx); l.qty = c.quantity; l.cart = c;
                out.add(l);
            }
        } else {
            Line l = new Line();
            l.g = goods(r, r.num("goods_id", 0), null);
            l.sp = specOrFail(r, l.g, r.str("spec"));
            l.qty = r.num("quantity", 1);
            if (l.qty < 1) throw fail("数量不能小于1");
            if (l.qty > l.sp.stock) throw fail(l.g.name + "（" + l.sp.name + "）库存不足");
            out.add(l);
        }
        for (Line l : out) {
            if (exchange != null && l.g.exchange != exchange) throw fail(exchange ? "该商品不是兑换商品" : "兑换商品请在兑换专区下单");
            if (l.g.exchange != out.get(0).g.exchange) throw fail("兑换商品不能与普通商品一起结算");
        }
        return out;
    }

    private static Map<Integer, List<Line>> byStore(List<Line> lines) {
        Map<Integer, List<Line>> m = new LinkedHashMap<>();
        for (Line l : lines) m.computeIfAbsent(l.g.storeId, k -> new ArrayList<>()).add(l);
        return m;
    }

    private static long shippingOf(List<Line> lines) {
        long f = 0;
        for (Line l : lines) f = Math.max(f, l.g.shipping);
        return f;
    }

    private static Object preview(Req r, Boolean exchange) {
        User u = r.user();
        State s = r.s;
        List<Line> lines = lines(r, u, exchange);
        boolean ex = lines.get(0).g.exchange;
        Address a = r.has("address_id") ? UserApi.address(u, r.num("address_id", 0)) : null;
        if (a == null) for (Address x : u.addresses) if (x.isDefault == 1) a = x;
        if (a == null && !u.addresses.isEmpty()) a = u.addresses.get(0);
        List<Object> data = new ArrayList<>();
        long goodsTotal = 0, delivery = 0;
        int qty = 0;
        for (Map.Entry<Integer, List<Line>> e : byStore(lines).entrySet()) {
            Shop shop = s.shops.get(e.getKey());
            List<Object> goods = new ArrayList<>();
            for (Line l : e.getValue()) {
                goods.add(m("goods_id", l.g.id, "goods_images", image(s, l.g, l.sp), "goods_name", l.g.name,
                        "is_out_stock", l.qty > l.sp.stock ? 1 : 0, "price", l.g.price(l.sp.price), "quantity", l.qty,
                        "spec_desc", l.sp.name, "spec_idx", s.specIdx(l.g, l.sp), "stock", l.sp.stock));
                goodsTotal += l.sp.price * l.qty;
                qty += l.qty;
            }
            long ship = shippingOf(e.getValue());
            delivery += ship;
            data.add(m("balance", (int) (u.balance / 100), "goods", goods,
                    "shipping", m("amount", State.yuan(ship), "type", ship == 0 ? 1 : 2, "remarks", ""),
                    "store", m("logo", s.url(shop.logo), "store_id", String.valueOf(shop.id), "store_name", shop.name, "remarks", "")));
        }
        double goodsNum = ex ? goodsTotal : State.yuan(goodsTotal);
        return m("address", a == null ? m("address_id", 0, "consignee", "", "merge_name", "", "mobile", "")
                        : m("address_id", a.id, "consignee", a.consignee, "merge_name", s.addressText(a) + " " + a.detail, "mobile", a.mobile),
                "balance", (int) (u.balance / 100), "data", data,
                "statistics", m("delivery", State.yuan(delivery), "discount", 0.0, "goods", goodsNum,
                        "payment", ex ? State.yuan(delivery) : State.yuan(goodsTotal + delivery), "quantity", qty, "start", 0,
                        "total", ex ? goodsNum : State.yuan(goodsTotal + delivery)));
    }

    private static Object confirm(Req r, boolean exchange) {
        User u = r.user();
        State s = r.s;
        if (!r.has("address_id") || r.num("address_id", 0) == 0) throw fail("请添加收货地址");
        Address a = UserApi.address(u, r.num("address_id", 0));
        if (a == null) throw fail("收货地址不存在");
        List<Line> lines = lines(r, u, exchange);
        Map<Spec, Integer> need = new LinkedHashMap<>();
        for (Line l : lines) need.merge(l.sp, l.qty, Integer::sum);
        for (Line l : lines) if (need.get(l.sp) > l.sp.stock) throw fail(l.g.name + "（" + l.sp.name + "）库存不足");
        Map<String, String> remarks = new LinkedHashMap<>();
        String plain = r.str("remark");
        JsonElement parsed = null;
        try {
            if (plain.startsWith("[")) parsed = com.google.gson.JsonParser.parseString(plain);
        } catch (RuntimeException notJson) {
            parsed = null; // a typed remark that merely starts with "["
        }
        if (parsed != null && parsed.isJsonArray()) {
            plain = "";
            for (JsonElement e : parsed.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String content = o.has("content") && !o.get("content").isJsonNull() ? o.get("content").getAsString()
                        : o.has("remarks") && !o.get("remarks").isJsonNull() ? o.get("remarks").getAsString() : "";
                if (o.has("store_id")) remarks.put(o.get("store_id").getAsString(), content);
            }
        }
        String[] names = s.areaNames(a.areaId);
        String batch = s.newSn(exchange ? "EB" : "B");
        List<Order> created = new ArrayList<>();
        for (Map.Entry<Integer, List<Line>> e : byStore(lines).entrySet()) {
            Order o = new Order();
            o.id = exchange ? s.nextExOrder++ : s.nextOrder++;
            o.userId = u.id; o.storeId = e.getKey(); o.exchange = exchange; o.batchSn = batch; o.sn = s.newSn(exchange ? "E" : "S");
            o.addTime = State.now(); o.expireTime = o.addTime + 1800; o.source = r.num("type", 1) == 0 ? "cart" : "buy";
            o.remark = remarks.containsKey(String.valueOf(e.getKey())) ? remarks.get(String.valueOf(e.getKey())) : plain;
            o.consignee = a.consignee; o.mobile = a.mobile; o.detail = a.detail;
            if (names != null) { o.province = names[0]; o.city = names[1]; o.district = names[2]; }
            for (Line l : e.getValue()) {
                OrderGoods og = new OrderGoods();
                og.id = s.nextOrderGoods++; og.goodsId = l.g.id; og.quantity = l.qty; og.name = l.g.name;
                og.image = image(s, l.g, l.sp); og.specIdx = s.specIdx(l.g, l.sp); og.specDesc = l.sp.name; og.unit = l.g.unit;
                og.price = l.sp.price;
                o.items.add(og);
                o.goodsAmount += l.sp.price * l.qty;
                l.sp.stock -= l.qty; // reserved until paid or cancelled
                if (l.cart != null) u.cart.remove(l.cart);
            }
            o.shipping = shippingOf(e.getValue());
            s.orders.add(o);
            created.add(o);
        }
        return created.size() == 1 ? created.get(0).sn : batch;
    }

    static void markPaid(State s, Order o, String payName) {
        o.status = "paymented"; o.payName = payName; o.payTime = State.now();
        for (OrderGoods og : o.items) {
            Goods g = s.goods.get(og.goodsId);
            Spec sp = g == null ? null : s.spec(g, og.specIdx);
            if (sp != null) { sp.sale += og.quantity; g.sale += og.quantity; }
        }
        User u = s.users.get(o.userId);
        if (o.exchange || u == null || u.inviter == null || !s.users.containsKey(u.inviter)) return;
        long c = 0;
        for (OrderGoods og : o.items) {
            Goods g = s.goods.get(og.goodsId);
            c += og.price * og.quantity * (g == null ? 0 : Long.parseLong(g.ratio)) / 100;
        }
        if (c > 0) s.users.get(u.inviter).commissions.add(new Long[]{(long) u.id, c, State.now(), 0L, (long) o.id});
    }

    static void settleCommission(State s, Order o, boolean pay) {
        for (User x : s.users.values()) {
            for (java.util.Iterator<Long[]> it = x.commissions.iterator(); it.hasNext(); ) {
                Long[] c = it.next();
                if (c[4] != o.id || c[3] != 0) continue;
                if (pay) { c[3] = 1L; c[2] = State.now(); s.addBalance(x, c[1], "团队佣金"); } else it.remove();
            }
        }
    }

    static List<Order> ordersBySn(State s, User u, String sn, boolean exchange) {
        List<Order> out = new ArrayList<>();
        for (Order o : s.orders)
            if ((u == null || o.userId == u.id) && o.exchange == exchange && !o.deleted && (sn.equals(o.sn) || sn.equals(o.batchSn))) out.add(o);
        return out;
    }

    private static Object toPayment(Req r, boolean exchange) {
        User u = r.user();
        State s = r.s;
        String sn = r.need("order_sn", "订单号不能为空");
        List<Order> all = ordersBySn(s, u, sn, exchange), wait = new ArrayList<>();
        if (all.isEmpty()) throw fail("订单不存在");
        for (Order o : all) if ("wait".equals(o.status)) wait.add(o);
        if (wait.isEmpty()) throw fail("订单已支付或已关闭");
        long money = 0, apples = 0, ship = 0;
        for (Order o : wait) { money += o.payment(); apples += o.goodsAmount; ship += o.shipping; }
        String type = r.str("type");
        if ("balance".equals(type)) {
            r.checkPayPasswd(u, r.str("trans_password"));
            if (exchange) {
                if (u.fruit < apples) throw fail("苹果数量不足");
                if (u.balance < ship) throw fail("余额不足，无法支付运费");
                s.addFruit(u, (int) -apples, "兑换商品");
                if (ship > 0) s.addBalance(u, -ship, "兑换订单运费");
            } else {
                if (u.balance < money) throw fail("余额不足");
                s.addBalance(u, -money, "购物消费");
            }
            for (Order o : wait) markPaid(s, o, exchange ? "苹果兑换" : "余额支付");
            return new BackendStub.Reply("支付成功", "支付成功");
        }
        String subject = wait.get(0).items.get(0).name;
        if ("alipay".equals(type)) return UserApi.alipayString(s, sn, exchange ? money(ship) : money(money), subject);
        if ("wechat".equals(type)) {
            // The prepay id is random hex made up here rather than one issued by WeChat Pay's
            // servers, so the WeChat SDK cannot open a real payment with it.
            if (exchange) return "wechat_prepay_id=wx" + s.hex(28) + "&out_trade_no=" + sn; // the exchange endpoint answers a string
            return UserApi.wechatPay(s, sn);
        }
        throw fail("不支持的支付方式");
    }

    // ================= my orders =================
    static Order myOrder(Req r, User u, boolean exchange, boolean orOther) {
        int id = r.num("order_id", 0);
        for (Order o : r.s.orders) if (o.id == id && o.userId == u.id && !o.deleted && o.exchange == exchange) return o;
        if (orOther) for (Order o : r.s.orders) if (o.id == id && o.userId == u.id && !o.deleted) return o;
        throw fail("订单不存在");
    }

    private static Map<String, Object> storeInfo(State s, int storeId, boolean withMobile) {
        Shop shop = s.shops.get(storeId);
        Map<String, Object> m = m("logo", s.url(shop.logo), "store_id", shop.id, "store_name", shop.name);
        if (withMobile) m.put("mobile", shop.mobile);
        return m;
    }

    private static String amount(Order o, long v) { return o.exchange ? String.valueOf(v) : money(v); }

    private static Object orderIndex(Req r, boolean exchange) {
        User u = r.user();
        State s = r.s;
        String status = r.str("status").isEmpty() ? "all" : r.str("status");
        if ("confirmed".equals(status)) status = "finished";
        List<Object> rows = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Order o = s.orders.get(i);
            if (o.userId != u.id || o.deleted || o.exchange != exchange || (!"all".equals(status) && !status.equals(o.status))) continue;
            List<Object> goods = new ArrayList<>();
            for (OrderGoods og : o.items)
                goods.add(m("goods_id", og.goodsId, "goods_images", og.image, "goods_name", og.name, "price", amount(o, og.price),
                        "quantity", og.quantity, "spec_idx", og.specIdx, "spec_text", og.specDesc, "unit", og.unit));
            Map<String, Object> info = m("add_time", o.addTime, "expire_time", o.expireTime, "bath_order_sn", o.batchSn,
                    "discount_amount", o.exchange ? "0" : "0.00", "goods_amount", amount(o, o.goodsAmount),
                    "order_amount", amount(o, o.exchange ? o.goodsAmount : o.payment()), "order_id", o.id, "order_sn", o.sn,
                    "payment_amount", amount(o, o.exchange ? o.goodsAmount : o.payment()), "points_amount", "0",
                    "quantity", o.quantity(), "source_type", o.source, "status", o.status, "status_str", State.statusStr(o.status));
            Map<String, Object> row = m("goods_info", goods, "order_info", info, "position", 0);
            if (!exchange) row.put("store_info", storeInfo(s, o.storeId, false));
            rows.add(row);
        }
        return State.page(rows, r.page());
    }

    private static Object orderDetail(Req r, boolean exchange) {
        User u = r.user();
        State s = r.s;
        Order o = myOrder(r, u, exchange, false);
        List<Object> goods = new ArrayList<>();
        for (OrderGoods og : o.items) {
            Map<String, Object> g = m("goods_id", og.goodsId, "goods_images", og.image, "goods_name", og.name, "id", og.id,
                    "price", amount(o, og.price), "quantity", og.quantity, "spec_desc", og.specDesc, "unit", og.unit);
            if (!exchange) {
                g.put("store_info", storeInfo(s, o.storeId, true));
                Refund f = og.refund;
                g.put("refund", f == null ? m("status", 0, "status_str", "", "add_time", 0, "id", 0)
                        : m("status", f.status, "status_str", State.refundStr(f.status), "add_time", f.addTime, "id", f.id));
            }
            goods.add(g);
        }
        Map<String, Object> info = m("add_time", o.addTime, "expire_time", o.expireTime, "bath_order_sn", o.batchSn,
                "delivery_time", o.deliveryTime, "discount_amount", o.exchange ? "0" : "0.00", "goods_amount", amount(o, o.goodsAmount),
                "logistics_name", o.logisticsName, "logistics_no", o.logisticsNo,
                "order_amount", amount(o, o.exchange ? o.goodsAmount : o.payment()), "order_id", o.id, "order_sn", o.sn,
                "payment_amount", amount(o, o.exchange ? o.goodsAmount : o.payment()), "payment_name", o.payName,
                "payment_time", o.payTime, "remark", o.remark, "shipping_amount", money(o.shipping),
                "source_str", "cart".equals(o.source) ? "购物车下单" : "立即购买", "status", o.status, "status_str", State.statusStr(o.status));
        Map<String, Object> out = m("extm_info", m("address", o.detail, "city_name", o.city, "consignee", o.consignee,
                "district_name", o.district, "mobile", o.mobile, "province_name", o.province), "goods_info", goods, "order_info", info);
        if (!exchange) out.put("store_info", storeInfo(s, o.storeId, true));
        return out;
    }

    private static Object cancel(Req r, boolean exchange) {
        User u = r.user();
        Order o = myOrder(r, u, exchange, true); // the exchange screens cancel through myOrder/cancel too
        if (!"wait".equals(o.status) && !"paymented".equals(o.status)) throw fail("当前订单状态不能取消");
        settleCommission(r.s, o, false);
        r.s.cancelOrder(o, r.str("reason"));
        return "订单已取消";
    }

    private static Object confirmReceipt(Req r, boolean exchange) {
        User u = r.user();
        Order o = myOrder(r, u, exchange, false);
        if (!"shipped".equals(o.status)) throw fail("当前订单状态不能确认收货");
        o.status = "finished";
        o.finishTime = State.now();
        settleCommission(r.s, o, true);
        return "确认收货成功";
    }

    private static Object delete(Req r, boolean exchange) {
        User u = r.user();
        Order o = myOrder(r, u, exchange, false);
        if (!"cancel".equals(o.status) && !"finished".equals(o.status)) throw fail("当前订单不能删除");
        o.deleted = true;
        return "删除成功";
    }

    // ================= refunds =================
    private static Object refundApply(Req r) {
        User u = r.user();
        State s = r.s;
        int id = r.num("id", 0);
        Order order = null;
        OrderGoods og = null;
        for (Order o : s.orders)
            if (o.userId == u.id && !o.exchange && !o.deleted) for (OrderGoods x : o.items) if (x.id == id) { order = o; og = x; }
        if (og == null) throw fail("订单商品不存在");
        if (!"paymented".equals(order.status) && !"shipped".equals(order.status) && !"finished".equals(order.status))
            throw fail("当前订单状态不能申请售后");
        if (og.refund != null && og.refund.status != 14) throw fail(og.refund.status == 16 ? "该商品已退款" : "该商品正在售后中");
        int type = r.num("type", 1);
        if (type != 0 && type != 1) throw fail("请选择售后类型");
        String reason = r.need("reason", "请选择退款原因");
        long money;
        try {
            money = State.cents(r.need("money", "请输入退款金额"));
        } catch (NumberFormatException | ArithmeticException e) {
            throw fail("退款金额格式不正确");
        }
        if (money <= 0) throw fail("退款金额必须大于0");
        if (money > og.price * og.quantity) throw fail("退款金额不能大于商品金额");
        Refund f = new Refund();
        f.id = s.nextRefund++; f.userId = u.id; f.orderId = order.id; f.og = og; f.type = type; f.reason = reason;
        f.remark = r.str("remark"); f.money = money; f.isReceive = r.num("is_receive", 0); f.addTime = State.now();
        f.sn = s.newSn("R");
        if (r.has("images_list")) f.images.addAll(r.strings("images_list"));
        s.refunds.add(f);
        og.refund = f;
        return "申请成功";
    }

    private static Refund myRefund(Req r, User u) {
        for (Refund f : r.s.refunds) if (f.id == r.num("id", 0) && f.userId == u.id) return f;
        throw fail("售后单不存在");
    }

    private static Map<String, Object> refundGoods(Refund f) {
        OrderGoods og = f.og;
        return m("goods_amount", money(og.price * og.quantity), "goods_id", og.goodsId, "goods_images", og.image,
                "goods_name", og.name, "spec", og.specDesc, "quantity", og.quantity, "price", money(og.price));
    }

    private static Object refundList(Req r) {
        User u = r.user();
        State s = r.s;
        String status = r.str("status");
        List<Object> rows = new ArrayList<>();
        for (int i = s.refunds.size() - 1; i >= 0; i--) {
            Refund f = s.refunds.get(i);
            if (f.userId != u.id || (!status.isEmpty() && !"all".equals(status) && !status.equals(String.valueOf(f.status)))) continue;
            Order o = null;
            for (Order x : s.orders) if (x.id == f.orderId) o = x;
            rows.add(m("goods", refundGoods(f), "refund", m("add_time", f.addTime, "id", f.id, "refund_id", f.id, "status", f.status,
                    "status_str", State.refundStr(f.status)), "store", storeInfo(s, o.storeId, false), "order", m("order_sn", o.sn)));
        }
        return State.page(rows, r.page());
    }

    private static Object refundDetail(Req r) {
        Refund f = myRefund(r, r.user());
        State s = r.s;
        Order o = null;
        for (Order x : s.orders) if (x.id == f.orderId) o = x;
        JsonObject ra = s.shops.get(o.storeId).returnAddress;
        List<String> images = new ArrayList<>();
        for (String i : f.images) images.add(s.url(i));
        return m("goods", refundGoods(f),
                "refund", m("add_time", f.addTime, "back_images_list", new ArrayList<String>(), "back_remark", f.backRemark,
                        "content", f.reason, "images", images, "logistics_name", f.logisticsName, "logistics_no", f.logisticsNo,
                        "refund_money", money(f.money), "refund_sn", f.sn, "remark", f.remark, "status", f.status,
                        "status_str", State.refundStr(f.status)),
                "refund_address", m("consignee", ra.get("consignee").getAsString(), "province_name", ra.get("province").getAsString(),
                        "city_name", ra.get("city").getAsString(), "district_name", ra.get("district").getAsString(),
                        "detail", ra.get("detail").getAsString(), "zipcode", ra.get("zipcode").getAsString(),
                        "mobile", ra.get("mobile").getAsString()));
    }

    private static Object setLogistics(Req r) {
        Refund f = myRefund(r, r.user());
        String name = r.need("logistics_name", "请输入快递名称"), no = r.need("logistics_no", "请输入快递单号");
        if (f.status != 13) throw fail("商家同意退货后才能填写快递单号");
        f.logisticsName = name; f.logisticsNo = no; f.status = 15;
        return "提交成功";
    }

    /** Refund done: money back to the balance; an order whose items are all refunded closes. */
    static void refundDone(State s, Refund f) {
        f.status = 16;
        User u = s.users.get(f.userId);
        if (u != null) {
            s.addBalance(u, f.money, "售后退款");
            s.notify(u, "退款成功", "您的售后单" + f.sn + "已退款￥" + money(f.money) + "，已退回余额。");
        }
        for (Order o : s.orders) {
            if (o.id != f.orderId) continue;
            boolean all = true;
            for (OrderGoods og : o.items) all &= og.refund != null && og.refund.status == 16;
            if (all) { settleCommission(s, o, false); o.status = "cancel"; o.cancelReason = "售后退款"; }
        }
    }
}
