package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
import com.mellavex.fragments.add.FragAddEffectiveAction;
import com.mellavex.fragments.add.FragAddLicense;
import com.mellavex.fragments.lists.FragListEffectiveActions;
import com.mellavex.fragments.lists.FragListLicenses;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.Preferences;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class ActionsLicencesTest extends AppTestBase {
    private static final String OWNER = "09120000531", SUPERVISOR = "09120000532";
    private static final String ACTIONS = "EffectiveActions/GetEffectiveActionsByProjectId", LICENCES = "OperationLicense/GetOperationLicenseByProjectId";
    private final String today = MethodHelper.getCurrentDate();
    private ActivityMain main;
    private Seed owner;
    private String accessId;

    /** J54: a blank action is refused on the form; an action is added, then edited from its row's pencil. */
    @Test
    public void addsAndEditsAnEffectiveAction() throws Exception {
        owner = seed(OWNER, 30);
        open(R.string.effective_actions, FragListEffectiveActions.class).getView().findViewById(R.id.fab_add_problem).performClick();
        View form = await(FragAddEffectiveAction.class).getView();
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.enter_action));
        assertEquals(0, records(ACTIONS, owner).size());

        type(form, R.id.edit_text_action, "Fenced the excavation");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.action_added_successfully));
        View row = row(await(FragListEffectiveActions.class), R.id.list_view_problems, 0);
        assertEquals("Fenced the excavation", text(row, R.id.text_view_text));
        row.findViewById(R.id.image_view_edit).performClick();
        View edit = await(FragAddEffectiveAction.class).getView();
        settle();
        assertEquals("Fenced the excavation", text(edit, R.id.edit_text_action));
        type(edit, R.id.edit_text_action, "Fenced and lit the excavation");
        edit.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.action_edited_successfully));

        JsonArray actions = records(ACTIONS, owner);
        assertEquals(1, actions.size());
        assertEquals("Fenced and lit the excavation", actions.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(0, actions.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** J53: the supervisor deletes one action and verifies the other from its detail dialog. */
    @Test
    public void supervisorDeletesAndVerifiesEffectiveActions() throws Exception {
        owner = seed(OWNER, 30);
        for (String text : new String[]{"Fenced the excavation", "Covered the rebar"})
            call("POST", "api/EffectiveActions", owner.token, json("text", text, "projectId", owner.projectId,
                    "reportDate", today, "verify", 0, "lastUserLevel", 1));
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListEffectiveActions list = open(R.string.effective_actions, FragListEffectiveActions.class);
        View second = row(list, R.id.list_view_problems, 1);
        assertEquals("Covered the rebar", text(second, R.id.text_view_text));
        assertFalse(second.findViewById(R.id.image_view_edit).isShown());
        second.findViewById(R.id.delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_this_effective_action));
        waitForToast(s(R.string.effective_action_has_been_deleted));

        ListView rows = list.getView().findViewById(R.id.list_view_problems);
        rows.performItemClick(row(list, R.id.list_view_problems, 0), 0, 0);
        assertEquals("Fenced the excavation", text(latestDialog().getWindow().getDecorView(), R.id.text_view_action));
        latestDialog().findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.effective_action_confirmed));

        JsonArray actions = records(ACTIONS, supervisor);
        assertEquals(1, actions.size());
        assertEquals("Fenced the excavation", actions.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(2, actions.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** J60: a licence with a camera picture (uploaded first), then edited from its row's pencil. */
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
        byte[] picture = takePicture(form);
        form.findViewById(R.id.button_add_license).performClick();
        waitForToast(s(R.string.license_successfully_added));

        View row = row(await(FragListLicenses.class), R.id.list_view, 0);
        assertEquals("Excavation permit", text(row, R.id.subject));
        assertEquals("P-1402", text(row, R.id.number));
        row.findViewById(R.id.image_view_edit).performClick();
        View edit = await(FragAddLicense.class).getView();
        assertEquals("120", text(edit, R.id.edit_text_amount));
        type(edit, R.id.edit_text_amount, "150");
        edit.findViewById(R.id.button_add_license).performClick();
        waitForToast(s(R.string.license_edited_successfully));

        JsonArray licences = records(LICENCES, owner);
        assertEquals(1, licences.size());
        JsonObject licence = licences.get(0).getAsJsonObject();
        assertEquals("Excavation permit", licence.get("subject").getAsString());
        assertEquals("150", licence.get("amount").getAsString());
        assertEquals("Municipality", licence.get("verifier").getAsString());
        try (InputStream in = new URL(licence.get("pictureUrl").getAsString()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    /** J59: the supervisor deletes an unverified licence, then verifies the day's licences from the toolbar. */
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

        main.findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.licenses_confirmed));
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
        settle("the toolbar check", () -> main.findViewById(R.id.imageButton_check).isShown());
        retype(4);
        main.findViewById(R.id.imageButton_check).performClick();
        waitForToast(s(R.string.you_are_not_authorized));
        assertEquals(0, records(LICENCES, owner).get(0).getAsJsonObject().get("verify").getAsInt());
    }

    // ---- helpers

    private void licence(String subject) throws Exception {
        call("POST", "api/OperationLicense", owner.token, json("subject", subject, "Number", "P-1", "Amount", "0",
                "projectId", owner.projectId, "reportDate", today, "lastUserLevel", 1));
    }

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
        accessId = call("POST", "api/AccessLevels", owner.token, access.toString()).get("id").getAsString();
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

    /** The owner changes the second user's type as FragAddUser's edit does: the access level read by id, sent back changed. */
    private void retype(int userType) throws Exception {
        JsonObject access = call("GET", "api/AccessLevels/GetAccessLevelById/" + accessId, owner.token, null);
        access.addProperty("userType", userType);
        call("PUT", "api/AccessLevels/PutAccessLevel/" + accessId, owner.token, access.toString());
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

    /** Row {@code index} of a list screen, once the day's records are shown. */
    private static View row(Fragment list, int listId, int index) {
        ListView rows = list.getView().findViewById(listId);
        settle("row " + index, () -> rows.getChildCount() > index && rows.getChildAt(index).findViewById(R.id.linear_item) != null);
        return rows.getChildAt(index);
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

    /** P-IMG: the image button, "camera", and the camera app writes its picture where the app asked. */
    private byte[] takePicture(View form) throws Exception {
        form.findViewById(R.id.imageButton_add_image).performClick();
        latestDialog().findViewById(R.id.button_negative).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(out.getPath()).toPath(), picture);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        settle("the picture's preview", () -> form.findViewById(R.id.image_view_selected_image).isShown());
        return picture;
    }

    /** The day's records of a list route, read back from the stand-in as the given user. */
    private JsonArray records(String route, Seed user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + route + "/"
                + user.projectId + "?date=" + today).openConnection();
        c.setRequestProperty("Authorization", user.token);
        if (c.getResponseCode() == 404)
            return new JsonArray();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
        }
    }
}
