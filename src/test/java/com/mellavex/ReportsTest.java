/*
 * Exercises the report screens: contractor detail and summary tables, the picture report, the full
 * licence report, and the date-range checks. Each test seeds an account, posts records with seed's
 * token dated relative to today, then opens a main-menu tile, taps a menu entry by its title and
 * reads the activity that starts. Table contents are checked as a flat list of every TextView's
 * text, so the assertions show that a formatted value is present, not which cell holds it. The
 * cached-report test reuses contractorReport and then stops the server, so its table can only come
 * from what the first fetch stored.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.ActivityImagePreview;
import com.mellavex.DRP.ActivityImageReports;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.login.ActivityLogin;
import com.mellavex.DRP.reports.ActivityReportFullOperation;
import com.mellavex.DRP.reports.ActivityReportMenu;
import com.mellavex.DRP.reports.ActivityReportTest;
import com.mellavex.dialogs.DateSelectorDialog;
import com.rey.material.app.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportsTest extends AppTestBase {

    /**
     * A fixed base64 text sent as the PicturePath of the posted picture record.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * JUnit builds a new instance for each test, so every test dates its records relative to its
     * own start.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Assigned at the start of each test, or by contractorReport, before post and contractor use
     * its token and project id.
     */
    private Seed seed;

    /** The contractor report over yesterday..today lists that range's records, with sums in the last row. */
    @Test
    public void detailedReportShowsTheRangeWithSums() throws Exception {
        ActivityReportTest report = contractorReport();
        List<String> cells = texts(report.findViewById(R.id.tableFixHeader));
        assertTrue(cells.contains("Arman Build"));
        // Yesterday's record is shown on its own: 1,500,000.
        assertTrue(cells.contains("1,500,000"));
        assertTrue(cells.contains("2,500,000"));
        // Sum of the two records in the range: 1,500,000 + 2,500,000 = 4,000,000.
        assertTrue(cells.contains("4,000,000"));
        // The record three days back falls before the start date, so its 9,000,000 is absent.
        assertFalse(cells.contains("9,000,000"));
    }

    /** After a report was fetched once, login's reports button opens it again from the local cache. */
    @Test
    public void cachedReportOpensFromLogin() throws Exception {
        contractorReport();
        // With the server stopped, anything the login screen shows next must come from local
        // storage.
        server.stop();
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The reports button is visible on login because a report was fetched earlier in this
        // test.
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonReports).getVisibility());
        click(login, R.id.buttonReports);
        ActivityReportMenu menu = next(login, ActivityReportMenu.class);
        clickItem(menu.findViewById(R.id.recycler_view_menu), s(R.string.contructor));
        ActivityReportTest report = next(menu, ActivityReportTest.class);
        // The same 4,000,000 sum as the live report, now read from the cache.
        assertTrue(texts(report.findViewById(R.id.tableFixHeader)).contains("4,000,000"));
    }

    /** The picture report shows the range's pictures by date; tapping one previews it. */
    @Test
    public void pictureReportShowsThePicturesOfTheRange() throws Exception {
        seed = seed("09121110001", 30);
        // One picture dated yesterday, inside the two-day range picked below.
        post("api/Pictures", json("PictureName", "1.jpg", "PicturePath", PNG, "ProjectId", seed.projectId,
                "ReportDate", today.minusDays(1).toString(), "Caption", "Slab"));
        ActivityMain main = openMain();
        tile(main, 1);
        clickItem(main.findViewById(R.id.recycler_view_menu), s(R.string.images));
        ActivityImageReports images = next(main, ActivityImageReports.class);
        // Opening the picture report shows the range dialog at once; it is taken before any other
        // dialog appears.
        Dialog range = latestDialog();
        range.findViewById(R.id.button_fromDate).performClick();
        pickDate(today.minusDays(2));
        range.findViewById(R.id.button_toDate).performClick();
        pickDate(today.minusDays(1));
        range.findViewById(R.id.button_accept).performClick();

        RecyclerView rows = images.findViewById(R.id.recycler_view_images);
        // Waits for one date row holding one picture view in its container.
        idleUntil("the picture row", () -> rows.getChildCount() == 1 && rows.getChildAt(0).<ViewGroup>findViewById(R.id.container).getChildCount() == 1);
        assertEquals(today.minusDays(1).toString(), ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Rebinding every row and checking again shows that a new bind leaves one picture in the
        // container rather than adding another.
        rows.getAdapter().notifyDataSetChanged();
        settle();
        assertEquals(1, rows.getChildAt(0).<ViewGroup>findViewById(R.id.container).getChildCount());
        rows.getChildAt(0).<ViewGroup>findViewById(R.id.container).getChildAt(0).performClick();
        Intent preview = shadowOf(images).getNextStartedActivity();
        assertEquals(ActivityImagePreview.class.getName(), preview.getComponent().getClassName());
        // The preview receives a URL on the local test server rather than raw image data.
        assertTrue(preview.getStringExtra("url").startsWith("http://127.0.0.1:5201/"));
    }

    /** In Persian, a date picker open while the range screen is made again closes, instead of a second one that reports to no one. */
    @Test
    public void persianDatePickerClosesWhenTheScreenIsMadeAgain() {
        Locale english = Locale.getDefault();
        // The Persian default locale is set before the activity is built, so the screen is made
        // under it.
        Locale.setDefault(new Locale("fa"));
        try {
            ActivityController<ActivityImageReports> screen = Robolectric.buildActivity(ActivityImageReports.class).setup();
            latestDialog().findViewById(R.id.button_fromDate).performClick();
            // Clicking the from-date button adds one DateSelectorDialog fragment.
            idleUntil("the picker", () -> dateSelectors(screen.get()) == 1);
            screen.recreate();
            // After recreate, the count drops to zero: the picker is closed, not restored as a
            // second fragment.
            idleUntil("no picker", () -> dateSelectors(screen.get()) == 0);
        } finally {
            // Restores the default locale so later tests run in the original language.
            Locale.setDefault(english);
        }
    }

    /** The full licence report lists the licence with who approved it. */
    @Test
    public void fullLicenceReportShowsTheApprover() throws Exception {
        seed = seed("09121110001", 30);
        String id = post("api/OperationLicense", json("subject", "Excavation", "Number", "L-7", "Description", "", "Amount", "120",
                "Unit", "m3", "Verifier", "Ali", "Location", "Block A", "projectId", seed.projectId, "reportDate", today.toString(),
                "pictureUrl", "", "lastUserLevel", 1));
        // Verifies the licence with the owner's token, so the report has an approver to show.
        call("GET", "api/OperationLicense/VerifyCurrentOperationLicense/" + id + "?projectId=" + seed.projectId, seed.token, null);
        ActivityMain main = openMain();
        tile(main, 1);
        clickItem(main.findViewById(R.id.recycler_view_menu), s(R.string.full_license));
        // Waits until tapping the entry has started an activity, since the report loads before it
        // is opened.
        idleUntil("the licence report", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityReportFullOperation report = next(main, ActivityReportFullOperation.class);
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        settle();
        View row = rows.getChildAt(0);
        assertEquals("Excavation", ((TextView) row.findViewById(R.id.text_view_subject)).getText().toString());
        // The approver's role is shown as the contractor label.
        assertEquals(s(R.string.contractor), ((TextView) row.findViewById(R.id.text_view_user_type)).getText().toString());
        assertEquals("Sara Tehrani", ((TextView) row.findViewById(R.id.text_view_accepter)).getText().toString());
    }

    /** The contractor summary groups the day's records by contractor with summed costs. */
    @Test
    public void summaryReportGroupsByContractor() throws Exception {
        seed = seed("09121110001", 30);
        // Three records for today: two for one contractor and one for another, each with its own
        // name entry.
        contractor(today, "Arman Build", "1500000");
        contractor(today, "Arman Build", "2500000");
        contractor(today, "Sadra Co", "1000000");
        ActivityMain main = openMain();
        // Tile 2 leads to the summary menu rather than the detailed one opened by tile 1.
        tile(main, 2);
        clickItem(main.findViewById(R.id.recycler_view_menu), s(R.string.contructor));
        idleUntil("the summary", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityReportTest report = next(main, ActivityReportTest.class);
        List<String> cells = texts(report.findViewById(R.id.tableFixHeader));
        assertTrue(cells.contains("Arman Build"));
        // The first contractor's costs summed: 1,500,000 + 2,500,000 = 4,000,000.
        assertTrue(cells.contains("4,000,000"));
        // Grand total of the day: 4,000,000 + 1,000,000 = 5,000,000.
        assertTrue(cells.contains("5,000,000"));
    }

    /** An end date before the start date is refused on the form; no report is asked for. */
    @Test
    public void endDateBeforeStartDateIsRefused() throws Exception {
        seed = seed("09121110001", 30);
        ActivityMain main = openMain();
        tile(main, 1);
        click(main, R.id.button_end_date);
        // An end date three days back precedes the start date, which this test leaves unchanged.
        pickDate(today.minusDays(3));
        clickItem(main.findViewById(R.id.recycler_view_menu), s(R.string.contructor));
        // The menu tap is refused with a toast instead of opening a report.
        assertEquals(s(R.string.end_date_must_be_greater_than_start_time), latestToast());
        // No activity was started, so no report was asked for.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    // ---- helpers

    /** Three contractor records (one before the range), then the contractor report for yesterday..today. */
    private ActivityReportTest contractorReport() throws Exception {
        seed = seed("09121110001", 30);
        // Records three days back, yesterday and today; only the last two fall in the range that
        // starts yesterday.
        contractor(today.minusDays(3), "Arman Build", "9000000");
        contractor(today.minusDays(1), "Arman Build", "1500000");
        contractor(today, "Arman Build", "2500000");
        ActivityMain main = openMain();
        tile(main, 1);
        click(main, R.id.button_start_date);
        // Only the start date is picked; the end date keeps the form's own value.
        pickDate(today.minusDays(1));
        clickItem(main.findViewById(R.id.recycler_view_menu), s(R.string.contructor));
        // Waits until the report activity has started, then returns it so tests read its table.
        idleUntil("the report", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, ActivityReportTest.class);
    }

    /** A contractor record as FragAddContructor sends it, after adding its name as the form does. */
    private void contractor(LocalDate day, String name, String cost) throws Exception {
        // Each call posts a fresh name entry, even for a name posted before, and the record
        // references its id.
        String nameId = post("api/ContructorNames", json("Name", name, "ProjectId", seed.projectId));
        post("api/Contructors", json("workManQty", "2", "technicalWorkerQty", "1", "simpleWorkerQty", "3", "expertQty", 1,
                "operationDescription", "Formwork", "location", "Block A", "amount", "10", "unit", "m3", "cost", cost,
                "description", "", "activityCode", "A1", "projectId", seed.projectId, "contructorNameId", nameId,
                "reportDate", day.toString(), "verify", 0, "lastUserLevel", 1));
    }

    private String post(String path, String body) throws Exception {
        // Returns the new record's id from the response; seed must already be set.
        return call("POST", path, seed.token, body).get("id").getAsString();
    }

    /** Taps a tile of the main menu grid, then waits for the menu it opens. */
    private void tile(ActivityMain main, int index) {
        GridView grid = main.findViewById(R.id.grid_view_main_menu);
        // getView builds the tile with its click handler so it can be clicked without a grid
        // layout pass.
        grid.getAdapter().getView(index, null, grid).performClick();
        // Waits until the tile's menu list exists and has its adapter.
        idleUntil("the tile's menu", () -> main.findViewById(R.id.recycler_view_menu) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view_menu)).getAdapter() != null);
    }

    /** Taps the menu entry with this title, scrolling the list until it shows. */
    private static void clickItem(RecyclerView menu, String title) {
        for (int position = 0; position < menu.getAdapter().getItemCount(); position++) {
            // A RecyclerView holds views only for visible items, so each position is scrolled into
            // view and every laid-out child is checked in turn.
            menu.scrollToPosition(position);
            settle();
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView t = menu.getChildAt(i).findViewById(R.id.text_view_title);
                if (t != null && title.equals(t.getText().toString())) {
                    menu.getChildAt(i).performClick();
                    // Runs the work the click posted, such as starting a report or showing a
                    // toast, before the test reads it.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no position showed an entry with that title.
        throw new AssertionError("no menu entry " + title);
    }

    /** Picks a day in the Gregorian date picker that DateSelectorDialog shows. */
    private static void pickDate(LocalDate day) {
        idleUntil("the date picker", () -> datePicker() != null);
        // The picker takes a zero-based month, so March, month value 3, is passed as 2.
        datePicker().date(day.getDayOfMonth(), day.getMonthValue() - 1, day.getYear());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long dateSelectors(ActivityImageReports screen) {
        // Counts DateSelectorDialog fragments, which the Persian test uses to see whether a picker
        // is open.
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DateSelectorDialog).count();
    }

    private static DatePickerDialog datePicker() {
        // Returns the first shown DatePickerDialog that is still showing, or null, so pickDate can
        // wait for it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DatePickerDialog && d.isShowing())
                return (DatePickerDialog) d;
        return null;
    }

    private static List<String> texts(View view) {
        // Depth first, with each TextView's text added before its children, across the whole
        // laid-out tree.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
