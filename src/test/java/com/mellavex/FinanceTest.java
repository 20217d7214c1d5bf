package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.add.FragAddFundsPayment;
import com.mellavex.fragments.add.FragAddProjectFinanceInfo;
import com.mellavex.fragments.lists.FragListFundsPayment;
import com.mellavex.fragments.lists.FragListProjectFinanceInfo;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.Preferences;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.app.DatePickerDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class FinanceTest extends AppTestBase {
    private static final String OWNER = "09120000551", SUPERVISOR = "09120000552";
    private static final String PAYMENTS = "FundsPayments/GetFundPaymentsJustByProjectId",
            FINANCE = "ProjectsFinanceInfoes/GetProjectsFinanceInfoByProjectId";
    /** Cost types as the stand-in serves them: the contractor type, and "other" (its own counterparties). */
    private static final int CONTRACTOR = 1, OTHER = 6;
    private static final String CONTRACTOR_ID = "9f7ff485-7b05-47c9-a816-c3f22d78d94a";
    private final String today = MethodHelper.getCurrentDate();
    private ActivityMain main;
    private Seed owner;

    /** J56: a payment with a new payer and counterparty and a receipt from the gallery; then its cost is edited. */
    @Test
    public void addsAFundsPaymentWithAReceiptThenEditsIt() throws Exception {
        owner = seed(OWNER, 30);
        open(R.string.funds_payment_title, FragListFundsPayment.class).getView().findViewById(R.id.fab_add_funds_payment).performClick();
        View form = await(FragAddFundsPayment.class).getView();
        type(form, R.id.edit_text_statement, "Advance for steel works");
        type(form, R.id.text_view_payer, "Hamid Rezaei");
        costType(form, CONTRACTOR);
        type(form, R.id.text_view_counter_party, "Pars Co");
        type(form, R.id.edit_text_cost, "2500000");
        assertEquals("2,500,000", text(form, R.id.edit_text_cost));
        byte[] receipt = pickFromGallery(form);
        form.findViewById(R.id.button_add_funds_payment).performClick();
        waitForToast(s(R.string.successfully_add_new_funds_payment));

        View row = row(await(FragListFundsPayment.class), R.id.list_view_funds_payment, 0);
        assertEquals("Hamid Rezaei", text(row, R.id.text_view_payer));
        assertEquals("Pars Co", text(row, R.id.text_view_counter_party));
        row.findViewById(R.id.imageButton_edit).performClick();
        View edit = await(FragAddFundsPayment.class).getView();
        settle("the payment in the form", () -> "2,500,000".equals(text(edit, R.id.edit_text_cost)));
        type(edit, R.id.edit_text_cost, "3000000");
        edit.findViewById(R.id.button_add_funds_payment).performClick();
        waitForToast(s(R.string.funds_payment_is_edited));

        JsonArray payments = records(PAYMENTS, owner);
        assertEquals(1, payments.size());
        JsonObject payment = payments.get(0).getAsJsonObject();
        assertEquals("Advance for steel works", payment.get("statement").getAsString());
        assertEquals("Hamid Rezaei", payment.get("payerName").getAsString());
        assertEquals(CONTRACTOR_ID, payment.get("costTypeId").getAsString());
        assertEquals("Pars Co", payment.get("counterPartyName").getAsString());
        assertEquals("3000000", payment.get("cost").getAsString());
        assertEquals(List.of("Pars Co"), names("ContructorNames/GetContructorNameByProjectId"));
        assertPicture(receipt, payment);
    }

    /** J55: the supervisor deletes an unverified payment, then verifies the day's payments from the toolbar. */
    @Test
    public void supervisorDeletesAPaymentAndVerifiesTheRest() throws Exception {
        owner = seed(OWNER, 30);
        String payer = call("POST", "api/Payers", owner.token, json("Name", "Hamid Rezaei", "ProjectId", owner.projectId)).get("id").getAsString();
        for (String statement : new String[]{"Advance for steel works", "Scaffolding rent"})
            call("POST", "api/FundsPayments", owner.token, json("statement", statement, "payerId", payer, "costTypeId", CONTRACTOR_ID,
                    "counterParty", Map.of("name", "Pars Co", "projectId", owner.projectId), "cost", "1000", "projectId", owner.projectId, "reportDate", today));
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListFundsPayment list = open(R.string.funds_payment_title, FragListFundsPayment.class);
        View rent = row(list, R.id.list_view_funds_payment, 1);
        assertFalse(rent.findViewById(R.id.imageButton_edit).isShown());
        rent.findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_funds_payment));
        waitForToast(s(R.string.funds_payment_has_been_deleted));

        main.findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.funds_payments_confirmed));
        JsonArray payments = records(PAYMENTS, supervisor);
        assertEquals(1, payments.size());
        assertEquals("Advance for steel works", payments.get(0).getAsJsonObject().get("statement").getAsString());
        assertEquals(2, payments.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** J58: finance info with a new statement, a start date picked in the past, an "other" counterparty and a receipt; then edited. */
    @Test
    public void addsFinanceInfoThenEditsIt() throws Exception {
        owner = seed(OWNER, 30);
        LocalDate start = LocalDate.parse(today).minusDays(10);
        open(R.string.finance_info, FragListProjectFinanceInfo.class).getView().findViewById(R.id.fabAddFinanceInfo).performClick();
        View form = await(FragAddProjectFinanceInfo.class).getView();
        type(form, R.id.textView_statement, "Down payment");
        form.findViewById(R.id.button_start_date).performClick();
        pickDate(start);
        costType(form, OTHER);
        type(form, R.id.text_view_counter_party, "Bank Melli");
        type(form, R.id.edit_text_cost, "50000000");
        byte[] receipt = pickFromGallery(form);
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.finance_info_added_successfully));

        View row = row(await(FragListProjectFinanceInfo.class), R.id.list_view_finance_info_list, 0);
        assertEquals("Bank Melli", text(row, R.id.text_view_counter_party));
        row.findViewById(R.id.imageView_edit).performClick();
        View edit = await(FragAddProjectFinanceInfo.class).getView();
        settle("the finance info in the form", () -> "50,000,000".equals(text(edit, R.id.edit_text_cost)));
        type(edit, R.id.edit_text_description, "First instalment");
        edit.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.finance_info_edited_successfully));

        JsonArray infos = records(FINANCE, owner);
        assertEquals(1, infos.size());
        JsonObject info = infos.get(0).getAsJsonObject();
        assertEquals("Down payment", info.get("projectsFinanceInfoesStatement").getAsString());
        assertEquals(start.toString(), info.get("startDate").getAsString().substring(0, 10));
        assertEquals(today, info.get("endDate").getAsString().substring(0, 10));
        assertEquals("Bank Melli", info.get("counterPartyName").getAsString());
        assertEquals("50000000", info.get("cost").getAsString());
        assertEquals("First instalment", info.get("description").getAsString());
        assertPicture(receipt, info);
    }

    /** J57: the supervisor deletes one finance entry and verifies the other from its detail dialog. */
    @Test
    public void supervisorDeletesAndVerifiesFinanceInfo() throws Exception {
        owner = seed(OWNER, 30);
        for (String name : new String[]{"Down payment", "Bank loan"}) {
            String statement = call("POST", "api/ProjectsFinanceInfoesNames", owner.token, json("Statement", name,
                    "ProjectId", owner.projectId)).get("id").getAsString();
            call("POST", "api/ProjectsFinanceInfoes", owner.token, json("projectsFinanceInfoesNameId", statement, "startDate", today,
                    "endDate", today, "costTypeId", CONTRACTOR_ID, "counterParty", Map.of("name", "Pars Co", "projectId", owner.projectId),
                    "cost", "50000000", "projectId", owner.projectId, "reportDate", today));
        }
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListProjectFinanceInfo list = open(R.string.finance_info, FragListProjectFinanceInfo.class);
        row(list, R.id.list_view_finance_info_list, 1).findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_finance_info));
        waitForToast(s(R.string.finance_info_has_been_deleted));

        ((ListView) list.getView().findViewById(R.id.list_view_finance_info_list))
                .performItemClick(row(list, R.id.list_view_finance_info_list, 0), 0, 0);
        Dialog detail = latestDialog();
        assertEquals("Down payment", text(detail.getWindow().getDecorView(), R.id.text_view_statement));
        assertEquals("Pars Co", text(detail.getWindow().getDecorView(), R.id.text_view_counter_party));
        detail.findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.finance_info_confirmed));
        JsonArray infos = records(FINANCE, supervisor);
        assertEquals(1, infos.size());
        assertEquals("Down payment", infos.get(0).getAsJsonObject().get("projectsFinanceInfoesStatement").getAsString());
        assertEquals(2, infos.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    // ---- helpers

    /**
     * A second user of the owner's project, added the way the app adds one (the company's members, then
     * FragAddUser's access level with every area); the app is then logged in as him.
     */
    private Seed joinAs(String mobile, int userType) throws Exception {
        Seed user = new Seed();
        user.mobile = mobile;
        user.userId = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password", user.password,
                "confirmPassword", user.password, "firstName", "Nima", "lastName", "Karimi", "jobTitle", "Supervisor",
                "phoneNumber", mobile, "birthDate", "1988-01-01")).get("id").getAsString();
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile) + "&userId=" + user.userId, null, null);
        call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", user.userId,
                "UserManagement", false, "ProjectManagement", false, "ReadMessageAccess", true, "WriteMessageAccess", false));
        JsonObject access = new Gson().fromJson(json("userType", userType, "projectId", owner.projectId,
                "applicationUserId", user.userId, "allowToAddUser", false), JsonObject.class);
        for (String area : new String[]{"weather", "contructor", "tool", "staff", "session", "reminder", "problem", "dailyWorker",
                "material", "picture", "writeMessage", "readMessage", "fundPayment", "progress", "letter", "effectiveActions"})
            access.addProperty(area + "Access", true);
        access.addProperty("projecsFinanceInfoAccess", true);
        access.addProperty("operationLicense", true);
        call("POST", "api/AccessLevels", owner.token, access.toString());
        user.token = "Bearer " + call("POST", "api/Account/LoginApp?userName=" + mobile + "&password=" + user.password, null, "")
                .get("access_token").getAsString();
        user.projectId = owner.projectId;
        Preferences.setStringPref(app, "token", user.token);
        ValueKeeper.setStrMobile(mobile, true, app);
        ValueKeeper.setUserName(mobile, true, app);
        ValueKeeper.setPassword(user.password, app, true);
        ValueKeeper.setStrUserId(app, user.userId, true);
        return user;
    }

    /** The main menu's first tile, then the daily report's item with this title. */
    private <T extends Fragment> T open(int title, Class<T> screen) {
        main = openMain();
        GridView tiles = main.findViewById(R.id.grid_view_main_menu);
        settle("the main menu's tiles", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        RecyclerView items = await(FragMenuInformation.class).getView().findViewById(R.id.recycler_view_menu);
        settle("the daily report's items", () -> items.getChildCount() > 0);
        for (int i = 0; item(items, s(title)) == null; i++) {
            items.scrollToPosition(i);
            settle("a scroll", () -> true);
        }
        item(items, s(title)).performClick();
        return await(screen);
    }

    private static View item(ViewGroup items, String title) {
        for (int i = 0; i < items.getChildCount(); i++)
            if (title.equals(text(items.getChildAt(i), R.id.text_view_title)))
                return items.getChildAt(i);
        return null;
    }

    private <T extends Fragment> T await(Class<T> screen) {
        settle(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null);
        return screen.cast(current());
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Row {@code index} of a list screen, once the day's records are shown (the list ends in a hidden row). */
    private static View row(Fragment list, int listId, int index) {
        ListView rows = list.getView().findViewById(listId);
        settle("row " + index, () -> rows.getChildCount() > index + 1);
        return rows.getChildAt(index);
    }

    /** Picks the cost type once the types have arrived; the counterparty field opens when its names have. */
    private static void costType(View form, int position) {
        Spinner spinner = form.findViewById(R.id.spinner_cost_type);
        settle("the cost types", () -> spinner.getCount() > position);
        spinner.setSelection(position);
        settle("the counterparties", () -> form.findViewById(R.id.text_view_counter_party).isEnabled());
    }

    /** Picks a day in the Gregorian date picker that DateSelectorDialog shows. */
    private static void pickDate(LocalDate day) {
        settle("the date picker", () -> datePicker() != null);
        datePicker().date(day.getDayOfMonth(), day.getMonthValue() - 1, day.getYear());
        settle("the date picker closed", () -> datePicker() == null);
    }

    private static DatePickerDialog datePicker() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DatePickerDialog && d.isShowing())
                return (DatePickerDialog) d;
        return null;
    }

    /** P-IMG: the image button, "gallery", and the picker answers with a picture the gallery holds. */
    private byte[] pickFromGallery(View form) throws Exception {
        form.findViewById(R.id.imageButton_add_image).performClick();
        latestDialog().findViewById(R.id.button_positive).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("receipt", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 5, 6, 7, 8, (byte) 0xFF, (byte) 0xD9};
        Files.write(file.toPath(), bytes);
        Uri picked = Uri.parse("content://gallery/images/9");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, cursor);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        settle("the receipt's preview", () -> form.findViewById(R.id.image_view_selected_image).isShown());
        return bytes;
    }

    private static void assertPicture(byte[] expected, JsonObject record) throws Exception {
        try (InputStream in = new URL(record.get("pictureUrl").getAsString()).openStream()) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    /** As idleUntil, letting the virtual clock run too, so that views are laid out again. */
    private static void settle(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static void answerYes(String question) {
        settle("'" + question + "'", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && question.equals(text(latestDialog().getWindow().getDecorView(), android.R.id.message)));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The names of a project's name list, read back from the stand-in as the owner. */
    private List<String> names(String route) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : get(route + "/" + owner.projectId, owner))
            out.add(e.getAsJsonObject().get("name").getAsString());
        return out;
    }

    /** The day's records of a list route, read back from the stand-in as the given user. */
    private JsonArray records(String route, Seed user) throws Exception {
        return get(route + "/" + user.projectId + "?date=" + today, user);
    }

    private JsonArray get(String path, Seed user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", user.token);
        if (c.getResponseCode() == 404)
            return new JsonArray();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
        }
    }
}
