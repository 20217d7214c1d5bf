/*
 * Drives the effective-action and operation-licence screens end to end against a local HTTP
 * server. Each test seeds an owner with a paid company and project, then opens a daily report item
 * through DailyReportScreens. It acts on forms, rows and dialogs, waits for the app's toast, then
 * reads the day's records back over HTTP to check what the server stored. The supervisor tests
 * create records as the owner before calling joinAs, so the app then runs as a second member of
 * the same project. The owner field set by seed is read by record, licence and records, so seed
 * must run first in every test.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddEffectiveAction;
import com.mellavex.fragments.add.FragAddLicense;
import com.mellavex.fragments.lists.FragListEffectiveActions;
import com.mellavex.fragments.lists.FragListLicenses;

import org.junit.Test;

public class ActionsLicencesTest extends DailyReportScreens {
    /**
     * Two different mobiles, since each registers its own account; the second is joined to the
     * first one's project by joinAs.
     */
    private static final String OWNER = "09120000531", SUPERVISOR = "09120000532";
    /**
     * List routes read back by records, which appends the project id and today's date.
     */
    private static final String ACTIONS = "EffectiveActions/GetEffectiveActionsByProjectId", LICENCES = "OperationLicense/GetOperationLicenseByProjectId";

    /** A blank action is refused on the form; an action is added, then edited from its row's pencil. */
    @Test
    public void addsAndEditsAnEffectiveAction() throws Exception {
        // 30 credit days makes seed pay the company, so the report's items can be used; owner is
        // kept for the later read-backs.
        owner = seed(OWNER, 30);
        open(R.string.effective_actions, FragListEffectiveActions.class).getView().findViewById(R.id.fab_add_problem).performClick();
        View form = await(FragAddEffectiveAction.class).getView();
        // Submitting the empty form must only show the prompt toast; the zero count read from the
        // server proves nothing was posted.
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.enter_action));
        assertEquals(0, records(ACTIONS, owner).size());

        type(form, R.id.edit_text_action, "Fenced the excavation");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.action_added_successfully));
        // After a successful add the app returns to the list, and row 0 is read only once every
        // adapter row is laid out.
        View row = row(await(FragListEffectiveActions.class), R.id.list_view_problems, 0);
        assertEquals("Fenced the excavation", text(row, R.id.text_view_text));
        row.findViewById(R.id.image_view_edit).performClick();
        View edit = await(FragAddEffectiveAction.class).getView();
        // Lets the edit form's own requests finish, so the field holds the stored text before it
        // is checked and overwritten.
        settle();
        assertEquals("Fenced the excavation", text(edit, R.id.edit_text_action));
        type(edit, R.id.edit_text_action, "Fenced and lit the excavation");
        edit.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.action_edited_successfully));

        // A single record after the edit shows it replaced the action rather than adding one, and
        // verify stays 0 because only the owner has saved it.
        JsonArray actions = records(ACTIONS, owner);
        assertEquals(1, actions.size());
        assertEquals("Fenced and lit the excavation", actions.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(0, actions.get(0).getAsJsonObject().get("verify").getAsInt());

        row(await(FragListEffectiveActions.class), R.id.list_view_problems, 0).findViewById(R.id.image_view_edit).performClick();
        edit = await(FragAddEffectiveAction.class).getView();
        settle();
        // A further edit is sent and back is pressed at once; the list must still be the current
        // screen after the late answer is handled.
        leaveBeforeTheAnswer(edit.findViewById(R.id.button_add), FragListEffectiveActions.class);
    }

    /** The supervisor deletes one action and verifies the other from its detail dialog. */
    @Test
    public void supervisorDeletesAndVerifiesEffectiveActions() throws Exception {
        owner = seed(OWNER, 30);
        // Posted as the owner through record, which stamps today, verify 0 and lastUserLevel 1, so
        // both appear in today's list and row 1 is the second.
        for (String text : new String[]{"Fenced the excavation", "Covered the rebar"})
            record("EffectiveActions", "text", text);
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListEffectiveActions list = open(R.string.effective_actions, FragListEffectiveActions.class);
        View second = row(list, R.id.list_view_problems, 1);
        assertEquals("Covered the rebar", text(second, R.id.text_view_text));
        // The supervisor gets no edit pencil on the owner's row, while its delete icon is still
        // used below.
        assertFalse(second.findViewById(R.id.image_view_edit).isShown());
        second.findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_effective_action));
        waitForToast(s(R.string.effective_action_has_been_deleted));

        ListView rows = list.getView().findViewById(R.id.list_view_problems);
        // Tapping row 0 opens its detail dialog, whose check button confirms that action.
        rows.performItemClick(row(list, R.id.list_view_problems, 0), 0, 0);
        assertEquals("Fenced the excavation", text(latestDialog().getWindow().getDecorView(), R.id.text_view_action));
        latestDialog().findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.effective_action_confirmed));

        // Read as the supervisor: the deleted action is gone and the remaining one now has verify
        // 2.
        JsonArray actions = records(ACTIONS, supervisor);
        assertEquals(1, actions.size());
        assertEquals("Fenced the excavation", actions.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(2, actions.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** A licence with a camera picture (uploaded first), then edited from its row's pencil. */
    @Test
    public void addsALicenceWithAPictureThenEditsIt() throws Exception {
        owner = seed(OWNER, 30);
        open(R.string.license, FragListLicenses.class).getView().findViewById(R.id.fab_add).performClick();
        View form = await(FragAddLicense.class).getView();
        type(form, R.id.edit_text_subject, "Excavation permit");
        type(form, R.id.edit_text_number, "P-1402");
        type(form, R.id.edit_text_amount, "120");
        type(form, R.id.edit_text_unit, "m3");
        type(form, R.id.edit_text_location, "Block A");
        type(form, R.id.edit_text_verifier, "Municipality");
        // Answers the camera intent by writing known bytes to the file the app asked for;
        // assertPicture later downloads pictureUrl and compares them byte for byte.
        byte[] picture = takePicture(form);
        form.findViewById(R.id.button_add_license).performClick();
        waitForToast(s(R.string.license_successfully_added));

        View row = row(await(FragListLicenses.class), R.id.list_view, 0);
        assertEquals("Excavation permit", text(row, R.id.subject));
        assertEquals("P-1402", text(row, R.id.number));
        row.findViewById(R.id.image_view_edit).performClick();
        View edit = await(FragAddLicense.class).getView();
        settle();
        assertEquals("120", text(edit, R.id.edit_text_amount));
        type(edit, R.id.edit_text_amount, "150");
        edit.findViewById(R.id.button_add_license).performClick();
        waitForToast(s(R.string.license_edited_successfully));

        // The edit changed only the amount, so subject, verifier and the uploaded picture must all
        // survive it.
        JsonArray licences = records(LICENCES, owner);
        assertEquals(1, licences.size());
        JsonObject licence = licences.get(0).getAsJsonObject();
        assertEquals("Excavation permit", licence.get("subject").getAsString());
        assertEquals("150", licence.get("amount").getAsString());
        assertEquals("Municipality", licence.get("verifier").getAsString());
        assertPicture(picture, licence);
    }

    /** The supervisor deletes an unverified licence, then verifies the day's licences from the toolbar. */
    @Test
    public void supervisorDeletesALicenceAndVerifiesTheRest() throws Exception {
        owner = seed(OWNER, 30);
        licence("Excavation permit");
        licence("Crane permit");
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListLicenses list = open(R.string.license, FragListLicenses.class);
        View crane = row(list, R.id.list_view, 1);
        assertEquals("Crane permit", text(crane, R.id.subject));
        crane.findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_license));
        waitForToast(s(R.string.license_has_been_deleted));

        // The toolbar check confirms the day's licences at once; after the delete only one is left
        // to check.
        verifyAll(s(R.string.licenses_confirmed));
        JsonArray licences = records(LICENCES, supervisor);
        assertEquals(1, licences.size());
        assertEquals("Excavation permit", licences.get(0).getAsJsonObject().get("subject").getAsString());
        assertEquals(2, licences.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** The server refuses to verify for a supervisor who was made an observer (type 4) while his list was open. */
    @Test
    public void observerMayNotVerifyLicences() throws Exception {
        owner = seed(OWNER, 30);
        licence("Excavation permit");
        joinAs(SUPERVISOR, 2);
        open(R.string.license, FragListLicenses.class);
        // Waits until the supervisor sees the toolbar check before he is downgraded, so the
        // refusal must come from the server, not from a hidden button.
        settle("the toolbar check", () -> main.findViewById(R.id.imageButton_check).isShown());
        // The owner sets the stored access level's userType to 4 while this list stays open.
        retype(4);
        verifyAll(s(R.string.you_are_not_authorized));
        // Read as the owner: the licence is still at verify 0.
        assertEquals(0, records(LICENCES, owner).get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /**
     * Posts a licence directly as the owner, bypassing the form, with a fixed number and a zero
     * amount and lastUserLevel 1 as record sends it.
     */
    private void licence(String subject) throws Exception {
        call("POST", "api/OperationLicense", owner.token, json("subject", subject, "Number", "P-1", "Amount", "0",
                "projectId", owner.projectId, "reportDate", today, "lastUserLevel", 1));
    }
}
