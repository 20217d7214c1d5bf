/*
 * Drives the contractor, daily-worker and staff screens of the daily report end to end. Each test
 * seeds an owner, adds records through the inherited helpers, opens the list fragment under its
 * menu title, and then works it by clicks, typed fields and time picks. Results are checked twice:
 * on screen through toasts and row text, and in the stored records that records returns for the
 * owner. The three list tests share deleteVerifyOneVerifyAll and assertVerified, which expect the
 * rows in the order they were recorded. The row and names helpers wait until the wanted name is
 * shown before any row is touched.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddContructor;
import com.mellavex.fragments.add.FragAddDailyWorker;
import com.mellavex.fragments.lists.FragListContructor;
import com.mellavex.fragments.lists.FragListDailyWorker;
import com.mellavex.fragments.lists.FragListStaff;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WorkforceTest extends DailyReportScreens {
    /** The day's contractors listed; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void contractorsListDeleteAndVerify() throws Exception {
        // owner is set first because records and assertVerified read it later, and each test seeds
        // its own number.
        owner = seed("09120000501", 30);
        for (String name : new String[]{"Pars Co", "Arya Co", "Sina Co"})
            record("Contructors", "contructorNameId", name("ContructorNames", name), "workManQty", "3");
        FragListContructor list = open(R.string.contructor, FragListContructor.class);
        deleteVerifyOneVerifyAll(list, R.id.list_view_contractors, R.id.text_view_contractor_name,
                s(R.string.contructor_has_been_deleted), s(R.string.contractor_confirmed), s(R.string.contractors_confirmed));
        // Rows start as Pars, Arya, Sina. Pars is deleted as the first row, Arya is verified from
        // its dialog and Sina from the toolbar, so two records remain and both are verified.
        assertVerified("Contructors/GetContructorByProjectId", "contructorName", "Arya Co", "Sina Co");
    }

    /** A contractor entry added with a new name and activity type, then edited from its row. */
    @Test
    public void contractorAddAndEdit() throws Exception {
        owner = seed("09120000502", 30);
        FragListContructor list = open(R.string.contructor, FragListContructor.class);
        list.getView().findViewById(R.id.fab_add_contractor).performClick();
        View form = await(FragAddContructor.class).getView();
        settle();
        type(form, R.id.textView_contructor_name, "Pars Co");
        type(form, R.id.textView_activity_type, "Digging");
        type(form, R.id.edittext_workman_worker, "4");
        type(form, R.id.edittext_cost, "1500000");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.contractor_added_successfully));
        // The new contractor is expected to be the first stored record for this owner.
        JsonObject added = records("Contructors/GetContructorByProjectId", owner).get(0).getAsJsonObject();
        assertEquals("Digging", added.get("activityTypeName").getAsString());
        // The cost is typed and stored without separators. When the form is reopened for editing
        // it shows the value grouped, so 1500000 appears as 1,500,000.
        assertEquals("1500000", added.get("cost").getAsString());

        list = await(FragListContructor.class);
        row(list, R.id.list_view_contractors, R.id.text_view_contractor_name, "Pars Co").findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddContructor.class).getView();
        settle();
        assertEquals("1,500,000", ((TextView) form.findViewById(R.id.edittext_cost)).getText().toString());
        type(form, R.id.edittext_workman_worker, "6");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.contractor_edited_successfully));
        JsonObject edited = records("Contructors/GetContructorByProjectId", owner).get(0).getAsJsonObject();
        // Only the worker count was retyped, so the name and cost come from the loaded record, and
        // the count goes from 4 to 6.
        assertEquals(6, edited.get("workManQty").getAsInt());
        assertEquals("Pars Co", edited.get("contructorName").getAsString());
    }

    /** The day's daily workers listed; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void dailyWorkersListDeleteAndVerify() throws Exception {
        owner = seed("09120000503", 30);
        for (String name : new String[]{"Hassan", "Reza", "Omid"})
            record("DailyWorkers", "dailyWorkerNameId", name("DailyWorkerNames", name), "wage", "900000",
                    "enterTime", today + " 07:30:00.000", "exitTime", today + " 16:00:00.000");
        FragListDailyWorker list = open(R.string.daily_worker, FragListDailyWorker.class);
        // The seeded entry time 07:30:00.000 shows in the row as 07:30:00.
        assertEquals("07:30:00", ((TextView) row(list, R.id.list_view_daily_staff, R.id.text_view_staff_name, "Reza")
                .findViewById(R.id.text_view_staff_enter_time)).getText().toString());
        deleteVerifyOneVerifyAll(list, R.id.list_view_daily_staff, R.id.text_view_staff_name,
                s(R.string.daily_worker_has_been_deleted), s(R.string.daily_worker_confirmed), s(R.string.daily_workers_confirmed));
        // Hassan, the first of the three rows, is deleted, which leaves Reza and Omid, both
        // verified.
        assertVerified("DailyWorkers/GetDailyWorkerByprojectId", "dailyWorkerName", "Reza", "Omid");
    }

    /** An exit before the entry is refused by the form; then a daily worker added with a new name, and edited. */
    @Test
    public void dailyWorkerAddAndEdit() throws Exception {
        owner = seed("09120000504", 30);
        FragListDailyWorker list = open(R.string.daily_worker, FragListDailyWorker.class);
        list.getView().findViewById(R.id.fab_add_daily_staff).performClick();
        View form = await(FragAddDailyWorker.class).getView();
        settle();
        type(form, R.id.textView_daily_worker_name, "Hassan");
        type(form, R.id.edittext_salary, "900000");
        // An entry of 08:00 and an exit of 07:30 put the exit before the entry, which the form
        // refuses with a toast and no stored record.
        pickTime(form, R.id.button_arrive_time, 8, 0);
        pickTime(form, R.id.button_exit_time, 7, 30);
        form.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.invalid_enter_and_exit_time));
        assertEquals(0, records("DailyWorkers/GetDailyWorkerByprojectId", owner).size());

        // Only the exit is picked again. The 08:00 entry stays, and it is still stored after the
        // later edit.
        pickTime(form, R.id.button_exit_time, 16, 0);
        form.findViewById(R.id.button_accept).performClick();
        // The success toast is two strings joined by a space.
        waitForToast(s(R.string.daily_worker_) + " " + s(R.string.inserted));
        JsonObject added = records("DailyWorkers/GetDailyWorkerByprojectId", owner).get(0).getAsJsonObject();
        assertEquals("Hassan", added.get("dailyWorkerName").getAsString());
        // The stored exit comes back as today's date, then T, then 16:00:00.
        assertEquals(today + "T16:00:00", added.get("exitTime").getAsString());

        list = await(FragListDailyWorker.class);
        row(list, R.id.list_view_daily_staff, R.id.text_view_staff_name, "Hassan").findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddDailyWorker.class).getView();
        settle();
        // Only the wage changes, from 900000 to 1100000.
        type(form, R.id.edittext_salary, "1100000");
        form.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.daily_worker_) + " " + s(R.string.edited));
        JsonObject edited = records("DailyWorkers/GetDailyWorkerByprojectId", owner).get(0).getAsJsonObject();
        assertEquals("1100000", edited.get("wage").getAsString());
        assertEquals(today + "T08:00:00", edited.get("enterTime").getAsString());
    }

    /** The day's staff listed with their presence; one deleted, one verified from its details, the rest from the toolbar. */
    @Test
    public void staffListDeleteAndVerify() throws Exception {
        owner = seed("09120000505", 30);
        String site = name("ServingLocations", "Block A");
        // presence counts up per name, so Maryam gets 1, Ali 2 and Sara 3.
        int presence = 1;
        for (String name : new String[]{"Maryam", "Ali", "Sara"})
            record("Staffs", "staffNameId", name("StaffNames", name), "servingLocationId", site, "presentationStatus", presence++,
                    "enterTime", today + "T08:00:00.000Z", "exitTime", today + "T17:00:00.000Z");
        FragListStaff list = open(R.string.staff, FragListStaff.class);
        // Ali's status of 2 is expected to read as the absent string.
        assertEquals(s(R.string.absent), ((TextView) row(list, R.id.list_view_staffs, R.id.text_view_staff_name, "Ali")
                .findViewById(R.id.textView_staff_presence_status)).getText().toString());
        deleteVerifyOneVerifyAll(list, R.id.list_view_staffs, R.id.text_view_staff_name,
                s(R.string.staff_has_been_deleted), s(R.string.staff_confirmed), s(R.string.staffs_confirmed));
        // Maryam is deleted, which leaves Ali and Sara, both verified.
        assertVerified("Staffs/GetStaffByProjectId", "staffName", "Ali", "Sara");
    }

    // ---- helpers

    /** P-LIST: the first row deleted after the question, the second verified from its detail dialog, the others from the toolbar's check. */
    private void deleteVerifyOneVerifyAll(Fragment list, int listId, int nameId, String deleted, String confirmedOne, String confirmedAll) {
        // The names are read once, before any change, so names.get(1) still means the original
        // second row after the first one is gone.
        List<String> names = names(list, listId, nameId);
        row(list, listId, nameId, names.get(0)).findViewById(R.id.delete).performClick();
        // answerYes confirms the delete question that the click raises.
        answerYes(null);
        waitForToast(deleted);
        // Waiting for the deleted name to vanish keeps the next lookups off the old rows.
        idleUntil("the row to go", () -> !names(list, listId, nameId).contains(names.get(0)));

        ListView rows = list.getView().findViewById(listId);
        View second = row(list, listId, nameId, names.get(1));
        // The position comes from the list, not from the child index, because performItemClick
        // takes the adapter position.
        rows.performItemClick(second, rows.getPositionForView(second), 0);
        idleUntil("the details", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        // The check button inside the details dialog verifies that one row.
        latestDialog().findViewById(R.id.imageButton_check).performClick();
        waitForToast(confirmedOne);

        settle();
        // The toolbar check must be visible before it is pressed to verify the remaining rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButton_check).getVisibility());
        main.findViewById(R.id.imageButton_check).performClick();
        waitForToast(confirmedAll);
    }

    /**
     * Expects exactly these names, in this order, each with verify set to 1.
     */
    private void assertVerified(String route, String nameKey, String... names) throws Exception {
        JsonArray stored = records(route, owner);
        assertEquals(names.length, stored.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], stored.get(i).getAsJsonObject().get(nameKey).getAsString());
            assertEquals(1, stored.get(i).getAsJsonObject().get("verify").getAsInt());
        }
    }

    /** The names the list's rows show, once its answer is in and laid out. */
    private static List<String> names(Fragment list, int listId, int nameId) {
        // Only child views are read, which are the rows laid out, not every adapter item, and
        // hidden children are skipped.
        ListView rows = list.getView().findViewById(listId);
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE)
                names.add(((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString());
        return names;
    }

    /**
     * Waits until names shows the name, then returns the first child with that text, visible or
     * not, or null if none matches any more.
     */
    private static View row(Fragment list, int listId, int nameId, String name) {
        ListView rows = list.getView().findViewById(listId);
        idleUntil("the row of " + name, () -> names(list, listId, nameId).contains(name));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(nameId)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }
}
