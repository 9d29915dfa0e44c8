/*
 * Stand-in for the app's REST backend, used by the launcher and the tests: a small HTTP server on
 * the JDK's com.sun.net.httpserver, bound to a free loopback port. It routes /api/... to the
 * handlers in UserApi and ShopApi, /admin/... (the merchant's side, no app screen) to AdminApi,
 * serves /files/... (generated PNGs, the update package, uploads) and the agreement/privacy pages.
 * Every API answer is {"code":1000,"msg":...,"retval":...}; 1105 = no or unknown token,
 * 1188 = wrong pay password, 1001 = refused input, 1404 = unknown path.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStub {
    interface Handler { Object handle(Req r); }

    /** A handler result that carries its own success message. */
    static final class Reply {
        final String msg; final Object retval;
        Reply(String msg, Object retval) { this.msg = msg; this.retval = retval; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    final State st;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> adminRoutes = new HashMap<>();
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private byte[] apk;

    private BackendStub(Path seed) throws IOException {
        st = new State(seed);
        UserApi.register(this);
        ShopApi.register(this);
        AdminApi.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        st.host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free loopback port, seeded from system property backend.seed (default stubs/backend/seed.json). */
    public static BackendStub start() {
        try {
            return new BackendStub(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        } catch (IOException e) {
            throw new IllegalStateException("backend stub could not start: " + e, e);
        }
    }

    /** "http://127.0.0.1:PORT/api/" */
    public String baseUrl() { return st.host + "/api/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (any type), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) {
            for (int i = st.sms.size() - 1; i >= 0; i--) if (st.sms.get(i).mobile.equals(mobile)) return st.sms.get(i).code;
            return null;
        }
    }

    /** Runs an admin call (path like "ship" or "/admin/ship") and returns the JSON answer. */
    public String admin(String path, Map<String, String> params) {
        String p = path.replaceFirst("^/?(admin/)?", "");
        Map<String, Object> answer = dispatch(adminRoutes, "POST", p, new LinkedHashMap<>(params), "", null);
        System.out.println("[backend] admin " + p + " " + params + " -> " + answer.get("code"));
        return gson.toJson(answer);
    }

    void route(String key, Handler h) { routes.put(key, h); }

    void adminRoute(String key, Handler h) { adminRoutes.put(key, h); }

    // ---------------- HTTP ----------------
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Req probe = new Req(st, method, path, params, ex.getRequestHeaders().getFirst("token"));
            if (ct.toLowerCase().contains("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
                if (m.find()) parseMultipart(body, m.group(1), params, probe);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/api/index/agreement") || path.startsWith("/api/index/privacy") || path.startsWith("/api/index/invite")) {
                String html = UserApi.html(path.substring(11), params, st);
                System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> page");
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer;
            if (path.startsWith("/api/")) {
                answer = dispatch(routes, method, path.substring(5), params, probe.token, probe);
            } else if (path.startsWith("/admin/")) {
                answer = dispatch(adminRoutes, method, path.substring(7), params, "", probe);
            } else {
                answer = State.m("code", 1404, "msg", "接口不存在：" + path, "retval", null);
            }
            System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> " + answer.get("code")
                    + (((Integer) answer.get("code")) == 1000 ? "" : " " + answer.get("msg")));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(State.m("code", 1500, "msg", "服务器错误：" + e, "retval", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(Map<String, Handler> table, String method, String path, Map<String, String> params,
                                         String token, Req probe) {
        path = path.replaceAll("/+$", "");
        Handler h = table.get(method + " " + path);
        if (h == null) h = table.get(path);
        if (h == null) return State.m("code", 1404, "msg", "接口不存在：" + path, "retval", null);
        Req r = new Req(st, method, path, params, token);
        if (probe != null) { r.fileBytes = probe.fileBytes; r.fileName = probe.fileName; }
        synchronized (st) {
            try {
                st.expireOrders();
                Object out = h.handle(r);
                if (out instanceof Reply) return State.m("code", 1000, "msg", ((Reply) out).msg, "retval", ((Reply) out).retval);
                return State.m("code", 1000, "msg", "success", "retval", out == null ? "" : out);
            } catch (Req.ApiError e) {
                return State.m("code", e.code, "msg", e.getMessage(), "retval", null);
            } catch (RuntimeException e) { // a stand-in bug or unreadable input: answer, don't hang up
                e.printStackTrace();
                return State.m("code", 1500, "msg", "服务器错误：" + e, "retval", null);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (st) {
            data = st.uploads.get(name);
        }
        if (data != null) {
            type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g$") ? "image/jpeg" : "application/octet-stream";
        } else if (name.endsWith(".apk")) {
            data = apk();
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            data = png(name);
            type = "image/png";
        } else {
            System.out.println("[backend] GET /files/" + name + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("[backend] GET /files/" + name + " -> " + data.length + " bytes");
        send(ex, 200, type, data);
    }

    /** A small solid-colour PNG whose colour comes from the file name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] b = pngCache.get(name);
        if (b != null) return b;
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        float hue = (name.hashCode() & 0xffff) / 65535f;
        Color c = Color.getHSBColor(hue, 0.45f, 0.9f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, (x < 8 || y < 8 || x > 111 || y > 111) ? c.darker().getRGB() : c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        b = out.toByteArray();
        pngCache.put(name, b);
        return b;
    }

    /** The update package: a zip (an APK is a zip) with a manifest placeholder and 64 KB of filler. */
    private synchronized byte[] apk() throws IOException {
        if (apk != null) return apk;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            // The manifest written here is plain XML text, and the package holds no code and no
            // signature, unlike a real Android package, whose AndroidManifest.xml is compiled
            // binary XML and which Android's installer accepts only when signed.
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<manifest package=\"com.mibebex.newretail\" versionName=\"" + st.seed.getAsJsonObject("version").get("version").getAsString()
                    + "\"/>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            z.setLevel(0);
            z.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[64 * 1024];
            new java.util.Random(1).nextBytes(filler);
            z.write(filler);
            z.closeEntry();
        }
        apk = out.toByteArray();
        return apk;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v); // the body comes after the query, so body fields win
        }
    }

    /** Fields go to params (first one of a name wins); the first part with a filename is the file. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = Math.max(start, next - 2);
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd >= 0 && hdrEnd < end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Matcher nm = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
                if (fn.find()) {
                    if (r.fileBytes == null) { r.fileBytes = content; r.fileName = fn.group(1); }
                } else if (nm.find() && !params.containsKey(nm.group(1))) {
                    params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Runs the stand-in on its own until killed: prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        BackendStub b = start();
        System.out.println("[backend] listening at " + b.baseUrl());
        Thread.currentThread().join();
    }
}
