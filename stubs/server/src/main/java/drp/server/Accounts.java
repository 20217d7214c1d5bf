// Backend stand-in for DRP's server: accounts and login, versions, companies and their users, messages and comments, and billing (always unpaid unless a test gave credit).
package drp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import static drp.server.Store.*;

final class Accounts {
    private static final int MONTHLY_PRICE_PER_USER = 50000;
    private static final long RESET_WINDOW_MS = 15 * 60 * 1000;
    private final BackendStandIn srv;
    private final Store db;
    private final Random random = new Random();

    Accounts(BackendStandIn srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    void routes() {
        srv.anon("POST api/Account/Register", this::register);
        srv.anon("GET api/Account/ConfirmMobile", this::confirmMobile);
        srv.anon("POST api/Account/LoginApp", this::login);
        srv.anon("GET api/Account/SendSmsForForgotPassword", this::sendResetCode);
        srv.anon("GET api/Account/ConfirmCodeForForgotPassword", this::confirmResetCode);
        srv.anon("POST api/Account/ReSetPassword", this::resetPassword);
        srv.anon("GET api/ForceUpdate/GetLastVersion", this::lastVersion);
        srv.on("GET api/AccessLevels/GetUserIdByPhoneNumber/{}", r -> {
            JsonObject u = db.userByPhone(r.p(0));
            if (u == null) throw new Req.Fail(404, "کاربری با این شماره یافت نشد", "No user has this phone number.");
            return userView(u);
        });
        srv.on("PUT api/Account/EditUser", this::editUser);
        srv.on("GET api/Companies/UserDetail", r -> {
            JsonObject u = db.user(r.userId);
            JsonArray a = new JsonArray();
            a.add(obj("id", s(u, "id"), "firstName", s(u, "firstName"), "lastName", s(u, "lastName"), "jobTitle", s(u, "jobTitle"),
                    "email", s(u, "email"), "phoneNumber", s(u, "phoneNumber")));
            return a;
        });

        srv.on("GET api/Companies", this::companies);
        srv.on("POST api/Companies", this::addCompany);
        srv.on("POST api/Companies/ChangeLogoAsync", this::changeLogo);
        srv.on("GET api/Companies/{}", r -> companyView(memberOf(r, r.p(0), null), r.userId));
        srv.on("GET api/CompanyUser/GetCompanyUserByCompanyId/{}", r -> {
            JsonObject c = memberOf(r, r.p(0), null);
            JsonArray a = new JsonArray();
            for (JsonObject m : db.all("companyUsers", m -> eq(m, "companyId", s(c, "id")))) a.add(memberView(m));
            return a;
        });
        srv.on("POST api/CompanyUsers", this::addMember);
        srv.on("PUT api/CompanyUsers/{}", this::editMember);
        srv.on("DELETE api/CompanyUser/DeleteCompanyUser/{}/{}", r -> removeMember(r, r.p(0), r.p(1), false));
        srv.on("DELETE api/CompanyUsers/DeleteUserFromCompanyAndItsProjects/{}/{}",
                r -> removeMember(r, r.p(0), r.p(1), true));
        srv.on("GET api/CompanyUser/GetCompaniesUsers/{}", this::usersWithoutProjectAccess);

        srv.on("GET api/CompanyUsers/GetCompaniesStatus/{}", r -> status(memberOf(r, r.p(0), null)));
        // Every discount code is refused with 404 here. The code and company in the path are
        // ignored, so no discount can ever apply in this stub.
        srv.on("GET api/Discounts/CheckIfDiscountCodeIsValidForCompany/{}",
                r -> { throw new Req.Fail(404, "کد تخفیف معتبر نیست", "The discount code is not valid."); });
        // The price is always the fixed MONTHLY_PRICE_PER_USER, whatever the request asks.
        srv.on("GET api/Discounts/GetPrice", r -> obj("amount", MONTHLY_PRICE_PER_USER));
        srv.on("POST api/Purchase/PostPayment", r -> refusePayment(r, "purchase"));
        srv.on("POST api/Payment/PostPayment", r -> refusePayment(r, r.has("salePlanId") ? "plan" : "link"));
        srv.on("GET api/SalePlans/Active", r -> {
            JsonArray a = new JsonArray();
            db.all("salePlans", p -> b(p, "isActive")).forEach(a::add);
            return a;
        });
        srv.on("GET api/FinancialTicks/GetFinancialTick/{}", this::financialTick);
        srv.on("PUT api/FinancialTicks/{}", this::putFinancialTick);

        srv.on("GET api/Message/GetUnreadedMessageCount/{}", this::unreadCount);
        srv.on("GET api/message/getByUserIdAndType", this::messages);
        srv.on("PUT api/message/like/{}", r -> mark(r, "messageLikes"));
        srv.on("PUT api/message/visit/{}", r -> mark(r, "messageVisits"));
        srv.on("GET api/comment/get/{}", r -> {
            JsonObject m = readable(r, r.p(0));
            JsonArray a = new JsonArray();
            for (JsonObject c : db.all("comments", c -> eq(c, "messageId", s(m, "id")))) a.add(commentView(c, r.userId));
            return a;
        });
        srv.on("POST api/comment/post", this::postComment);
        srv.on("POST api/Message/Post", this::postMessage);
    }

    // ---- accounts

    private static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No message leaves this stub: the five-digit code is only stored in smsCodes and printed to
     * standard output.
     */
    private void sendCode(JsonObject u, String purpose) {
        String code = String.format("%05d", random.nextInt(100000));
        db.add("smsCodes", obj("phoneNumber", s(u, "phoneNumber"), "userId", s(u, "id"), "code", code, "purpose", purpose, "used", false));
        System.out.println("[backend] SMS to " + s(u, "phoneNumber") + " (" + purpose + "): code " + code);
    }

    private JsonObject lastCode(String phone, String purpose) {
        List<JsonObject> l = db.all("smsCodes", c -> eq(c, "phoneNumber", phone) && eq(c, "purpose", purpose));
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static JsonObject userView(JsonObject u) {
        return obj("id", s(u, "id"), "firstName", s(u, "firstName"), "lastName", s(u, "lastName"), "fullName", fullName(u),
                "phoneNumber", s(u, "phoneNumber"), "email", s(u, "email"), "jobTitle", s(u, "jobTitle"));
    }

    private Object register(Req r) {
        String phone = r.need("phoneNumber", "شماره موبایل را وارد کنید", "The phone number is required.").replaceAll("\\s", "");
        String password = r.need("password", "رمز عبور را وارد کنید", "The password is required.");
        if (!password.equals(r.s("confirmPassword")))
            throw new Req.Fail(400, "رمز عبور و تکرار آن یکسان نیستند", "The password and its confirmation do not match.");
        String first = r.need("firstName", "نام را وارد کنید", "The first name is required.");
        String last = r.need("lastName", "نام خانوادگی را وارد کنید", "The last name is required.");
        if (db.userByPhone(phone) != null)
            throw new Req.Fail(400, "این شماره موبایل قبلا ثبت شده است", "The phone number is already registered.");
        String birth;
        try {
            birth = iso(day(r.s("birthDate")));
        } catch (Req.Fail e) {
            birth = null;
        }
        JsonObject u = db.add("users", obj("phoneNumber", phone, "password", hash(password), "firstName", first, "lastName", last,
                "jobTitle", r.s("jobTitle"), "email", r.s("email"), "birthDate", birth, "phoneConfirmed", false));
        sendCode(u, "confirm");
        return obj("id", s(u, "id"), "phoneNumber", phone, "email", s(u, "email"), "firstName", first, "lastName", last,
                "jobTitle", s(u, "jobTitle"), "birthDate", birth);
    }

    private Object confirmMobile(Req r) {
        JsonObject u = r.q("userId") != null && db.user(r.q("userId")) != null ? db.user(r.q("userId")) : db.userByPhone(r.q("phoneNumber"));
        JsonObject code = u == null ? null : lastCode(s(u, "phoneNumber"), "confirm");
        if (code == null || !s(code, "code").equals(r.q("code") == null ? "" : r.q("code").trim()))
            throw new Req.Fail(400, "کد فعال سازی اشتباه است", "The activation code is not correct.");
        code.addProperty("used", true);
        u.addProperty("phoneConfirmed", true);
        return userView(u);
    }

    private Object login(Req r) {
        // The credentials come in the JSON body, never in the URL.
        JsonObject u = db.userByPhone(s(r.body, "username"));
        if (u == null || s(r.body, "password") == null || !hash(s(r.body, "password")).equals(s(u, "password")))
            throw new Req.Fail(400, "نام کاربری یا رمز عبور اشتباه است", "The user name or password is incorrect.");
        if (!b(u, "phoneConfirmed"))
            throw new Req.Fail(400, "حساب کاربری شما فعال نشده است", "Your account is not activated.");
        String token = newId().replace("-", "") + newId().replace("-", "");
        srv.tokens.put(token, s(u, "id"));
        return obj("access_token", token, "accessToken", token, "token_type", "bearer", "expires_in", 31536000,
                "userId", s(u, "id"), "userName", s(u, "phoneNumber"));
    }

    private Object sendResetCode(Req r) {
        JsonObject u = db.userByPhone(r.q("mobile"));
        if (u == null) throw new Req.Fail(404, "کاربری با این شماره وجود ندارد", "There is no user with this phone number.");
        sendCode(u, "reset");
        return obj("phoneNumber", s(u, "phoneNumber"));
    }

    private Object confirmResetCode(Req r) {
        JsonObject code = lastCode(r.q("mobile") == null ? "" : r.q("mobile").trim(), "reset");
        if (code == null || b(code, "used") || !s(code, "code").equals(r.q("code") == null ? "" : r.q("code").trim()))
            throw new Req.Fail(400, "کد تایید اشتباه است", "The confirmation code is not correct.");
        code.addProperty("confirmedAt", System.currentTimeMillis());
        return new JsonPrimitive(s(code, "userId"));
    }

    private Object resetPassword(Req r) {
        JsonObject u = db.user(r.s("userId"));
        String password = r.need("newPassword", "رمز عبور جدید را وارد کنید", "The new password is required.");
        if (!password.equals(r.s("confirmPassword")))
            throw new Req.Fail(400, "رمز عبور و تکرار آن یکسان نیستند", "The password and its confirmation do not match.");
        JsonObject code = u == null ? null : lastCode(s(u, "phoneNumber"), "reset");
        if (code == null || b(code, "used") || s(code, "confirmedAt") == null
                || System.currentTimeMillis() - Long.parseLong(s(code, "confirmedAt")) > RESET_WINDOW_MS)
            throw new Req.Fail(400, "ابتدا کد تایید را وارد کنید", "Confirm the code sent by SMS first.");
        code.addProperty("used", true);
        u.addProperty("password", hash(password));
        return obj("id", s(u, "id"));
    }

    private Object editUser(Req r) {
        JsonObject u = db.user(r.userId);
        u.addProperty("firstName", r.need("firstName", "نام را وارد کنید", "The first name is required."));
        u.addProperty("lastName", r.need("lastName", "نام خانوادگی را وارد کنید", "The last name is required."));
        u.addProperty("jobTitle", r.need("jobTitle", "سمت را وارد کنید", "The job title is required."));
        return userView(u);
    }

    // ---- companies

    /** The company, when the caller owns it or is a member with the given flag (null: any member). */
    private JsonObject memberOf(Req r, String companyId, String flag) {
        JsonObject c = db.company(companyId);
        if (!db.companyRight(r.userId, c, flag)) throw Store.denied();
        return c;
    }

    private int leftDays(String companyId) {
        JsonObject credit = db.get("credits", companyId);
        return credit == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), day(s(credit, "endDate"))));
    }

    private int activeUsers(String companyId) {
        return db.all("companyUsers", m -> eq(m, "companyId", companyId)).size() + 1;
    }

    private JsonObject status(JsonObject c) {
        String id = s(c, "id");
        JsonObject credit = db.get("credits", id);
        int left = leftDays(id);
        return obj("id", s(credit, "id"), "companyId", id, "startDate", s(credit, "startDate"), "endDate", s(credit, "endDate"),
                "isValid", left > 0, "activeUsers", activeUsers(id), "today", now(), "remindedDays", left);
    }

    private JsonObject companyView(JsonObject c, String userId) {
        String id = s(c, "id");
        boolean owner = isOwner(c, userId);
        JsonObject credit = db.get("credits", id), member = db.membership(userId, id);
        int left = leftDays(id);
        JsonArray projects = new JsonArray();
        for (JsonObject p : db.all("projects", p -> eq(p, "companyId", id)))
            if (owner || db.first("accessLevels", a -> eq(a, "projectId", s(p, "id")) && eq(a, "applicationUserId", userId)) != null)
                projects.add(obj("id", s(p, "id"), "name", s(p, "name")));
        JsonObject access = new JsonObject();
        for (String f : COMPANY_FLAGS) access.addProperty(f, owner || b(member, f));
        JsonArray userAccess = new JsonArray();
        userAccess.add(access);
        return obj("id", id, "name", s(c, "name"), "address", s(c, "address"), "activityType", s(c, "activityType"),
                "logo", s(c, "logo"), "isOwner", owner, "isValid", left > 0, "leftDay", left,
                "startDate", s(credit, "startDate"), "endDate", s(credit, "endDate"), "paymentId", null, "salePlanId", null,
                "userCount", credit == null ? 0 : n(credit, "userCount"), "activeUserCount", activeUsers(id), "fullAccess", owner,
                "projects", projects, "userAccess", userAccess, "purchase", status(c));
    }

    private Object companies(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : db.all("companies", c -> db.companyRight(r.userId, c, null))) a.add(companyView(c, r.userId));
        if (a.isEmpty()) throw new Req.Fail(404, "شرکتی یافت نشد", "No company found.");
        return a;
    }

    private Object addCompany(Req r) {
        String name = r.need("name", "نام شرکت را وارد کنید", "The company name is required.");
        String logo = r.s("logo");
        JsonObject c = db.add("companies", obj("name", name, "address", r.s("address"), "activityType", r.s("activityType"),
                "ownerUserId", r.userId, "logo", logo == null || logo.isBlank() ? null : srv.storeFile(decodeBase64(logo))));
        return companyView(c, r.userId);
    }

    static byte[] decodeBase64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text.replace("\\n", "\n"));
        } catch (IllegalArgumentException e) {
            throw new Req.Fail(400, "تصویر ارسالی نامعتبر است", "The image is not valid Base64.");
        }
    }

    private Object changeLogo(Req r) {
        JsonObject c = memberOf(r, r.s("companyId"), "userManagement");
        Req.Part file = r.file();
        if (file == null) throw new Req.Fail(400, "تصویری ارسال نشده است", "No image was sent.");
        c.addProperty("logo", srv.storeFile(file.data()));
        return obj("url", s(c, "logo"));
    }

    private JsonObject memberView(JsonObject m) {
        JsonObject u = db.user(s(m, "applicationUserId"));
        return obj("applicationUserId", s(m, "applicationUserId"), "companyId", s(m, "companyId"),
                "firstName", s(u, "firstName"), "lastName", s(u, "lastName"),
                "projectManagement", b(m, "projectManagement"), "userManagement", b(m, "userManagement"),
                "readMessageAccess", b(m, "readMessageAccess"), "writeMessageAccess", b(m, "writeMessageAccess"),
                "applicationUser", null, "company", null);
    }

    private Object addMember(Req r) {
        JsonObject c = memberOf(r, r.s("companyId"), "userManagement");
        String cid = s(c, "id");
        JsonObject u = db.user(r.s("applicationUserId"));
        if (u == null) throw new Req.Fail(400, "کاربر یافت نشد", "The user was not found.");
        if (isOwner(c, s(u, "id")) || db.membership(s(u, "id"), cid) != null)
            throw new Req.Fail(400, "این کاربر قبلا به شرکت اضافه شده است", "The user is already in the company.");
        JsonObject credit = db.get("credits", cid);
        if (leftDays(cid) <= 0 || activeUsers(cid) >= n(credit, "userCount"))
            throw new Req.Fail(400, "ظرفیت کاربران شرکت تکمیل است", "The company has no free user seat.");
        JsonObject m = obj("companyId", cid, "applicationUserId", s(u, "id"));
        for (String f : COMPANY_FLAGS) m.addProperty(f, Boolean.TRUE.equals(r.b(f)));
        return memberView(db.add("companyUsers", m));
    }

    private Object editMember(Req r) {
        JsonObject c = memberOf(r, r.s("companyId"), "userManagement");
        JsonObject m = db.membership(r.p(0), s(c, "id"));
        if (m == null) throw new Req.Fail(404, "کاربر عضو این شرکت نیست", "The user is not a member of the company.");
        for (String f : COMPANY_FLAGS) if (r.b(f) != null) m.addProperty(f, r.b(f));
        return memberView(m);
    }

    private Object removeMember(Req r, String userId, String companyId, boolean withProjects) {
        JsonObject c = memberOf(r, companyId, "userManagement");
        if (isOwner(c, userId)) throw new Req.Fail(400, "مالک شرکت قابل حذف نیست", "The company owner cannot be removed.");
        JsonObject m = db.membership(userId, s(c, "id"));
        if (m == null) throw new Req.Fail(404, "کاربر عضو این شرکت نیست", "The user is not a member of the company.");
        db.remove("companyUsers", s(m, "id"));
        if (withProjects)
            for (JsonObject p : db.all("projects", p -> eq(p, "companyId", s(c, "id"))))
                for (JsonObject a : db.all("accessLevels", a -> eq(a, "projectId", s(p, "id")) && eq(a, "applicationUserId", userId)))
                    db.remove("accessLevels", s(a, "id"));
        return memberView(m);
    }

    private Object usersWithoutProjectAccess(Req r) {
        JsonObject c = memberOf(r, r.p(0), null);
        String projectId = r.q("projectId");
        JsonArray a = new JsonArray();
        List<String> ids = new java.util.ArrayList<>(List.of(s(c, "ownerUserId")));
        db.all("companyUsers", m -> eq(m, "companyId", s(c, "id"))).forEach(m -> ids.add(s(m, "applicationUserId")));
        for (String id : ids)
            if (db.first("accessLevels", x -> eq(x, "projectId", projectId) && eq(x, "applicationUserId", id)) == null)
                a.add(userView(db.user(id)));
        return a;
    }

    // ---- billing: unpaid unless a test gave the company credit in-process

    /** The newest release above the caller's version code; 204 when there is none. */
    private Object lastVersion(Req r) {
        int current = Integer.parseInt(r.q("version"));
        JsonObject newest = null;
        for (JsonObject v : db.all("versions", v -> v.get("versionCode").getAsInt() > current))
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = v;
        return newest == null ? new BackendStandIn.Reply(204, null, null)
                : obj("version", newest.get("versionCode").getAsInt(), "url", s(newest, "url"), "isForce", newest.get("isForce").getAsBoolean());
    }

    /**
     * No payment can succeed here. Each attempt is stored as unpaid and then fails with 400, and
     * nothing in this class writes credits, so a company's credit never comes from a purchase.
     */
    private Object refusePayment(Req r, String kind) {
        db.add("paymentAttempts", obj("kind", kind, "userId", r.userId, "companyId", r.s("companyId"), "cost", r.s("cost"),
                "duration", r.s("duration"), "usersCount", r.s("usersCount"), "discountId", r.s("discountId"),
                "salePlanId", r.s("salePlanId"), "purchaseStatus", r.s("purchaseStatus"), "status", "unpaid"));
        throw new Req.Fail(400, "درگاه پرداخت در دسترس نیست", "The payment gateway is not available.");
    }

    private static JsonObject tickView(JsonObject t) {
        return obj("id", s(t, "id"), "applicationUserId", s(t, "applicationUserId"), "comapnyId", s(t, "comapnyId"),
                "startDate", s(t, "startDate"), "endDate", s(t, "endDate"), "paymentId", s(t, "paymentId"), "salePlanId", s(t, "salePlanId"));
    }

    private Object financialTick(Req r) {
        JsonObject c = memberOf(r, r.p(0), "userManagement");
        String cid = s(c, "id"), userId = r.q("applicationUserId");
        if (leftDays(cid) <= 0) throw new Req.Fail(404, "شرکت اعتبار فعالی ندارد", "The company has no active subscription.");
        JsonObject t = db.first("financialTicks", x -> eq(x, "comapnyId", cid) && eq(x, "applicationUserId", userId));
        if (t == null) t = db.add("financialTicks", obj("comapnyId", cid, "applicationUserId", userId, "startDate", null, "endDate", null));
        return tickView(t);
    }

    private Object putFinancialTick(Req r) {
        JsonObject t = db.get("financialTicks", r.p(0));
        if (t == null) throw new Req.Fail(404, "یافت نشد", "The financial tick was not found.");
        JsonObject c = memberOf(r, s(t, "comapnyId"), "userManagement");
        JsonObject credit = db.get("credits", s(c, "id"));
        if (leftDays(s(c, "id")) <= 0) throw new Req.Fail(400, "شرکت اعتبار فعالی ندارد", "The company has no active subscription.");
        t.addProperty("startDate", s(credit, "startDate"));
        t.addProperty("endDate", s(credit, "endDate"));
        return tickView(t);
    }

    // ---- messages (type 3: company, type 2: project) and comments

    private boolean mayMessage(String userId, JsonObject m, String right) {
        if (n(m, "type") == 2) {
            JsonObject a = db.access(userId, db.get("projects", s(m, "projectId")));
            return a != null && b(a, right);
        }
        return db.companyRight(userId, db.get("companies", s(m, "companyId")), right);
    }

    private JsonObject readable(Req r, String messageId) {
        JsonObject m = db.get("messages", messageId);
        if (m == null) throw new Req.Fail(404, "پیام یافت نشد", "The message was not found.");
        if (!mayMessage(r.userId, m, "readMessageAccess")) throw Store.denied();
        return m;
    }

    private JsonObject messageView(JsonObject m) {
        String id = s(m, "id");
        JsonObject o = copy(m);
        o.addProperty("messageId", id);
        o.addProperty("visit", db.all("messageVisits", v -> eq(v, "messageId", id)).size());
        o.addProperty("like", db.all("messageLikes", v -> eq(v, "messageId", id)).size());
        o.addProperty("commentCount", db.all("comments", v -> eq(v, "messageId", id)).size());
        return o;
    }

    private JsonObject commentView(JsonObject c, String userId) {
        JsonObject o = copy(c);
        o.addProperty("userInfo", fullName(db.user(s(c, "userId"))));
        o.addProperty("isSelfComment", eq(c, "userId", userId));
        return o;
    }

    private Object messages(Req r) {
        int type = r.q("type") == null ? 3 : Integer.parseInt(r.q("type").trim());
        String id = strip(r.q("id"));
        JsonObject scope = obj("type", type, type == 2 ? "projectId" : "companyId", id);
        if (!mayMessage(r.userId, scope, "readMessageAccess")) throw Store.denied();
        JsonArray a = new JsonArray();
        List<JsonObject> l = db.all("messages", m -> n(m, "type") == type && eq(m, type == 2 ? "projectId" : "companyId", id));
        for (int i = l.size() - 1; i >= 0; i--) a.add(messageView(l.get(i)));
        return a;
    }

    private Object unreadCount(Req r) {
        String companyId = r.p(0), projectId = r.q("projectId");
        int company = 0, project = 0;
        for (JsonObject m : db.all("messages", m -> !eq(m, "userId", r.userId) && mayMessage(r.userId, m, "readMessageAccess")))
            if (db.first("messageVisits", v -> eq(v, "messageId", s(m, "id")) && eq(v, "userId", r.userId)) == null) {
                if (n(m, "type") == 3 && eq(m, "companyId", companyId)) company++;
                if (n(m, "type") == 2 && eq(m, "projectId", projectId)) project++;
            }
        return obj("unreadCompaniesMessages", company, "unreadProjectsMessages", project);
    }

    /** A like or a visit: one per user and message, repeats accepted. */
    private Object mark(Req r, String table) {
        JsonObject m = readable(r, r.p(0));
        if (db.first(table, v -> eq(v, "messageId", s(m, "id")) && eq(v, "userId", r.userId)) == null)
            db.add(table, obj("messageId", s(m, "id"), "userId", r.userId));
        return messageView(m);
    }

    private Object postComment(Req r) {
        JsonObject m = readable(r, r.s("messageId"));
        String text = r.need("text", "متن نظر را وارد کنید", "The comment text is required.");
        JsonObject c = db.add("comments", obj("messageId", s(m, "id"), "commentId", r.s("commentId"), "userId", r.userId, "text", text));
        return commentView(c, r.userId);
    }

    private Object postMessage(Req r) {
        String projectId = r.s("projectId");
        JsonObject m;
        if (projectId != null && !projectId.isBlank()) {
            JsonObject p = db.project(projectId);
            m = obj("type", 2, "companyId", s(p, "companyId"), "projectId", s(p, "id"));
        } else {
            m = obj("type", 3, "companyId", s(db.company(r.s("companyId")), "id"), "projectId", null);
        }
        if (!mayMessage(r.userId, m, "writeMessageAccess")) throw Store.denied();
        m.addProperty("userId", r.userId);
        m.addProperty("title", r.need("title", "عنوان پیام را وارد کنید", "The message title is required."));
        m.addProperty("description", r.s("description"));
        Req.Part file = r.file();
        m.addProperty("pictureUrl", file == null ? null : srv.storeFile(file.data()));
        return messageView(db.add("messages", m));
    }
}
