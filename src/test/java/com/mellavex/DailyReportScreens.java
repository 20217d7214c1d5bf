package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.Preferences;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.app.DatePickerDialog;

import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The daily report's screens as a user reaches them from the main menu, and the users and records behind them. */
public abstract class DailyReportScreens extends AppTestBase {
    protected final String today = MethodHelper.getCurrentDate();
    protected ActivityMain main;
    /** The project's owner (from seed), and the id of the access level joinAs gave the second user. */
    protected Seed owner;
    protected String accessId;

    // ---- screens

    /** The main menu's first tile: the daily report's menu, once its items are shown. */
    protected FragMenuInformation openMenu() {
        main = openMain();
        GridView tiles = main.findViewById(R.id.grid_view_main_menu);
        settle("the main menu's tiles", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        FragMenuInformation menu = await(FragMenuInformation.class);
        settle("the daily report's items", () -> item(menu, R.string.weather) != null);
        return menu;
    }

    /** The main menu's first tile, then the daily report's item with this title. */
    protected <T extends Fragment> T open(int title, Class<T> screen) {
        return openItem(openMenu(), title, screen);
    }

    /** The menu's item with this title (scrolled to), then its screen once the screen's requests are answered. */
    protected <T extends Fragment> T openItem(FragMenuInformation menu, int title, Class<T> screen) {
        RecyclerView items = menu.getView().findViewById(R.id.recycler_view_menu);
        for (int p = 0; item(menu, title) == null; p++) {
            items.scrollToPosition(p);
            int at = p;
            settle("item " + p, () -> items.findViewHolderForAdapterPosition(at) != null);
        }
        item(menu, title).performClick();
        T shown = await(screen);
        settle();
        return shown;
    }

    protected View item(FragMenuInformation menu, int title) {
        ViewGroup items = menu.getView().findViewById(R.id.recycler_view_menu);
        for (int i = 0; i < items.getChildCount(); i++)
            if (s(title).equals(text(items.getChildAt(i), R.id.text_view_title)))
                return items.getChildAt(i);
        return null;
    }

    /** The screen in ActivityMain's container, once it is shown and its loading dialog has closed. */
    protected <T extends Fragment> T await(Class<T> screen) {
        settle(screen.getSimpleName(), () -> screen.isInstance(current()) && current().getView() != null
                && (latestDialog() == null || !latestDialog().isShowing()));
        return screen.cast(current());
    }

    protected Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Row {@code index} of a list screen, once the day's records are shown (a placeholder row, if any, included). */
    protected static View row(Fragment list, int listId, int index) {
        ListView rows = list.getView().findViewById(listId);
        settle("row " + index, () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount()
                && rows.getChildCount() > index);
        return rows.getChildAt(index);
    }

    /** The list once it shows this many rows (a placeholder row included). */
    protected static ListView rows(Fragment screen, int id, int count) {
        ListView list = screen.getView().findViewById(id);
        settle(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** As idleUntil, letting the virtual clock run too, so that views are laid out again. */
    protected static void settle(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    protected static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    protected static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** A tap on a button the user can see. */
    protected static void tap(View button) {
        assertTrue("not shown: " + button, button.isShown());
        button.performClick();
    }

    // ---- dialogs and pickers

    /** Waits for the yes/no question (with this text, unless null), then answers yes. */
    protected static void answerYes(String question) {
        settle("the question " + question, () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && (question == null || question.equals(text(latestDialog().getWindow().getDecorView(), android.R.id.message))));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first row's trash icon, then "yes". */
    protected static void deleteFirst(ListView list) {
        View delete = list.getChildAt(0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        answerYes(null);
    }

    /** Taps the first row, then its detail dialog's check button. */
    protected static void verifyFirst(ListView list, String toast) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        View check = latestDialog().findViewById(R.id.imageButton_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        settle();
        waitForToast(toast);
    }

    /** The toolbar's check button, once it shows; then its answer (the toast may repeat the detail's). */
    protected void verifyAll(String toast) {
        settle("the toolbar's check", () -> main.findViewById(R.id.imageButton_check).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.imageButton_check).performClick();
        settle();
        waitForToast(toast);
    }

    /** Taps the button and goes back before the server answers: the screen gone back to stays. */
    protected void leaveBeforeTheAnswer(View button, Class<? extends Fragment> back) {
        button.performClick();
        main.onBackPressed();
        settle();
        assertTrue(back.isInstance(current()));
    }

    /** The time picker of a form's button, set and accepted. */
    protected void pickTime(View form, int button, int hour, int minute) {
        form.findViewById(button).performClick();
        settle("the time picker", () -> main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER") != null);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER")).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle("the time picker closed", () -> main.getSupportFragmentManager().findFragmentByTag("TIME_PICKER") == null);
    }

    /** Picks a day in the Gregorian date picker that DateSelectorDialog shows. */
    protected static void pickDate(LocalDate day) {
        settle("the date picker", () -> datePicker() != null);
        datePicker().date(day.getDayOfMonth(), day.getMonthValue() - 1, day.getYear());
        settle("the date picker closed", () -> datePicker() == null);
    }

    private static DatePickerDialog datePicker() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DatePickerDialog && d.isShowing())
                return (DatePickerDialog) d;
        return null;
    }

    // ---- pictures (P-IMG)

    /** A small picture's bytes (a JPEG's markers around {@code n}). */
    protected static byte[] jpeg(int n) {
        return new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, (byte) n, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    }

    /** The form's image button, "camera", and the camera app writes its picture where the app asked. */
    protected byte[] takePicture(View form) throws Exception {
        form.findViewById(R.id.imageButton_add_image).performClick();
        latestDialog().findViewById(R.id.button_negative).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = jpeg(0);
        Files.write(new File(out.getPath()).toPath(), picture);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        settle("the picture's preview", () -> form.findViewById(R.id.image_view_selected_image).isShown());
        return picture;
    }

    /** The form's image button, "gallery", and a picture picked there, until the form shows it. */
    protected byte[] pickPicture(View form) throws Exception {
        byte[] picture = jpeg(9);
        pickFromGallery(form.findViewById(R.id.imageButton_add_image), picture);
        settle("the picture's preview", () -> form.findViewById(R.id.image_view_selected_image).isShown());
        return picture;
    }

    /** The image button's gallery choice: the picker's ACTION_PICK answered with a picture the gallery holds. */
    protected void pickFromGallery(View imageButton, byte[] picture) throws Exception {
        tap(imageButton);
        tap(latestDialog().findViewById(R.id.button_positive));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("gallery", ".jpg");
        Files.write(file.toPath(), picture);
        Uri picked = Uri.parse("content://gallery/images/" + file.getName());
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{file.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    protected static void assertPicture(byte[] expected, JsonObject record) throws Exception {
        try (InputStream in = new URL(record.get("pictureUrl").getAsString()).openStream()) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    // ---- users and records on the stand-in

    /**
     * A second user of the owner's project, added the way the app adds one (the company's members, then
     * FragAddUser's access level with every area); the app is then logged in as him.
     */
    protected Seed joinAs(String mobile, int userType) throws Exception {
        Seed user = new Seed();
        user.mobile = mobile;
        user.userId = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password", user.password,
                "confirmPassword", user.password, "firstName", "Nima", "lastName", "Karimi", "jobTitle", "Supervisor",
                "phoneNumber", mobile, "birthDate", "1988-01-01")).get("id").getAsString();
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile) + "&userId=" + user.userId, null, null);
        call("POST", "api/CompanyUsers/", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", user.userId,
                "UserManagement", false, "ProjectManagement", false, "ReadMessageAccess", true, "WriteMessageAccess", false));
        JsonObject access = new Gson().fromJson(json("userType", userType, "projectId", owner.projectId,
                "applicationUserId", user.userId, "allowToAddUser", false), JsonObject.class);
        for (String area : new String[]{"weather", "contructor", "tool", "staff", "session", "reminder", "problem", "dailyWorker",
                "material", "picture", "writeMessage", "readMessage", "fundPayment", "progress", "letter", "effectiveActions"})
            access.addProperty(area + "Access", true);
        access.addProperty("projecsFinanceInfoAccess", true);
        access.addProperty("operationLicense", true);
        accessId = call("POST", "api/AccessLevels", owner.token, access.toString()).get("id").getAsString();
        user.token = "Bearer " + call("POST", "api/Account/LoginApp", null, json("userName", mobile, "password", user.password))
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
    protected void retype(int userType) throws Exception {
        JsonObject access = call("GET", "api/AccessLevels/GetAccessLevelById/" + accessId, owner.token, null);
        access.addProperty("userType", userType);
        call("PUT", "api/AccessLevels/PutAccessLevel/" + accessId, owner.token, access.toString());
    }

    /** The id of a project's name-list entry, added through its route as the forms add one. */
    protected String name(String route, String name) throws Exception {
        return call("POST", "api/" + route, owner.token, json("Name", name, "ProjectId", owner.projectId)).get("id").getAsString();
    }

    /** A new record of today, entered by the owner (a contractor, type 1) as the app's add forms send it. */
    protected void record(String route, Object... fields) throws Exception {
        JsonObject body = new Gson().fromJson(json(fields), JsonObject.class);
        body.addProperty("projectId", owner.projectId);
        body.addProperty("reportDate", today);
        body.addProperty("verify", 0);
        body.addProperty("lastUserLevel", 1);
        call("POST", "api/" + route, owner.token, body.toString());
    }

    /** A route of the stand-in read as this user: its JSON, or null on 404. */
    protected JsonElement read(String path, Seed user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", user.token);
        if (c.getResponseCode() == 404)
            return null;
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonElement.class);
        }
    }

    /** The day's records of a list route, read back from the stand-in as the given user. */
    protected JsonArray records(String route, Seed user) throws Exception {
        JsonElement records = read(route + "/" + user.projectId + "?date=" + today, user);
        return records == null ? new JsonArray() : records.getAsJsonArray();
    }

    /** The verify levels of the day's records, as the owner reads them. */
    protected String levels(String route) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : records(route, owner))
            b.append(b.length() > 0 ? "," : "").append(e.getAsJsonObject().get("verify").getAsInt());
        return b.toString();
    }
}
