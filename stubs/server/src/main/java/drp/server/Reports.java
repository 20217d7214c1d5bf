// Backend stand-in for DRP's server: reports over a date range built from the stored records (detail and summary tables, total costs, licences, pictures) and the day's PDF report.
package drp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static drp.server.Store.*;

final class Reports {
    /** The record type of each ItemType ordinal (10 is the reminders; 11 and 16 are not asked for). */
    private static final String[] ITEM_TYPES = {"Weather", "Contructor", "DailyWorker", "Staff", "Tool", "Material", "FundsPayment",
            "FinanceInfo", "Seasion", "Problem", null, null, "Progress", "Letter", "EffectiveAction", "OperationLicense"};
    private static final Set<String> SUMMABLE = Set.of("workManQty", "technicalWorkerQty", "simpleWorkerQty", "expertQty", "amount",
            "cost", "wage", "qty", "days", "count");
    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        String[] l = {"reportDate", "تاریخ گزارش", "climate", "وضعیت هوا", "atmosphere", "وضعیت جوی", "minDegree", "حداقل دما",
                "maxDegree", "حداکثر دما", "description", "توضیحات", "contructorName", "پیمانکار", "activityTypeName", "نوع فعالیت",
                "workManQty", "استادکار", "technicalWorkerQty", "کارگر فنی", "simpleWorkerQty", "کارگر ساده", "expertQty", "کارشناس",
                "operationDescription", "شرح عملیات", "location", "محل", "amount", "مقدار", "unit", "واحد", "cost", "هزینه",
                "activityCode", "کد فعالیت", "dailyWorkerName", "نام کارگر", "enterTime", "زمان ورود", "exitTime", "زمان خروج",
                "activityType", "نوع فعالیت", "servingLocation", "محل خدمت", "wage", "دستمزد", "staffName", "نام کارمند",
                "presentationStatus", "وضعیت حضور", "servingLocationName", "محل خدمت", "toolsName", "ماشین آلات", "qty", "تعداد",
                "workingStatus", "وضعیت کارکرد", "materialsName", "مصالح", "exitAndEnter", "ورود", "statement", "شرح",
                "payerName", "پرداخت کننده", "costTypeName", "نوع هزینه", "counterPartyName", "طرف حساب", "pictureUrl", "تصویر",
                "projectsFinanceInfoesStatement", "شرح", "startDate", "تاریخ شروع", "endDate", "تاریخ پایان", "name", "عنوان",
                "title", "عنوان", "statetment", "شرح", "plan", "برنامه", "actual", "واقعی", "number", "شماره", "subject", "موضوع",
                "date", "تاریخ", "enterExit", "وارده", "senderReceiverName", "فرستنده/گیرنده", "text", "اقدام", "verifier", "تایید کننده",
                "days", "روز", "count", "تعداد", "pictureName", "نام تصویر", "caption", "توضیح"};
        for (int i = 0; i < l.length; i += 2) LABELS.put(l[i], l[i + 1]);
    }

    private final BackendStandIn srv;
    private final Store db;

    Reports(BackendStandIn srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    void routes() {
        srv.on("GET api/Reporting/GetReport/{}", this::report);
        srv.on("GET api/Reporting/GetSummary/{}", this::summary);
        srv.on("GET api/Reporting/GetTotalCostOfAllTables/{}", this::totalCosts);
        srv.on("GET api/PdfCreator/GetPdfReport/{}", this::pdfReport);
        srv.on("GET api/OperationLicense/GetFullOperationLicenseByProjectIdForReporting/{}", this::fullLicenses);
        srv.on("GET api/Pictures/PicturesReporting/{}", r -> {
            JsonArray a = new JsonArray();
            records(r, r.p(0), "Picture").forEach(a::add);
            return a;
        });
    }

    /** The records of one type in the request's project and date range (startDate/endDate, any case). */
    private List<JsonObject> records(Req r, String projectId, String table) {
        JsonObject p = db.project(projectId);
        db.accessOrFail(r.userId, p);
        LocalDate from = day(r.need("startDate", "تاریخ شروع را وارد کنید", "StartDate is required."));
        LocalDate to = day(r.need("endDate", "تاریخ پایان را وارد کنید", "EndDate is required."));
        if (to.isBefore(from)) throw new Req.Fail(400, "تاریخ پایان باید بعد از تاریخ شروع باشد", "EndDate is before StartDate.");
        if (table.equals("Reminder")) return db.all("reminders", x -> eq(x, "projectId", s(p, "id"))
                && !day(s(x, "reportDate")).isBefore(from) && !day(s(x, "reportDate")).isAfter(to));
        return db.records(table, s(p, "id"), from, to);
    }


    /** The app's report form: [ {column: label}, [ rows ], {column: summable} ]; no rows is 404. */
    private static JsonArray table(List<String> columns, List<JsonObject> rows) {
        if (rows.isEmpty()) throw new Req.Fail(404, "موردی یافت نشد", "Nothing was found in this date range.");
        JsonObject labels = new JsonObject(), sums = new JsonObject();
        for (String c : columns) {
            labels.addProperty(c, LABELS.getOrDefault(c, c));
            sums.addProperty(c, SUMMABLE.contains(c));
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String c : columns) {
                JsonElement v = row.get(c);
                o.add(c, v == null || v.isJsonNull() ? new JsonPrimitive("") : v);
            }
            data.add(o);
        }
        JsonArray out = new JsonArray();
        out.add(labels);
        out.add(data);
        out.add(sums);
        return out;
    }

    private Object report(Req r) {
        int type = r.p(0).matches("\\d{1,2}") ? Integer.parseInt(r.p(0)) : -1;
        if (type == 10) return table(List.of("reportDate", "title", "statetment"), records(r, r.s("projectId"), "Reminder"));
        if (type < 0 || type >= ITEM_TYPES.length || ITEM_TYPES[type] == null)
            throw new Req.Fail(404, "گزارش یافت نشد", "No such report type.");
        DailyReports.Kind k = DailyReports.kind(ITEM_TYPES[type]);
        return table(List.of(k.columns()), records(r, r.s("projectId"), k.table()));
    }

    private Object summary(Req r) {
        String pid = r.s("projectId");
        switch (r.p(0)) {
            case "0": return group(records(r, pid, "Weather"), x -> true, "climate", "", "days");
            case "1": return group(records(r, pid, "Weather"), x -> true, "atmosphere", "", "days");
            case "2": return group(records(r, pid, "Contructor"), x -> true, "contructorName",
                    "workManQty technicalWorkerQty simpleWorkerQty expertQty cost", null);
            case "3": return group(records(r, pid, "Staff"), x -> true, "staffName", "wage", "days");
            case "4": return group(records(r, pid, "DailyWorker"), x -> true, "dailyWorkerName", "wage", "days");
            case "5": return group(records(r, pid, "Tool"), x -> true, "toolsName", "qty wage", "days");
            case "6": return group(records(r, pid, "Material"), x -> b(x, "exitAndEnter"), "materialsName unit", "amount wage", null);
            case "7": return group(records(r, pid, "Material"), x -> !b(x, "exitAndEnter"), "materialsName unit", "amount wage", null);
            case "8": return group(records(r, pid, "OperationLicense"), x -> true, "subject unit", "amount", "count");
            default: throw new Req.Fail(404, "گزارش یافت نشد", "No such summary type.");
        }
    }

    /** Rows grouped by the key columns, with sums, and the number of days ("days") or records ("count") of each group. */
    private static JsonArray group(List<JsonObject> recs, Predicate<JsonObject> which, String keys, String sums, String counter) {
        List<String> keyCols = List.of(keys.split(" ")), sumCols = sums.isEmpty() ? List.of() : List.of(sums.split(" "));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Map<String, Set<String>> days = new LinkedHashMap<>();
        for (JsonObject rec : recs) {
            if (!which.test(rec)) continue;
            StringBuilder key = new StringBuilder();
            for (String k : keyCols) key.append(s(rec, k)).append('\u0001');
            JsonObject g = groups.computeIfAbsent(key.toString(), x -> {
                JsonObject o = new JsonObject();
                for (String k : keyCols) o.add(k, rec.get(k));
                for (String c : sumCols) o.addProperty(c, BigDecimal.ZERO);
                return o;
            });
            for (String c : sumCols) g.addProperty(c, g.get(c).getAsBigDecimal().add(BigDecimal.valueOf(d(rec, c))));
            days.computeIfAbsent(key.toString(), x -> new HashSet<>()).add("count".equals(counter) ? s(rec, "id") : s(rec, "reportDate"));
        }
        List<String> columns = new ArrayList<>(keyCols);
        columns.addAll(sumCols);
        if (counter != null) columns.add(counter);
        for (Map.Entry<String, JsonObject> e : groups.entrySet()) {
            for (String c : sumCols) e.getValue().addProperty(c, DailyReports.number(e.getValue().get(c).getAsBigDecimal().toPlainString()));
            if (counter != null) e.getValue().addProperty(counter, days.get(e.getKey()).size());
        }
        return table(columns, new ArrayList<>(groups.values()));
    }

    private Object totalCosts(Req r) {
        String[][] cats = {{"Contructor", "cost", "Contractors", "پیمانکاران", "FF2196F3"},
                {"DailyWorker", "wage", "DailyWorkers", "کارگران روزمزد", "FF4CAF50"}, {"Staff", "wage", "Staffs", "کارکنان", "FFFF9800"},
                {"Tool", "wage", "Tools", "ماشین آلات", "FF9C27B0"}, {"Material", "wage", "Materials", "مصالح", "FFF44336"},
                {"FundsPayment", "cost", "FundsPayments", "پرداخت وجوه", "FF009688"},
                {"FinanceInfo", "cost", "ProjectsFinanceInfoes", "اطلاعات مالی", "FF795548"}};
        JsonArray items = new JsonArray();
        long total = 0;
        for (String[] c : cats) {
            long sum = 0;
            for (JsonObject rec : records(r, r.p(0), c[0])) sum += (long) d(rec, c[1]);
            total += sum;
            items.add(obj("name", c[2], "persianName", c[3], "value", sum, "color", c[4]));
        }
        JsonArray out = new JsonArray();
        out.add(items);
        out.add(obj("totalCost", total));
        return out;
    }

    private Object fullLicenses(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject rec : records(r, r.p(0), "OperationLicense")) {
            List<JsonObject> ev = db.all("verifications", v -> eq(v, "entityType", "OperationLicense") && eq(v, "entityId", s(rec, "id")));
            JsonObject last = ev.isEmpty() ? null : ev.get(ev.size() - 1), u = last == null ? null : db.user(s(last, "userId"));
            a.add(obj("id", s(rec, "id"), "systemNumber", n(rec, "systemNumber"), "number", s(rec, "number"), "subject", s(rec, "subject"),
                    "location", s(rec, "location"), "amount", s(rec, "amount"), "unit", s(rec, "unit"), "verifier", s(rec, "verifier"),
                    "pictureUrl", s(rec, "pictureUrl"), "reportDate", s(rec, "reportDate"),
                    "accepterName", u == null ? null : fullName(u), "accepterMobile", s(u, "phoneNumber"),
                    "acceptDate", s(last, "time"), "accepterUserType", s(last, "userType")));
        }
        return a;
    }

    // ---- the day's PDF report: a hand-written PDF listing the day's records (the standard font has no Persian glyphs: shown as '?')

    private Object pdfReport(Req r) {
        JsonObject p = db.project(r.p(0));
        db.accessOrFail(r.userId, p);
        LocalDate d = day(r.need("date", "تاریخ را وارد کنید", "The date is required."));
        List<String> lines = new ArrayList<>(List.of("DRP daily report", "Project: " + s(p, "name"), "Date: " + d, ""));
        for (DailyReports.Kind k : DailyReports.KINDS) {
            List<JsonObject> recs = db.records(k.table(), s(p, "id"), d, d);
            if (recs.isEmpty()) continue;
            lines.add(k.table() + " (" + recs.size() + ")");
            for (JsonObject rec : recs) {
                StringBuilder sb = new StringBuilder("  -");
                for (String c : k.columns())
                    if (!c.equals("reportDate") && s(rec, c) != null && !s(rec, c).isEmpty()) sb.append(' ').append(c).append(": ").append(s(rec, c)).append(';');
                sb.append(" verify: ").append(n(rec, "verify"));
                for (int i = 0; i < sb.length(); i += 95) lines.add((i == 0 ? "" : "    ") + sb.substring(i, Math.min(sb.length(), i + 95)));
            }
        }
        if (lines.size() == 4) lines.add("No records.");
        return new JsonPrimitive(srv.storeFile(pdf(lines)));
    }

    static byte[] pdf(List<String> lines) {
        int perPage = 54, pages = (lines.size() + perPage - 1) / perPage;
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int pg = 0; pg < pages; pg++) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 40 810 Td\n");
            for (String line : lines.subList(pg * perPage, Math.min(lines.size(), (pg + 1) * perPage))) {
                StringBuilder esc = new StringBuilder();
                for (char c : line.toCharArray()) esc.append(c > 126 || c < 32 ? "?" : c == '(' || c == ')' || c == '\\' ? "\\" + c : String.valueOf(c));
                text.append("T* (").append(esc).append(") Tj\n");
            }
            text.append("ET");
            int pageNo = objects.size() + 1;
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (pageNo + 1) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            kids.append(pageNo).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
