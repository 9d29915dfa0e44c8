/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: the account side of the
 * API — passport (SMS codes, register, login, passwords, phone change, closing the account), centre,
 * balance and withdrawals, pay password, addresses, team and invite, apples (farm, transfer,
 * sign-in), lottery, messages and store messages, feedback, store/supplier applications and bond,
 * uploads, the index data (home, customer service, about, version) and the small web pages.
 */
package backend;

import backend.State.Address;
import backend.State.Ledger;
import backend.State.Luck;
import backend.State.LuckEntry;
import backend.State.Message;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Req.fail;
import static backend.State.m;
import static backend.State.money;

final class UserApi {
    private static Path uploadDir;

    static void register(BackendStub b) {
        // ---- passport ----
        b.route("passport/sendMsg", UserApi::sendMsg);
        b.route("passport/register", UserApi::registerUser);
        b.route("passport/login", UserApi::login);
        b.route("passport/logout", r -> { r.user(); r.s.tokens.remove(r.token); return "退出成功"; });
        b.route("passport/forget", UserApi::forget);
        b.route("passport/setPasswd", UserApi::setLoginPasswd);
        b.route("passport/setMobile", UserApi::setMobile);
        b.route("passport/destruction", UserApi::destruction);
        // ---- centre / account ----
        b.route("center/index", UserApi::center);
        b.route("center/personal", UserApi::personal);
        b.route("account/index", UserApi::accountIndex);
        b.route("account/log", r -> ledgerPage(r.user().balanceLog, r.page(), true));
        b.route("account/wdLog", UserApi::wdLog);
        b.route("account/withdraws", UserApi::withdraws);
        b.route("account/setPasswd", UserApi::setPayPasswd);
        b.route("account/hasPasswd", r -> r.user().payPasswd == null ? "0" : "1");
        // ---- addresses ----
        b.route("address/index", UserApi::addressIndex);
        b.route("address/add", r -> saveAddress(r, false));
        b.route("address/edit", r -> saveAddress(r, true));
        b.route("address/delete", UserApi::addressDelete);
        b.route("address/setDefault", UserApi::addressDefault);
        // ---- team ----
        b.route("team/index", UserApi::teamIndex);
        b.route("team/sub", UserApi::teamSub);
        b.route("team/invite", UserApi::teamInvite);
        // ---- apples ----
        b.route("farm/index", UserApi::farmIndex);
        b.route("farm/log", UserApi::farmLog);
        b.route("farm/transfer", UserApi::farmTransfer);
        b.route("sign/getData", UserApi::signData);
        b.route("sign/execute", UserApi::signExecute);
        b.route("luckdraw/index", UserApi::luckIndex);
        b.route("luckdraw/join", UserApi::luckJoin);
        b.route("luckdraw/log", UserApi::luckLog);
        // ---- messages ----
        b.route("message/index", UserApi::messages);
        b.route("leaving/post", UserApi::leavingPost);
        b.route("leaving/index", UserApi::leavingIndex);
        b.route("feedback/post", r -> {
            User u = r.user();
            r.s.feedback.add(new String[]{String.valueOf(u.id), r.need("content", "请输入反馈内容"), String.valueOf(State.now())});
            return "提交成功";
        });
        // ---- store entering ----
        b.route("GET apply/category", UserApi::applyCategories);
        b.route("POST apply/category", UserApi::applyCategoryPost);
        b.route("GET apply/store", UserApi::applyStoreGet);
        b.route("POST apply/store", UserApi::applyStorePost);
        b.route("index/notice", UserApi::notice);
        b.route("bond/payment", UserApi::bondPayment);
        b.route("supplier/apply", UserApi::supplierApply);
        // ---- uploads ----
        b.route("GET uploader/index", r -> { r.user(); return m("type", "local", "source_path", "", "file_path", ""); });
        b.route("POST uploader/index", UserApi::upload);
        // ---- index data ----
        b.route("index/index", UserApi::indexIndex);
        b.route("index/customer", r -> {
            JsonObject c = r.s.seed.getAsJsonObject("customer");
            return m("images", r.s.url(c.get("images").getAsString()), "mobile", c.get("mobile").getAsString(), "wechat", c.get("wechat").getAsString());
        });
        b.route("index/about", r -> {
            JsonObject a = r.s.seed.getAsJsonObject("about");
            return m("company", a.get("company").getAsString(), "desc", a.get("desc").getAsString(),
                    "logo", r.s.url(a.get("logo").getAsString()), "title", a.get("title").getAsString());
        });
        b.route("index/version", UserApi::version);
    }

    // ================= passport =================
    private static Object sendMsg(Req r) {
        String type = r.need("type", "参数错误：type");
        State s = r.s;
        String target;
        switch (type) {
            case "register":
                target = r.mobile("mobile");
                if (s.userByMobile(target) != null) throw fail("该手机号已注册，请直接登录");
                break;
            case "forget": case "reset":
                target = r.mobile("mobile");
                if (s.userByMobile(target) == null) throw fail("该手机号未注册");
                break;
            case "setpasswd": case "trans": case "oldmobile": case "destruction":
                target = r.user().mobile; // always the account's own phone
                break;
            case "newmobile": case "setMobile": case "bind":
                r.user();
                target = r.mobile("mobile");
                if (s.userByMobile(target) != null) throw fail("该手机号已被绑定");
                break;
            case "shop":
                r.user();
                target = r.mobile("mobile");
                break;
            default:
                target = r.mobile("mobile");
        }
        State.Sms m = new State.Sms();
        m.mobile = target; m.type = type; m.code = s.digits(6); m.time = State.now();
        s.sms.add(m);
        // The code goes to no phone: it is only added to the state's sms list and printed to
        // standard output with its target and type. A real sendMsg endpoint delivers the code to
        // the phone as a text message.
        System.out.println("[sms] to " + target + ": " + m.code + " (" + type + ")");
        return "验证码发送成功";
    }

    private static void checkNewPasswd(Req r, String confirmKey) {
        String p = r.need("passwd", "请输入登录密码");
        if (p.length() < 6 || p.length() > 20) throw fail("登录密码长度为6-20位");
        if (!p.equals(r.str(confirmKey))) throw fail("两次输入的密码不一致");
    }

    private static Object registerUser(Req r) {
        State s = r.s;
        String mobile = r.mobile("mobile");
        if (s.userByMobile(mobile) != null) throw fail("该手机号已注册，请直接登录");
        String code = r.need("code", "请输入验证码");
        checkNewPasswd(r, "confirm");
        User inviter = null;
        if (r.has("invite_code")) {
            inviter = s.userByInvite(r.str("invite_code"));
            if (inviter == null) throw fail("邀请码不存在");
        }
        r.checkCode(mobile, code, "register");
        User u = new User();
        u.id = s.nextUser++; u.mobile = mobile; u.passwd = r.str("passwd"); u.createdAt = State.now();
        u.nickname = "用户" + mobile.substring(7); u.inviteCode = s.newInviteCode();
        if (inviter != null) {
            u.inviter = inviter.id;
            int bonus = s.seed.get("invite_apples").getAsInt();
            s.addFruit(inviter, bonus, "邀请好友奖励");
            s.notify(inviter, "邀请成功", "您邀请的好友" + mask(mobile) + "已注册，获得" + bonus + "个苹果奖励。");
        }
        s.users.put(u.id, u);
        return "注册成功";
    }

    private static Object login(Req r) {
        State s = r.s;
        String mobile = r.mobile("mobile");
        User u = s.userByMobile(mobile);
        String type = r.str("type");
        if (type.isEmpty() || "passwd".equals(type)) {
            String p = r.need("passwd", "请输入登录密码");
            if (u == null || !u.passwd.equals(p)) throw fail("手机号或密码错误");
        } else {
            String code = r.need("code", "请输入验证码");
            if (u == null) throw fail("该手机号未注册");
            r.checkCode(mobile, code, "loginMsg", type);
        }
        String token = s.hex(32);
        s.tokens.put(token, u.id);
        return new BackendStub.Reply("登录成功", m("user_id", String.valueOf(u.id), "token", token));
    }

    private static Object forget(Req r) {
        String mobile = r.mobile("mobile");
        User u = r.s.userByMobile(mobile);
        if (u == null) throw fail("该手机号未注册");
        String code = r.need("code", "请输入验证码");
        checkNewPasswd(r, "confirm");
        r.checkCode(mobile, code, "forget", "reset");
        u.passwd = r.str("passwd");
        return "密码重置成功";
    }

    private static Object setLoginPasswd(Req r) {
        User u = r.user();
        String code = r.need("code", "请输入验证码");
        checkNewPasswd(r, "confirm_passwd");
        r.checkCode(u.mobile, code, "setpasswd");
        u.passwd = r.str("passwd");
        return "登录密码修改成功";
    }

    private static Object setMobile(Req r) {
        User u = r.user();
        State s = r.s;
        if (r.num("step", 1) == 1) {
            r.checkCode(u.mobile, r.need("code", "请输入验证码"), "oldmobile");
            String check = s.hex(16);
            s.checkCodes.put(check, new Object[]{u.id, State.now() + 1800});
            return m("check_code", check);
        }
        Object[] c = s.checkCodes.get(r.str("check_code"));
        if (c == null || (Integer) c[0] != u.id || (Long) c[1] < State.now()) throw fail("验证已失效，请重新验证原手机号");
        String mobile = r.mobile("mobile");
        if (mobile.equals(u.mobile)) throw fail("新手机号不能与原手机号相同");
        if (s.userByMobile(mobile) != null) throw fail("该手机号已被绑定");
        r.checkCode(mobile, r.need("code", "请输入验证码"), "newmobile", "setMobile", "bind");
        s.checkCodes.remove(r.str("check_code"));
        u.mobile = mobile;
        return "手机号修改成功";
    }

    private static Object destruction(Req r) {
        User u = r.user();
        r.checkCode(u.mobile, r.need("code", "请输入验证码"), "destruction");
        r.s.tokens.values().removeIf(id -> id == u.id);
        r.s.users.remove(u.id);
        return "注销成功";
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    // ================= centre & account =================
    private static Object center(Req r) {
        User u = r.user();
        State s = r.s;
        int wait = 0, paid = 0, shipped = 0, refunding = 0;
        for (State.Order o : s.orders) {
            if (o.userId != u.id || o.exchange || o.deleted) continue;
            if ("wait".equals(o.status)) wait++;
            if ("paymented".equals(o.status)) paid++;
            if ("shipped".equals(o.status)) shipped++;
        }
        for (State.Refund f : s.refunds) if (f.userId == u.id && f.status != 14 && f.status != 16) refunding++;
        List<Object> order = new ArrayList<>();
        order.add(m("icon", s.url("/files/order_wait.png"), "mdata", "myOrder/index", "mtype", "wait", "text", "待付款", "value", wait));
        order.add(m("icon", s.url("/files/order_paid.png"), "mdata", "myOrder/index", "mtype", "paymented", "text", "待发货", "value", paid));
        order.add(m("icon", s.url("/files/order_shipped.png"), "mdata", "myOrder/index", "mtype", "shipped", "text", "待收货", "value", shipped));
        order.add(m("icon", s.url("/files/order_refund.png"), "mdata", "myOrder/refundList", "mtype", "refund", "text", "退款/售后", "value", refunding));
        List<Object> tool = new ArrayList<>();
        String[][] tools = {{"address/index", "收货地址"}, {"exchangeOrder/index", "兑换订单"}, {"team/invite", "联系客服"},
                {"feedback/index", "意见反馈"}, {"apply/index", "商家入驻"}, {"supplier/auth", "供应商入驻"},
                {"visitor/index", "关于我们"}, {"setting/index", "设置"}};
        for (int i = 0; i < tools.length; i++)
            tool.add(m("icon", s.url("/files/tool" + (i + 1) + ".png"), "mdata", tools[i][0], "module", "page", "text", tools[i][1]));
        return m("account", m("balance", money(u.balance), "collect", String.valueOf(u.collects.size()),
                        "fruit", String.valueOf(u.fruit), "team", String.valueOf(team(s, u, 0).size() + team(s, u, 1).size())),
                "order", order, "tool", tool,
                "user", m("birthday", "", "gender", 0, "logo", s.url(u.logo), "nickname", u.nickname,
                        "sign_str", signedToday(u) ? "今日已签到" : "今日未签到"));
    }

    private static Object personal(Req r) {
        User u = r.user();
        String type = r.need("type", "参数错误：type");
        if ("logo".equals(type)) {
            u.logo = r.need("logo", "请上传头像");
        } else if ("nickname".equals(type)) {
            String n = r.need("nickname", "请输入昵称");
            if (n.length() > 20) throw fail("昵称最多20个字");
            u.nickname = n;
        } else {
            throw fail("不支持的修改类型");
        }
        return "修改成功";
    }

    private static Object accountIndex(Req r) {
        User u = r.user();
        JsonObject w = r.s.seed.getAsJsonObject("withdraw");
        long today = 0;
        for (Long[] c : u.commissions) if (c[3] == 1 && sameDay(c[2], State.now())) today += c[1];
        return m("total", m("text", "账户余额(元)", "value", money(u.balance)),
                "today", m("text", "今日收益(元)", "value", money(today)),
                "withdraw_tips", w.get("tips").getAsString(), "min", w.get("min").getAsDouble());
    }

    private static Object ledgerPage(List<Ledger> log, int page, boolean money) {
        List<Object> rows = new ArrayList<>();
        for (Ledger l : log)
            rows.add(money ? m("title", l.title, "add_time", l.addTime, "money", (l.amount > 0 ? "+" : "") + money(l.amount),
                    "back_remark", l.remark, "status", l.status)
                    : m("add_time", l.addTime, "desc", l.title, "fruit", (l.amount > 0 ? "+" : "") + l.amount, "type", l.amount >= 0 ? 1 : 2));
        return State.page(rows, page);
    }

    private static Object wdLog(Req r) {
        User u = r.user();
        List<Object> rows = new ArrayList<>();
        for (int i = r.s.withdraws.size() - 1; i >= 0; i--) {
            State.Withdraw w = r.s.withdraws.get(i);
            if (w.userId != u.id) continue;
            rows.add(m("title", w.alipay.isEmpty() ? "提现到微信" : "提现到支付宝", "add_time", w.addTime, "money", money(w.money),
                    "back_remark", w.remark, "status", w.status));
        }
        return State.page(rows, r.page());
    }

    private static Object withdraws(Req r) {
        User u = r.user();
        JsonObject w = r.s.seed.getAsJsonObject("withdraw");
        long amount;
        try {
            amount = State.cents(r.need("money", "请输入提现金额"));
        } catch (NumberFormatException | ArithmeticException e) {
            throw fail("提现金额格式不正确");
        }
        double min = w.get("min").getAsDouble();
        if (amount < Math.round(min * 100)) throw fail("提现金额不能小于" + min + "元");
        if (!r.has("alipay_images") && !r.has("wechat_images")) throw fail("请上传支付宝或微信收款码");
        if (amount > u.balance) throw fail("可提现余额不足");
        State.Withdraw d = new State.Withdraw();
        d.id = r.s.nextWithdraw++; d.userId = u.id; d.money = amount; d.addTime = State.now();
        d.alipay = r.str("alipay_images"); d.wechat = r.str("wechat_images");
        r.s.withdraws.add(d);
        r.s.addBalance(u, -amount, "余额提现");
        return "提现申请成功";
    }

    private static Object setPayPasswd(Req r) {
        User u = r.user();
        String code = r.need("code", "请输入验证码");
        String p = r.need("passwd", "请输入支付密码");
        if (!p.matches("\\d{6}")) throw fail("支付密码须为6位数字");
        if (!p.equals(r.str("confirm_passwd"))) throw fail("两次输入的密码不一致");
        r.checkCode(u.mobile, code, "trans");
        u.payPasswd = p;
        return "支付密码设置成功";
    }

    // ================= addresses =================
    static Map<String, Object> addressJson(State s, Address a) {
        return m("address", s.addressText(a), "address_id", a.id, "area_id", a.areaId, "consignee", a.consignee,
                "detail", a.detail, "is_default", a.isDefault, "mobile", a.mobile);
    }

    private static Object addressIndex(Req r) {
        User u = r.user();
        List<Object> out = new ArrayList<>();
        for (Address a : u.addresses) if (a.isDefault == 1) out.add(addressJson(r.s, a));
        for (Address a : u.addresses) if (a.isDefault != 1) out.add(addressJson(r.s, a));
        return out;
    }

    static Address address(User u, int id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        return null;
    }

    private static Object saveAddress(Req r, boolean edit) {
        User u = r.user();
        Address a = edit ? address(u, r.num("address_id", 0)) : new Address();
        if (a == null) throw fail("地址不存在");
        String consignee = r.need("consignee", "请输入收件人姓名");
        String mobile = r.need("mobile", "请输入收件人电话");
        if (!Req.MOBILE.matcher(mobile).matches()) throw fail("手机号格式不正确");
        int area = r.num("area_id", 0);
        if (area == 0) throw fail("请选择省/市/区");
        if (r.s.areaNames(area) == null) throw fail("所选地区不存在");
        String detail = r.need("detail", "请输入详细地址");
        a.consignee = consignee; a.mobile = mobile; a.areaId = area; a.detail = detail;
        boolean def = r.num("is_default", edit ? a.isDefault : 1) == 1;
        if (!edit) { a.id = r.s.nextAddress++; u.addresses.add(0, a); }
        if (def) for (Address x : u.addresses) x.isDefault = x == a ? 1 : 0;
        else a.isDefault = 0;
        ensureDefault(u);
        return edit ? "修改成功" : "添加成功";
    }

    private static void ensureDefault(User u) {
        for (Address x : u.addresses) if (x.isDefault == 1) return;
        if (!u.addresses.isEmpty()) u.addresses.get(0).isDefault = 1;
    }

    private static Object addressDelete(Req r) {
        User u = r.user();
        Address a = address(u, r.num("address_id", 0));
        if (a == null) throw fail("地址不存在");
        u.addresses.remove(a);
        ensureDefault(u);
        return "删除成功";
    }

    private static Object addressDefault(Req r) {
        User u = r.user();
        Address a = address(u, r.num("address_id", 0));
        if (a == null) throw fail("地址不存在");
        for (Address x : u.addresses) x.isDefault = x == a ? 1 : 0;
        return "设置成功";
    }

    // ================= team =================
    /** level 0 = direct invitees, 1 = invitees of direct invitees. */
    static List<User> team(State s, User u, int level) {
        List<User> out = new ArrayList<>();
        for (User x : s.users.values()) {
            if (x.inviter == null) continue;
            if (level == 0 && x.inviter == u.id) out.add(x);
            if (level == 1) {
                User mid = s.users.get(x.inviter);
                if (mid != null && mid.inviter != null && mid.inviter == u.id) out.add(x);
            }
        }
        out.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return out;
    }

    /** Task: three direct invitees. {finished_time, end_time} in seconds (0 = not finished). */
    static long[] task(State s, User u) {
        List<User> direct = team(s, u, 0);
        long finished = 0;
        if (direct.size() >= 3) {
            List<Long> times = new ArrayList<>();
            for (User x : direct) times.add(x.createdAt);
            times.sort(null);
            finished = times.get(2);
        }
        return new long[]{finished, u.createdAt + 30L * 86400};
    }

    /** Commission sums {month, total, pending} in cents, optionally only from one team member. */
    static long[] commission(User u, Integer from) {
        long month = 0, total = 0, pending = 0, now = State.now();
        for (Long[] c : u.commissions) {
            if (from != null && c[0].intValue() != from) continue;
            if (c[3] == 0) { pending += c[1]; continue; }
            total += c[1];
            if (sameMonth(c[2], now)) month += c[1];
        }
        return new long[]{month, total, pending};
    }

    private static Object teamIndex(Req r) {
        User u = r.user();
        long[] c = commission(u, null), t = task(r.s, u);
        return m("end_time", m("text", "任务结束日期", "value", t[1]), "finished_time", m("text", "完成任务日期", "value", t[0]),
                "month_money", m("text", "本月佣金(元)", "value", money(c[0])),
                "surplus_money", m("text", "待结算佣金(元)", "value", money(c[2])),
                "total_money", m("text", "累计佣金(元)", "value", money(c[1])));
    }

    private static Object teamSub(Req r) {
        User u = r.user();
        State s = r.s;
        int level = r.num("level", 0);
        List<User> list;
        if (r.has("user_id")) { // getTeamSubChild: a direct member's downline
            User child = s.users.get(r.num("user_id", 0));
            if (child == null || child.inviter == null || child.inviter != u.id) throw fail("只能查看直推用户的下级");
            list = team(s, child, 0);
        } else {
            list = team(s, u, level == 1 ? 1 : 0);
        }
        List<Object> rows = new ArrayList<>();
        for (User x : list) {
            long[] c = commission(u, x.id), t = task(s, x);
            rows.add(m("add_time", x.createdAt, "logo", s.url(x.logo), "nickname", x.nickname, "mobile", mask(x.mobile),
                    "user_id", x.id, "is_finished", t[0] > 0 ? 1 : 0, "month_money", State.yuan(c[0]),
                    "surplus_money", State.yuan(c[2]), "total_money", State.yuan(c[1]), "finished_time", t[0], "end_time", t[1]));
        }
        return State.page(rows, r.page());
    }

    private static Object teamInvite(Req r) {
        User u = r.user();
        State s = r.s;
        List<Object> images = new ArrayList<>();
        images.add(m("height", "28", "images", s.url("/files/poster1.png"), "position", "36,62", "title", "邀请海报一", "width", "28"));
        images.add(m("height", "28", "images", s.url("/files/poster2.png"), "position", "36,66", "title", "邀请海报二", "width", "28"));
        return m("code", u.inviteCode, "images", images, "qrcode", s.host + "/api/index/invite?code=" + u.inviteCode);
    }

    // ================= apples =================
    private static Object farmIndex(Req r) {
        User u = r.user();
        return m("fruit_number", String.valueOf(u.fruit), "has_passwd", u.payPasswd == null ? 0 : 1,
                "notice", r.s.seed.get("farm_notice").getAsString(), "total_fruit_number", String.valueOf(u.fruitTotal));
    }

    private static Object farmLog(Req r) {
        return ledgerPage(r.user().fruitLog, r.page(), false);
    }

    private static Object farmTransfer(Req r) {
        User u = r.user();
        String code = r.need("mobile", "请输入对方邀请码");
        int n = r.num("number", 0);
        if (!r.has("number")) throw fail("请输入转赠苹果数量");
        if (n < 1) throw fail("转赠苹果数量最低为1");
        User to = r.s.userByInvite(code);
        if (to == null) to = r.s.userByMobile(code);
        if (to == null) throw fail("邀请码对应的用户不存在");
        if (to == u) throw fail("不能转赠给自己");
        r.checkPayPasswd(u, r.str("passwd"));
        if (u.fruit < n) throw fail("苹果数量不足");
        r.s.addFruit(u, -n, "转赠给" + to.nickname);
        r.s.addFruit(to, n, u.nickname + "转赠");
        return "转赠成功";
    }

    static boolean sameDay(long a, long b) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(new Date(a * 1000)).equals(f.format(new Date(b * 1000)));
    }

    static boolean sameMonth(long a, long b) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
        return f.format(new Date(a * 1000)).equals(f.format(new Date(b * 1000)));
    }

    static boolean signedToday(User u) {
        for (Long t : u.signs) if (sameDay(t, State.now())) return true;
        return false;
    }

    private static Object signData(Req r) {
        User u = r.user();
        String month = r.str("month");
        Calendar cal = Calendar.getInstance();
        Matcher ym = Pattern.compile("^(\\d{4})-(\\d{1,2})").matcher(month);
        if (ym.find()) {
            cal.set(Integer.parseInt(ym.group(1)), Integer.parseInt(ym.group(2)) - 1, 1);
        } else if (month.matches("\\d+")) {
            long t = Long.parseLong(month);
            cal.setTimeInMillis(t > 100_000_000_000L ? t : t * 1000);
        }
        String want = new SimpleDateFormat("yyyy-MM").format(cal.getTime());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Object> out = new ArrayList<>();
        for (Long t : u.signs) {
            String d = day.format(new Date(t * 1000));
            if (d.startsWith(want)) out.add(m("add_time", t, "date", d));
        }
        return out;
    }

    private static Object signExecute(Req r) {
        User u = r.user();
        if (signedToday(u)) throw fail("今天已签到");
        int n = r.s.seed.get("sign_apples").getAsInt();
        u.signs.add(State.now());
        r.s.addFruit(u, n, "每日签到");
        return new BackendStub.Reply("签到成功", "签到成功，获得" + n + "个苹果");
    }

    private static Luck currentLuck(State s) {
        for (Luck l : s.lucks) if (!l.drawn && l.expire > State.now()) return l;
        return s.lucks.isEmpty() ? null : s.lucks.get(s.lucks.size() - 1);
    }

    private static int joined(State s, Luck l) {
        int n = 0;
        for (LuckEntry e : s.luckEntries) if (e.luckId == l.id) n++;
        return n;
    }

    private static Object luckIndex(Req r) {
        r.user();
        Luck l = currentLuck(r.s);
        if (l == null) throw fail("暂无抽奖活动");
        int n = joined(r.s, l);
        return m("expire_time", l.drawn ? State.now() : l.expire, "fruit_number", String.valueOf(l.cost), "goods_images", r.s.url(l.image),
                "goods_desc", l.desc, "goods_id", l.id, "goods_name", l.name, "join_number", (double) n,
                "surplus_number", Math.max(0, l.places - n), "total_fruit_number", l.totalFruit, "win_number", l.winNumber);
    }

    private static Object luckJoin(Req r) {
        User u = r.user();
        State s = r.s;
        Luck l = null;
        for (Luck x : s.lucks) if (x.id == r.num("goods_id", 0)) l = x;
        if (l == null) throw fail("抽奖商品不存在");
        if (l.drawn || l.expire <= State.now()) throw fail("本期抽奖已结束");
        if (joined(s, l) >= l.places) throw fail("名额已满");
        Address a = address(u, r.num("address_id", 0));
        if (a == null) throw fail("请选择收货地址");
        for (LuckEntry e : s.luckEntries) if (e.luckId == l.id && e.userId == u.id) throw fail("您已参与本期抽奖");
        if (u.fruit < l.cost) throw fail("苹果数量不足");
        s.addFruit(u, -l.cost, "参与抽奖");
        LuckEntry e = new LuckEntry();
        e.id = s.nextLuckEntry++; e.userId = u.id; e.luckId = l.id; e.addressId = a.id; e.addTime = State.now();
        e.code = s.digits(8); e.sn = s.newSn("L");
        s.luckEntries.add(e);
        return m("code", e.code);
    }

    static String winnerCodes(State s, Luck l) {
        StringBuilder b = new StringBuilder();
        for (LuckEntry e : s.luckEntries) if (e.luckId == l.id && e.isWinner == 1) b.append(b.length() > 0 ? "," : "").append(e.code);
        return b.toString();
    }

    private static Object luckLog(Req r) {
        User u = r.user();
        State s = r.s;
        List<Object> rows = new ArrayList<>();
        for (int i = s.luckEntries.size() - 1; i >= 0; i--) {
            LuckEntry e = s.luckEntries.get(i);
            if (e.userId != u.id) continue;
            Luck l = null;
            for (Luck x : s.lucks) if (x.id == e.luckId) l = x;
            if (l == null) continue;
            rows.add(m("goods_info", m("goods_images", s.url(l.image), "goods_name", l.name),
                    "order_info", m("add_time", e.addTime, "code", e.code, "fruit_number", String.valueOf(l.cost), "is_winner", e.isWinner,
                            "order_id", e.id, "order_sn", e.sn, "status", l.drawn ? 1 : 0, "user_id", u.id,
                            "winner_code", l.drawn ? winnerCodes(s, l) : "")));
        }
        return State.page(rows, r.page());
    }

    // ================= messages =================
    private static Object messages(Req r) {
        User u = r.optUser();
        List<Message> all = new ArrayList<>(r.s.sysMessages);
        if (u != null) all.addAll(u.messages);
        all.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        List<Object> rows = new ArrayList<>();
        for (Message x : all) rows.add(m("add_time", x.addTime, "content", x.content, "is_read", 0, "msg_id", x.id, "title", x.title, "type", x.type));
        return State.page(rows, r.page());
    }

    private static Object leavingPost(Req r) {
        User u = r.user();
        State.Shop shop = r.s.shops.get(r.num("store_id", 0));
        if (shop == null) throw fail("店铺不存在");
        State.Leaving l = new State.Leaving();
        l.content = r.need("content", "请输入留言的内容");
        l.id = r.s.nextLeaving++; l.userId = u.id; l.storeId = shop.id; l.addTime = State.now();
        r.s.leavings.add(l);
        return "提交成功";
    }

    private static Object leavingIndex(Req r) {
        User u = r.user();
        List<Object> rows = new ArrayList<>();
        for (int i = r.s.leavings.size() - 1; i >= 0; i--) {
            State.Leaving l = r.s.leavings.get(i);
            if (l.userId != u.id) continue;
            rows.add(m("add_time", l.addTime, "back_time", l.replyTime, "back_content", l.reply, "content", l.content,
                    "leaving_id", l.id, "store_name", r.s.shops.get(l.storeId).name));
        }
        return State.page(rows, r.page());
    }

    // ================= store entering =================
    private static Object applyCategories(Req r) {
        State s = r.s;
        int id = r.num("cate_id", 0);
        List<Object> out = new ArrayList<>();
        List<State.Category> list = id == 0 ? s.categories : (s.cats.containsKey(id) ? s.cats.get(id).subs : new ArrayList<State.Category>());
        for (State.Category c : list) {
            List<Object> child = new ArrayList<>();
            for (State.Category x : c.subs) child.add(m("cate_id", x.id, "cate_name", x.name, "check", false));
            out.add(m("cate_id", c.id, "cate_name", c.name, "toggle", false, "child", child));
        }
        return out;
    }

    private static State.StoreApply approvedStore(User u) {
        if (u.store == null || u.store.status != 3) throw fail("店铺尚未审核通过");
        return u.store;
    }

    private static Object applyCategoryPost(Req r) {
        State.StoreApply a = approvedStore(r.user());
        List<String> ids = r.strings("cate_list");
        List<String> ok = new ArrayList<>();
        for (String id : ids) {
            try {
                if (r.s.cats.containsKey(Integer.parseInt(id))) ok.add(id);
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        if (ok.isEmpty()) throw fail("请选择经营类目！");
        long each = State.cents(r.s.seed.get("bond_per_category").getAsString());
        a.bondCates = ok;
        a.bond = money(each * ok.size());
        return m("bond", a.bond, "service", m("max", "5", "min", "1"));
    }

    private static Object applyStoreGet(Req r) {
        State.StoreApply a = r.user().store;
        return m("store", m("company_type", 1, "status", a == null ? 0 : a.status, "store_name", a == null ? "" : a.storeName,
                "store_type", 1, "status_notice", a == null ? "" : a.notice));
    }

    private static Object applyStorePost(Req r) {
        User u = r.user();
        if (u.store != null && u.store.status == 1) throw fail("您的申请正在审核中");
        if (u.store != null && u.store.status == 3) throw fail("您的店铺已审核通过");
        State.StoreApply a = new State.StoreApply();
        a.storeName = r.need("store_name", "请输入商家店铺名称");
        a.logo = r.need("logo", "请上传店铺logo");
        a.license = r.need("license", "请上传店铺营业执照");
        for (String c : r.strings("cate_list")) if (!c.isEmpty()) a.cates.add(c);
        if (a.cates.isEmpty()) throw fail("请选择经营类目");
        a.manager = r.need("manager_name", "请输入联系人姓名");
        if (!r.has("mobile")) throw fail("请输入联系人电话");
        a.mobile = r.mobile("mobile");
        r.checkCode(a.mobile, r.need("code", "请输入验证码"), "shop");
        a.status = 1;
        u.store = a;
        return "提交成功";
    }

    private static Object notice(Req r) {
        String type = r.str("type").isEmpty() ? "bond" : r.str("type");
        return m("notice", r.s.seed.get("bond_notice").getAsString(), "url", r.s.host + "/api/index/privacy?type=" + type);
    }

    static Map<String, Object> wechatPay(State s, String outTradeNo) {
        // The prepayid, noncestr and sign are random hex from the state, and appid and partnerid
        // are fixed. No order is created with WeChat Pay, and the sign is not computed over the
        // other fields, so the map has the shape of an app-pay reply but is not a valid one.
        return m("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", "wx" + s.hex(28),
                "package", "Sign=WXPay", "noncestr", s.hex(32), "timestamp", String.valueOf(State.now()), "sign", s.hex(32).toUpperCase(),
                "out_trade_no", outTradeNo);
    }

    static String alipayString(State s, String outTradeNo, String amount, String subject) {
        // The sign is random hex, not an RSA2 signature over the other parameters. The string
        // therefore has the layout of an Alipay app-pay order string but would not be accepted by
        // Alipay.
        return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&timestamp="
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "&version=1.0&biz_content="
                + "{\"out_trade_no\":\"" + outTradeNo + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + subject
                + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&sign=" + s.hex(64);
    }

    private static Object bondPayment(Req r) {
        User u = r.user();
        State.StoreApply a = approvedStore(u);
        long amount;
        try {
            amount = State.cents(r.need("bond", "请输入保证金金额"));
        } catch (NumberFormatException | ArithmeticException e) {
            throw fail("保证金金额格式不正确");
        }
        if (amount < 100) throw fail("缴纳金额不能小于1元");
        String sn = r.s.newSn("BD");
        u.pendingBond = money(amount);
        String type = r.str("type");
        if ("wechat".equals(type)) return wechatPay(r.s, sn);
        if ("alipay".equals(type)) return alipayString(r.s, sn, money(amount), "店铺保证金");
        throw fail("不支持的支付方式");
    }

    private static Object supplierApply(Req r) {
        User u = r.user();
        for (State.Supplier x : r.s.suppliers) if (x.userId == u.id && x.status == 1) throw fail("您的申请正在审核中");
        State.Supplier x = new State.Supplier();
        x.name = r.need("supplier_name", "请输入联系人姓名");
        if (!r.has("mobile")) throw fail("请输入联系人电话");
        x.mobile = r.mobile("mobile");
        x.address = r.need("address", "请选择省/市/区");
        x.detail = r.need("detail", "请选择详细地址");
        x.id = r.s.nextSupplier++; x.userId = u.id; x.status = 1; x.addTime = State.now();
        r.s.suppliers.add(x);
        return "提交成功";
    }

    // ================= uploads =================
    private static Object upload(Req r) {
        r.user();
        if (r.fileBytes == null || r.fileBytes.length == 0) throw fail("请选择要上传的图片");
        String ext = ".jpg";
        if (r.fileName != null && r.fileName.lastIndexOf('.') >= 0) ext = r.fileName.substring(r.fileName.lastIndexOf('.')).toLowerCase();
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        String type = r.str("type").replaceAll("[^A-Za-z0-9_]", "");
        String path = "uploads/" + (type.isEmpty() ? "image" : type) + "/" + r.s.hex(16) + ext;
        r.s.uploads.put(path, r.fileBytes);
        try {
            if (uploadDir == null) uploadDir = Files.createTempDirectory("backend-uploads");
            Path f = uploadDir.resolve(path);
            Files.createDirectories(f.getParent());
            Files.write(f, r.fileBytes);
        } catch (IOException e) {
            System.out.println("[backend] upload not written to disk: " + e);
        }
        return m("source_path", path, "file_path", r.s.url(path));
    }

    // ================= index data =================
    private static List<Object> banners(State s, String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            out.add(m("images", s.url(o.get("images").getAsString()), "mdata", o.get("mdata").getAsString(), "module", o.get("module").getAsString()));
        }
        return out;
    }

    private static Object indexIndex(Req r) {
        State s = r.s;
        List<Object> notice = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("notices")) notice.add(m("title", e.getAsString()));
        List<Object> tipData = new ArrayList<>();
        String[][] tips = {{"farm/index", "apple"}, {"exchangeGoods/index", "exchange"}, {"account/index", "balance"},
                {"team/index", "team"}, {"luckdraw/index", "luckdraw"}};
        for (int i = 0; i < tips.length; i++) tipData.add(m("icon", s.url("/files/tip" + (i + 1) + ".png"), "mdata", tips[i][0], "module", tips[i][1]));
        List<Object> tipList = new ArrayList<>();
        tipList.add(m("data", tipData, "type", "five"));
        return m("banner", banners(s, "banners"), "center_banner", banners(s, "center_banners"), "tips", tipList, "notice", notice);
    }

    private static Object version(Req r) {
        JsonObject v = r.s.seed.getAsJsonObject("version");
        String latest = v.get("version").getAsString();
        String client = r.str("version");
        int news = v.get("news").getAsInt() == 1 && compareVersions(client, latest) < 0 ? 1 : 0;
        return m("news", news, "info", v.get("info").getAsString(), "version", latest,
                "version_url", r.s.url(v.get("file").getAsString()), "force", v.get("force").getAsInt());
    }

    /** Compares "1.0" with "1.1.0" numerically; an empty or odd version counts as oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingInt(x[i]) : 0, q = i < y.length ? leadingInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingInt(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s.trim());
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /** The small web pages: agreement, privacy (and its withdraw/commission/bond variants), invite. */
    static String html(String page, Map<String, String> p, State s) {
        String type = p.containsKey("type") ? p.get("type") : "";
        String title, body;
        if (page.startsWith("agreement")) {
            title = "用户协议";
            body = "<p>欢迎使用新零售商城。注册即表示您同意遵守本协议，并对账号下的一切行为负责。</p><p>平台提供商品展示、交易、苹果兑换等服务。</p>";
        } else if (page.startsWith("invite")) {
            title = "邀请注册";
            body = "<p>您的好友邀请您加入新零售商城。</p><p>邀请码：<b>" + escape(p.containsKey("code") ? p.get("code") : "") + "</b></p>";
        } else if ("withdraw".equals(type)) {
            title = "提现协议";
            body = "<p>提现申请提交后由平台审核，审核通过后1-3个工作日内打款到您上传的收款码账户。</p>";
        } else if ("commission".equals(type)) {
            title = "佣金规则";
            body = "<p>您邀请的好友下单并确认收货后，您可获得订单商品金额一定比例的佣金，佣金计入余额。</p>";
        } else if ("bond".equals(type)) {
            title = "保证金说明";
            body = "<p>" + escape(s.seed.get("bond_notice").getAsString()) + "</p>";
        } else {
            title = "隐私政策";
            body = "<p>我们仅收集提供服务所必需的信息（手机号、收货地址、订单信息），不会向第三方出售您的个人信息。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
