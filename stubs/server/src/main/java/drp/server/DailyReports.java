// Backend stand-in for DRP's server: the daily report's record types behind one table-driven handler (add, list, get, edit, verify, delete, upload), their name lists, cost types and counterparties, badges, copy and the calendar.
package drp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static drp.server.Store.*;

final class DailyReports {
    /**
     * One record type. Paths (under api/, "-" when absent): create, list by project and date, get by id, edit,
     * verify all of a date, verify one, delete, and the controller of its MediaUpload. Fields: "key" text,
     * "key:i" int, "key:n" number kept as text, "key:b" boolean, "key:d" date, "key:t" date and time,
     * "key:c" a counterparty object, "keyId>out" a name looked up by id, "out=key" a copy under another name.
     */
    record Kind(String table, String flag, String badge, String[] paths, String[] fields, String[] columns) {
        String path(int i) {
            return paths[i].equals("-") ? null : "api/" + paths[i];
        }
    }

    private static Kind kind(String table, String flag, String badge, String paths, String fields, String columns) {
        return new Kind(table, flag, badge, paths.split(" "), fields.split(" "), columns.split(" "));
    }

    static final List<Kind> KINDS = List.of(
            kind("Weather", "weatherAccess", "weather",
                    "Weathers Weathers/GetWeatherByProjectId Weathers/GetWeatherById Weathers/PutWeather Weathers/VerifyWeathers - DeleteWeather -",
                    "climate:i atmosphere:i minDegree:i maxDegree:i description date:d",
                    "reportDate climate atmosphere minDegree maxDegree description"),
            kind("Contructor", "contructorAccess", "contructors",
                    "Contructors Contructors/GetContructorByProjectId Contructors/GetContructorById Contructors/PutContructor Contructors/VerifyContructor Contructors/VerifyCurrentContructor DeleteContructor -",
                    "workManQty:i technicalWorkerQty:i simpleWorkerQty:i expertQty:i operationDescription location amount:n unit cost:n description activityCode"
                            + " activityTypeId>activityTypeName contructorNameId>contructorName workMan=workManQty technicalWorker=technicalWorkerQty simpleWorker=simpleWorkerQty",
                    "reportDate contructorName activityTypeName workManQty technicalWorkerQty simpleWorkerQty expertQty operationDescription location amount unit cost activityCode description"),
            kind("DailyWorker", "dailyWorkerAccess", "dailyWorker",
                    "DailyWorkers DailyWorkers/GetDailyWorkerByprojectId DailyWorkers/GetDailyWorkerById DailyWorkers/PutDailyWorker DailyWorkers/VerifyDailyWorkers DailyWorkers/VerifyCurrentDailyWorker DeleteDailyWorker -",
                    "enterTime:t exitTime:t activityType servingLocation wage:n description activityCode dailyWorkerNameId>dailyWorkerName",
                    "reportDate dailyWorkerName enterTime exitTime activityType servingLocation wage activityCode description"),
            kind("Staff", "staffAccess", "staffs",
                    "Staffs Staffs/GetStaffByProjectId Staffs/GetStaffById Staffs/PutStaff Staffs/VerifyStaffs Staffs/VerifyCurrentStaff DeleteStaff -",
                    "enterTime:t exitTime:t presentationStatus:i wage:n description activityCode servingLocationId>servingLocationName staffNameId>staffName",
                    "reportDate staffName presentationStatus enterTime exitTime servingLocationName wage activityCode description"),
            kind("Tool", "toolAccess", "tools",
                    "Tools Tools/GetToolsByProjectId Tools Tools/PutTools Tools/VerifyTools Tools/VerifyCurrentTool DeleteTools -",
                    "qty:i enterTime:t exitTime:t workingStatus:i servingLocation wage:n description activityCode"
                            + " activityTypeId>activityTypeName contructorId>contructorName toolsNameId>toolsName count=qty",
                    "reportDate toolsName contructorName activityTypeName qty workingStatus enterTime exitTime servingLocation wage activityCode description"),
            kind("Material", "materialAccess", "materials",
                    "Materials Materials/GetMaterialsByProjectId Materials/GetMaterialsById Materials/PutMaterials Materials/VerifyMaterials Materials/VerifyCurrentMaterial DeleteMaterials Materials",
                    "unit amount:n exitAndEnter:b wage:n description activityCode pictureUrl materialsNameId>materialsName contructorNameId>contructorName"
                            + " name=materialsName counterParty=contructorName counterPartyName=contructorName counterPartyId=contructorNameId",
                    "reportDate materialsName contructorName amount unit exitAndEnter wage activityCode description"),
            kind("FundsPayment", "fundPaymentAccess", "fundsPayments",
                    "FundsPayments FundsPayments/GetFundPaymentsJustByProjectId FundsPayments/GetFundsPaymentsById FundsPayments/PutFundsPayments FundsPayments/VerifyFundsPayments FundsPayments/VerifyCurrentFundsPayments DeleteFundsPayments FundsPayments",
                    "statement cost:n description activityCode pictureUrl payerId>payerName costTypeId>costTypeName counterParty:c ReportDate=reportDate",
                    "reportDate statement payerName costTypeName counterPartyName cost activityCode description pictureUrl"),
            kind("FinanceInfo", "projectsFinanceInfoAccess", "projectsfinanceInfo",
                    "ProjectsFinanceInfoes ProjectsFinanceInfoes/GetProjectsFinanceInfoByProjectId ProjectsFinanceInfoes/GetProjectsFinanceInfoById ProjectsFinanceInfoes/PutProjectsFinanceInfo ProjectsFinanceInfoes/VerifyProjectsFinanceInfo ProjectsFinanceInfoes/VerifyCurrentProjectsFinanceInfo DeleteProjectsFinanceInfo ProjectsFinanceInfoes",
                    "startDate:d endDate:d cost:n description pictureUrl costTypeId>costTypeName projectsFinanceInfoesNameId>projectsFinanceInfoesStatement counterParty:c"
                            + " costType=costTypeName projectsFinanceInfoesName=projectsFinanceInfoesStatement",
                    "reportDate projectsFinanceInfoesStatement costTypeName counterPartyName startDate endDate cost description pictureUrl"),
            kind("Seasion", "sessionAccess", "seassion",
                    "Seasions Seasions/GetSessionsByProjectId Seasions/GetSeasionsById Seasions/PutSeasions Seasions/VerifySeasions Seasions/VerifyCurrentSeasions DeleteSeasions Seasions",
                    "name pictureUrl", "reportDate name"),
            kind("Problem", "problemAccess", "problems",
                    "Problems Problems/GetProblemsByProjectId Problems/GetProblemsById Problems/PutProblems Problems/VerifyProblems Problems/VerifyCurrentProblems DeleteProblems -",
                    "name", "reportDate name"),
            kind("Progress", "progressAccess", "progress",
                    "Progress Progress/GetProgressByProjectId Progress/GetProgressById Progress/PutProgress Progress/VerifyProgress Progress/VerifyCurrentProgress Progress/DeleteProgress -",
                    "actual plan", "reportDate plan actual"),
            kind("Letter", "letterAccess", "letters",
                    "Letters Letters/GetLettersByProjectId Letters/GetLettersById Letters/PutLetters Letters/VerifyLetters Letters/VerifyCurrentLetters Letters/DeleteLetters Letters",
                    "subject description number date:d enterExit:b pictureUrl senderReceiverId>senderReceiverName",
                    "reportDate number subject date enterExit senderReceiverName description"),
            kind("EffectiveAction", "effectiveActionsAccess", "effectiveActions",
                    "EffectiveActions EffectiveActions/GetEffectiveActionsByProjectId EffectiveActions/GetEffectiveActionsById EffectiveActions/PutEffectiveActions EffectiveActions/VerifyEffectiveActions EffectiveActions/VerifyCurrentEffectiveActions EffectiveActions/DeleteEffectiveActions -",
                    "text", "reportDate text"),
            kind("OperationLicense", "operationLicense", "operationLicense",
                    "OperationLicense OperationLicense/GetOperationLicenseByProjectId OperationLicense/GetOperationLicenseById OperationLicense/PutOperationLicense OperationLicense/VerifyOperationLicenses OperationLicense/VerifyCurrentOperationLicense OperationLicense/DeleteOperationLicense OperationLicense",
                    "subject number description amount:n unit verifier location pictureUrl",
                    "reportDate number subject amount unit location verifier description pictureUrl"),
            kind("Picture", "pictureAccess", "pictures",
                    "Pictures Pictures/GetPicturesByProjectId - - Pictures/VerifyPictures Pictures/VerifyCurrentPictures Pictures -",
                    "pictureName caption", "reportDate pictureName caption"));

    /** Types that CopyFromDateToDate copies (Weather only onto a date without one). */
    private static final Set<String> COPIED = Set.of("Weather", "Contructor", "DailyWorker", "Staff", "Tool", "Material",
            "Seasion", "Problem", "Progress", "EffectiveAction");

    /** Name lists: kind, add path, list path, the model keys that repeat the name (or, ending in Id, the id). */
    private static final String[][] NAMES = {
            {"ActivityType", "ActivityTypes", "ActivityTypes/GetActivityTypeByProjectId", ""},
            {"ContructorName", "ContructorNames", "ContructorNames/GetContructorNameByProjectId", "contructorName contructorNameId"},
            {"DailyWorkerName", "DailyWorkerNames", "DailyWorkerNames/GetDailyWorkerNameByProjectId", "dailyWorkerName dailyWorkerNameId"},
            {"StaffName", "StaffNames", "StaffNames/GetStaffNameByProjectId", "staffName staffNameId"},
            {"ToolsName", "ToolsNames", "ToolsNames/GetToolsNameByProjectId", "toolsName toolsNameId"},
            {"MaterialsName", "MaterialsNames", "MaterialsNames/GetMaterialsNameByProjectId", "materialsName materialsNameId"},
            {"ServingLocation", "ServingLocations", "ServingLocations/GetservingLocationByProjectId", ""},
            {"SenderReceiver", "SenderReceiver", "SenderReceiver/GetSenderReceiverByProjectId", ""},
            {"Payer", "Payers", "Payers/GetPayerByProjectId", ""},
            {"CounterParty", "CounterParties", "-", ""},
            {"ExtraCounterParty", "ExtraCounterParties", "-", ""},
            {"FinanceInfoName", "ProjectsFinanceInfoesNames", "ProjectsFinanceInfoesNames/GetProjectsFinanceInfoesNameByProjectId",
                    "statement projectsFinanceInfoesStatement"}};

    /** Cost types with the fixed ids the app maps to counterparty lists (MethodHelper.getCounterPartyUrl). */
    private static final String[][] COST_TYPES = {
            {"9f7ff485-7b05-47c9-a816-c3f22d78d94a", "پیمانکار", "ContructorName"},
            {"bc28d3d3-8f64-4327-8102-caf98b53c332", "مصالح", "ContructorName"},
            {"1cc4f350-a451-42c7-bbb4-f2ef3d10d498", "ماشین‌آلات", "ContructorName"},
            {"6e88f417-b0a4-473e-8afa-ee65212f9a0f", "کادر اداری", "StaffName"},
            {"2ed84f7e-4609-4480-991c-07df78292b54", "کارگر روزمزد", "DailyWorkerName"},
            {"9a71401b-a098-4505-9c54-0d87f4abb321", "سایر", "ExtraCounterParty"}};

    private final BackendStandIn srv;
    private final Store db;

    DailyReports(BackendStandIn srv) {
        this.srv = srv;
        this.db = srv.db;
        for (String[] c : COST_TYPES) db.add("names", obj("id", c[0], "kind", "CostType", "name", c[1], "projectId", null));
    }

    static Kind kind(String table) {
        for (Kind k : KINDS) if (k.table.equals(table)) return k;
        throw new IllegalArgumentException(table);
    }

    void routes() {
        for (Kind k : KINDS) {
            if (k.path(0) != null) srv.on("POST " + k.path(0), r -> create(k, r));
            if (k.path(1) != null) srv.on("GET " + k.path(1) + "/{}", r -> list(k, r));
            if (k.path(2) != null) srv.on("GET " + k.path(2) + "/{}", r -> visible(k, r.p(0), r));
            if (k.path(3) != null) srv.on("PUT " + k.path(3) + "/{}", r -> edit(k, r));
            if (k.path(4) != null) srv.on("GET " + k.path(4) + "/{}", r -> verifyAll(k, r));
            if (k.path(5) != null) srv.on("GET " + k.path(5) + "/{}", r -> verifyOne(k, r));
            if (k.path(6) != null) srv.on("DELETE " + k.path(6) + "/{}", r -> delete(k, r));
            if (k.path(7) != null) srv.on("POST " + k.path(7) + "/MediaUpload/{}/{}", r -> upload(k, r));
        }
        for (String[] nk : NAMES) {
            srv.on("POST api/" + nk[1], r -> addName(nk, r));
            if (!nk[2].equals("-")) srv.on("GET api/" + nk[2] + "/{}", r -> names(nk[0], r.p(0), r));
        }
        srv.on("GET api/CostTypes", r -> {
            JsonArray a = new JsonArray();
            db.all("names", x -> eq(x, "kind", "CostType")).forEach(a::add);
            return a;
        });
        srv.on("GET api/CounterParties/GetCounterPartyByProjectIdAndType/{}", r -> {
            String type = r.q("type") == null ? "" : strip(r.q("type")).toLowerCase();
            for (String[] c : COST_TYPES) if (c[0].equals(type)) return names(c[2], r.p(0), r);
            return names("CounterParty", r.p(0), r);
        });
        srv.on("GET api/Projects/GetUnVerifiedForBadge/{}", this::badges);
        srv.on("POST api/Projects/CopyFromDateToDate/{}", this::copy);
        srv.on("GET api/Calender/GetReminderAndLastUserLevel/{}", this::calendar);
    }

    // ---- the generic record handler (api.md E0)

    /** The caller's access row when he may add, edit, delete or verify records of this type; type 4 only views. */
    private JsonObject writer(Kind k, Req r, JsonObject project) {
        JsonObject a = db.accessOrFail(r.userId, project);
        if (n(a, "userType") == 4 || !b(a, k.flag)) throw Store.denied();
        return a;
    }

    private JsonObject record(Kind k, String id) {
        JsonObject rec = db.get(k.table, id);
        if (rec == null) throw new Req.Fail(404, "رکورد یافت نشد", "The record was not found.");
        return rec;
    }

    private JsonObject visible(Kind k, String id, Req r) {
        JsonObject rec = record(k, id);
        db.accessOrFail(r.userId, db.project(s(rec, "projectId")));
        return rec;
    }

    private static LocalDate date(Req r) {
        return day(r.need("date", "تاریخ را وارد کنید", "The date is required."));
    }

    private Object create(Kind k, Req r) {
        JsonObject p = db.project(r.s("projectId"));
        writer(k, r, p);
        String pid = s(p, "id");
        LocalDate date = day(r.need("reportDate", "تاریخ گزارش را وارد کنید", "The report date is required."));
        if (k.table.equals("Weather") && !db.records(k.table, pid, date, date).isEmpty())
            throw new Req.Fail(400, "وضعیت آب و هوای این روز قبلا ثبت شده است", "The weather of this date is already recorded.");
        Integer level = r.i("lastUserLevel");
        JsonObject rec = obj("projectId", pid, "reportDate", iso(date), "verify", 0, "lastUserLevel", level == null ? 1 : level,
                "creatorUserId", r.userId, "activeDate", now(), "updateTime", now(), "isActive", true, "isDeleted", false,
                "deletedTime", null, "project", null);
        if (k.table.equals("Picture")) {
            String url = srv.storeFile(Accounts.decodeBase64(r.need("picturePath", "تصویری ارسال نشده است", "No picture was sent.")));
            rec.addProperty("picturePath", url);
            rec.addProperty("previewPath", url);
        }
        if (k.table.equals("OperationLicense"))
            rec.addProperty("systemNumber", 1 + db.all(k.table, x -> eq(x, "projectId", pid)).stream()
                    .mapToLong(x -> n(x, "systemNumber")).max().orElse(0));
        apply(k, rec, r, true);
        return db.add(k.table, rec);
    }

    private Object list(Kind k, Req r) {
        JsonObject p = db.project(r.p(0));
        db.accessOrFail(r.userId, p);
        LocalDate d = date(r);
        List<JsonObject> recs = db.records(k.table, s(p, "id"), d, d);
        if (recs.isEmpty()) throw new Req.Fail(404, "موردی یافت نشد", "Nothing was found for this date.");
        if (k.table.equals("Weather")) return recs.get(0);
        JsonArray a = new JsonArray();
        recs.forEach(a::add);
        return a;
    }

    private Object edit(Kind k, Req r) {
        JsonObject rec = record(k, r.p(0));
        writer(k, r, db.project(s(rec, "projectId")));
        apply(k, rec, r, false);
        Integer verify = r.i("verify"), level = r.i("lastUserLevel");
        if (verify != null) rec.addProperty("verify", Math.min(verify, n(rec, "verify")));
        if (level != null) rec.addProperty("lastUserLevel", level);
        rec.addProperty("updateTime", now());
        return rec;
    }

    /** A caller of type t raises every record below t to t and is recorded as its verifier. */
    private void verify(Kind k, JsonObject rec, JsonObject access) {
        int t = n(access, "userType");
        if (n(rec, "verify") >= t) return;
        rec.addProperty("verify", t);
        rec.addProperty("lastUserLevel", t);
        db.add("verifications", obj("entityType", k.table, "entityId", s(rec, "id"), "userId", s(access, "applicationUserId"),
                "userType", t, "time", now()));
    }

    private Object verifyAll(Kind k, Req r) {
        JsonObject p = db.project(r.p(0));
        JsonObject a = writer(k, r, p);
        LocalDate d = date(r);
        JsonArray out = new JsonArray();
        for (JsonObject rec : db.records(k.table, s(p, "id"), d, d)) {
            verify(k, rec, a);
            out.add(rec);
        }
        return out;
    }

    private Object verifyOne(Kind k, Req r) {
        JsonObject rec = record(k, r.p(0));
        verify(k, rec, writer(k, r, db.project(s(rec, "projectId"))));
        return rec;
    }

    private Object delete(Kind k, Req r) {
        JsonObject rec = record(k, r.p(0));
        writer(k, r, db.project(s(rec, "projectId")));
        if (n(rec, "verify") != 0) throw new Req.Fail(400, "رکورد تایید شده قابل حذف نیست", "A verified record cannot be deleted.");
        db.remove(k.table, s(rec, "id"));
        if (!k.table.equals("Picture")) return rec;
        JsonArray rest = new JsonArray();
        db.all(k.table, x -> eq(x, "projectId", s(rec, "projectId")) && eq(x, "reportDate", s(rec, "reportDate"))).forEach(rest::add);
        return rest;
    }

    private Object upload(Kind k, Req r) {
        writer(k, r, db.project(r.p(1)));
        Req.Part file = r.file();
        if (file == null) throw new Req.Fail(400, "فایلی ارسال نشده است", "No file was sent.");
        return obj("url", srv.storeFile(file.data()));
    }

    /** Writes the body's fields into the record (on create, absent fields get their defaults), then the looked-up names. */
    private void apply(Kind k, JsonObject rec, Req r, boolean creating) {
        for (String f : k.fields) {
            if (f.contains("=")) continue;
            String key = f.split("[:>]")[0], type = f.contains(":") ? f.substring(f.indexOf(':') + 1) : "s";
            if (type.equals("c")) counterParty(k, rec, r, creating);
            else if (r.body.has(key.toLowerCase())) rec.add(key, value(type, r, key));
            else if (creating) rec.add(key, el(type.equals("i") ? 0 : type.equals("n") ? "0" : type.equals("b") ? false : null));
        }
        for (String f : k.fields) {
            String[] ref = f.split(">");
            if (ref.length == 2) rec.addProperty(ref[1], nameOf(s(rec, ref[0])));
        }
        for (String f : k.fields) {
            String[] alias = f.split("=");
            if (alias.length == 2) rec.add(alias[0], rec.get(alias[1]) == null ? JsonNull.INSTANCE : rec.get(alias[1]).deepCopy());
        }
        if (k.table.equals("Material")) {
            rec.addProperty("enterExit", b(rec, "exitAndEnter") ? 1 : 0);
            rec.add("servingLocationName", JsonNull.INSTANCE);
        }
        if (rec.has("pictureUrl")) {
            String url = s(rec, "pictureUrl");
            rec.addProperty("pdfUrl", url != null && url.toLowerCase().endsWith(".pdf") ? url : null);
        }
        rec.addProperty("projectName", s(db.get("projects", s(rec, "projectId")), "name"));
    }

    private static JsonElement value(String type, Req r, String key) {
        switch (type) {
            case "i":
                Integer i = r.i(key);
                return el(i == null ? 0 : i);
            case "n":
                return el(number(r.s(key)));
            case "b":
                return el(Boolean.TRUE.equals(r.b(key)));
            case "d":
                return el(iso(day(r.s(key))));
            case "t":
                return el(iso(time(r.s(key))));
            default:
                return el(r.s(key));
        }
    }

    /** Digits without thousands separators; a whole number loses its ".0" (the app parses cost and wage as long). */
    static String number(String v) {
        if (v == null || v.isBlank()) return "0";
        try {
            BigDecimal d = new BigDecimal(v.replace(",", "").trim()).stripTrailingZeros();
            return d.scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
        } catch (NumberFormatException e) {
            throw new Req.Fail(400, "مقدار عددی نامعتبر است", "Not a number: " + v);
        }
    }

    /** The app sends the counterparty as an object {id, name, projectId}; the id is missing for a name just added. */
    private void counterParty(Kind k, JsonObject rec, Req r, boolean creating) {
        JsonElement cp = r.el("counterParty");
        String id, name;
        if (cp != null && cp.isJsonObject()) {
            id = strip(s(cp.getAsJsonObject(), "id"));
            name = s(cp.getAsJsonObject(), "name");
        } else if (r.has("counterPartyId")) {
            id = strip(r.s("counterPartyId"));
            name = nameOf(id);
        } else if (creating) {
            id = name = null;
        } else return;
        String pid = s(rec, "projectId"), typed = name;
        if ((id == null || id.isEmpty() || id.equals("null")) && typed != null) {
            JsonObject e = db.first("names", x -> eq(x, "projectId", pid) && typed.trim().equalsIgnoreCase(s(x, "name")));
            id = s(e, "id");
        }
        if (name == null) name = nameOf(id);
        rec.addProperty("counterPartyId", id);
        rec.addProperty("counterPartyName", name);
        rec.add("counterParty", !k.table.equals("FundsPayment") ? el(name)
                : name == null ? JsonNull.INSTANCE : obj("id", id, "name", name, "projectId", pid));
    }

    // ---- name lists

    private String nameOf(String id) {
        return s(db.get("names", id), "name");
    }

    private Object addName(String[] nk, Req r) {
        JsonObject p = db.project(r.s("projectId"));
        db.accessOrFail(r.userId, p);
        String pid = s(p, "id"), name = (r.s("name") != null ? r.s("name") : r.need("statement", "نام را وارد کنید", "The name is required.")).trim();
        if (name.isEmpty()) throw new Req.Fail(400, "نام را وارد کنید", "The name is required.");
        JsonObject old = db.first("names", x -> eq(x, "kind", nk[0]) && eq(x, "projectId", pid) && name.equalsIgnoreCase(s(x, "name")));
        if (old != null) return old;
        JsonObject row = obj("id", newId(), "kind", nk[0], "projectId", pid, "name", name);
        for (String key : nk[3].split(" ")) if (!key.isEmpty()) row.addProperty(key, key.endsWith("Id") ? s(row, "id") : name);
        return db.add("names", row);
    }

    private JsonArray names(String kind, String projectId, Req r) {
        JsonObject p = db.project(projectId);
        db.accessOrFail(r.userId, p);
        JsonArray a = new JsonArray();
        db.all("names", x -> eq(x, "kind", kind) && eq(x, "projectId", s(p, "id"))).forEach(a::add);
        return a;
    }

    // ---- badges, copy, calendar

    private Object badges(Req r) {
        JsonObject p = db.project(r.p(0));
        int t = n(db.accessOrFail(r.userId, p), "userType"), below = t == 4 ? 3 : t;
        LocalDate d = date(r);
        JsonObject o = new JsonObject();
        for (Kind k : KINDS)
            o.addProperty(k.badge, db.records(k.table, s(p, "id"), d, d).stream().filter(x -> n(x, "verify") < below).count());
        return o;
    }

    private Object copy(Req r) {
        JsonObject p = db.project(r.p(0));
        if (n(db.accessOrFail(r.userId, p), "userType") == 4) throw Store.denied();
        LocalDate from = day(r.need("fromDate", "تاریخ شروع را وارد کنید", "FromDate is required."));
        LocalDate to = day(r.need("toDate", "تاریخ پایان را وارد کنید", "ToDate is required."));
        if (!from.isBefore(to)) throw new Req.Fail(400, "تاریخ مقصد باید بعد از تاریخ مبدا باشد", "ToDate must be after FromDate.");
        if (to.isAfter(LocalDate.now())) throw new Req.Fail(400, "امکان ثبت گزارش برای آینده وجود ندارد", "ToDate may not be in the future.");
        String pid = s(p, "id");
        int count = 0;
        for (Kind k : KINDS) {
            if (!COPIED.contains(k.table) || k.table.equals("Weather") && !db.records(k.table, pid, to, to).isEmpty()) continue;
            for (JsonObject rec : db.records(k.table, pid, from, from)) {
                JsonObject c = Store.copy(rec);
                c.remove("id");
                c.addProperty("reportDate", iso(to));
                c.addProperty("verify", 0);
                c.addProperty("lastUserLevel", 1);
                c.addProperty("creatorUserId", r.userId);
                c.addProperty("updateTime", now());
                for (String f : k.fields) {
                    String key = f.split(":")[0];
                    if (f.endsWith(":t") && s(c, key) != null) c.addProperty(key, iso(to.atTime(time(s(c, key)).toLocalTime())));
                    if (f.equals("date:d")) c.addProperty(key, iso(to));
                }
                db.add(k.table, c);
                count++;
            }
        }
        return obj("fromDate", iso(from), "toDate", iso(to), "count", count);
    }

    /** One entry per day of the range: whether a reminder falls on it, and the highest lastUserLevel of its records. */
    private Object calendar(Req r) {
        JsonObject p = db.project(r.p(0));
        db.accessOrFail(r.userId, p);
        LocalDate from = day(r.need("startDate", "تاریخ شروع را وارد کنید", "StartDate is required."));
        LocalDate to = day(r.need("endDate", "تاریخ پایان را وارد کنید", "EndDate is required."));
        if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 400)
            throw new Req.Fail(400, "بازه تاریخ نامعتبر است", "The date range is not valid.");
        String pid = s(p, "id");
        Map<LocalDate, Integer> level = new HashMap<>();
        for (Kind k : KINDS)
            for (JsonObject rec : db.records(k.table, pid, from, to)) level.merge(day(s(rec, "reportDate")), n(rec, "lastUserLevel"), Math::max);
        Set<LocalDate> reminded = new HashSet<>();
        db.all("reminders", x -> eq(x, "projectId", pid)).forEach(x -> reminded.add(day(s(x, "reportDate"))));
        JsonArray out = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int lv = level.getOrDefault(d, 0);
            out.add(obj("date", iso(d), "notification", reminded.contains(d), "lastuser", lv, "lastUser", lv));
        }
        return out;
    }
}
