/*
 * Tests three list-and-form screens of the daily report: meeting sessions, problems and progress.
 * For each screen, one test adds a record through the form and edits it from the row's pencil,
 * checking the server's copy after each toast. Another test has a supervisor of type 2 delete and
 * verify three seeded records through deleteThenVerifyOneAndAll. The problem and progress tests
 * end by opening an edit again, saving and pressing Back before the server answers.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddMeeting;
import com.mellavex.fragments.add.FragAddProblems;
import com.mellavex.fragments.add.FragAddProgress;
import com.mellavex.fragments.lists.FragListMeetings;
import com.mellavex.fragments.lists.FragListProblems;
import com.mellavex.fragments.lists.FragListProgress;

import org.junit.Test;

public class MeetingsProblemsTest extends DailyReportScreens {
    /** A blank statement is refused; minutes with a camera picture are added, then edited from the row's pencil. */
    @Test
    public void addsMeetingMinutesWithAPictureThenEditsThem() throws Exception {
        owner = seed("09120000451", 30);
        open(R.string.meeting, FragListMeetings.class).getView().findViewById(R.id.fab_add_meeting).performClick();
        View form = await(FragAddMeeting.class).getView();
        // Saving with no statement must be refused with the title prompt.
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.enter_session_title));
        // No session on the server shows that the refused save stored nothing.
        assertEquals(0, records("Seasions/GetSessionsByProjectId", owner).size());

        type(form, R.id.edit_text_meeting_statement, "Site kick-off");
        // A camera picture is attached before saving, so the session gets a pictureUrl that the
        // edit must keep.
        takePicture(form);
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.session_added_successfully));
        JsonObject meeting = records("Seasions/GetSessionsByProjectId", owner).get(0).getAsJsonObject();
        assertEquals("Site kick-off", meeting.get("name").getAsString());
        String picture = meeting.get("pictureUrl").getAsString();
        // The picture is served by the local test server.
        assertTrue(picture.startsWith("http://127.0.0.1:"));

        // The list is awaited at two rows before its first row is read.
        ListView list = rows(await(FragListMeetings.class), R.id.listView_meetings, 2);
        assertEquals("Site kick-off", text(list.getChildAt(0), R.id.text_view_name));
        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddMeeting.class).getView();
        settle();
        // Only the statement changes on edit.
        type(form, R.id.edit_text_meeting_statement, "Site kick-off, revised");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.session_edited_successfully));
        meeting = records("Seasions/GetSessionsByProjectId", owner).get(0).getAsJsonObject();
        assertEquals("Site kick-off, revised", meeting.get("name").getAsString());
        // The picture URL stays as first saved.
        assertEquals(picture, meeting.get("pictureUrl").getAsString());
    }

    /** A supervisor (type 2) deletes a new session, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesMeetings() throws Exception {
        owner = seed("09120000452", 30);
        for (String name : new String[]{"Safety", "Budget", "Schedule"})
            record("Seasions", "name", name);
        joinAs("09120000453", 2);
        // The sessions list is expected at four rows before the delete and three after.
        deleteThenVerifyOneAndAll(open(R.string.meeting, FragListMeetings.class), R.id.listView_meetings, 4,
                "Seasions/GetSessionsByProjectId", R.string.session_confirmed, R.string.sessions_confirmed);
    }

    /** A problem added through the form, then edited from its row's pencil. */
    @Test
    public void addsAProblemThenEditsIt() throws Exception {
        owner = seed("09120000481", 30);
        open(R.string.problems, FragListProblems.class).getView().findViewById(R.id.fab_add_problem).performClick();
        View form = await(FragAddProblems.class).getView();
        type(form, R.id.edit_text_problem, "Cement delivery late");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.problems_added_successfully));
        // The problems list is awaited at two rows before its first row is read.
        ListView list = rows(await(FragListProblems.class), R.id.list_view_problems, 2);
        assertEquals("Cement delivery late", text(list.getChildAt(0), R.id.text_view_name));

        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddProblems.class).getView();
        settle();
        // The edit form is refilled with the stored text.
        assertEquals("Cement delivery late", text(form, R.id.edit_text_problem));
        type(form, R.id.edit_text_problem, "Cement delivery two days late");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.problems_edited_successfully));
        JsonArray problems = records("Problems/GetProblemsByProjectId", owner);
        // Still one problem, so the edit updated the record rather than adding one.
        assertEquals(1, problems.size());
        assertEquals("Cement delivery two days late", problems.get(0).getAsJsonObject().get("name").getAsString());

        // The pencil is opened once more to leave during a save.
        rows(await(FragListProblems.class), R.id.list_view_problems, 2).getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddProblems.class).getView();
        settle();
        // Save is pressed and Back follows before the server answers; the problems list must be
        // the screen shown afterwards.
        leaveBeforeTheAnswer(form.findViewById(R.id.button_add), FragListProblems.class);
    }

    /** A supervisor deletes a new problem, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesProblems() throws Exception {
        owner = seed("09120000471", 30);
        for (String name : new String[]{"Rain", "Crane down", "No water"})
            record("Problems", "name", name);
        joinAs("09120000472", 2);
        deleteThenVerifyOneAndAll(open(R.string.problems, FragListProblems.class), R.id.list_view_problems, 4,
                "Problems/GetProblemsByProjectId", R.string.problem_confirmed, R.string.problems_confirmed);
    }

    /** Progress added with a bare decimal (sent as 0.5), then edited from its row's pencil. */
    @Test
    public void addsProgressThenEditsIt() throws Exception {
        owner = seed("09120000501", 30);
        open(R.string.progress, FragListProgress.class).getView().findViewById(R.id.fab_add).performClick();
        View form = await(FragAddProgress.class).getView();
        // The actual value is typed with no digit before the point.
        type(form, R.id.edit_text_actual, ".5");
        type(form, R.id.edit_text_plan, "2");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.progress_added_successfully));
        ListView list = rows(await(FragListProgress.class), R.id.list_view, 1);
        // The row shows it with a leading zero, as 0.5.
        assertEquals("0.5", text(list.getChildAt(0), R.id.text_view_actual));

        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddProgress.class).getView();
        settle();
        type(form, R.id.edit_text_actual, "1.5");
        form.findViewById(R.id.button_add).performClick();
        waitForToast(s(R.string.progress_edited_successfully));
        JsonObject progress = records("Progress/GetProgressByProjectId", owner).get(0).getAsJsonObject();
        // After the edit, actual reads 1.5 and plan is still the 2 first saved.
        assertEquals("1.5", progress.get("actual").getAsString());
        assertEquals("2", progress.get("plan").getAsString());

        rows(await(FragListProgress.class), R.id.list_view, 1).getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        form = await(FragAddProgress.class).getView();
        settle();
        // As for problems: the edit is saved and Back follows before the answer; the progress list
        // must be shown afterwards.
        leaveBeforeTheAnswer(form.findViewById(R.id.button_add), FragListProgress.class);
    }

    /** A supervisor deletes a new progress entry, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesProgress() throws Exception {
        owner = seed("09120000491", 30);
        for (String actual : new String[]{"1", "2", "3"})
            record("Progress", "actual", actual, "plan", "4");
        joinAs("09120000492", 2);
        // The progress list is expected at three rows; the same toast is awaited for the single
        // verify and the toolbar's.
        deleteThenVerifyOneAndAll(open(R.string.progress, FragListProgress.class), R.id.list_view, 3,
                "Progress/GetProgressByProjectId", R.string.progress_confirmed, R.string.progress_confirmed);
    }

    /** Of three new records: deletes the first, verifies one from its detail, then the rest from the toolbar. */
    private void deleteThenVerifyOneAndAll(Fragment screen, int listId, int rowCount, String route, int oneConfirmed,
                                           int allConfirmed) throws Exception {
        // Deletes the first of the rowCount rows the list is awaited at.
        deleteFirst(rows(screen, listId, rowCount));
        // Waits for the list to shrink by one, so the delete has reached the server before its
        // levels are read.
        rows(screen, listId, rowCount - 1);
        // The two records left both read level 0.
        assertEquals("0,0", levels(route));
        verifyFirst(rows(screen, listId, rowCount - 1), s(oneConfirmed));
        // Verifying the first from its detail moves only it to 2.
        assertEquals("2,0", levels(route));
        verifyAll(s(allConfirmed));
        // The toolbar's verify then moves the other to 2.
        assertEquals("2,2", levels(route));
    }
}
