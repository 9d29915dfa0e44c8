/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: one parsed request
 * (query and form parameters, the uploaded file of a multipart body, the token header) with the
 * checks the handlers share, and ApiError, the refusal that becomes {code, msg}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Req {
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    final State s;
    final String method, path;
    final Map<String, String> p;
    final String token;
    byte[] fileBytes;
    String fileName;

    Req(State s, String method, String path, Map<String, String> params, String token) {
        this.s = s; this.method = method; this.path = path; this.p = params; this.token = token == null ? "" : token.trim();
    }

    static ApiError fail(String msg) { return new ApiError(1001, msg); }

    boolean has(String k) { return p.containsKey(k) && !p.get(k).trim().isEmpty(); }

    String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    /** Non-empty value or a refusal with the given message. */
    String need(String k, String msg) {
        String v = str(k);
        if (v.isEmpty()) throw fail(msg);
        return v;
    }

    int num(String k, int def) {
        String v = str(k);
        if (v.isEmpty()) return def;
        try {
            return new java.math.BigDecimal(v).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int page() { return num("page", 1); }

    String mobile(String k) {
        String m = need(k, "请输入手机号");
        if (!MOBILE.matcher(m).matches()) throw fail("手机号格式不正确");
        return m;
    }

    State.User optUser() {
        Integer id = token.isEmpty() ? null : s.tokens.get(token);
        return id == null ? null : s.users.get(id);
    }

    State.User user() {
        State.User u = optUser();
        if (u == null) throw new ApiError(1105, token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        return u;
    }

    /** Ids sent as a JSON array ("[1,2]", "[\"3\",\"7\"]") or as "1,2". */
    List<Integer> ids(String k) {
        List<Integer> out = new ArrayList<>();
        for (String v : strings(k)) {
            try {
                out.add(new java.math.BigDecimal(v).intValue());
            } catch (NumberFormatException ignored) {
                // skip what is not a number
            }
        }
        return out;
    }

    List<String> strings(String k) {
        List<String> out = new ArrayList<>();
        String v = str(k);
        if (v.isEmpty()) return out;
        if (v.startsWith("[")) {
            for (JsonElement e : json(k).getAsJsonArray()) if (!e.isJsonNull()) out.add(e.getAsString().trim());
        } else {
            for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    JsonElement json(String k) {
        try {
            return JsonParser.parseString(str(k));
        } catch (RuntimeException e) {
            throw fail("参数格式错误：" + k);
        }
    }

    JsonArray jsonArray(String k) {
        JsonElement e = json(k);
        if (!e.isJsonArray()) throw fail("参数格式错误：" + k);
        return e.getAsJsonArray();
    }

    /** Checks and uses up the last SMS code sent to mobile for one of the given types. */
    void checkCode(String mobile, String code, String... types) {
        if (code.isEmpty()) throw fail("请输入验证码");
        long now = State.now();
        for (int i = s.sms.size() - 1; i >= 0; i--) {
            State.Sms m = s.sms.get(i);
            if (!m.mobile.equals(mobile)) continue;
            boolean typeOk = false;
            for (String t : types) typeOk |= t.equals(m.type);
            if (!typeOk) continue;
            if (m.used || now - m.time > 600 || !m.code.equals(code)) break;
            m.used = true;
            return;
        }
        throw fail("验证码错误或已失效");
    }

    void checkPayPasswd(State.User u, String pass) {
        if (u.payPasswd == null) throw fail("请先设置支付密码");
        if (pass.isEmpty()) throw fail("请输入交易密码");
        if (!u.payPasswd.equals(pass)) throw new ApiError(1188, "支付密码错误，请重试");
    }
}
