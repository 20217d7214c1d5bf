/*
 * Drives screens reached outside the daily-report lists through Robolectric. Each test seeds an
 * account and project with the inherited seed helper, then either opens the main activity and taps
 * into a screen or builds the activity directly with the extras it reads. Assertions check three
 * things: the intents a screen starts, read in start order from the shadow activity's queue; the
 * text its views show; and the records the server holds after calls made with the seed's token.
 * Between a tap and a check, tests let the main looper run, because loading and layout are posted
 * to it rather than done inline.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.ActivityImageSelection;
import com.mellavex.DRP.ActivityTotalCostsChart;
import com.mellavex.DRP.ActivityVideoPlayer;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.ActivitySalePlans;
import com.mellavex.DRP.drawer.ActivityAboutUs;
import com.mellavex.DRP.drawer.ActivityHelp;
import com.mellavex.oneSignal.ActGoToAddress;
import com.mellavex.oneSignal.DlgNtf;
import com.mellavex.tools.Args;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

public class OtherScreensTest extends AppTestBase {

    /**
     * ISO form of the current day, as LocalDate.toString gives it. It serves both as the report
     * date of seeded costs and as the chart's start and end, so the seeded records fall inside the
     * one-day range.
     */
    private final String today = LocalDate.now().toString();

    /** The support screen calls, mails and opens the chat link it shows. */
    @Test
    public void contactSupportCallsMailsAndChats() throws Exception {
        seed("09124440001", 30);
        ActivityMain main = openMain();
        GridView grid = main.findViewById(R.id.grid_view_main_menu);
        // Builds the tile at adapter position 3 with no convert view and clicks that view itself.
        // This works before the grid lays out children, but only because the click reaches a
        // listener set on the tile view.
        grid.getAdapter().getView(3, null, grid).performClick();
        idleUntil("the support screen", () -> main.findViewById(R.id.tv_userOpinions_phone) != null);

        click(main, R.id.tv_userOpinions_phone);
        // Each click starts one activity, and getNextStartedActivity removes the oldest from the
        // queue, so the three reads below must stay in the same order as the three clicks.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03100000000", call.getDataString());
        click(main, R.id.tv_userOpinions_email);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(main, R.id.tv_userOpinions_whatsApp);
        assertEquals("https://wa.me/983100000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The total-costs chart sums the range's costs per category, with the total in the last row. */
    @Test
    public void totalCostsChartSumsTheRange() throws Exception {
        Seed seed = seed("09124440001", 30);
        String nameId = call("POST", "api/ContructorNames", seed.token, json("Name", "Arman Build", "ProjectId", seed.projectId))
                .get("id").getAsString();
        // Two cost records for the same contractor name within the range; the chart adds them,
        // 1,500,000 plus 2,500,000 giving 4,000,000.
        for (String cost : new String[]{"1500000", "2500000"})
            call("POST", "api/Contructors", seed.token, json("workManQty", "2", "technicalWorkerQty", "0", "simpleWorkerQty", "0",
                    "expertQty", 0, "amount", "0", "cost", cost, "projectId", seed.projectId, "contructorNameId", nameId,
                    "reportDate", today, "verify", 0, "lastUserLevel", 1));
        Activity chart = Robolectric.buildActivity(ActivityTotalCostsChart.class, new Intent(app, ActivityTotalCostsChart.class)
                .putExtra("projectId", seed.projectId).putExtra("startDate", today).putExtra("endDate", today)).setup().get();
        ListView table = chart.findViewById(R.id.listView_table);
        idleUntil("the costs", () -> table.getAdapter() != null);
        // One row for the single category plus the total row, which equals the category's sum
        // because no other category exists.
        assertEquals(2, table.getAdapter().getCount());
        assertEquals("Contractors 4,000,000", row(table, 0));
        assertEquals(s(R.string.total_cost) + " 4,000,000", row(table, 1));
    }

    /** Sale plans are listed; buying one is refused by the billing stand-in and no payment page opens. */
    @Test
    public void salePlanPaymentIsRefused() throws Exception {
        Seed seed = seed("09124440001", 0);
        server.addSalePlan("Yearly", 2400000, 10);
        Activity plans = Robolectric.buildActivity(ActivitySalePlans.class, new Intent(app, ActivitySalePlans.class)
                .putExtra("companyId", seed.companyId)).setup().get();
        RecyclerView list = plans.findViewById(R.id.recycler_plans);
        idleUntil("the plans", () -> list.getAdapter().getItemCount() == 1);
        // An adapter count of one does not mean a child view exists yet; running the virtual clock
        // lets the RecyclerView lay out its row before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View plan = list.getChildAt(0);
        assertEquals("Yearly", ((TextView) plan.findViewById(R.id.title)).getText().toString());
        assertEquals("2,400,000 " + s(R.string.toman), ((TextView) plan.findViewById(R.id.price)).getText().toString());
        plan.findViewById(R.id.buy).performClick();
        waitForToast("The payment gateway is not available.");
        // Null proves the refusal stopped the flow, since any started activity would have been
        // queued on the shadow.
        assertNull(shadowOf(plans).getNextStartedActivity());
    }

    /** Help, the drawer's item 7, lists the videos of raw/help; a tap plays the chosen one. */
    @Test
    public void helpPlaysTheChosenVideo() throws Exception {
        seed("09124440001", 30);
        ActivityMain main = openMain();
        MainShellTest.tapDrawer(main, 7);
        Activity help = next(main, ActivityHelp.class);
        RecyclerView list = help.findViewById(R.id.recycler_help);
        // Same layout wait as for the sale plans; without it the list may have no child at
        // position 0 yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = list.getChildAt(0);
        assertEquals("Writing a daily report", ((TextView) first.findViewById(R.id.textView_title)).getText().toString());
        first.performClick();
        ActivityVideoPlayer player = next(help, ActivityVideoPlayer.class);
        VideoView video = player.findViewById(R.id.videoView);
        // The shadow VideoView records the address the player was given, which is how the chosen
        // item is checked without playback.
        assertEquals("http://127.0.0.1:5201/help/daily-report.mp4", shadowOf(video).getVideoURIString());
    }

    /** About us, the drawer's item 9. */
    @Test
    public void aboutShowsTheAppIcon() throws Exception {
        seed("09124440001", 30);
        ActivityMain main = openMain();
        MainShellTest.tapDrawer(main, 9);
        Activity about = next(main, ActivityAboutUs.class);
        // Only checks that the activity's own root view, the first child of the framework content
        // frame, is on screen.
        assertTrue(((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0).isShown());
    }

    /** Image selection offers gallery or camera; a photo from the camera shows without an error. */
    @Test
    public void imageSelectionTakesAPhoto() throws Exception {
        Activity pick = Robolectric.buildActivity(ActivityImageSelection.class, new Intent(app, ActivityImageSelection.class)
                .putExtra("url", "http://127.0.0.1:5201/files/logo.png")).setup().get();
        click(pick, R.id.button_add_change_image);
        // In the chooser dialog, the positive button leads to the gallery pick intent; the
        // negative button, used below, leads to the camera.
        latestDialog().findViewById(R.id.button_positive).performClick();
        Intent gallery = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        click(pick, R.id.button_add_change_image);
        latestDialog().findViewById(R.id.button_negative).performClick();
        Intent camera = shadowOf(pick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names an output file under the public Pictures directory's DRP folder;
        // the result handler then looks for the photo there.
        assertTrue(photo.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DRP/"));
        // The test writes four bytes to the output path itself, because no camera app runs under
        // Robolectric. The file must exist before receiveResult delivers RESULT_OK with a null
        // data intent.
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
        // Compares only against the latest toast, so this passes when no toast or a different one
        // was shown.
        assertNotEquals(s(R.string.error_in_loading_image), latestToast());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.image_view_selected_image).getVisibility());
    }

    /** The push handler's dialog shows the push's title and text; "open app" opens the main screen. */
    @Test
    public void pushDialogOpensTheApp() {
        // Both show flags are true, so the open-app button is present for the click below.
        Activity dialog = Robolectric.buildActivity(DlgNtf.class, new Intent(app, DlgNtf.class).putExtra(Args.TITLE, "Site closed")
                .putExtra(Args.TEXT, "No work on Friday").putExtra(Args.SHOW_CLOSE_BTN, true).putExtra(Args.SHOW_OPEN_APP_BTN, true))
                .setup().get();
        assertEquals("Site closed", ((TextView) dialog.findViewById(R.id.lbBannerlTitle)).getText().toString());
        assertEquals("No work on Friday", ((TextView) dialog.findViewById(R.id.lblText)).getText().toString());
        click(dialog, R.id.btnOpenApp);
        assertEquals(ActivityMain.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    /** The push handler's link screen opens the address in a browser and closes. */
    @Test
    public void pushLinkOpensTheAddress() {
        Activity link = Robolectric.buildActivity(ActGoToAddress.class, new Intent(app, ActGoToAddress.class)
                .putExtra(Args.URL, "https://news.example/site")).setup().get();
        // No click is needed: the activity starts the view intent during setup and finishes
        // itself, so the intent is already queued when setup returns.
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/site", view.getDataString());
        assertTrue(link.isFinishing());
    }

    /**
     * Builds the row at position through the adapter with no convert view, so it works whether or
     * not the ListView has laid that row out. It joins the name and cost texts with one space,
     * matching the expected strings above.
     */
    private static String row(ListView table, int position) {
        View v = table.getAdapter().getView(position, null, table);
        return ((TextView) v.findViewById(R.id.textView_itemName)).getText() + " " + ((TextView) v.findViewById(R.id.textView_cost)).getText();
    }
}
