// Backend stand-in for DRP's server: projects, the users' access levels in them, reminders, notifications and user opinions.
package drp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static drp.server.Store.*;

final class Projects {
    private static final String[] PROJECT_FIELDS = {"name", "master", "monitoring", "projectType", "address"};
    private static final String[] NESTED = {"company", "contructor", "dailyWorker", "fundsPayments", "materials", "pictures",
            "problems", "projectsFinanceInfo", "reminder", "seasions", "staff", "tools", "usersOpinions", "weather"};
    private final BackendStandIn srv;
    private final Store db;

    Projects(BackendStandIn srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    void routes() {
        srv.on("POST api/Projects", this::addProject);
        srv.on("PUT api/Projects/PutProject/{}", this::editProject);
        srv.on("GET api/Projects/{}", r -> {
            JsonObject p = db.project(r.p(0));
            db.accessOrFail(r.userId, p);
            return projectView(p);
        });
        srv.on("GET api/AccessLevels/GetAccessLevelByProjectIdAndTokenUserId/{}",
                r -> accessView(db.accessOrFail(r.userId, db.project(r.p(0)))));
        srv.on("GET api/AccessLevels/GetAccessLevelByProjectId/{}", r -> {
            JsonObject p = db.project(r.p(0));
            db.accessOrFail(r.userId, p);
            JsonArray a = new JsonArray();
            for (JsonObject x : db.all("accessLevels", x -> eq(x, "projectId", s(p, "id")))) a.add(accessView(x));
            if (a.isEmpty()) throw new Req.Fail(404, "کاربری یافت نشد", "The project has no users.");
            return a;
        });
        srv.on("POST api/AccessLevels", this::addAccess);
        srv.on("GET api/AccessLevels/GetAccessLevelById/{}", r -> {
            JsonObject a = accessRow(r.p(0));
            db.accessOrFail(r.userId, db.project(s(a, "projectId")));
            return accessView(a);
        });
        srv.on("PUT api/AccessLevels/PutAccessLevel/{}", this::editAccess);
        srv.on("DELETE api/AccessLevels/{}", this::removeAccess);

        srv.on("POST api/Reminders", this::addReminder);
        srv.on("GET api/Reminders/GetRemindersByProjectId/{}", r -> {
            JsonObject p = db.project(r.p(0));
            db.accessOrFail(r.userId, p);
            JsonArray a = new JsonArray();
            db.all("reminders", x -> eq(x, "projectId", s(p, "id"))).forEach(a::add);
            return a;
        });
        srv.on("POST api/Reminders/SendNotification", this::sendNotification);
        srv.on("POST api/UsersOpinions", r -> {
            String statement = r.need("statement", "متن را وارد کنید", "The statement is required.");
            return db.add("usersOpinions", obj("userId", r.userId, "statement", statement, "date", iso(time(r.s("date"))),
                    "phoneNumber", r.s("phoneNumber"), "quality", r.i("quality"), "isAnswered", r.s("isAnswered"),
                    "companyName", r.s("companyName"), "projectId", r.s("projectId"), "reportDate", iso(time(r.s("reportDate"))),
                    "isProblem", Boolean.TRUE.equals(r.b("isProblem"))));
        });
    }

    // ---- projects

    private JsonObject projectView(JsonObject p) {
        JsonObject o = copy(p);
        for (String k : NESTED) o.add(k, null);
        return o;
    }

    private Object addProject(Req r) {
        JsonObject c = db.company(r.s("companyId"));
        if (!db.companyRight(r.userId, c, "projectManagement")) throw Store.denied();
        JsonObject p = obj("companyId", s(c, "id"), "creatorUserId", r.userId, "isActive", true, "isDeleted", false,
                "activeDate", now(), "updateTime", now(), "deletedTime", null);
        for (String f : PROJECT_FIELDS) p.addProperty(f, r.s(f));
        r.need("name", "نام پروژه را وارد کنید", "The project name is required.");
        db.add("projects", p);
        db.add("accessLevels", fullAccess(p, r.userId));
        return projectView(p);
    }

    private Object editProject(Req r) {
        JsonObject p = db.project(r.p(0));
        if (!db.companyRight(r.userId, db.company(s(p, "companyId")), "projectManagement")) throw Store.denied();
        r.need("name", "نام پروژه را وارد کنید", "The project name is required.");
        for (String f : PROJECT_FIELDS) if (r.has(f)) p.addProperty(f, r.s(f));
        p.addProperty("updateTime", now());
        return projectView(p);
    }

    // ---- access levels (userType 1 enters data, 2 and 3 verify, 4 only views)

    private JsonObject accessRow(String id) {
        JsonObject a = db.get("accessLevels", id);
        if (a == null) throw new Req.Fail(404, "یافت نشد", "The access level was not found.");
        return a;
    }

    private JsonObject accessView(JsonObject a) {
        JsonObject o = copy(a), p = db.get("projects", s(a, "projectId")), u = db.user(s(a, "applicationUserId"));
        JsonObject c = db.get("companies", s(p, "companyId")), m = db.membership(s(a, "applicationUserId"), s(c, "id"));
        boolean owner = isOwner(c, s(a, "applicationUserId"));
        o.addProperty("projectName", s(p, "name"));
        o.addProperty("fullName", fullName(u));
        o.addProperty("usersFirstName", s(u, "firstName"));
        o.addProperty("usersLastName", s(u, "lastName"));
        o.addProperty("PhoneNumber", s(u, "phoneNumber"));
        o.addProperty("mobile", s(u, "phoneNumber"));
        o.addProperty("companyReadMessageAccess", owner || b(m, "readMessageAccess"));
        o.addProperty("companyWriteMessageAccess", owner || b(m, "writeMessageAccess"));
        o.addProperty("lastUserLevel", 0);
        o.addProperty("verify", 0);
        o.add("applicationUser", null);
        return o;
    }

    /** The caller must hold allowToAddUser in the project. */
    private JsonObject manager(Req r, JsonObject project) {
        JsonObject me = db.accessOrFail(r.userId, project);
        if (!b(me, "allowToAddUser")) throw Store.denied();
        return me;
    }

    /** Sets userType and the flags from the body; the app sends projectsFinanceInfoAccess misspelt as projecsFinanceInfoAccess. */
    private static void applyAccess(Req r, JsonObject row) {
        Integer type = r.i("userType");
        if (type != null) {
            if (type < 1 || type > 4) throw new Req.Fail(400, "نوع کاربر را انتخاب کنید", "The user type must be 1 to 4.");
            row.addProperty("userType", type);
        }
        for (String f : FLAGS) {
            Boolean v = f.equals("projectsFinanceInfoAccess") && r.has("projecsFinanceInfoAccess") ? r.b("projecsFinanceInfoAccess") : r.b(f);
            row.addProperty(f, v == null ? b(row, f) : v);
        }
    }

    private Object addAccess(Req r) {
        JsonObject p = db.project(r.s("projectId"));
        manager(r, p);
        String userId = strip(r.s("applicationUserId"));
        JsonObject c = db.company(s(p, "companyId"));
        if (db.user(userId) == null || !isOwner(c, userId) && db.membership(userId, s(c, "id")) == null)
            throw new Req.Fail(400, "کاربر عضو شرکت نیست", "The user is not a member of the company.");
        if (db.first("accessLevels", a -> eq(a, "projectId", s(p, "id")) && eq(a, "applicationUserId", userId)) != null)
            throw new Req.Fail(400, "این کاربر قبلا به پروژه اضافه شده است", "The user is already in the project.");
        if (r.i("userType") == null) throw new Req.Fail(400, "نوع کاربر را انتخاب کنید", "The user type is required.");
        JsonObject row = obj("projectId", s(p, "id"), "applicationUserId", userId);
        applyAccess(r, row);
        return accessView(db.add("accessLevels", row));
    }

    private Object editAccess(Req r) {
        JsonObject a = accessRow(r.p(0));
        manager(r, db.project(s(a, "projectId")));
        applyAccess(r, a);
        return accessView(a);
    }

    private Object removeAccess(Req r) {
        JsonObject a = accessRow(r.p(0)), p = db.project(s(a, "projectId"));
        manager(r, p);
        String userId = s(a, "applicationUserId");
        if (eq(p, "creatorUserId", userId) || isOwner(db.get("companies", s(p, "companyId")), userId))
            throw new Req.Fail(400, "سازنده پروژه یا مالک شرکت قابل حذف نیست", "The project creator or the company owner cannot be removed.");
        JsonObject view = accessView(a);
        db.remove("accessLevels", s(a, "id"));
        return view;
    }

    // ---- reminders and notifications (no push delivery: the notification is stored)

    private Object addReminder(Req r) {
        JsonObject p = db.project(r.s("projectId"));
        JsonObject a = db.accessOrFail(r.userId, p);
        if (!b(a, "reminderAccess")) throw Store.denied();
        String title = r.need("title", "عنوان یادآوری را وارد کنید", "The reminder title is required.");
        return db.add("reminders", obj("projectId", s(p, "id"), "title", title, "statetment", r.s("statetment"),
                "notify", Boolean.TRUE.equals(r.b("notify")), "dateTime", iso(time(r.s("dateTime"))),
                "reportDate", iso(time(r.need("reportDate", "تاریخ یادآوری را وارد کنید", "ReportDate is required."))), "stringUserIds", r.s("stringUserIds"), "creatorUserId", r.userId));
    }

    private Object sendNotification(Req r) {
        JsonObject n = copy(r.body);
        n.addProperty("senderId", r.userId);
        db.add("notifications", n);
        JsonArray out = new JsonArray();
        String users = r.s("user");
        if (users != null)
            for (String phone : users.split(",")) {
                JsonObject u = db.userByPhone(phone);
                if (u != null && !phone.isBlank())
                    out.add(obj("phoneNumber", s(u, "phoneNumber"), "userId", s(u, "id"), "date", now(), "notification", true,
                            "lastuser", 0, "lastUser", 0));
            }
        return out;
    }
}
