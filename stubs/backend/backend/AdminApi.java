/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: the merchant's and the
 * platform's side, which has no screen in the app. Reached as HTTP /admin/<path> (GET or POST,
 * form fields) or from Java as BackendStub.admin("<path>", params). Users are named by "mobile"
 * (or "user"). Answers use the same {code, msg, retval} envelope as the API.
 */
package backend;

import backend.State.Luck;
import backend.State.LuckEntry;
import backend.State.Order;
import backend.State.Refund;
import backend.State.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.Req.fail;
import static backend.State.m;
import static backend.State.money;

final class AdminApi {
    static void register(BackendStub b) {
        b.adminRoute("ship", r -> ship(r, false));
        b.adminRoute("exchange/ship", r -> ship(r, true));
        b.adminRoute("refund/agree", r -> {
            Refund f = refund(r, 12);
            if (f.type == 0) {
                f.status = 13;
                r.s.notify(r.s.users.get(f.userId), "商家已同意退货", "请将商品寄回并填写快递单号，售后单号" + f.sn + "。");
            } else {
                ShopApi.refundDone(r.s, f);
            }
            return m("id", f.id, "status", f.status);
        });
        b.adminRoute("refund/refuse", r -> {
            Refund f = refund(r, 0);
            if (f.status != 12 && f.status != 13 && f.status != 15) throw fail("该售后单不能拒绝");
            f.status = 14;
            f.backRemark = r.need("reason", "请输入拒绝原因");
            r.s.notify(r.s.users.get(f.userId), "退款失败", "您的售后单" + f.sn + "被拒绝：" + f.backRemark);
            return m("id", f.id, "status", f.status);
        });
        b.adminRoute("refund/finish", r -> {
            Refund f = refund(r, 0);
            if (f.status != 13 && f.status != 15 && f.status != 12) throw fail("该售后单不能退款");
            ShopApi.refundDone(r.s, f);
            return m("id", f.id, "status", f.status);
        });
        b.adminRoute("leaving/reply", r -> {
            for (State.Leaving l : r.s.leavings)
                if (l.id == r.num("id", 0)) {
                    l.reply = r.need("reply", "请输入回复内容");
                    l.replyTime = State.now();
                    return m("id", l.id);
                }
            throw fail("留言不存在");
        });
        b.adminRoute("store/review", r -> {
            User u = user(r);
            if (u.store == null || u.store.status != 1) throw fail("该用户没有待审核的入驻申请");
            int status = r.num("status", 0);
            if (status != 3 && status != 4) throw fail("status 只能是 3（通过）或 4（驳回）");
            u.store.status = status;
            u.store.notice = r.str("notice");
            r.s.notify(u, status == 3 ? "入驻审核通过" : "入驻审核被驳回", status == 3 ? "您的店铺入驻申请已通过，请缴纳保证金。" : "驳回原因：" + u.store.notice);
            return m("status", status);
        });
        b.adminRoute("supplier/review", r -> {
            int status = r.num("status", 0);
            if (status != 3 && status != 4) throw fail("status 只能是 3（通过）或 4（驳回）");
            Integer uid = r.has("mobile") || r.has("user") ? user(r).id : null;
            for (State.Supplier x : r.s.suppliers)
                if (x.status == 1 && (x.id == r.num("id", 0) || (uid != null && x.userId == uid))) {
                    x.status = status;
                    x.notice = r.str("notice");
                    r.s.notify(r.s.users.get(x.userId), status == 3 ? "供应商审核通过" : "供应商审核被驳回", status == 3 ? "您的供应商申请已通过。" : "驳回原因：" + x.notice);
                    return m("id", x.id, "status", status);
                }
            throw fail("没有待审核的供应商申请");
        });
        b.adminRoute("luckdraw/draw", AdminApi::draw);
        b.adminRoute("balance", r -> {
            User u = user(r);
            long c;
            try {
                c = State.cents(r.need("money", "请输入金额"));
            } catch (NumberFormatException | ArithmeticException e) {
                throw fail("金额格式不正确");
            }
            if (u.balance + c < 0) throw fail("余额不足");
            r.s.addBalance(u, c, r.has("title") ? r.str("title") : "平台充值");
            return m("balance", money(u.balance));
        });
        b.adminRoute("apples", r -> {
            User u = user(r);
            int n = r.num("number", 0);
            if (n == 0) throw fail("请输入苹果数量");
            if (u.fruit + n < 0) throw fail("苹果数量不足");
            r.s.addFruit(u, n, r.has("title") ? r.str("title") : "平台赠送");
            return m("fruit", u.fruit);
        });
        b.adminRoute("withdraw/review", r -> {
            for (State.Withdraw w : r.s.withdraws)
                if (w.id == r.num("id", 0)) {
                    int status = r.num("status", -1);
                    if (status < 1 || status > 3) throw fail("status 只能是 1（通过）、2（已打款）或 3（驳回）");
                    if (w.status == 2 || w.status == 3) throw fail("该提现已处理完毕");
                    w.status = status;
                    w.remark = r.str("remark");
                    if (status == 3) r.s.addBalance(r.s.users.get(w.userId), w.money, "提现驳回退回");
                    return m("id", w.id, "status", status);
                }
            throw fail("提现记录不存在");
        });
        b.adminRoute("message/post", r -> {
            State.Message msg = new State.Message();
            msg.id = r.s.nextMsg++; msg.type = 1; msg.addTime = State.now();
            msg.title = r.need("title", "请输入标题"); msg.content = r.need("content", "请输入内容");
            r.s.sysMessages.add(msg);
            return m("msg_id", msg.id);
        });
        b.adminRoute("user", r -> {
            User u = user(r);
            return m("user_id", u.id, "mobile", u.mobile, "nickname", u.nickname, "invite_code", u.inviteCode,
                    "balance", money(u.balance), "fruit", u.fruit, "has_pay_passwd", u.payPasswd != null,
                    "store_status", u.store == null ? 0 : u.store.status);
        });
        b.adminRoute("orders", r -> {
            User u = user(r);
            List<Object> out = new ArrayList<>();
            for (Order o : r.s.orders)
                if (o.userId == u.id) out.add(m("order_id", o.id, "order_sn", o.sn, "exchange", o.exchange, "status", o.status, "deleted", o.deleted, "consignee", o.consignee));
            return out;
        });
        b.adminRoute("refunds", r -> {
            List<Object> out = new ArrayList<>();
            for (Refund f : r.s.refunds) out.add(m("id", f.id, "order_id", f.orderId, "type", f.type, "status", f.status, "money", money(f.money)));
            return out;
        });
        b.adminRoute("leavings", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Leaving l : r.s.leavings) out.add(m("id", l.id, "store_id", l.storeId, "content", l.content, "reply", l.reply));
            return out;
        });
    }

    private static User user(Req r) {
        String key = r.has("mobile") ? r.str("mobile") : r.str("user");
        if (key.isEmpty()) throw fail("请指定用户 mobile");
        User u = r.s.userByMobile(key);
        if (u == null && key.matches("\\d{1,9}")) u = r.s.users.get(Integer.parseInt(key));
        if (u == null) throw fail("用户不存在：" + key);
        return u;
    }

    private static Refund refund(Req r, int mustBe) {
        for (Refund f : r.s.refunds)
            if (f.id == r.num("id", 0)) {
                if (mustBe != 0 && f.status != mustBe) throw fail("该售后单当前状态为" + f.status + "，不能操作");
                return f;
            }
        throw fail("售后单不存在");
    }

    private static Order order(Req r, Boolean exchange) {
        for (Order o : r.s.orders)
            if ((o.id == r.num("order_id", 0) || o.sn.equals(r.str("order_sn"))) && (exchange == null || o.exchange == exchange)) return o;
        throw fail("订单不存在");
    }

    private static Object ship(Req r, boolean exchange) {
        Order o = order(r, exchange);
        if (!"paymented".equals(o.status)) throw fail("只有待发货的订单可以发货（当前：" + o.status + "）");
        o.logisticsName = r.need("express_name", "请输入快递公司");
        o.logisticsNo = r.need("express_no", "请输入快递单号");
        o.status = "shipped";
        o.deliveryTime = State.now();
        r.s.notify(r.s.users.get(o.userId), "订单已发货", "您的订单" + o.sn + "已由" + o.logisticsName + "发出，单号" + o.logisticsNo + "。");
        return m("order_id", o.id, "status", o.status);
    }

    private static Object draw(Req r) {
        State s = r.s;
        Luck l = null;
        for (Luck x : s.lucks) if ((r.has("goods_id") && x.id == r.num("goods_id", 0)) || (!r.has("goods_id") && l == null && !x.drawn)) l = x;
        if (l == null) throw fail("没有可开奖的抽奖活动");
        if (l.drawn) throw fail("该活动已开奖");
        List<LuckEntry> entries = new ArrayList<>();
        for (LuckEntry e : s.luckEntries) if (e.luckId == l.id) entries.add(e);
        Collections.shuffle(entries, s.rnd);
        for (int i = 0; i < entries.size(); i++) {
            LuckEntry e = entries.get(i);
            e.isWinner = i < l.winNumber ? 1 : 0;
            s.notify(s.users.get(e.userId), "抽奖结果", e.isWinner == 1 ? "恭喜您抽中" + l.name + "，我们将尽快发货。" : "很遗憾，您未抽中" + l.name + "。");
        }
        l.drawn = true;
        return m("goods_id", l.id, "winner_code", UserApi.winnerCodes(s, l), "joined", entries.size());
    }
}
