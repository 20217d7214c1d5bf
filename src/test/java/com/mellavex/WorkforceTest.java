package com.mellavex;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.add.FragAddContructor;
import com.mellavex.fragments.add.FragAddDailyWorker;
import com.mellavex.fragments.lists.FragListContructor;
import com.mellavex.fragments.lists.FragListDailyWorker;
import com.mellavex.fragments.lists.FragListStaff;
import com.mellavex.fragments.menus.FragMenuInformation;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class WorkforceTest extends AppTestBase {
    private static final String TODAY = LocalDate.now().toString();
    private ActivityMain main;
    private Seed owner;

    /** J32: the day's contractors listed; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void contractorsListDeleteAndVerify() throws Exception {
        owner = seed("09120000501", 30);
        for (String name : new String[]{"Pars Co", "Arya Co", "Sina Co"})
            record("Contructors", json("contructorNameId", name("ContructorNames", name), "workManQty", "3"));
        FragListContructor list = openItem(R.string.contructor, FragListContructor.class);
        deleteVerifyOneVerifyAll(list, R.id.list_view_contractors, R.id.text_view_contractor_name,
                s(R.string.contructor_has_been_deleted), s(R.string.contractor_confirmed), s(R.string.contractors_confirmed));
        assertVerified("Contructors/GetContructorByProjectId", "contructorName", "Arya Co", "Sina Co");
    }

    /** J33: a contractor entry added with a new name and activity type, then edited from its row. */
    @Test
    public void contractorAddAndEdit() throws Exception {
        owner = seed("09120000502", 30);
        FragListContructor list = openItem(R.string.contructor, FragListContructor.class);
        list.getView().findViewById(R.id.fab_add_contractor).performClick();
        View form = await(FragAddContructor.class).getView();
        settle();
        type(form, R.id.textView_contructor_name, "Pars Co");
        type(form, R.id.textView_activity_type, "Digging");
        type(form, R.id.edittext_workman_worker, "4");
        type(form, R.id.edittext_cost, "1500000");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.contractor_added_successfully));
        JsonObject added = records("Contructors/GetContructorByProjectId").get(0).getAsJsonObject();
        assertEquals("Digging", added.get("activityTypeName").getAsString());
        assertEquals("1500000", added.get("cost").getAsString());

        list = await(FragListContructor.class);
        row(list, R.id.list_view_contractors, R.id.text_view_contractor_name, "Pars Co").findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddContructor.class).getView();
        settle();
        assertEquals("1,500,000", ((TextView) form.findViewById(R.id.edittext_cost)).getText().toString());
        type(form, R.id.edittext_workman_worker, "6");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.contractor_edited_successfully));
        JsonObject edited = records("Contructors/GetContructorByProjectId").get(0).getAsJsonObject();
        assertEquals(6, edited.get("workManQty").getAsInt());
        assertEquals("Pars Co", edited.get("contructorName").getAsString());
    }

    /** J34: the day's daily workers listed; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void dailyWorkersListDeleteAndVerify() throws Exception {
        owner = seed("09120000503", 30);
        for (String name : new String[]{"Hassan", "Reza", "Omid"})
            record("DailyWorkers", json("dailyWorkerNameId", name("DailyWorkerNames", name), "wage", "900000",
                    "enterTime", TODAY + " 07:30:00.000", "exitTime", TODAY + " 16:00:00.000"));
        FragListDailyWorker list = openItem(R.string.daily_worker, FragListDailyWorker.class);
        assertEquals("07:30:00", ((TextView) row(list, R.id.list_view_daily_staff, R.id.text_view_staff_name, "Reza")
                .findViewById(R.id.text_view_staff_enter_time)).getText().toString());
        deleteVerifyOneVerifyAll(list, R.id.list_view_daily_staff, R.id.text_view_staff_name,
                s(R.string.daily_worker_has_been_deleted), s(R.string.daily_worker_confirmed), s(R.string.daily_workers_confirmed));
        assertVerified("DailyWorkers/GetDailyWorkerByprojectId", "dailyWorkerName", "Reza", "Omid");
    }

    /** J35: an exit before the entry is refused by the form; then a daily worker added with a new name, and edited. */
    @Test
    public void dailyWorkerAddAndEdit() throws Exception {
        owner = seed("09120000504", 30);
        FragListDailyWorker list = openItem(R.string.daily_worker, FragListDailyWorker.class);
        list.getView().findViewById(R.id.fab_add_daily_staff).performClick();
        View form = await(FragAddDailyWorker.class).getView();
        settle();
        type(form, R.id.textView_daily_worker_name, "Hassan");
        type(form, R.id.edittext_salary, "900000");
        pickTime(form, R.id.button_arrive_time, 8, 0);
        pickTime(form, R.id.button_exit_time, 7, 30);
        form.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.invalid_enter_and_exit_time));
        assertEquals(0, records("DailyWorkers/GetDailyWorkerByprojectId").size());

        pickTime(form, R.id.button_exit_time, 16, 0);
        form.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.daily_worker_) + " " + s(R.string.inserted));
        JsonObject added = records("DailyWorkers/GetDailyWorkerByprojectId").get(0).getAsJsonObject();
        assertEquals("Hassan", added.get("dailyWorkerName").getAsString());
        assertEquals(TODAY + "T16:00:00", added.get("exitTime").getAsString());

        list = await(FragListDailyWorker.class);
        row(list, R.id.list_view_daily_staff, R.id.text_view_staff_name, "Hassan").findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddDailyWorker.class).getView();
        settle();
        type(form, R.id.edittext_salary, "1100000");
        form.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.daily_worker_) + " " + s(R.string.edited));
        JsonObject edited = records("DailyWorkers/GetDailyWorkerByprojectId").get(0).getAsJsonObject();
        assertEquals("1100000", edited.get("wage").getAsString());
        assertEquals(TODAY + "T08:00:00", edited.get("enterTime").getAsString());
    }

    /** J36: the day's staff listed with their presence; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void staffListDeleteAndVerify() throws Exception {
        owner = seed("09120000505", 30);
        String site = name("ServingLocations", "Block A");
        int presence = 1;
        for (String name : new String[]{"Maryam", "Ali", "Sara"})
            record("Staffs", json("staffNameId", name("StaffNames", name), "servingLocationId", site, "presentationStatus", presence++,
                    "enterTime", TODAY + "T08:00:00.000Z", "exitTime", TODAY + "T17:00:00.000Z"));
        FragListStaff list = openItem(R.string.staff, FragListStaff.class);
        assertEquals(s(R.string.absent), ((TextView) row(list, R.id.list_view_staffs, R.id.text_view_staff_name, "Ali")
                .findViewById(R.id.textView_staff_presence_status)).getText().toString());
        deleteVerifyOneVerifyAll(list, R.id.list_view_staffs, R.id.text_view_staff_name,
                s(R.string.staff_has_been_deleted), s(R.string.staff_confirmed), s(R.string.staffs_confirmed));
        assertVerified("Staffs/GetStaffByProjectId", "staffName", "Ali", "Sara");
    }

    // ---- helpers

    /** P-LIST: the first row deleted after the question, the second verified from its detail dialog, the others from the toolbar's check. */
    private void deleteVerifyOneVerifyAll(Fragment list, int listId, int nameId, String deleted, String confirmedOne, String confirmedAll) {
        List<String> names = names(list, listId, nameId);
        row(list, listId, nameId, names.get(0)).findViewById(R.id.delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast(deleted);
        idleUntil("the row to go", () -> !names(list, listId, nameId).contains(names.get(0)));

        ListView rows = list.getView().findViewById(listId);
        View second = row(list, listId, nameId, names.get(1));
        rows.performItemClick(second, rows.getPositionForView(second), 0);
        idleUntil("the details", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        latestDialog().findViewById(R.id.imageButton_check).performClick();
        waitForToast(confirmedOne);

        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButton_check).getVisibility());
        main.findViewById(R.id.imageButton_check).performClick();
        waitForToast(confirmedAll);
    }

    private void assertVerified(String route, String nameKey, String... names) throws Exception {
        JsonArray stored = records(route);
        assertEquals(names.length, stored.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], stored.get(i).getAsJsonObject().get(nameKey).getAsString());
            assertEquals(1, stored.get(i).getAsJsonObject().get("verify").getAsInt());
        }
    }

    private String name(String route, String name) throws Exception {
        return call("POST", "api/" + route, owner.token, json("Name", name, "ProjectId", owner.projectId)).get("id").getAsString();
    }

    /** A new record of today, sent as the app's add forms send it. */
    private void record(String route, String fields) throws Exception {
        JsonObject body = new Gson().fromJson(fields, JsonObject.class);
        body.addProperty("projectId", owner.projectId);
        body.addProperty("reportDate", TODAY);
        body.addProperty("verify", 0);
        body.addProperty("lastUserLevel", 1);
        call("POST", "api/" + route, owner.token, body.toString());
    }

    /** The day's records of a list route as the stand-in keeps them; empty on 404. */
    private JsonArray records(String route) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + route + "/"
                + owner.projectId + "?date=" + TODAY).openConnection();
        c.setRequestProperty("Authorization", owner.token);
        if (c.getResponseCode() == 404)
            return new JsonArray();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
        }
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T await(Class<T> screen) {
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null);
        return screen.cast(current());
    }

    /** The main menu's first tile, then the daily report's item with this title. */
    private <T extends Fragment> T openItem(int title, Class<T> screen) {
        main = openMain();
        GridView tiles = main.findViewById(R.id.grid_view_main_menu);
        idleUntil("the main menu's tiles", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        RecyclerView items = await(FragMenuInformation.class).getView().findViewById(R.id.recycler_view_menu);
        idleUntil("the item", () -> item(items, s(title)) != null);
        item(items, s(title)).performClick();
        T list = await(screen);
        settle();
        return list;
    }

    private static View item(RecyclerView items, String title) {
        for (int i = 0; i < items.getChildCount(); i++)
            if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.text_view_title)).getText().toString()))
                return items.getChildAt(i);
        return null;
    }

    /** The names the list's rows show, once its answer is in and laid out. */
    private static List<String> names(Fragment list, int listId, int nameId) {
        ListView rows = list.getView().findViewById(listId);
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE)
                names.add(((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString());
        return names;
    }

    private static View row(Fragment list, int listId, int nameId, String name) {
        ListView rows = list.getView().findViewById(listId);
        idleUntil("the row of " + name, () -> names(list, listId, nameId).contains(name));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    private static void dialogButton(int which) {
        idleUntil("the question", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(which).performClick();
    }

    /** The time picker of a form's button, set and accepted. */
    private static void pickTime(View form, int button, int hour, int minute) {
        form.findViewById(button).performClick();
        idleUntil("the time picker", () -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing());
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }
}
