/*
 * Drives the daily-report information menu as a Robolectric UI test against a local server. Each
 * test seeds an owner and writes records through the API. It then works the screens by clicks and
 * date picks, and checks both the widgets and what the server returns. The owner field is assigned
 * first in every test because the contractor and get helpers read its token and project id. Dates
 * travel as ISO strings, both on the date button and in the query that get builds.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddWeather;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

public class DailyReportTest extends DailyReportScreens {
    /**
     * Computed once, when the class loads, from the device clock, and shared by every test; BEFORE
     * is the day before YESTERDAY, so a copy can go from an older day onto a newer one.
     */
    private static final LocalDate TODAY = LocalDate.now(), YESTERDAY = TODAY.minusDays(1), BEFORE = TODAY.minusDays(2);

    /** A past date reloads the badges for that day; a future date is refused. */
    @Test
    public void pickReportDate() throws Exception {
        // The contractor below is stored on yesterday only, so the menu, which opens on today,
        // must show a count of 0 until its date is moved.
        owner = seed("09120000401", 30);
        contractor(YESTERDAY, "Pars Co");
        FragMenuInformation menu = openMenu();
        assertEquals("0", badge(menu, R.string.contructor));

        menu.getView().findViewById(R.id.button_date).performClick();
        // A day two days ahead must be refused with the future-date toast; only then is a past day
        // picked.
        pickDate(TODAY.plusDays(2));
        waitForToast(s(R.string.not_access_to_set_report_for_future));

        menu.getView().findViewById(R.id.button_date).performClick();
        pickDate(YESTERDAY);
        // The button shows the picked day in LocalDate's ISO form, yyyy-MM-dd, so it compares
        // directly with YESTERDAY.toString().
        assertEquals(YESTERDAY.toString(), ((TextView) menu.getView().findViewById(R.id.button_date)).getText().toString());
        // Polled rather than read at once, because the badges reload after the pick; 1 is
        // yesterday's single contractor.
        idleUntil("yesterday's badges", () -> "1".equals(badge(menu, R.string.contructor)));
    }

    /** The records of the day before yesterday copied onto yesterday, the menu's date; the badges reload. */
    @Test
    public void copyReportToAnotherDate() throws Exception {
        owner = seed("09120000402", 30);
        // The only record lives on BEFORE; the menu is moved to YESTERDAY first, so the reload
        // after the copy shows the copied record on the menu's day.
        contractor(BEFORE, "Pars Co");
        FragMenuInformation menu = openMenu();
        menu.getView().findViewById(R.id.button_date).performClick();
        pickDate(YESTERDAY);
        menu.getView().findViewById(R.id.imageButton_copy).performClick();
        // The copy button's range dialog is filled from BEFORE to YESTERDAY and accepted.
        copyDates(BEFORE, YESTERDAY);
        waitForToast("کپی گزارش با موفقیت انجام شد");
        idleUntil("yesterday's badges", () -> "1".equals(badge(menu, R.string.contructor)));
        // The server's own list for yesterday must hold the copied contractor, not only the badge.
        assertEquals("Pars Co", get("Contructors/GetContructorByProjectId", YESTERDAY).getAsJsonArray()
                .get(0).getAsJsonObject().get("contructorName").getAsString());
    }

    /** The server refuses a copy by an observer (type 4), whose screen still offers the button. */
    @Test
    public void observerMayNotCopy() throws Exception {
        owner = seed("09120000403", 30);
        contractor(BEFORE, "Pars Co");
        // The owner seeds the project and the record; the screens from here on run as the user
        // joined with type 4.
        joinAs("09120000404", 4);
        FragMenuInformation menu = openMenu();
        // The PDF button is hidden for this user while the copy button is still clicked below, so
        // the refusal checked next has to come from the server.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.imageButton_pdf).getVisibility());
        menu.getView().findViewById(R.id.imageButton_copy).performClick();
        copyDates(BEFORE, YESTERDAY);
        waitForToast(s(R.string.you_are_not_authorized));
        // Null means the read of yesterday's contractors found nothing, so the refused copy stored
        // no record.
        assertNull(get("Contructors/GetContructorByProjectId", YESTERDAY));
    }

    /** The day's PDF is made, downloaded and handed to a PDF viewer. */
    @Test
    public void downloadAndOpenDayPdf() throws Exception {
        owner = seed("09120000405", 30);
        contractor(TODAY, "Pars Co");
        FragMenuInformation menu = openMenu();
        menu.getView().findViewById(R.id.imageButton_pdf).performClick();
        // Polls until the app starts an activity, which it does once the PDF has been made and
        // downloaded.
        idleUntil("the PDF viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is looked up in the download folder by the last segment of the intent's URI.
        File pdf = new File(ValueKeeper.DOWN_PATH, view.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to exactly one char, so the binary file reads into a string
        // without decoding errors.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // %PDF is the PDF header; the contractor line shows that the day's record went into the
        // file.
        assertTrue(text.startsWith("%PDF") && text.contains("contructorName: Pars Co"));
    }

    /** The day's weather added, edited and deleted through its screen; a stored one keeps its description when edited, and is verified. */
    @Test
    public void weatherAddEditDeleteVerify() throws Exception {
        owner = seed("09120000406", 30);
        FragAddWeather weather = openItem(openMenu(), R.string.weather, FragAddWeather.class);
        View v = weather.getView();
        // The no-weather notice shows that the form starts empty for today before anything is
        // typed.
        idleUntil("no weather yet", () -> v.findViewById(R.id.textView_no_weather_status).getVisibility() == View.VISIBLE);
        ((Spinner) v.findViewById(R.id.spinner_weather_conditions)).setSelection(1);
        ((Spinner) v.findViewById(R.id.spinner_atmospheric_situation)).setSelection(2);
        // Spinner positions 1 and 2 were set just above; position 1 is the one checked below to
        // read back as sunny.
        type(v, R.id.edittext_min_temprature, "12");
        type(v, R.id.edittext_max_temprature, "20");
        v.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.weather_status_inserted_successfully));
        idleUntil("the weather card", () -> v.findViewById(R.id.relative_weather).getVisibility() == View.VISIBLE);
        // The card shows the condition's label, not its spinner position.
        assertEquals(s(R.string.sunny), ((TextView) v.findViewById(R.id.text_view_weather)).getText().toString());

        v.findViewById(R.id.image_view_edit).performClick();
        settle();
        // The edit form must be refilled from the stored record; 12 is the minimum typed when
        // adding.
        assertEquals("12", ((TextView) v.findViewById(R.id.edittext_min_temprature)).getText().toString());
        type(v, R.id.edittext_max_temprature, "25");
        v.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.weather_edited_successfully));
        // Read from the server, so the edit is known to be saved and not only shown.
        assertEquals(25, get("Weathers/GetWeatherByProjectId", TODAY).getAsJsonObject().get("maxDegree").getAsInt());

        // Waits until the card shows 25, so that the delete below acts on the refreshed card.
        idleUntil("the edited card", () -> "25".equals(((TextView) v.findViewById(R.id.text_view_max_temp)).getText().toString()));
        v.findViewById(R.id.image_view_delete).performClick();
        answerYes(s(R.string.are_you_sure_to_delete_added_weather));
        waitForToast(s(R.string.weather_has_been_deleted));
        // After the delete the app returns to the information menu, and that fragment is reused
        // below to open the weather again.
        FragMenuInformation menu = await(FragMenuInformation.class);
        assertNull(get("Weathers/GetWeatherByProjectId", TODAY));

        // Posted through the API with a description, which this test's form steps never type, so
        // the edit below shows the field surviving an edit that leaves it untouched.
        call("POST", "api/Weathers", owner.token, json("climate", 4, "atmosphere", 1, "minDegree", 3, "maxDegree", 9,
                "description", "Windy", "date", TODAY.toString(), "projectId", owner.projectId, "reportDate", TODAY.toString()));
        View w = openItem(menu, R.string.weather, FragAddWeather.class).getView();
        idleUntil("the weather card", () -> w.findViewById(R.id.relative_weather).getVisibility() == View.VISIBLE);
        w.findViewById(R.id.image_view_edit).performClick();
        settle();
        // Accepted without changes; the description posted above must come back unchanged.
        w.findViewById(R.id.button_accept).performClick();
        waitForToast(s(R.string.weather_edited_successfully));
        assertEquals("Windy", get("Weathers/GetWeatherByProjectId", TODAY).getAsJsonObject().get("description").getAsString());
        // Verified from the toolbar; the stored record's verify field must then read 1.
        verifyAll(s(R.string.weather_confirmed));
        assertEquals(1, get("Weathers/GetWeatherByProjectId", TODAY).getAsJsonObject().get("verify").getAsInt());
    }

    /** The day's weather verified, and Back pressed before the answer: the menu stays, and the weather is verified. */
    @Test
    public void weatherVerifiedWhileLeavingKeepsTheMenu() throws Exception {
        owner = seed("09120000406", 30);
        // The weather exists before the screen opens, so the toolbar offers its check.
        call("POST", "api/Weathers", owner.token, json("climate", 4, "atmosphere", 1, "minDegree", 3, "maxDegree", 9,
                "date", TODAY.toString(), "projectId", owner.projectId, "reportDate", TODAY.toString()));
        openItem(openMenu(), R.string.weather, FragAddWeather.class);
        // The check is pressed only once it is visible.
        settle("the toolbar's check", () -> main.findViewById(R.id.imageButton_check).getVisibility() == View.VISIBLE);
        // The check is pressed and Back follows before the server answers; the information menu
        // must be the screen shown afterwards.
        leaveBeforeTheAnswer(main.findViewById(R.id.imageButton_check), FragMenuInformation.class);
        // The verify still reached the server although the screen was left.
        assertEquals(1, get("Weathers/GetWeatherByProjectId", TODAY).getAsJsonObject().get("verify").getAsInt());
    }

    // ---- helpers

    private void contractor(LocalDate day, String name) throws Exception {
        // Posts one contractor for the given day as the owner, which the day's contractor badge
        // then counts.
        call("POST", "api/Contructors", owner.token, json("contructorNameId", name("ContructorNames", name), "workManQty", "3",
                "projectId", owner.projectId, "reportDate", day.toString(), "verify", 0, "lastUserLevel", 1));
    }

    /** A record or list of the stand-in read as the owner, or null on 404. */
    private JsonElement get(String route, LocalDate day) throws Exception {
        // Example: Contructors/GetContructorByProjectId with YESTERDAY reads that route, a slash,
        // the owner's project id, then ?date= and yesterday in yyyy-MM-dd form.
        return read(route + "/" + owner.projectId + "?date=" + day, owner);
    }

    /**
     * Returns the count text of the menu row titled by the given string resource.
     */
    private String badge(FragMenuInformation menu, int title) {
        View item = item(menu, title);
        // Null when the menu has no row for this title, which is why callers write
        // "1".equals(badge(...)) and not badge(...).equals("1").
        return item == null ? null : ((TextView) item.findViewById(R.id.text_view_count)).getText().toString();
    }

    private void copyDates(LocalDate from, LocalDate to) {
        // Works the range dialog last shown: each date button opens a picker that pickDate
        // answers, from-date first, then to-date, then accept.
        android.app.Dialog range = latestDialog();
        range.findViewById(R.id.button_fromDate).performClick();
        pickDate(from);
        range.findViewById(R.id.button_toDate).performClick();
        pickDate(to);
        range.findViewById(R.id.button_accept).performClick();
    }
}
