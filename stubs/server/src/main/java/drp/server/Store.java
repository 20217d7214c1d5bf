// Backend stand-in for DRP's server: the in-memory tables of JSON rows, the shared domain lookups, and the JSON and date helpers.
package drp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
    static final String[] FLAGS = {"weatherAccess", "contructorAccess", "toolAccess", "staffAccess", "sessionAccess",
            "reminderAccess", "projectsFinanceInfoAccess", "problemAccess", "progressAccess", "effectiveActionsAccess",
            "dailyWorkerAccess", "materialAccess", "pictureAccess", "fundPaymentAccess", "allowToAddUser",
            "readMessageAccess", "writeMessageAccess", "letterAccess", "operationLicense"};
    static final String[] COMPANY_FLAGS = {"projectManagement", "userManagement", "readMessageAccess", "writeMessageAccess"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    // ---- tables

    Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    JsonObject get(String table, String id) {
        return id == null ? null : table(table).get(strip(id).toLowerCase());
    }

    JsonObject add(String table, JsonObject row) {
        if (s(row, "id") == null) row.addProperty("id", newId());
        row.addProperty("insertTime", now());
        table(table).put(s(row, "id"), row);
        return row;
    }

    JsonObject remove(String table, String id) {
        return id == null ? null : table(table).remove(strip(id).toLowerCase());
    }

    List<JsonObject> all(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table).values()) if (p.test(o)) out.add(o);
        return out;
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = all(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    // ---- domain lookups shared by the route groups

    JsonObject user(String id) {
        return get("users", id);
    }

    JsonObject userByPhone(String phone) {
        String p = phone == null ? "" : phone.replaceAll("\\s", "");
        return first("users", u -> p.equals(s(u, "phoneNumber")));
    }

    JsonObject company(String id) {
        JsonObject c = get("companies", id);
        if (c == null) throw new Req.Fail(404, "شرکت یافت نشد", "The company was not found.");
        return c;
    }

    JsonObject project(String id) {
        JsonObject p = get("projects", id);
        if (p == null) throw new Req.Fail(404, "پروژه یافت نشد", "The project was not found.");
        return p;
    }

    static Req.Fail denied() {
        return new Req.Fail(405, "شما مجوز انجام این کار را ندارید", "You are not authorized to do this.");
    }

    static String fullName(JsonObject u) {
        return u == null ? "" : s(u, "firstName") + " " + s(u, "lastName");
    }

    JsonObject membership(String userId, String companyId) {
        return first("companyUsers", m -> eq(m, "companyId", companyId) && eq(m, "applicationUserId", userId));
    }

    static boolean isOwner(JsonObject company, String userId) {
        return company != null && eq(company, "ownerUserId", userId);
    }

    /** The owner, or a member whose company flag (e.g. userManagement) is set. */
    boolean companyRight(String userId, JsonObject company, String flag) {
        if (isOwner(company, userId)) return true;
        JsonObject m = company == null ? null : membership(userId, s(company, "id"));
        return m != null && (flag == null || b(m, flag));
    }

    /** The user's access row in the project; the company owner gets a full row of type 1 made for him. */
    JsonObject access(String userId, JsonObject project) {
        if (project == null) return null;
        JsonObject row = first("accessLevels", a -> eq(a, "projectId", s(project, "id")) && eq(a, "applicationUserId", userId));
        if (row == null && isOwner(get("companies", s(project, "companyId")), userId)) row = add("accessLevels", fullAccess(project, userId));
        return row;
    }

    /** The caller's access row in the project, or 405. */
    JsonObject accessOrFail(String userId, JsonObject project) {
        JsonObject a = access(userId, project);
        if (a == null) throw denied();
        return a;
    }

    static JsonObject fullAccess(JsonObject project, String userId) {
        JsonObject row = obj("projectId", s(project, "id"), "applicationUserId", userId, "userType", 1);
        for (String f : FLAGS) row.addProperty(f, true);
        return row;
    }

    /** Report records of one kind for a project whose report date lies in [from, to]. */
    List<JsonObject> records(String kind, String projectId, LocalDate from, LocalDate to) {
        return all(kind, o -> eq(o, "projectId", projectId) && !day(s(o, "reportDate")).isBefore(from)
                && !day(s(o, "reportDate")).isAfter(to));
    }

    // ---- JSON helpers

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int n(JsonObject o, String k) {
        try {
            String v = s(o, k);
            return v == null ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            String v = s(o, k);
            return v == null ? 0 : Double.parseDouble(v.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static boolean eq(JsonObject o, String k, String v) {
        String x = s(o, k);
        return x != null && v != null && x.equalsIgnoreCase(strip(v));
    }

    /** Ids may arrive wrapped in quotes. */
    static String strip(String id) {
        return id == null ? null : id.replace("\"", "").trim();
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    // ---- dates: the app sends yyyy-M-d, yyyy/MM/dd (Jalali below year 1700), with or without a time;
    // the server answers yyyy-MM-ddTHH:mm:ss.

    static String now() {
        return ISO.format(LocalDateTime.now().withNano(0));
    }

    static LocalDateTime time(String s) {
        if (s == null || s.isBlank() || s.equals("null")) return null;
        try {
            String[] dt = s.trim().replace('/', '-').split("[T ]", 2);
            String[] ymd = dt[0].split("-");
            int y = Integer.parseInt(ymd[0]), m = Integer.parseInt(ymd[1]), d = Integer.parseInt(ymd[2]);
            LocalDate date = y < 1700 ? jalali(y, m, d) : LocalDate.of(y, m, d);
            int[] hms = {0, 0, 0};
            if (dt.length > 1) {
                String[] t = dt[1].replaceAll("[Zz]$", "").replaceAll("\\..*$", "").split(":");
                for (int i = 0; i < Math.min(3, t.length); i++) hms[i] = Integer.parseInt(t[i].trim());
            }
            return date.atTime(hms[0], hms[1], hms[2]);
        } catch (RuntimeException e) {
            throw new Req.Fail(400, "تاریخ نامعتبر است", "Invalid date: " + s);
        }
    }

    static LocalDate day(String s) {
        LocalDateTime t = time(s);
        return t == null ? null : t.toLocalDate();
    }

    static String iso(LocalDateTime t) {
        return t == null ? null : ISO.format(t);
    }

    static String iso(LocalDate d) {
        return d == null ? null : ISO.format(d.atStartOfDay());
    }

    /** Persian (Jalali) date to Gregorian, by the usual arithmetic of the 33-year cycle. */
    static LocalDate jalali(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8L + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return LocalDate.ofYearDay((int) gy, (int) days + 1);
    }
}
