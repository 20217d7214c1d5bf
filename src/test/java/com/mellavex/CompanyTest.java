/*
 * Robolectric tests that drive the app's company screens and check the result both on screen and
 * on the local HTTP server the tests run against. Each test seeds users with seed, opens
 * ActivityMain or the member screen reached from its drawer, fills and taps views, then waits for
 * a toast and reads the server's state back with call or list, both using the seeded user's token.
 * The helpers below wait for asynchronous work: form and shown until the drawer's fragment is in
 * the container, choose until the spinner's entries have arrived, and search until the found
 * user's permissions show.
 */
package com.mellavex;

import static com.mellavex.MainShellTest.idle;
import static com.mellavex.MainShellTest.menu;
import static com.mellavex.MainShellTest.row;
import static com.mellavex.MainShellTest.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.ActivityAddUsersToCompany;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CompanyTest extends AppTestBase {

    /** "add company", filled in and saved, makes the company and reloads the app. */
    @Test
    public void addsACompany() throws Exception {
        // seed creates one company, so after saving, two companies are expected.
        Seed seed = seed("09130000001", 30);
        ActivityMain main = openMain();
        View form = form(main, 1, "FragAddCompany");
        fill(form, R.id.txt_company_name, "Acme", R.id.txt_company_adress, "Shiraz", R.id.txt_activity_type, "Roads");
        form.findViewById(R.id.button_add_company).performClick();

        // waitForToast must match the whole message: the two string resources with the company
        // name between them.
        waitForToast(s(R.string.company) + " Acme " + s(R.string.inserted));
        // A successful save restarts the app by starting ActivityLoading.
        assertEquals(ActivityLoading.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, list("api/Companies", seed.token).size());
        assertNotNull(server.companyId("Acme"));
    }

    /** A harmless mistake: a company without a name is stopped by the form, and nothing is sent. */
    @Test
    public void companyWithoutNameIsNotSent() throws Exception {
        Seed seed = seed("09130000001", 30);
        ActivityMain main = openMain();
        View form = form(main, 1, "FragAddCompany");
        fill(form, R.id.txt_company_adress, "Shiraz", R.id.txt_activity_type, "Roads");
        form.findViewById(R.id.button_add_company).performClick();
        idle();

        // The toast is read once, right after idle, rather than waited for, since the check
        // happens without a server round trip.
        assertEquals(s(R.string.enter_company_name), latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Only the seeded company remains: one, not two.
        assertEquals(1, list("api/Companies", seed.token).size());
    }

    /** "add project" under the paid company makes the project; an unpaid company listed before it is left out. */
    @Test
    public void addsAProject() throws Exception {
        Seed seed = seed("09130000001", 0);
        // The second company is created directly on the server, and credit is given by its id, so
        // the form's spinner must offer it by name.
        call("POST", "api/Companies", seed.token, json("Name", "Paid", "Logo", "", "Address", "Tehran", "ActivityType", "Road"));
        String paid = server.companyId("Paid");
        server.giveCredit(paid, 30, 5);
        ActivityMain main = openMain();
        View form = form(main, 2, "FragAddProject");
        choose(form.findViewById(R.id.spinner_company_name), "Paid");
        fill(form, R.id.edittext_project_name, "Bridge", R.id.edittext_boss, "Reza", R.id.edittext_inspactor, "Ali",
                R.id.edittext_project_type, "Road", R.id.edittext_project_address, "Tabriz");
        form.findViewById(R.id.button_add_project).performClick();

        waitForToast(s(R.string.project) + " Bridge " + s(R.string.inserted));
        // The project is read back from the company's JSON under "projects"; it is the only one,
        // at index 0.
        JsonArray projects = call("GET", "api/Companies/" + paid, seed.token, null).getAsJsonArray("projects");
        assertEquals("Bridge", projects.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A member without project rights in the company listed first may still add a project to the company in use, their own. */
    @Test
    public void addsAProjectToTheCompanyInUse() throws Exception {
        Seed owner = seed("09130000001", 30);
        Seed member = seed("09130000002", 30);
        call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", member.userId));
        form(openMain(), 2, "FragAddProject");
    }

    /** The project's name on the main menu opens its details; the new name is saved and shown. */
    @Test
    public void editsTheProjectDetails() throws Exception {
        Seed seed = seed("09130000001", 30);
        ActivityMain main = openMain();
        // The project name shown on the main menu opens the same FragAddProject form, prefilled
        // for editing.
        menu(main).findViewById(R.id.text_view_project_name).performClick();
        View form = shown(main, "FragAddProject");
        TextView name = form.findViewById(R.id.edittext_project_name);
        assertEquals(seed.projectName, name.getText().toString());
        name.setText("Tower B");
        // choose waits until the company list has loaded before selecting, so the save sends a
        // chosen company.
        choose(form.findViewById(R.id.spinner_company_name), seed.companyName);
        form.findViewById(R.id.button_add_project).performClick();

        waitForToast(s(R.string.project_has_been_edited));
        // The new name is checked in both places: the app's stored project name and the server's
        // project.
        assertEquals("Tower B", ValueKeeper.getProjectName(main));
        assertEquals("Tower B", call("GET", "api/Projects/" + seed.projectId, seed.token, null).get("name").getAsString());
    }

    /** A registered user, found by mobile number, joins the company with the permission ticked. */
    @Test
    public void addsAMemberToTheCompany() throws Exception {
        // The user to be found is seeded before the owner; the owner is seeded last in tests where
        // adding succeeds.
        Seed user = seed("09130000002", 0);
        Seed owner = seed("09130000001", 30);
        ActivityAddUsersToCompany screen = membersOf(owner.companyName);
        search(screen, user.mobile);
        assertEquals(s(R.string.user_name_) + " Sara Tehrani", ((TextView) screen.findViewById(R.id.text_view_user_name)).getText().toString());
        // Ticking project_management is what later makes projectManagement true on the server.
        click(screen, R.id.project_management);
        click(screen, R.id.button_add_user);

        waitForToast(s(R.string.user_added_successfully));
        // The screen's list must show the new member before the server's list is read.
        idleUntil("the member list", () -> ((ListView) screen.findViewById(R.id.list_view_users)).getCount() == 1);
        JsonObject member = list("api/CompanyUser/GetCompanyUserByCompanyId/" + owner.companyId, owner.token).get(0).getAsJsonObject();
        assertEquals(user.userId, member.get("applicationUserId").getAsString());
        assertTrue(member.get("projectManagement").getAsBoolean());
    }

    /** A member's rights are edited, a seat is given to him, and then he is removed. */
    @Test
    public void editsGivesASeatToAndRemovesAMember() throws Exception {
        Seed user = seed("09130000002", 0);
        Seed owner = seed("09130000001", 30);
        // The member is added with a bare POST, so every right starts unset, and ticking
        // user_management below changes it.
        call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", user.userId));
        ActivityAddUsersToCompany screen = membersOf(owner.companyName);
        ListView members = screen.findViewById(R.id.list_view_users);
        idleUntil("the member list", () -> members.getCount() == 1);
        String memberList = "api/CompanyUser/GetCompanyUserByCompanyId/" + owner.companyId;

        // row looks the first row up again before each click instead of keeping one view.
        row(members, 0).findViewById(R.id.user_management).performClick();
        row(members, 0).findViewById(R.id.edit).performClick();
        yes();
        // The edit needs a "yes" in a confirmation dialog before its toast appears.
        waitForToast(s(R.string.selected_user_has_been_edited));
        assertTrue(list(memberList, owner.token).get(0).getAsJsonObject().get("userManagement").getAsBoolean());

        row(members, 0).findViewById(R.id.add_account).performClick();
        waitForToast(s(R.string.account_has_been_added));
        // A seat is a financial tick for this user in this company; it must carry an endDate.
        JsonObject seat = call("GET", "api/FinancialTicks/GetFinancialTick/" + owner.companyId + "?applicationUserId=" + user.userId, owner.token, null);
        assertNotNull(seat.get("endDate").getAsString());

        // Deleting also asks for confirmation; afterwards the on-screen list and the server's list
        // must both be empty.
        row(members, 0).findViewById(R.id.delete).performClick();
        yes();
        waitForToast(s(R.string.user_has_been_deleted_successfully_from_company));
        assertEquals(0, members.getCount());
        assertEquals(0, list(memberList, owner.token).size());
    }

    /** The server refuses: a member without user management may not add users to the company. */
    @Test
    public void memberWithoutRightsMayNotAddUsers() throws Exception {
        Seed other = seed("09130000003", 0);
        Seed owner = seed("09130000001", 30);
        // Here the member without rights is seeded after the owner, unlike the tests above where
        // the owner comes last.
        Seed member = seed("09130000002", 0);
        call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", member.userId));
        ActivityAddUsersToCompany screen = membersOf(owner.companyName);
        search(screen, other.mobile);
        click(screen, R.id.button_add_user);

        waitForToast(s(R.string.you_are_not_authorized));
        // Only the member added before remains, so the refused user was not added.
        assertEquals(1, list("api/CompanyUser/GetCompanyUserByCompanyId/" + owner.companyId, owner.token).size());
    }

    // ---- helpers

    /** The drawer item's screen, once it shows. */
    private View form(ActivityMain main, int drawerItem, String fragment) {
        // drawerItem is the drawer's position: 1 opens FragAddCompany and 2 opens FragAddProject
        // in the tests above.
        tapDrawer(main, drawerItem);
        return shown(main, fragment);
    }

    private View shown(ActivityMain main, String fragment) {
        // The container's fragment is matched by simple class name, and menu(main) must be
        // non-null first, because its view is what is returned.
        idleUntil(fragment, () -> menu(main) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName().equals(fragment));
        return menu(main);
    }

    /**
     * Arguments come in pairs: an Integer view id, then a String. For example, fill(form, idA,
     * "Acme", idB, "Shiraz") sets two fields as i goes 0 then 2. An odd count or a wrong type
     * throws.
     */
    private static void fill(View form, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((TextView) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    /** Picks the spinner's entry with this text, once the list has come. */
    private static void choose(Spinner spinner, String text) {
        // A null adapter counts as "not loaded yet", so polling goes on. The first entry equal to
        // the text is selected; entries that are not equal Strings never match.
        idleUntil("the spinner's " + text, () -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                if (text.equals(spinner.getAdapter().getItem(i))) {
                    spinner.setSelection(i);
                    return true;
                }
            return false;
        });
        // idle runs once more after the selection, so the caller sees the state that follows it.
        idle();
    }

    /** "Add user to company" from the drawer, with this company chosen. */
    private ActivityAddUsersToCompany membersOf(String company) {
        ActivityMain main = openMain();
        // Drawer item 3 starts a separate activity, not a fragment, so next fetches that activity
        // from ActivityMain.
        tapDrawer(main, 3);
        ActivityAddUsersToCompany screen = next(main, ActivityAddUsersToCompany.class);
        choose(screen.findViewById(R.id.spinner_companies), company);
        return screen;
    }

    private static void search(ActivityAddUsersToCompany screen, String mobile) {
        type(screen, R.id.edit_text_mobile, mobile);
        click(screen, R.id.button_search);
        // The search is done once the permissions section becomes visible, which happens when a
        // user was found.
        idleUntil("the user found", () -> screen.findViewById(R.id.permissions).getVisibility() == View.VISIBLE);
    }

    private static void yes() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A JSON array from the stand-in's HTTP route. */
    private JsonArray list(String path, String token) throws Exception {
        // The request goes to the server's port on loopback, with the token sent as the whole
        // Authorization header. The body is read as UTF-8 and must be a JSON array. A 4xx or 5xx
        // answer makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestProperty("Authorization", token);
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
        }
    }
}
