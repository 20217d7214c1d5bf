// Backend stand-in for DRP's server: an HTTP server on 127.0.0.1 that stores what the app sends and answers from it; billing answers unpaid.
package drp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests start it in-process on a fresh in-memory store ({@link #start(int)}, {@link #stop()}). There is no SMS
 * gateway and no payment gateway: {@link #smsCode(String)} reads the code made for a mobile number, and only
 * {@link #giveCredit(String, int, int)} gives a company paid credit.
 */
public final class BackendStandIn {
    public static final int DEFAULT_PORT = 5201;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * Users, tokens and uploaded files live only in these in-memory maps and the Store, so all of
     * them are lost when the process stops.
     */
    final Store db = new Store();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Reply> files = new HashMap<>();
    final String base;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        // Bound to the loopback address only, so it accepts no connections from other hosts. A
        // port of 0 lets the system pick a free port, which base and port() then report.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        new Accounts(this).routes();
        new Projects(this).routes();
        new DailyReports(this).routes();
        new Reports(this).routes();
        http.createContext("/", this::exchange);
    }

    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn s = new BackendStandIn(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("DRP backend stand-in listening on " + s.base + "/");
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Test-only: the last SMS code made for this mobile number (register or forgot password), or null. */
    public synchronized String smsCode(String mobile) {
        List<JsonObject> codes = db.all("smsCodes", c -> Store.eq(c, "phoneNumber", mobile));
        return codes.isEmpty() ? null : Store.s(codes.get(codes.size() - 1), "code");
    }

    /** Test-only: the id of the company with this name, or null. */
    public synchronized String companyId(String name) {
        JsonObject c = db.first("companies", o -> name.equals(Store.s(o, "name")));
        return c == null ? null : Store.s(c, "id");
    }

    /** Test-only: the company has paid credit from today for {@code days} days and {@code userCount} user seats. */
    public synchronized void giveCredit(String companyId, int days, int userCount) {
        if (db.get("companies", companyId) == null) throw new IllegalArgumentException("No company " + companyId);
        LocalDate today = LocalDate.now();
        db.table("credits").put(companyId.toLowerCase(), Store.obj("id", Store.newId(), "startDate", Store.iso(today),
                "endDate", Store.iso(today.plusDays(days)), "userCount", userCount));
    }

    /** Test-only: the payments billing refused, as the app sent them. */
    public synchronized List<JsonObject> paymentAttempts() {
        return db.all("paymentAttempts", o -> true);
    }

    /** Test-only: a newer app release, as the operator publishes it; its APK is served from the returned URL. */
    public synchronized String addVersion(int versionCode, byte[] apk, boolean isForce) {
        String url = storeFile(apk);
        db.add("versions", Store.obj("versionCode", versionCode, "url", url, "isForce", isForce));
        return url;
    }

    /** Test-only: an active sale plan, as the operator seeds them (buying one stays refused); its id. */
    public synchronized String addSalePlan(String name, int price, int userCount) {
        return Store.s(db.add("salePlans", Store.obj("name", name, "price", price, "companyCount", 1, "userCount", userCount,
                "projectCount", 5, "validTime", 365, "discountPercent", 0, "isActive", true)), "id");
    }

    // ---- routing: "METHOD api/Path/{}/..." with {} for a path parameter; matching ignores case and a trailing "/"

    interface Handler {
        Object handle(Req r);
    }

    private record Route(String method, String[] segs, boolean anon, Handler h) {
        int literals() {
            int n = 0;
            for (String s : segs) if (!s.equals("{}")) n++;
            return n;
        }
    }

    void on(String spec, Handler h) {
        add(spec, false, h);
    }

    void anon(String spec, Handler h) {
        add(spec, true, h);
    }

    private void add(String spec, boolean anon, Handler h) {
        String[] mp = spec.split(" ", 2);
        routes.add(new Route(mp[0], mp[1].split("/"), anon, h));
    }

    /** A reply other than a 200 JSON body. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Reply error(int status, String fa, String en) {
        return Reply.json(status, Store.obj("error", fa, "nativeError", en, "error_description", en));
    }

    /** Keeps an uploaded or generated file and gives its absolute URL, which this server serves. */
    String storeFile(byte[] data) {
        String type = "application/octet-stream", ext = ".bin";
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) { type = "image/jpeg"; ext = ".jpg"; }
        else if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') { type = "image/png"; ext = ".png"; }
        else if (data.length > 3 && data[0] == '%' && data[1] == 'P') { type = "application/pdf"; ext = ".pdf"; }
        String name = Store.newId() + ext;
        files.put(name, new Reply(200, type, data));
        return base + "/files/" + name;
    }

    private void exchange(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = dispatch(ex, uri, raw);
            }
        } catch (Req.Fail f) {
            reply = error(f.status, f.fa, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "خطای سرور", "Server error: " + e);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + uri + " -> " + reply.status);
        if (reply.body == null || reply.status == 204) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, URI uri, byte[] raw) {
        List<String> segs = new ArrayList<>();
        for (String s : uri.getRawPath().split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        if (segs.size() == 2 && segs.get(0).equalsIgnoreCase("files") && ex.getRequestMethod().equals("GET")) {
            Reply f = files.get(segs.get(1));
            if (f == null) throw new Req.Fail(404, "فایل یافت نشد", "File not found.");
            return f;
        }
        Route best = null;
        List<String> params = null;
        for (Route r : routes) {
            if (!r.method.equalsIgnoreCase(ex.getRequestMethod()) || r.segs.length != segs.size()) continue;
            List<String> ps = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < r.segs.length && ok; i++) {
                if (r.segs[i].equals("{}")) ps.add(segs.get(i));
                else ok = r.segs[i].equalsIgnoreCase(segs.get(i));
            }
            if (ok && (best == null || r.literals() > best.literals())) {
                best = r;
                params = ps;
            }
        }
        if (best == null) throw new Req.Fail(404, "آدرس یافت نشد", "No route for " + ex.getRequestMethod() + " " + uri.getPath());
        Req req = new Req(params, query(uri.getRawQuery()), raw, ex.getRequestHeaders().getFirst("Content-Type"));
        if (!best.anon) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("(?i)^\\s*bearer\\s+", "").trim();
            req.userId = tokens.get(token);
            if (req.userId == null) throw new Req.Fail(401, "لطفا دوباره وارد شوید", "Authorization has been denied for this request.");
        }
        Object out = best.h.handle(req);
        return out instanceof Reply ? (Reply) out : Reply.json(200, (JsonElement) out);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8).toLowerCase(), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
