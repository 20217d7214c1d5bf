package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.add.FragAddMaterial;
import com.mellavex.fragments.add.FragAddTools;
import com.mellavex.fragments.add.FragAddWorker;
import com.mellavex.fragments.lists.FragListMaterials;
import com.mellavex.fragments.lists.FragListStaff;
import com.mellavex.fragments.lists.FragListTools;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.Preferences;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ToolsMaterialsTest extends ReportScreens {
    private static final String OWNER = "09120000811", SUPERVISOR = "09120000812";

    /** J37: a staff member's day added through the form (new name and location), then edited to absent. */
    @Test
    public void addAndEditStaffDay() throws Exception {
        Seed owner = seed(OWNER, 30);
        tap(openItem(R.string.staff, FragListStaff.class).getView().findViewById(R.id.fab_add_staff));
        View form = await(FragAddWorker.class).getView();
        type(form, R.id.textView_worker_name, "Hamid Rezaei");
        type(form, R.id.text_view_serving_location, "Block A");
        type(form, R.id.edittext_salary, "2500000");
        settle("the presence status's default times", () -> true);
        pickTime(form, R.id.button_arrive_time, 9, 0);
        tap(form.findViewById(R.id.button_accept));
        waitForToast(s(R.string.staff_added_successfully));

        View row = row(await(FragListStaff.class), R.id.list_view_staffs, 0);
        assertEquals("Hamid Rezaei", text(row, R.id.text_view_staff_name));
        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddWorker.class).getView();
        settle("the staff member in the form", () -> "Block A".equals(text(edit, R.id.text_view_serving_location)));
        quiet();
        ((Spinner) edit.findViewById(R.id.spinner_presence_condition)).setSelection(2);
        settle("the times hidden", () -> !edit.findViewById(R.id.presenceTimeSection).isShown());
        tap(edit.findViewById(R.id.button_accept));
        waitForToast(s(R.string.staff_edited_successfully));

        JsonArray staff = records("Staffs/GetStaffByProjectId", owner);
        assertEquals(1, staff.size());
        JsonObject day = staff.get(0).getAsJsonObject();
        assertEquals("Hamid Rezaei", day.get("staffName").getAsString());
        assertEquals("Block A", day.get("servingLocationName").getAsString());
        assertEquals(2, day.get("presentationStatus").getAsInt());
        assertTrue(day.get("enterTime").isJsonNull());
        assertEquals("2500000", day.get("wage").getAsString());
    }

    /** J38: the supervisor deletes an unverified tool, then verifies the day's tools from the toolbar. */
    @Test
    public void superviseTools() throws Exception {
        Seed owner = seed(OWNER, 30);
        for (String name : List.of("Crane", "Mixer"))
            call("POST", "api/Tools", owner.token, json("Name", name, "Qty", 1, "workingStatus", 1,
                    "toolsNameId", name(owner, "ToolsNames", name), "enterTime", today + " 08:00:00.000",
                    "exitTime", today + " 17:00:00.000", "projectId", owner.projectId, "reportDate", today, "verify", 0));
        Seed supervisor = joinAs(owner, SUPERVISOR, 2);
        FragListTools list = openItem(R.string.tool, FragListTools.class);
        View mixer = row(list, R.id.list_view_tools, 1);
        assertEquals("Mixer", text(mixer, R.id.text_view_tools_name));
        assertFalse(mixer.findViewById(R.id.image_view_edit).isShown());
        tap(mixer.findViewById(R.id.delete));
        answerYes(s(R.string.are_you_sure_to_delete_this_tool));
        waitForToast(s(R.string.tools_has_been_deleted));

        tap(main.findViewById(R.id.imageButton_check));
        waitForToast(s(R.string.tools_confirmed));
        JsonArray tools = records("Tools/GetToolsByProjectId", supervisor);
        assertEquals(1, tools.size());
        assertEquals("Crane", tools.get(0).getAsJsonObject().get("toolsName").getAsString());
        assertEquals(2, tools.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** J39: a tool entry through the form: an exit before the start is refused on the form; added, then edited. */
    @Test
    public void addAndEditTool() throws Exception {
        Seed owner = seed(OWNER, 30);
        tap(openItem(R.string.tool, FragListTools.class).getView().findViewById(R.id.fab_add_tools));
        View form = await(FragAddTools.class).getView();
        type(form, R.id.textView_tool_name, "Loader");
        type(form, R.id.edit_text_tools_qty, "2");
        type(form, R.id.text_view_tools_counter_party, "Pars Co");
        type(form, R.id.text_view_activity_type, "Digging");
        type(form, R.id.edittext_cost, "1500000");
        pickTime(form, R.id.button_arrive_time, 7, 30);
        pickTime(form, R.id.button_exit_time, 7, 0);
        tap(form.findViewById(R.id.button_add));
        waitForToast(s(R.string.invalid_enter_and_exit_time));
        assertEquals(0, records("ToolsNames/GetToolsNameByProjectId", owner).size());

        pickTime(form, R.id.button_exit_time, 16, 0);
        tap(form.findViewById(R.id.button_add));
        waitForToast(s(R.string.tools_added_successfully));
        View row = row(await(FragListTools.class), R.id.list_view_tools, 0);
        assertEquals("Loader", text(row, R.id.text_view_tools_name));
        assertEquals("Pars Co", text(row, R.id.text_view_tools_counter_party));
        assertEquals(s(R.string.working), text(row, R.id.text_view_tools_working_status));

        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddTools.class).getView();
        settle("the tool in the form", () -> "2".equals(text(edit, R.id.edit_text_tools_qty)));
        quiet();
        type(edit, R.id.edit_text_tools_qty, "3");
        tap(edit.findViewById(R.id.button_add));
        waitForToast(s(R.string.tools_edited_successfully));
        JsonArray tools = records("Tools/GetToolsByProjectId", owner);
        assertEquals(1, tools.size());
        JsonObject tool = tools.get(0).getAsJsonObject();
        assertEquals("Loader", tool.get("toolsName").getAsString());
        assertEquals("Digging", tool.get("activityTypeName").getAsString());
        assertEquals(3, tool.get("qty").getAsInt());
        assertEquals("1500000", tool.get("wage").getAsString());
        assertEquals("07:30", MethodHelper.getTime(tool.get("enterTime").getAsString()));
        assertEquals("16:00", MethodHelper.getTime(tool.get("exitTime").getAsString()));
    }

    /** J40: the supervisor verifies a material from its detail dialog and deletes another. */
    @Test
    public void superviseMaterials() throws Exception {
        Seed owner = seed(OWNER, 30);
        String supplier = name(owner, "ContructorNames", "Pars Co");
        for (String name : List.of("Cement", "Sand"))
            call("POST", "api/Materials", owner.token, json("materialsNameId", name(owner, "MaterialsNames", name),
                    "contructorNameId", supplier, "amount", "40", "unit", "bag", "exitAndEnter", true, "wage", "0",
                    "projectId", owner.projectId, "reportDate", today, "lastUserLevel", 1));
        Seed supervisor = joinAs(owner, SUPERVISOR, 2);
        FragListMaterials list = openItem(R.string.material, FragListMaterials.class);
        ListView rows = list.getView().findViewById(R.id.list_view_materials);
        View cement = row(list, R.id.list_view_materials, 0);
        rows.performItemClick(cement, 0, 0);
        Dialog detail = latestDialog();
        assertEquals("Cement", text(detail.getWindow().getDecorView(), R.id.text_view_name));
        tap(detail.findViewById(R.id.imageButton_check));
        waitForToast(s(R.string.material_confirmed));

        View sand = row(list, R.id.list_view_materials, 1);
        assertEquals("Sand", text(sand, R.id.text_view_material_name));
        tap(sand.findViewById(R.id.delete));
        answerYes(s(R.string.are_you_sure_to_delete_this_material));
        waitForToast(s(R.string.material_has_been_deleted));
        JsonArray materials = records("Materials/GetMaterialsByProjectId", supervisor);
        assertEquals(1, materials.size());
        assertEquals("Cement", materials.get(0).getAsJsonObject().get("materialsName").getAsString());
        assertEquals(2, materials.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** J41: a material entry with a receipt picked from the gallery (uploaded as multipart), then edited to an exit. */
    @Test
    public void addAndEditMaterialWithReceipt() throws Exception {
        Seed owner = seed(OWNER, 30);
        tap(openItem(R.string.material, FragListMaterials.class).getView().findViewById(R.id.fab_add_material));
        View form = await(FragAddMaterial.class).getView();
        type(form, R.id.textView_material_name, "Cement");
        type(form, R.id.edit_text_material_amount, "250");
        type(form, R.id.edit_text_material_unit, "bag");
        type(form, R.id.text_view_material_counter_party, "Pars Co");
        type(form, R.id.edit_text_material_wage, "3000");
        byte[] receipt = jpeg(1);
        pickFromGallery(form.findViewById(R.id.imageButton_add_image), receipt);
        settle("the receipt's preview", () -> form.findViewById(R.id.image_view_selected_image).isShown());
        tap(form.findViewById(R.id.button_add_material));
        waitForToast(s(R.string.material_successfully_added));

        View row = row(await(FragListMaterials.class), R.id.list_view_materials, 0);
        assertEquals(s(R.string.enter), text(row, R.id.text_view_enter_exit));
        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddMaterial.class).getView();
        settle("the material in the form", () -> "bag".equals(text(edit, R.id.edit_text_material_unit)));
        quiet();
        tap(edit.findViewById(R.id.radioButton_exit));
        tap(edit.findViewById(R.id.button_add_material));
        waitForToast(s(R.string.material_edited_successfully));

        JsonArray materials = records("Materials/GetMaterialsByProjectId", owner);
        assertEquals(1, materials.size());
        JsonObject material = materials.get(0).getAsJsonObject();
        assertEquals("Cement", material.get("materialsName").getAsString());
        assertEquals("Pars Co", material.get("contructorName").getAsString());
        assertEquals("250", material.get("amount").getAsString());
        assertFalse(material.get("exitAndEnter").getAsBoolean());
        try (InputStream in = new URL(material.get("pictureUrl").getAsString()).openStream()) {
            assertArrayEquals(receipt, in.readAllBytes());
        }
    }
}

/** The daily report's screens as a user reaches them from the main menu, and the users and records behind them. */
abstract class ReportScreens extends AppTestBase {
    final String today = MethodHelper.getCurrentDate();
    ActivityMain main;

    /**
     * A second user of the owner's project, added the way the app adds one (the company's members screen,
     * then FragAddUser's access level); the app is then logged in as him.
     */
    Seed joinAs(Seed owner, String mobile, int userType) throws Exception {
        Seed user = new Seed();
        user.mobile = mobile;
        user.userId = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password", user.password,
                "confirmPassword", user.password, "firstName", "Nima", "lastName", "Karimi", "jobTitle", "Supervisor",
                "phoneNumber", mobile, "birthDate", "1988-01-01")).get("id").getAsString();
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile) + "&userId=" + user.userId, null, null);
        call("POST", "api/CompanyUsers/", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", user.userId,
                "UserManagement", false, "ProjectManagement", false, "ReadMessageAccess", true, "WriteMessageAccess", false));
        JsonObject access = new Gson().fromJson(json("userType", userType, "projectId", owner.projectId, "applicationUserId", user.userId), JsonObject.class);
        for (String flag : List.of("weatherAccess", "contructorAccess", "toolAccess", "staffAccess", "sessionAccess", "reminderAccess",
                "projecsFinanceInfoAccess", "problemAccess", "dailyWorkerAccess", "materialAccess", "pictureAccess", "writeMessageAccess",
                "readMessageAccess", "fundPaymentAccess", "progressAccess", "letterAccess", "effectiveActionsAccess", "operationLicense"))
            access.addProperty(flag, true);
        access.addProperty("allowToAddUser", false);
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

    /** The id of a project's name-list entry, added through its route as the forms add one. */
    String name(Seed owner, String route, String name) throws Exception {
        return call("POST", "api/" + route, owner.token, json("Name", name, "ProjectId", owner.projectId)).get("id").getAsString();
    }

    /** The day's records of a list route, read back from the stand-in as the given user. */
    JsonArray records(String route, Seed user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + route + "/"
                + user.projectId + "?date=" + today).openConnection();
        c.setRequestProperty("Authorization", user.token);
        if (c.getResponseCode() == 404)
            return new JsonArray();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
        }
    }

    /** The image button's gallery choice: the picker's ACTION_PICK answered with a picture the gallery holds. */
    void pickFromGallery(View imageButton, byte[] picture) throws Exception {
        tap(imageButton);
        tap(latestDialog().findViewById(R.id.button_positive));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("gallery", ".jpg");
        Files.write(file.toPath(), picture);
        Uri picked = Uri.parse("content://gallery/images/" + file.getName());
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{file.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A small picture's bytes (a JPEG's markers around {@code n}). */
    static byte[] jpeg(int n) {
        return new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, (byte) n, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    }

    /** As idleUntil, letting the virtual clock run too, so that views are laid out again. */
    static void settle(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the app's requests in flight (e.g. an edit form's record) have been answered. */
    static void quiet() {
        settle("the app's requests", () -> ((OkHttpClient) ApiUtils.getRetrofit().callFactory()).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    <T extends Fragment> T await(Class<T> screen) {
        settle(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null);
        return screen.cast(current());
    }

    /** The main menu's first tile, then the daily report's item with this title. */
    <T extends Fragment> T openItem(int title, Class<T> screen) {
        main = openMain();
        GridView tiles = main.findViewById(R.id.grid_view_main_menu);
        settle("the main menu's tiles", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        RecyclerView items = await(FragMenuInformation.class).getView().findViewById(R.id.recycler_view_menu);
        settle("the daily report's items", () -> items.getChildCount() > 0);
        for (int i = 0; withText(items, s(title)) == null; i++) {
            items.scrollToPosition(i);
            settle("a scroll", () -> true);
        }
        withText(items, s(title)).performClick();
        return await(screen);
    }

    static View withText(ViewGroup items, String title) {
        for (int i = 0; i < items.getChildCount(); i++)
            if (title.equals(text(items.getChildAt(i), R.id.text_view_title)))
                return items.getChildAt(i);
        return null;
    }

    /** Row {@code index} of a list screen, once the day's records are shown (the list ends in a hidden row). */
    static View row(Fragment list, int listId, int index) {
        ListView rows = list.getView().findViewById(listId);
        settle("the list's rows", () -> rows.getChildCount() > index + 1);
        return rows.getChildAt(index);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** A tap on a button the user can see. */
    static void tap(View button) {
        assertTrue("not shown: " + button, button.isShown());
        button.performClick();
    }

    static void answerYes(String question) {
        settle("'" + question + "'", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && question.equals(text(latestDialog().getWindow().getDecorView(), android.R.id.message)));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void pickTime(View form, int button, int hour, int minute) {
        form.findViewById(button).performClick();
        settle("the time picker", () -> main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER") != null);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER")).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle("the time picker closed", () -> main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER") == null);
    }
}
