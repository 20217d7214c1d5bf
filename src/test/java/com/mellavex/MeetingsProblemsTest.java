package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.add.FragAddMeeting;
import com.mellavex.fragments.add.FragAddProblems;
import com.mellavex.fragments.add.FragAddProgress;
import com.mellavex.fragments.lists.FragListMeetings;
import com.mellavex.fragments.lists.FragListProblems;
import com.mellavex.fragments.lists.FragListProgress;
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

public class MeetingsProblemsTest extends AppTestBase {
    private final Daily d = new Daily(this);

    /** J46: a blank statement is refused; minutes with a camera picture are added, then edited from the row's pencil. */
    @Test
    public void addsMeetingMinutesWithAPictureThenEditsThem() throws Exception {
        d.owner = seed("09120000451", 30);
        d.open(R.string.meeting, FragListMeetings.class).getView().findViewById(R.id.fab_add_meeting).performClick();
        View form = d.await(FragAddMeeting.class).getView();
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.enter_session_title));
        assertEquals(0, d.records("Seasions/GetSessionsByProjectId").size());

        Daily.type(form, R.id.edit_text_meeting_statement, "Site kick-off");
        takePicture(form);
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.session_added_successfully));
        JsonObject meeting = d.records("Seasions/GetSessionsByProjectId").get(0).getAsJsonObject();
        assertEquals("Site kick-off", meeting.get("name").getAsString());
        String picture = meeting.get("pictureUrl").getAsString();
        assertTrue(picture.startsWith("http://127.0.0.1:"));

        ListView list = d.rows(d.await(FragListMeetings.class), R.id.listView_meetings, 2);
        assertEquals("Site kick-off", Daily.text(list.getChildAt(0), R.id.text_view_name));
        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = d.await(FragAddMeeting.class).getView();
        Daily.type(form, R.id.edit_text_meeting_statement, "Site kick-off, revised");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.session_edited_successfully));
        meeting = d.records("Seasions/GetSessionsByProjectId").get(0).getAsJsonObject();
        assertEquals("Site kick-off, revised", meeting.get("name").getAsString());
        assertEquals(picture, meeting.get("pictureUrl").getAsString());
    }

    /** J45: a supervisor (type 2) deletes a new session, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesMeetings() throws Exception {
        d.owner = seed("09120000452", 30);
        for (String name : new String[]{"Safety", "Budget", "Schedule"})
            d.post("Seasions", "name", name);
        d.loginAs(d.supervisor("09120000453"));
        FragListMeetings screen = d.open(R.string.meeting, FragListMeetings.class);
        d.deleteFirst(d.rows(screen, R.id.listView_meetings, 4));
        d.rows(screen, R.id.listView_meetings, 3);
        assertEquals("0,0", d.levels("Seasions/GetSessionsByProjectId"));
        d.verifyFirst(d.rows(screen, R.id.listView_meetings, 3), s(R.string.session_confirmed));
        assertEquals("2,0", d.levels("Seasions/GetSessionsByProjectId"));
        d.verifyAll(s(R.string.sessions_confirmed));
        assertEquals("2,2", d.levels("Seasions/GetSessionsByProjectId"));
    }

    /** J48: a problem added through the form, then edited from its row's pencil. */
    @Test
    public void addsAProblemThenEditsIt() throws Exception {
        d.owner = seed("09120000481", 30);
        d.open(R.string.problems, FragListProblems.class).getView().findViewById(R.id.fab_add_problem).performClick();
        View form = d.await(FragAddProblems.class).getView();
        Daily.type(form, R.id.edit_text_problem, "Cement delivery late");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.problems_added_successfully));
        ListView list = d.rows(d.await(FragListProblems.class), R.id.list_view_problems, 2);
        assertEquals("Cement delivery late", Daily.text(list.getChildAt(0), R.id.text_view_name));

        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = d.await(FragAddProblems.class).getView();
        assertEquals("Cement delivery late", Daily.text(form, R.id.edit_text_problem));
        Daily.type(form, R.id.edit_text_problem, "Cement delivery two days late");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.problems_edited_successfully));
        JsonArray problems = d.records("Problems/GetProblemsByProjectId");
        assertEquals(1, problems.size());
        assertEquals("Cement delivery two days late", problems.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** J47: a supervisor deletes a new problem, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesProblems() throws Exception {
        d.owner = seed("09120000471", 30);
        for (String name : new String[]{"Rain", "Crane down", "No water"})
            d.post("Problems", "name", name);
        d.loginAs(d.supervisor("09120000472"));
        FragListProblems screen = d.open(R.string.problems, FragListProblems.class);
        d.deleteFirst(d.rows(screen, R.id.list_view_problems, 4));
        d.rows(screen, R.id.list_view_problems, 3);
        assertEquals("0,0", d.levels("Problems/GetProblemsByProjectId"));
        d.verifyFirst(d.rows(screen, R.id.list_view_problems, 3), s(R.string.problem_confirmed));
        assertEquals("2,0", d.levels("Problems/GetProblemsByProjectId"));
        d.verifyAll(s(R.string.problems_confirmed));
        assertEquals("2,2", d.levels("Problems/GetProblemsByProjectId"));
    }

    /** J50: progress added with a bare decimal (sent as 0.5), then edited from its row's pencil. */
    @Test
    public void addsProgressThenEditsIt() throws Exception {
        d.owner = seed("09120000501", 30);
        d.open(R.string.progress, FragListProgress.class).getView().findViewById(R.id.fab_add).performClick();
        View form = d.await(FragAddProgress.class).getView();
        Daily.type(form, R.id.edit_text_actual, ".5");
        Daily.type(form, R.id.edit_text_plan, "2");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.progress_added_successfully));
        ListView list = d.rows(d.await(FragListProgress.class), R.id.list_view, 1);
        assertEquals("0.5", Daily.text(list.getChildAt(0), R.id.text_view_actual));

        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = d.await(FragAddProgress.class).getView();
        Daily.type(form, R.id.edit_text_actual, "1.5");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.progress_edited_successfully));
        JsonObject progress = d.records("Progress/GetProgressByProjectId").get(0).getAsJsonObject();
        assertEquals("1.5", progress.get("actual").getAsString());
        assertEquals("2", progress.get("plan").getAsString());
    }

    /** J49: a supervisor deletes a new progress entry, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesProgress() throws Exception {
        d.owner = seed("09120000491", 30);
        for (String actual : new String[]{"1", "2", "3"})
            d.post("Progress", "actual", actual, "plan", "4");
        d.loginAs(d.supervisor("09120000492"));
        FragListProgress screen = d.open(R.string.progress, FragListProgress.class);
        d.deleteFirst(d.rows(screen, R.id.list_view, 3));
        d.rows(screen, R.id.list_view, 2);
        assertEquals("0,0", d.levels("Progress/GetProgressByProjectId"));
        d.verifyFirst(d.rows(screen, R.id.list_view, 2), s(R.string.progress_confirmed));
        assertEquals("2,0", d.levels("Progress/GetProgressByProjectId"));
        d.verifyAll(s(R.string.progress_confirmed));
        assertEquals("2,2", d.levels("Progress/GetProgressByProjectId"));
    }

    /** P-IMG: the image button, "camera", and the camera app writes its picture where the app asked. */
    private void takePicture(View form) throws Exception {
        form.findViewById(R.id.imageButton_add_image).performClick();
        latestDialog().findViewById(R.id.button_negative).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(d.main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), Daily.JPEG);
        shadowOf(d.main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Daily.settle("the picture's preview", () -> form.findViewById(R.id.image_view_selected_image).getVisibility() == View.VISIBLE);
    }

    /** Drives the daily report's lists and forms for one test (LettersTest uses it too). */
    static final class Daily {
        static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0};
        private final AppTestBase test;
        ActivityMain main;
        Seed owner;
        /** The id of the supervisor's access level in the project. */
        String supervisorAccess;

        Daily(AppTestBase test) {
            this.test = test;
        }

        /** The main menu's first tile, then the daily report's item with this title. */
        <T extends Fragment> T open(int title, Class<T> screen) {
            main = test.openMain();
            GridView tiles = main.findViewById(R.id.grid_view_main_menu);
            settle("the main menu's tiles", () -> tiles.getChildCount() > 0);
            tiles.getChildAt(0).performClick();
            RecyclerView items = await(FragMenuInformation.class).getView().findViewById(R.id.recycler_view_menu);
            settle("the daily report's items", () -> items.getChildCount() > 0);
            for (int p = 0; withTitle(items, test.s(title)) == null; p++) {
                items.scrollToPosition(p);
                int at = p;
                settle("item " + p, () -> items.findViewHolderForAdapterPosition(at) != null);
            }
            withTitle(items, test.s(title)).performClick();
            return await(screen);
        }

        private static View withTitle(ViewGroup parent, String title) {
            for (int i = 0; i < parent.getChildCount(); i++)
                if (title.equals(text(parent.getChildAt(i), R.id.text_view_title)))
                    return parent.getChildAt(i);
            return null;
        }

        /** The screen once it is shown and its loading dialog has closed. */
        <T extends Fragment> T await(Class<T> screen) {
            settle(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null
                    && (latestDialog() == null || !latestDialog().isShowing()));
            return screen.cast(current());
        }

        private Fragment current() {
            return main.getSupportFragmentManager().findFragmentById(R.id.container);
        }

        /** The list once it shows this many rows (a placeholder row included). */
        ListView rows(Fragment screen, int id, int count) {
            ListView list = screen.getView().findViewById(id);
            settle(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
            return list;
        }

        /** As idleUntil, letting the clock run too, so that views are laid out. */
        static void settle(String what, BooleanSupplier condition) {
            idleUntil(what, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.getAsBoolean();
            });
        }

        static void type(View form, int id, String text) {
            ((TextView) form.findViewById(id)).setText(text);
        }

        static String text(View parent, int id) {
            TextView t = parent.findViewById(id);
            return t == null ? null : t.getText().toString();
        }

        /** The first row's trash icon, then "yes". */
        void deleteFirst(ListView list) {
            View delete = list.getChildAt(0).findViewById(R.id.delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        /** Taps the first row, then its detail dialog's check button. */
        void verifyFirst(ListView list, String toast) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            View check = latestDialog().findViewById(R.id.imageButton_check);
            assertEquals(View.VISIBLE, check.getVisibility());
            check.performClick();
            waitForToast(toast);
        }

        /** The toolbar's check button. */
        void verifyAll(String toast) {
            settle("the toolbar's check", () -> main.findViewById(R.id.imageButton_check).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.imageButton_check).performClick();
            waitForToast(toast);
        }

        /** A new record of today, entered by the owner (a contractor, type 1) through the stand-in's create route. */
        void post(String route, String... fields) throws Exception {
            JsonObject o = new JsonObject();
            for (int i = 0; i < fields.length; i += 2)
                o.addProperty(fields[i], fields[i + 1]);
            o.addProperty("projectId", owner.projectId);
            o.addProperty("reportDate", MethodHelper.getCurrentDate());
            o.addProperty("verify", 0);
            o.addProperty("lastUserLevel", 1);
            test.call("POST", "api/" + route, owner.token, o.toString());
        }

        /** The day's records of a list route, read back from the stand-in as the owner. */
        JsonArray records(String route) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + test.server.port() + "/api/" + route + "/"
                    + owner.projectId + "?date=" + MethodHelper.getCurrentDate()).openConnection();
            c.setRequestProperty("Authorization", owner.token);
            if (c.getResponseCode() == 404)
                return new JsonArray();
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
            }
        }

        /** The verify levels of the day's records. */
        String levels(String route) throws Exception {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : records(route))
                b.append(b.length() > 0 ? "," : "").append(e.getAsJsonObject().get("verify").getAsInt());
            return b.toString();
        }

        /**
         * A second user, registered as the app does, made a member of the owner's company, and added to the
         * project as a supervision user (type 2) through FragAddUser's route.
         */
        Seed supervisor(String mobile) throws Exception {
            Seed u = new Seed();
            u.mobile = mobile;
            JsonObject reg = test.call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password",
                    u.password, "confirmPassword", u.password, "firstName", "Nima", "lastName", "Karimi", "jobTitle",
                    "Supervisor", "phoneNumber", mobile, "birthDate", "1988-01-01"));
            test.call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + test.server.smsCode(mobile)
                    + "&userId=" + reg.get("id").getAsString(), null, null);
            JsonObject login = test.call("POST", "api/Account/LoginApp?userName=" + mobile + "&password=" + u.password, null, "");
            u.token = "Bearer " + login.get("access_token").getAsString();
            u.userId = login.get("userId").getAsString();
            test.call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", u.userId,
                    "UserManagement", false, "ProjectManagement", false, "ReadMessageAccess", true, "WriteMessageAccess", false));
            JsonObject access = new JsonObject();
            access.addProperty("userType", 2);
            for (String flag : new String[]{"weatherAccess", "contructorAccess", "toolAccess", "staffAccess", "sessionAccess",
                    "reminderAccess", "projecsFinanceInfoAccess", "problemAccess", "dailyWorkerAccess", "materialAccess",
                    "pictureAccess", "writeMessageAccess", "readMessageAccess", "fundPaymentAccess", "progressAccess",
                    "letterAccess", "effectiveActionsAccess", "operationLicense"})
                access.addProperty(flag, true);
            access.addProperty("allowToAddUser", false);
            access.addProperty("projectId", owner.projectId);
            access.addProperty("applicationUserId", u.userId);
            supervisorAccess = test.call("POST", "api/AccessLevels", owner.token, access.toString()).get("id").getAsString();
            return u;
        }

        /** Stores this user's login in the owner's company and project, as ActivityLogin does. */
        void loginAs(Seed u) {
            Preferences.setStringPref(test.app, "token", u.token);
            ValueKeeper.setStrMobile(u.mobile, true, test.app);
            ValueKeeper.setUserName(u.mobile, true, test.app);
            ValueKeeper.setPassword(u.password, test.app, true);
            ValueKeeper.setStrUserId(test.app, u.userId, true);
        }
    }
}
