/*
 * Covers the funds payment and project finance info screens. The owner adds an entry through the
 * form, with a receipt picked from the gallery, and then edits it. A supervisor (type 2) who has
 * joined the project deletes one of two entries the owner created over HTTP and verifies the
 * other. The form tests check the result by reading the day's records back from the server. In the
 * supervisor tests, joinAs switches the app to the supervisor after the records exist and before
 * any screen opens.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddFundsPayment;
import com.mellavex.fragments.add.FragAddProjectFinanceInfo;
import com.mellavex.fragments.lists.FragListFundsPayment;
import com.mellavex.fragments.lists.FragListProjectFinanceInfo;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinanceTest extends DailyReportScreens {
    /**
     * The owner's mobile is seeded in every test, and joinAs registers the second one as the
     * supervisor.
     */
    private static final String OWNER = "09120000551", SUPERVISOR = "09120000552";
    /**
     * records appends the project id and ?date= with today to each of these list routes.
     */
    private static final String PAYMENTS = "FundsPayments/GetFundPaymentsJustByProjectId",
            FINANCE = "ProjectsFinanceInfoes/GetProjectsFinanceInfoByProjectId";
    /** Cost types as the stand-in serves them: the contractor type, and "other" (its own counterparties). */
    private static final int CONTRACTOR = 1, OTHER = 6;
    /**
     * The cost type id stored for the contractor type. It is compared with what the form saved and
     * sent with the directly created records.
     */
    private static final String CONTRACTOR_ID = "9f7ff485-7b05-47c9-a816-c3f22d78d94a";

    /** A payment with a new payer and counterparty and a receipt from the gallery; then its cost is edited. */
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
        // The cost field inserts thousands separators as it is typed, while the server keeps plain
        // digits, as the stored "3000000" below shows.
        assertEquals("2,500,000", text(form, R.id.edit_text_cost));
        byte[] receipt = pickPicture(form);
        form.findViewById(R.id.button_add_funds_payment).performClick();
        waitForToast(s(R.string.successfully_add_new_funds_payment));

        // The form returns to the list after saving. Row 0 is the only payment of the day.
        View row = row(await(FragListFundsPayment.class), R.id.list_view_funds_payment, 0);
        assertEquals("Hamid Rezaei", text(row, R.id.text_view_payer));
        assertEquals("Pars Co", text(row, R.id.text_view_counter_party));
        row.findViewById(R.id.imageButton_edit).performClick();
        View edit = await(FragAddFundsPayment.class).getView();
        // Waits until the stored cost has been loaded into the form before typing, so a late load
        // can't replace the new cost.
        settle("the payment in the form", () -> "2,500,000".equals(text(edit, R.id.edit_text_cost)));
        settle();
        type(edit, R.id.edit_text_cost, "3000000");
        edit.findViewById(R.id.button_add_funds_payment).performClick();
        waitForToast(s(R.string.funds_payment_is_edited));

        JsonArray payments = records(PAYMENTS, owner);
        assertEquals(1, payments.size());
        JsonObject payment = payments.get(0).getAsJsonObject();
        assertEquals("Advance for steel works", payment.get("statement").getAsString());
        assertEquals("Hamid Rezaei", payment.get("payerName").getAsString());
        // Picking the contractor position in the spinner saves this cost type id.
        assertEquals(CONTRACTOR_ID, payment.get("costTypeId").getAsString());
        assertEquals("Pars Co", payment.get("counterPartyName").getAsString());
        assertEquals("3000000", payment.get("cost").getAsString());
        // A counterparty typed under the contractor type is also added to the project's contractor
        // name list, exactly once.
        assertEquals(List.of("Pars Co"), names("ContructorNames/GetContructorNameByProjectId"));
        assertPicture(receipt, payment);
    }

    /** The supervisor deletes an unverified payment, then verifies the day's payments from the toolbar. */
    @Test
    public void supervisorDeletesAPaymentAndVerifiesTheRest() throws Exception {
        owner = seed(OWNER, 30);
        // One payer is shared by both payments, which are created with the owner's token before
        // the supervisor joins.
        String payer = call("POST", "api/Payers", owner.token, json("Name", "Hamid Rezaei", "ProjectId", owner.projectId)).get("id").getAsString();
        for (String statement : new String[]{"Advance for steel works", "Scaffolding rent"})
            call("POST", "api/FundsPayments", owner.token, json("statement", statement, "payerId", payer, "costTypeId", CONTRACTOR_ID,
                    "counterParty", Map.of("name", "Pars Co", "projectId", owner.projectId), "cost", "1000", "projectId", owner.projectId, "reportDate", today));
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListFundsPayment list = open(R.string.funds_payment_title, FragListFundsPayment.class);
        // Row 1 is the second payment created.
        View rent = row(list, R.id.list_view_funds_payment, 1);
        // The supervisor's row must not offer the edit button.
        assertFalse(rent.findViewById(R.id.imageButton_edit).isShown());
        rent.findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_funds_payment));
        waitForToast(s(R.string.funds_payment_has_been_deleted));

        // The toolbar verifies every remaining payment of the day.
        verifyAll(s(R.string.funds_payments_confirmed));
        JsonArray payments = records(PAYMENTS, supervisor);
        assertEquals(1, payments.size());
        assertEquals("Advance for steel works", payments.get(0).getAsJsonObject().get("statement").getAsString());
        // After the supervisor's check, the payment's verify level is 2.
        assertEquals(2, payments.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** Finance info with a new statement, a start date picked in the past, an "other" counterparty and a receipt; then edited. */
    @Test
    public void addsFinanceInfoThenEditsIt() throws Exception {
        owner = seed(OWNER, 30);
        // Parses the app's date string as ISO and goes ten days back, so the picker chooses a
        // start date in the past.
        LocalDate start = LocalDate.parse(today).minusDays(10);
        open(R.string.finance_info, FragListProjectFinanceInfo.class).getView().findViewById(R.id.fabAddFinanceInfo).performClick();
        View form = await(FragAddProjectFinanceInfo.class).getView();
        type(form, R.id.textView_statement, "Down payment");
        form.findViewById(R.id.button_start_date).performClick();
        pickDate(start);
        // The "other" position makes the counterparty a free name, here a bank.
        costType(form, OTHER);
        type(form, R.id.text_view_counter_party, "Bank Melli");
        type(form, R.id.edit_text_cost, "50000000");
        byte[] receipt = pickPicture(form);
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.finance_info_added_successfully));

        View row = row(await(FragListProjectFinanceInfo.class), R.id.list_view_finance_info_list, 0);
        assertEquals("Bank Melli", text(row, R.id.text_view_counter_party));
        row.findViewById(R.id.imageView_edit).performClick();
        View edit = await(FragAddProjectFinanceInfo.class).getView();
        // The stored cost comes back with separators, which shows the form has been filled before
        // the description is typed.
        settle("the finance info in the form", () -> "50,000,000".equals(text(edit, R.id.edit_text_cost)));
        settle();
        type(edit, R.id.edit_text_description, "First instalment");
        edit.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.finance_info_edited_successfully));

        JsonArray infos = records(FINANCE, owner);
        assertEquals(1, infos.size());
        JsonObject info = infos.get(0).getAsJsonObject();
        assertEquals("Down payment", info.get("projectsFinanceInfoesStatement").getAsString());
        // Only the first ten characters, the date part, are compared, since the server may return
        // a timestamp.
        assertEquals(start.toString(), info.get("startDate").getAsString().substring(0, 10));
        // The end date is never set in the form, yet it is stored as today.
        assertEquals(today, info.get("endDate").getAsString().substring(0, 10));
        assertEquals("Bank Melli", info.get("counterPartyName").getAsString());
        assertEquals("50000000", info.get("cost").getAsString());
        assertEquals("First instalment", info.get("description").getAsString());
        assertPicture(receipt, info);
    }

    /** The supervisor deletes one finance entry and verifies the other from its detail dialog. */
    @Test
    public void supervisorDeletesAndVerifiesFinanceInfo() throws Exception {
        owner = seed(OWNER, 30);
        for (String name : new String[]{"Down payment", "Bank loan"}) {
            // Each finance entry needs its own statement name entry, created first, whose id the
            // record then refers to.
            String statement = call("POST", "api/ProjectsFinanceInfoesNames", owner.token, json("Statement", name,
                    "ProjectId", owner.projectId)).get("id").getAsString();
            call("POST", "api/ProjectsFinanceInfoes", owner.token, json("projectsFinanceInfoesNameId", statement, "startDate", today,
                    "endDate", today, "costTypeId", CONTRACTOR_ID, "counterParty", Map.of("name", "Pars Co", "projectId", owner.projectId),
                    "cost", "50000000", "projectId", owner.projectId, "reportDate", today));
        }
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListProjectFinanceInfo list = open(R.string.finance_info, FragListProjectFinanceInfo.class);
        // Row 1, the second entry created, is deleted; row 0 is left for the detail dialog.
        row(list, R.id.list_view_finance_info_list, 1).findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_finance_info));
        waitForToast(s(R.string.finance_info_has_been_deleted));

        ((ListView) list.getView().findViewById(R.id.list_view_finance_info_list))
                .performItemClick(row(list, R.id.list_view_finance_info_list, 0), 0, 0);
        // The item click opens the detail dialog, which is taken as the latest dialog without
        // waiting.
        Dialog detail = latestDialog();
        assertEquals("Down payment", text(detail.getWindow().getDecorView(), R.id.text_view_statement));
        assertEquals("Pars Co", text(detail.getWindow().getDecorView(), R.id.text_view_counter_party));
        // The detail dialog's check button verifies only this one entry.
        detail.findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.finance_info_confirmed));
        JsonArray infos = records(FINANCE, supervisor);
        assertEquals(1, infos.size());
        assertEquals("Down payment", infos.get(0).getAsJsonObject().get("projectsFinanceInfoesStatement").getAsString());
        // After the supervisor's check, the remaining entry's verify level is 2.
        assertEquals(2, infos.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    // ---- helpers

    /** Picks the cost type once the types have arrived; the counterparty field opens when its names have. */
    private static void costType(View form, int position) {
        Spinner spinner = form.findViewById(R.id.spinner_cost_type);
        // The spinner fills once the cost types arrive, so the wait needs more entries than the
        // position, which is zero-based.
        settle("the cost types", () -> spinner.getCount() > position);
        spinner.setSelection(position);
        // The counterparty field is enabled only after the names for the chosen type have loaded,
        // so typing before that could be lost.
        settle("the counterparties", () -> form.findViewById(R.id.text_view_counter_party).isEnabled());
    }

    /** The names of a project's name list, read back from the stand-in as the owner. */
    private List<String> names(String route) throws Exception {
        List<String> out = new ArrayList<>();
        // Collects each entry's name in the order the server returns it, for comparison with a
        // List.of.
        for (JsonElement e : read(route + "/" + owner.projectId, owner).getAsJsonArray())
            out.add(e.getAsJsonObject().get("name").getAsString());
        return out;
    }
}
