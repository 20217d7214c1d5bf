/*
 * Drives the project-users screen end to end against a server reached on the loopback address.
 * Each test seeds an owner and project, creates members through the account and company routes,
 * then works the list, add form and edit and delete controls, and reads the stored access level
 * back over HTTP. The seed and main fields are shared by the tests and helpers. seed must be
 * assigned before member, grant, access or status use its token, company id or project id, and
 * openUsers assigns main, which later view lookups use. Members come back as {id, token} pairs
 * whose token already carries the Bearer prefix.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.tools.RetroFit.ApiUtils;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import okhttp3.OkHttpClient;

public class ProjectUsersTest extends AppTestBase {

    /**
     * Set at the start of every test; the helpers read its token, company id and project id, so it
     * must be assigned before any of them runs.
     */
    private Seed seed;
    /**
     * Assigned by openUsers; the tests look up form views on it after opening the users screen.
     */
    private ActivityMain main;

    /** The project's users are listed, searchable by name; tapping one shows the areas it may use. */
    @Test
    public void listShowsUsersAndTheirAccess() throws Exception {
        seed = seed("09122220001", 30);
        // The member gets role 2 with weather and licence access through grant, which is why the
        // dialog below is expected to list the weather area.
        grant(member("09122220002", "Reza"), 2);
        ListView list = openUsers();
        // row only scans laid-out children, so both rows must fit on screen; the seeded owner and
        // the new member are the two expected users.
        assertTrue(row(list, "Sara Tehrani") != null && row(list, "Reza Karimi") != null);

        type(main, R.id.edit_text_search, "Reza");
        settle();
        // After the search, only the member's row remains, so position 0 is that member.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Reza Karimi", ((TextView) latestDialog().findViewById(R.id.text_view_user_name)).getText().toString());
        // The access text includes the weather label because grant set weatherAccess to true.
        assertTrue(((TextView) latestDialog().findViewById(R.id.text_view_access)).getText().toString().contains(s(R.string.weather)));
    }

    /** A company member is added to the project as supervision with the chosen areas. */
    @Test
    public void addUserWithRoleAndPermissions() throws Exception {
        seed = seed("09122220001", 30);
        String[] nima = member("09122220003", "Nima");
        openUsers();
        click(main, R.id.fab_add_user);
        Spinner users = main.findViewById(R.id.spinner_users);
        // Waits until the form's user picker has loaded exactly one entry; with nothing else
        // selected, that entry at position 0 is the one submitted.
        idleUntil("the company's users", () -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        ((Spinner) main.findViewById(R.id.spinner_user_type)).setSelection(2);
        ((CheckBox) main.findViewById(R.id.checkBox_weather)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.checkBox_staff)).setChecked(true);
        click(main, R.id.button_accept);
        waitForToast(s(R.string.user_added_successfully));

        // Reads the level with the member's own token, because the lookup route resolves the user
        // from the token.
        JsonObject access = access(nima[1]);
        // Position 2 of the type spinner is stored as userType 2.
        assertEquals(2, access.get("userType").getAsInt());
        assertTrue(access.get("weatherAccess").getAsBoolean() && access.get("staffAccess").getAsBoolean());
        // The tool box was left unchecked, so its flag must stay false.
        assertFalse(access.get("toolAccess").getAsBoolean());
        ListView list = main.findViewById(R.id.list_view_users);
        // Two rows: the seeded owner plus the member just added.
        idleUntil("the list with the new user", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /** A project user's role is edited, then the user is removed from the project. */
    @Test
    public void editThenRemoveUser() throws Exception {
        seed = seed("09122220001", 30);
        String[] reza = member("09122220002", "Reza");
        grant(reza, 2);
        ListView list = openUsers();
        // The edit icon sits inside the row; row returns null if the member's row is not laid out,
        // which would make this line throw.
        row(list, "Reza Karimi").findViewById(R.id.image_view_edit).performClick();
        settle();
        ((Spinner) main.findViewById(R.id.spinner_user_type)).setSelection(3);
        ((CheckBox) main.findViewById(R.id.checkBox_letters)).setChecked(true);
        click(main, R.id.button_accept);
        waitForToast(s(R.string.user_edited_successfully));
        JsonObject access = access(reza[1]);
        // Spinner position 3 is stored as userType 3.
        assertEquals(3, access.get("userType").getAsInt());
        // Weather was never touched in this test, so it staying true shows the edit keeps the
        // flags that grant set; letters is the newly checked one.
        assertTrue(access.get("letterAccess").getAsBoolean() && access.get("weatherAccess").getAsBoolean());
        assertTrue(access.get("operationLicense").getAsBoolean());

        ListView again = main.findViewById(R.id.list_view_users);
        // Waits for the refreshed list to hold both users again, then settles so the rows are laid
        // out for row.
        idleUntil("the list", () -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        settle();
        row(again, "Reza Karimi").findViewById(R.id.image_view_delete).performClick();
        // Confirms the deletion in the dialog opened by the delete icon.
        latestDialog().findViewById(R.id.button_positive).performClick();
        waitForToast(s(R.string.user_deleted_successfully));
        // After removal, the member's own access lookup answers 405; status is used so the code is
        // read without parsing a body.
        assertEquals(405, status("api/AccessLevels/GetAccessLevelByProjectIdAndTokenUserId/" + seed.projectId, reza[1]));
    }

    // ---- helpers

    /** Registers a user and makes them a member of the seed's company, as ActivityAddUsersToCompany does; {id, token}. */
    private String[] member(String mobile, String firstName) throws Exception {
        // Registers through the public route with no token; the email is built from the mobile so
        // each member is distinct.
        JsonObject reg = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password", "secret1",
                "confirmPassword", "secret1", "firstName", firstName, "lastName", "Karimi", "jobTitle", "Engineer",
                "phoneNumber", mobile, "birthDate", "1991-02-03"));
        String id = reg.get("id").getAsString();
        // Confirms the mobile with the code the server recorded for that number, before logging
        // in.
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile) + "&userId=" + id, null, null);
        // The Bearer prefix is added here so the result can be passed unchanged as an
        // Authorization value.
        String token = "Bearer " + call("POST", "api/Account/LoginApp", null, json("userName", mobile, "password", "secret1"))
                .get("access_token").getAsString();
        // Posted with the owner's token: the member joins the owner's company with only
        // read-message access.
        call("POST", "api/CompanyUsers", seed.token, json("CompanyId", seed.companyId, "ApplicationUserId", id,
                "UserManagement", false, "ProjectManagement", false, "ReadMessageAccess", true, "WriteMessageAccess", false));
        return new String[]{id, token};
    }

    /** Gives the member a role in the project with the weather and licence areas, as FragAddUser sends it. */
    private void grant(String[] user, int userType) throws Exception {
        // Posted with the owner's token; only weather and licence are set, and the other access
        // flags are left out of the body.
        call("POST", "api/AccessLevels", seed.token, json("userType", userType, "weatherAccess", true, "operationLicense", true,
                "projectId", seed.projectId, "applicationUserId", user[0]));
    }

    /** The user's own access level in the seed's project, read back from the stand-in. */
    private JsonObject access(String token) throws Exception {
        // Returns the level of whichever user owns the token in the seed's project.
        return call("GET", "api/AccessLevels/GetAccessLevelByProjectIdAndTokenUserId/" + seed.projectId, token, null);
    }

    private int status(String path, String token) throws Exception {
        // A raw connection is used because getResponseCode returns 4xx and 5xx codes instead of
        // throwing, which lets a refused lookup be checked by its status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestProperty("Authorization", token);
        return c.getResponseCode();
    }

    /** Main menu tile 4, then waits for the project's users. */
    private ListView openUsers() {
        main = openMain();
        GridView grid = main.findViewById(R.id.grid_view_main_menu);
        // getView builds a tile with its click handler and clicks it directly, so no grid layout
        // pass is needed; index 4 is the fifth tile.
        grid.getAdapter().getView(4, null, grid).performClick();
        // The list view and its adapter both appear only after the tile's screen has loaded its
        // data, so both are polled.
        idleUntil("the users list", () -> main.findViewById(R.id.list_view_users) != null
                && ((ListView) main.findViewById(R.id.list_view_users)).getAdapter() != null);
        // Lets the rows be laid out so callers can find them with row.
        settle();
        return main.findViewById(R.id.list_view_users);
    }

    /**
     * Only children currently laid out are checked, so callers settle first; returns null when no
     * row has that name.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.text_view_user_name)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }
}
