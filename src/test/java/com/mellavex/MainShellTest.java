/*
 * Tests the main activity's shell. It covers the main and information menus with their two toolbar
 * titles, the drawer's entries and the double Back that quits the app. Each test seeds a user and
 * opens ActivityMain. It then works the drawer through the static helpers at the end, which click
 * the toolbar's buttons, scroll a row into view and tap it. Between steps, idle advances the main
 * looper. Switching project or language goes through ActivityLoading, and reload follows it to the
 * next ActivityMain. The Gallery provider answers the logo picker's query with a file path the
 * test sets.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainShellTest extends AppTestBase {

    /** The main menu; the toolbar shows the title of the screen shown, not those of earlier ones. */
    @Test
    public void paidProjectOpensTheMainMenu() throws Exception {
        Seed seed = seed("09120000001", 30);
        ActivityMain main = openMain();
        // On start, the container must hold the main-menu fragment.
        assertEquals("FragMenuMain", main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        // Two title views, one for the main menu and one for the screens opened from it; whichever
        // screen is shown, the other's title must be empty.
        TextView mainTitle = main.findViewById(R.id.text_view_page_title), infoTitle = main.findViewById(R.id.base_textView_title);
        GridView grid = main.findViewById(R.id.grid_view_main_menu);
        // The first grid item's view is made through the adapter and clicked, which opens the
        // information menu.
        grid.getAdapter().getView(0, null, grid).performClick();
        idleUntil("the information menu", () -> infoTitle.length() > 0);
        assertEquals(s(R.string.info_menu), infoTitle.getText().toString());
        // The main menu's title is cleared once another screen is shown.
        assertEquals("", mainTitle.getText().toString());

        // Back returns to the main menu, and the titles swap again.
        main.onBackPressed();
        idleUntil("the main menu", () -> mainTitle.length() > 0);
        assertEquals(s(R.string.main_menu), mainTitle.getText().toString());
        assertEquals("", infoTitle.getText().toString());
    }

    /** "my companies" opens the company, whose second project is tapped; the app reloads on it. */
    @Test
    public void switchesProjectFromTheDrawer() throws Exception {
        Seed seed = seed("09120000001", 30);
        // A second project is added to the seeded company; its id is kept to compare with the one
        // stored after the tap.
        String bridge = call("POST", "api/Projects", seed.token, json("companyId", seed.companyId, "name", "Bridge",
                "master", "Reza", "monitoring", "Ali", "projectType", "Road", "address", "Tabriz")).get("id").getAsString();
        ActivityMain main = openMain();
        ExpandableListView companies = openCompanies(main);
        // The company row's label must be the company's name followed by " (1/5)".
        assertEquals(seed.companyName + " (1/5)", ((TextView) row(companies, 0).findViewById(R.id.itemTitle)).getText().toString());
        // Row 0 expands the company; its first project is then row 1 and the new one row 2.
        tap(companies, 0);
        tap(companies, 2);

        // The tap stores the new project's id as the current project before the app reloads.
        assertEquals(bridge, ValueKeeper.getProjectId(main));
        ActivityMain reloaded = reload(main);
        // The reloaded main menu shows the new project's name.
        assertEquals("Bridge", ((TextView) menu(reloaded).findViewById(R.id.text_view_project_name)).getText().toString());
    }

    /** An unpaid company does not open; its owner is offered the web dashboard. */
    @Test
    public void unpaidCompanyOffersTheWebDashboard() throws Exception {
        // Seeded with 0 where the paid cases pass 30.
        seed("09120000001", 0);
        ActivityMain main = openMain();
        tap(openCompanies(main), 0);

        AlertDialog offer = (AlertDialog) latestDialog();
        // The dialog must say that the company has no credit.
        assertEquals(s(R.string.your_company_has_not_credit_), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Its positive button must start a view intent on the dashboard URL.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://dashboard.example", browser.getDataString());
    }

    /** "share app", then "link", sends the invitation text through the chooser. */
    @Test
    public void sharesTheAppLink() throws Exception {
        seed("09120000001", 30);
        ActivityMain main = openMain();
        // Drawer position 4 is the share entry, as the dialog text checked next shows.
        tapDrawer(main, 4);
        assertEquals(s(R.string.share_application), ((TextView) latestDialog().findViewById(R.id.textViewMessage)).getText().toString());
        latestDialog().findViewById(R.id.button_positive).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(R.string.please_install_the_app), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** "language", then Persian, stores it and reloads the app in Persian, right to left. */
    @Test
    public void changesTheLanguage() throws Exception {
        seed("09120000001", 30);
        ActivityMain main = openMain();
        // Drawer position 5 is the language entry; the dialog's positive button chooses Persian.
        tapDrawer(main, 5);
        latestDialog().findViewById(R.id.button_positive).performClick();

        // The language is stored before the reload, so the new activity's resources are in
        // Persian.
        assertEquals("fa", ValueKeeper.getPhoneLanguage(app));
        ActivityMain reloaded = reload(main);
        assertEquals("fa", reloaded.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Persian lays out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, reloaded.getResources().getConfiguration().getLayoutDirection());
        // Grid item 4 must be the Persian label, read from the reloaded activity's adapter.
        assertEquals("کاربران", ((android.widget.GridView) menu(reloaded).findViewById(R.id.grid_view_main_menu)).getAdapter().getItem(4));
    }

    /** "profile" shows the user's details; a new first name is saved on the server. */
    @Test
    public void editsTheProfile() throws Exception {
        Seed seed = seed("09120000001", 30);
        ActivityMain main = openMain();
        // Drawer position 6 opens the profile; the test waits until a dialog with a name field is
        // the latest one.
        tapDrawer(main, 6);
        idleUntil("the profile", () -> latestDialog() != null && latestDialog().findViewById(R.id.editText_name) != null);
        TextView name = latestDialog().findViewById(R.id.editText_name);
        // The name field shows the seeded first name, and the phone field shows the seeded mobile
        // number.
        assertEquals("Sara", name.getText().toString());
        assertEquals(seed.mobile, ((TextView) latestDialog().findViewById(R.id.textView_phone_number)).getText().toString());
        name.setText("Mina");
        latestDialog().findViewById(R.id.imageButton_save).performClick();

        waitForToast(s(R.string.edit_user_profile_successfully));
        // After saving, the app restarts through ActivityLoading.
        assertEquals(ActivityLoading.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server is asked for the user by phone number; its first name must be the new one.
        assertEquals("Mina", call("GET", "api/AccessLevels/GetUserIdByPhoneNumber/" + seed.mobile, seed.token, null)
                .get("firstName").getAsString());
    }

    /** "sign out", confirmed, forgets the login and goes back to the splash screen. */
    @Test
    public void signsOut() throws Exception {
        seed("09120000001", 30);
        ActivityMain main = openMain();
        // Drawer position 8 is sign out, as the confirmation's message checked next shows.
        tapDrawer(main, 8);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(s(R.string.sure_to_sign_out), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed sign out run before the stored values are read.
        idle();

        // User id, token and project id must all be empty, and the splash screen must start.
        assertEquals("", ValueKeeper.getStrUserId(main));
        assertEquals("", ValueKeeper.getToken(main));
        assertEquals("", ValueKeeper.getProjectId(main));
        assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer's logo picks an image from the gallery; it is uploaded as the company's logo. One the gallery has no file for is refused. */
    @Test
    public void changesTheCompanyLogo() throws Exception {
        Seed seed = seed("09120000001", 30);
        // Reset so that the first query gets a cursor with no row, since the static field keeps
        // whatever value it was last given.
        Gallery.picture = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ActivityMain main = openMain();
        main.findViewById(R.id.company_logo).performClick();
        // The logo click starts a picker for a result; its intent is answered with the gallery
        // URI.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // With no row for the URI, the app must show the selection error.
        waitForToast(s(R.string.error_in_select_image));

        // A temp file is set now, so the same query returns its path.
        Gallery.picture = File.createTempFile("logo", ".png");
        // A few bytes are written, so the file exists and has content.
        Files.write(Gallery.picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        main.findViewById(R.id.company_logo).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        waitForToast(s(R.string.logo_has_been_changed));
        String logo = call("GET", "api/Companies/" + seed.companyId, seed.token, null).get("logo").getAsString();
        // The stored logo must be a URL under /files/ on the local test server's port; the actual
        // value is the failure message.
        assertTrue(logo, logo.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
    }

    /** Back on the main menu asks to press again; the second Back leaves the app. */
    @Test
    public void leavesTheAppWithTwoBacks() throws Exception {
        seed("09120000001", 30);
        ActivityMain main = openMain();
        main.onBackPressed();
        idle();
        // The first Back on the main menu only shows the press-again toast.
        assertEquals(s(R.string.press_back_again), latestToast());
        main.onBackPressed();
        // The second Back finishes the activity.
        assertTrue(main.isFinishing());
    }

    /** The gallery's answer to a picked image: its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each pick and read by query, so null gives an empty cursor.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the MediaStore DATA column, with one row holding the file's path only when
         * picture is set; projection, selection and sort are ignored.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (picture != null)
                c.addRow(new Object[]{picture.getPath()});
            return c;
        }
        /**
         * insert, delete and update change nothing; the tests only query.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- the drawer, as a user works it

    static void idle() {
        // Runs the main-looper tasks due within the next 500 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the drawer with the toolbar's navigation button. */
    static ExpandableListView drawer(ActivityMain main) {
        // Every ImageButton child of the toolbar is clicked, the navigation button among them;
        // after idling, the drawer's list is returned.
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        idle();
        return main.findViewById(R.id.expandedListViewHeader);
    }

    /**
     * Opens the drawer and taps the row at the given position.
     */
    static void tapDrawer(ActivityMain main, int item) {
        tap(drawer(main), item);
    }

    /** "My companies" expanded: the nested list of companies and their projects. */
    static ExpandableListView openCompanies(ActivityMain main) {
        // Row 0, my companies, is expanded; the row that then sits at position 1 is a nested
        // ExpandableListView.
        ExpandableListView drawer = drawer(main);
        tap(drawer, 0);
        return (ExpandableListView) row(drawer, 1);
    }

    /** A row as a user sees it, scrolled into view. */
    static View row(ListView list, int position) {
        // Idles first so the list has laid out its rows.
        idle();
        // A row past the last visible one is scrolled to with setSelection, and the list is laid
        // out again.
        if (position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle();
        }
        // A ListView has child views only for visible rows, so the position is shifted by the
        // first visible one; with rows 3 to 8 shown, position 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a row: its own click handler, or else the list's. */
    static void tap(ListView list, int position) {
        View v = row(list, position);
        // A row with its own listener gets performClick; any other goes through the list's item
        // click, with its position and id.
        if (v.hasOnClickListeners())
            v.performClick();
        else
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The main screen the app reloads after a switch: ActivityLoading, then ActivityMain. */
    static ActivityMain reload(Activity from) {
        // Takes the ActivityLoading that the given activity started.
        ActivityLoading loading = next(from, ActivityLoading.class);
        // Waits until the loading screen starts the next activity, which is then taken as
        // ActivityMain.
        idleUntil("the main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMain main = next(loading, ActivityMain.class);
        // Returns only once the container fragment has a view.
        idleUntil("the main menu", () -> menu(main) != null);
        return main;
    }

    static View menu(ActivityMain main) {
        // The fragment in the container, or null before one is added; its view is what the tests
        // search.
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return f == null ? null : f.getView();
    }
}
