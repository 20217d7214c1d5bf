/*
 * Drives the app's staff, tool and material screens end to end and checks each result twice: on
 * screen through list rows and toasts, and on the server by reading the project's records back as
 * JSON. Each test seeds the owner account afresh into the inherited owner field. The add tests
 * fill a form, save, reopen the new row's edit form and change one field. The supervise tests post
 * two rows through the API, join a second user, and verify one row and delete the other.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddMaterial;
import com.mellavex.fragments.add.FragAddTools;
import com.mellavex.fragments.add.FragAddWorker;
import com.mellavex.fragments.lists.FragListMaterials;
import com.mellavex.fragments.lists.FragListStaff;
import com.mellavex.fragments.lists.FragListTools;
import com.mellavex.tools.MethodHelper;

import org.junit.Test;

import java.util.List;

public class ToolsMaterialsTest extends DailyReportScreens {
    /**
     * Account phone numbers: OWNER is seeded in every test, and SUPERVISOR is joined as a second
     * user only in the two supervise tests.
     */
    private static final String OWNER = "09120000811", SUPERVISOR = "09120000812";

    /** A staff member's day added through the form (new name and location), whose time the edit form shows, then edited to absent. */
    @Test
    public void addAndEditStaffDay() throws Exception {
        owner = seed(OWNER, 30);
        tap(open(R.string.staff, FragListStaff.class).getView().findViewById(R.id.fab_add_staff));
        View form = await(FragAddWorker.class).getView();
        type(form, R.id.textView_worker_name, "Hamid Rezaei");
        type(form, R.id.text_view_serving_location, "Block A");
        type(form, R.id.edittext_salary, "2500000");
        ((Spinner) form.findViewById(R.id.spinner_presence_condition)).setSelection(3);
        // The condition is always true, so this only gives the spinner's selection handling time
        // to fill its default times before pickTime overwrites the arrival.
        settle("the presence status's default times", () -> true);
        pickTime(form, R.id.button_arrive_time, 9, 0);
        tap(form.findViewById(R.id.button_accept));
        waitForToast(s(R.string.staff_added_successfully));

        // Row 0 must be the new member, because the freshly seeded project holds just this one
        // staff record, as the server check below confirms.
        View row = row(await(FragListStaff.class), R.id.list_view_staffs, 0);
        assertEquals("Hamid Rezaei", text(row, R.id.text_view_staff_name));
        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddWorker.class).getView();
        settle("the staff member in the form", () -> "Block A".equals(text(edit, R.id.text_view_serving_location)));
        // The location appearing does not show that the rest of the loaded record is in place, so
        // the extra settle() lets fields such as the arrive time arrive before they are read.
        settle();
        // endsWith allows any text before the time on the button.
        assertTrue(text(edit, R.id.button_arrive_time).endsWith("09:00"));
        ((Spinner) edit.findViewById(R.id.spinner_presence_condition)).setSelection(2);
        settle("the times hidden", () -> !edit.findViewById(R.id.presenceTimeSection).isShown());
        tap(edit.findViewById(R.id.button_accept));
        waitForToast(s(R.string.staff_edited_successfully));

        // Exactly one record proves the edit updated the day instead of adding a second one.
        // Status 2 matches spinner index 2, the hidden times leave enterTime null, and the wage
        // keeps the typed digits as a string.
        JsonArray staff = records("Staffs/GetStaffByProjectId", owner);
        assertEquals(1, staff.size());
        JsonObject day = staff.get(0).getAsJsonObject();
        assertEquals("Hamid Rezaei", day.get("staffName").getAsString());
        assertEquals("Block A", day.get("servingLocationName").getAsString());
        assertEquals(2, day.get("presentationStatus").getAsInt());
        assertTrue(day.get("enterTime").isJsonNull());
        assertEquals("2500000", day.get("wage").getAsString());
    }

    /** The supervisor deletes an unverified tool, then verifies the day's tools from the toolbar. */
    @Test
    public void superviseTools() throws Exception {
        owner = seed(OWNER, 30);
        // The tools are posted in this order with verify 0, so Crane is row 0 and Mixer is row 1
        // in the list opened below.
        for (String name : List.of("Crane", "Mixer"))
            call("POST", "api/Tools", owner.token, json("Name", name, "Qty", 1, "workingStatus", 1,
                    "toolsNameId", name("ToolsNames", name), "enterTime", today + " 08:00:00.000",
                    "exitTime", today + " 17:00:00.000", "projectId", owner.projectId, "reportDate", today, "verify", 0));
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListTools list = open(R.string.tool, FragListTools.class);
        View mixer = row(list, R.id.list_view_tools, 1);
        assertEquals("Mixer", text(mixer, R.id.text_view_tools_name));
        // For this unverified row the supervisor gets the delete icon but not the edit icon.
        assertFalse(mixer.findViewById(R.id.image_view_edit).isShown());
        tap(mixer.findViewById(R.id.delete));
        answerYes(s(R.string.are_you_sure_to_delete_this_tool));
        waitForToast(s(R.string.tools_has_been_deleted));

        tap(main.findViewById(R.id.imageButton_check));
        waitForToast(s(R.string.tools_confirmed));
        JsonArray tools = records("Tools/GetToolsByProjectId", supervisor);
        // The records are read with the supervisor's session. Only Crane remains, and its verify
        // went from the posted 0 to 2, so the check on the main screen reached the server.
        assertEquals(1, tools.size());
        assertEquals("Crane", tools.get(0).getAsJsonObject().get("toolsName").getAsString());
        assertEquals(2, tools.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** A tool entry through the form: an exit before the start is refused on the form; added, then edited. */
    @Test
    public void addAndEditTool() throws Exception {
        owner = seed(OWNER, 30);
        tap(open(R.string.tool, FragListTools.class).getView().findViewById(R.id.fab_add_tools));
        View form = await(FragAddTools.class).getView();
        type(form, R.id.textView_tool_name, "Loader");
        type(form, R.id.edit_text_tools_qty, "2");
        type(form, R.id.text_view_tools_counter_party, "Pars Co");
        type(form, R.id.text_view_activity_type, "Digging");
        type(form, R.id.edittext_cost, "1500000");
        pickTime(form, R.id.button_arrive_time, 7, 30);
        // Exit 07:00 lies before arrival 07:30, so the first save must be refused.
        pickTime(form, R.id.button_exit_time, 7, 0);
        tap(form.findViewById(R.id.button_add));
        waitForToast(s(R.string.invalid_enter_and_exit_time));
        // No tool name exists in the project, so nothing from the refused form reached the server,
        // not even the new name "Loader".
        assertEquals(0, records("ToolsNames/GetToolsNameByProjectId", owner).size());

        // The same form is reused: only the exit moves to 16:00, and every other field typed above
        // is sent with it.
        pickTime(form, R.id.button_exit_time, 16, 0);
        tap(form.findViewById(R.id.button_add));
        waitForToast(s(R.string.tools_added_successfully));
        View row = row(await(FragListTools.class), R.id.list_view_tools, 0);
        assertEquals("Loader", text(row, R.id.text_view_tools_name));
        assertEquals("Pars Co", text(row, R.id.text_view_tools_counter_party));
        assertEquals(s(R.string.working), text(row, R.id.text_view_tools_working_status));

        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddTools.class).getView();
        // The form counts as loaded once quantity 2 appears. settle() then lets the other fields
        // arrive before the quantity is replaced with 3.
        settle("the tool in the form", () -> "2".equals(text(edit, R.id.edit_text_tools_qty)));
        settle();
        type(edit, R.id.edit_text_tools_qty, "3");
        tap(edit.findViewById(R.id.button_add));
        waitForToast(s(R.string.tools_edited_successfully));
        JsonArray tools = records("Tools/GetToolsByProjectId", owner);
        // One record with qty 3 proves the edit replaced the entry. The picked times 07:30 and
        // 16:00 must survive it and are compared through MethodHelper.getTime.
        assertEquals(1, tools.size());
        JsonObject tool = tools.get(0).getAsJsonObject();
        assertEquals("Loader", tool.get("toolsName").getAsString());
        assertEquals("Digging", tool.get("activityTypeName").getAsString());
        assertEquals(3, tool.get("qty").getAsInt());
        assertEquals("1500000", tool.get("wage").getAsString());
        assertEquals("07:30", MethodHelper.getTime(tool.get("enterTime").getAsString()));
        assertEquals("16:00", MethodHelper.getTime(tool.get("exitTime").getAsString()));
    }

    /** The supervisor verifies a material from its detail dialog and deletes another. */
    @Test
    public void superviseMaterials() throws Exception {
        owner = seed(OWNER, 30);
        String supplier = name("ContructorNames", "Pars Co");
        for (String name : List.of("Cement", "Sand"))
            call("POST", "api/Materials", owner.token, json("materialsNameId", name("MaterialsNames", name),
                    "contructorNameId", supplier, "amount", "40", "unit", "bag", "exitAndEnter", true, "wage", "0",
                    "projectId", owner.projectId, "reportDate", today, "lastUserLevel", 1));
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListMaterials list = open(R.string.material, FragListMaterials.class);
        ListView rows = list.getView().findViewById(R.id.list_view_materials);
        View cement = row(list, R.id.list_view_materials, 0);
        // A click on the row itself, not on its icons, opens the detail dialog that latestDialog
        // returns. Its check button verifies only this material.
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
        // Sand is gone and Cement alone remains, with verify 2 from the dialog's check.
        JsonArray materials = records("Materials/GetMaterialsByProjectId", supervisor);
        assertEquals(1, materials.size());
        assertEquals("Cement", materials.get(0).getAsJsonObject().get("materialsName").getAsString());
        assertEquals(2, materials.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** A material entry with a receipt picked from the gallery (uploaded as multipart), then edited to an exit. */
    @Test
    public void addAndEditMaterialWithReceipt() throws Exception {
        owner = seed(OWNER, 30);
        tap(open(R.string.material, FragListMaterials.class).getView().findViewById(R.id.fab_add_material));
        View form = await(FragAddMaterial.class).getView();
        type(form, R.id.textView_material_name, "Cement");
        type(form, R.id.edit_text_material_amount, "250");
        type(form, R.id.edit_text_material_unit, "bag");
        type(form, R.id.text_view_material_counter_party, "Pars Co");
        type(form, R.id.edit_text_material_wage, "3000");
        // The picked picture's bytes are kept to compare with the stored receipt once the edit is
        // saved.
        byte[] receipt = pickPicture(form);
        tap(form.findViewById(R.id.button_add_material));
        waitForToast(s(R.string.material_successfully_added));

        View row = row(await(FragListMaterials.class), R.id.list_view_materials, 0);
        assertEquals(s(R.string.enter), text(row, R.id.text_view_enter_exit));
        tap(row.findViewById(R.id.image_view_edit));
        View edit = await(FragAddMaterial.class).getView();
        settle("the material in the form", () -> "bag".equals(text(edit, R.id.edit_text_material_unit)));
        settle();
        // Choosing exit is the only change, so the record must then hold exitAndEnter false while
        // name, supplier, amount and receipt stay as added.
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
        assertPicture(receipt, material);
    }
}
