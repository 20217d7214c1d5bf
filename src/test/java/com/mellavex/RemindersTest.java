/*
 * Drives the reminder calendar end to end: each test seeds a project with seed, opens the month
 * grid from the main menu and long-presses today's cell. The first test fills the reminder form
 * and checks that a past time is refused. It then takes the alarm the accepted reminder scheduled,
 * runs NotificationService by hand with that alarm's intent and opens DialogNotification from the
 * notification's first action. The second test posts a reminder straight to the backend and finds
 * it in the grid's marker and in the day's list. The fields main and seed are set per test and
 * read by the helpers, so openMonth must run before longPressToday or pickTime.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavex.DRP.NotificationService;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.DialogNotification;
import com.mellavex.models.Day;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class RemindersTest extends AppTestBase {

    /**
     * Fixed when the test instance is built, while the app reads its own date later, so the
     * assertions assume both fall on the same day.
     */
    private final LocalDate today = LocalDate.now();
    private Seed seed;
    private ActivityMain main;

    /** Adding a reminder on a day, at a time not yet past, schedules NotificationService; its notification's action opens DialogNotification. */
    @Test
    public void addedReminderNotifiesAndOpensItsDialog() throws Exception {
        seed = seed("09123330001", 30);
        GridView month = openMonth();
        longPressToday(month);
        // The positive button of the long-press dialog leads to the add-reminder form; the
        // negative one, used in the other test, leads to the day's list.
        latestDialog().findViewById(R.id.button_positive).performClick();
        idleUntil("the reminder form", () -> main.findViewById(R.id.editText_note_title) != null);
        type(main, R.id.editText_note_title, "Concrete test");
        type(main, R.id.editText_note_text, "Take cube samples");
        // 00:00 today has already passed at any ordinary run time, so the form must refuse it with
        // a toast before anything is scheduled.
        pickTime(0, 0);
        click(main, R.id.button_accept);
        assertEquals(s(R.string.invalid_time_for_set_reminder), latestToast());
        // 23:59 is the last minute of today, so it is still ahead unless the test runs during that
        // very minute.
        pickTime(23, 59);
        click(main, R.id.button_accept);
        waitForToast(s(R.string.users_added_successfully));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent keeps the intent it would fire; reading it shows
        // which component the alarm targets.
        Intent job = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), job.getComponent().getClassName());
        // Robolectric does not fire alarms on its own, so the service is built with the saved
        // intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, job).create().startCommand(0, 1);

        // Reads the notification posted with id 0; the assertions rely on the service using that
        // id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(shown);
        Intent more = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(DialogNotification.class, more).setup();
        assertEquals("Concrete test", ((TextView) latestDialog().findViewById(R.id.textViewTitle)).getText().toString());
        // Expected as the ISO date, " - ", then the 24-hour time chosen above, e.g. "yyyy-MM-dd -
        // 23:59".
        assertEquals(today + " - 23:59", ((TextView) latestDialog().findViewById(R.id.textViewDate)).getText().toString());
        assertEquals(seed.projectName + " - " + seed.companyName,
                ((TextView) latestDialog().findViewById(R.id.text_view_project_name)).getText().toString());
    }

    /** A day with a reminder is marked on the calendar, and its reminders are listed. */
    @Test
    public void calendarMarksTheDayAndListsItsReminders() throws Exception {
        seed = seed("09123330001", 30);
        // Posted directly with the seed's token, timed at midnight today so it falls on today's
        // cell; Notify is false and StringUserIds is empty.
        call("POST", "api/Reminders", seed.token, json("Statetment", "Order rebar", "ProjectId", seed.projectId, "Title", "Rebar",
                "Notify", "false", "DateTime", today + " 00:00:00.000", "ReportDate", today + " 00:00:00.000", "StringUserIds", ""));
        GridView month = openMonth();
        // The adapter builds a fresh cell for today's position, so the marker is checked without
        // the grid's children being laid out.
        View cell = month.getAdapter().getView(todayPosition(month), null, month);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.imageView_note).getVisibility());

        longPressToday(month);
        latestDialog().findViewById(R.id.button_negative).performClick();
        idleUntil("the day's reminders", () -> main.findViewById(R.id.list_view_reminders) != null);
        ListView list = main.findViewById(R.id.list_view_reminders);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rebar", ((TextView) row.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("Order rebar", ((TextView) row.findViewById(R.id.text_view_statement)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.text_view_header_title)).getText().toString()
                .endsWith(s(R.string.reminders_report) + " " + today));
    }

    // ---- helpers

    /** Opens the reminder calendar (FragMonth) with the main menu's "Reminders" tile; its reminders are loaded. */
    private GridView openMonth() {
        main = openMain();
        GridView menu = main.findViewById(R.id.grid_view_main_menu);
        // Index 5 is assumed to be the Reminders tile; the assertion fails first if the menu order
        // changes.
        assertEquals("Reminders", menu.getAdapter().getItem(5));
        menu.getAdapter().getView(5, null, menu).performClick();
        // Waits until the grid exists and its adapter holds days, since the month fills in after
        // the reminders arrive.
        idleUntil("the month", () -> main.findViewById(R.id.gridView_month) != null
                && ((GridView) main.findViewById(R.id.gridView_month)).getAdapter().getCount() > 0);
        settle();
        return main.findViewById(R.id.gridView_month);
    }

    private void pickTime(int hour, int minute) {
        click(main, R.id.button_reminder_time);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first cell that is not an off day and has today's day number; e.g. with today
     * the 3rd, an off-day cell numbered 3 is passed over. If no cell matches, the test fails with
     * an AssertionError.
     */
    private int todayPosition(GridView month) {
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            Day day = (Day) month.getAdapter().getItem(i);
            if (!day.isOffDay() && day.getDayOfMonth() == today.getDayOfMonth())
                return i;
        }
        throw new AssertionError("today is not on the calendar");
    }

    private void longPressToday(GridView month) {
        int position = todayPosition(month);
        // Calls the long-click listener directly with a cell built by the adapter, passing the
        // position as both position and id. Idling the main looper afterwards lets the dialog the
        // listener shows appear before latestDialog reads it.
        month.getOnItemLongClickListener().onItemLongClick(month, month.getAdapter().getView(position, null, month), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
