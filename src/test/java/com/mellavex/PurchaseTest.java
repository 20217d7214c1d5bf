/*
 * Covers the routes into the user-seat purchase screen and the dialog that removes company
 * members. Each test seeds accounts over HTTP, drives ActivityMain or a dialog, and follows each
 * started activity with next. answer and message read the most recent dialog through the
 * platform's message and positive-button ids. settle advances the main looper's clock while
 * polling, so RecyclerView rows get laid out. Only the first test reaches billing. It checks the
 * total on screen, the cost that reached the server, and that the company's userCount is unchanged
 * after the refusal.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mellavex.DRP.ActivityAddUsersToCompany;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.purchase.FragmentPurchase;
import com.mellavex.DRP.purchase.PurchaseActivity;
import com.mellavex.DRP.purchase.UsersDialog;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Buying user seats for a company; billing answers unpaid. */
public class PurchaseTest extends AppTestBase {

    /** From the seat gate of a paid company whose one seat is used: 3 seats asked for, the payment link refused. */
    @Test
    public void buySeatsIsRefusedByBilling() throws Exception {
        Seed seed = seed("09120000069", 30);
        server.giveCredit(seed.companyId, 30, 1);
        register("09120000070");
        ActivityMain main = openMain();
        // Drawer row 3 opens the screen for adding users to a company.
        ActivityAddUsersToCompany users = next(drawerItem(main, 3), ActivityAddUsersToCompany.class);
        Spinner companies = users.findViewById(R.id.spinner_companies);
        idleUntil("the companies", () -> companies.getAdapter() != null);
        companies.setSelection(1);
        type(users, R.id.edit_text_mobile, "09120000070");
        click(users, R.id.button_search);
        // The permissions panel becomes visible only once the searched mobile matched a registered
        // user.
        idleUntil("the user found", () -> users.findViewById(R.id.permissions).getVisibility() == View.VISIBLE);
        click(users, R.id.button_add_user);
        // Adding a user past the seat limit shows this dialog; accepting it starts
        // PurchaseActivity.
        answer(s(R.string.you_have_used_all_your_company_users));

        PurchaseActivity purchase = next(users, PurchaseActivity.class);
        RecyclerView list = purchase.findViewById(R.id.recycler_view_companies);
        // The purchase screen lists exactly one company, the seeded one.
        settle("the company row", () -> list.getChildCount() == 1);
        assertEquals(seed.companyName, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        // Waits for FragmentPurchase to fill the container and for the latest dialog to be
        // dismissed, so the page's own views are the ones read.
        idleUntil("the purchase page", () -> current(purchase) instanceof FragmentPurchase && !latestDialog().isShowing());
        assertEquals(s(R.string.your_company_has_credit_you_can_add_users), text(purchase, R.id.page_title));
        type(purchase, R.id.edit_text_users, "3");
        // Typing 3 seats recomputes the total shown, grouped with a comma and followed by the
        // currency word.
        assertEquals("163,500 " + s(R.string.toman), text(purchase, R.id.total_price));
        click(purchase, R.id.button_go);
        idleUntil("billing's answer", () -> latestDialog().isShowing() && message() != null);
        assertEquals("The payment gateway is not available.", message());
        // The first recorded payment attempt carries the same total without grouping: 163,500 on
        // screen is sent as 163500.
        assertEquals("163500", server.paymentAttempts().get(0).get("cost").getAsString());
        JsonObject company = call("GET", "api/Companies/" + seed.companyId, seed.token, null);
        // Still 1 after the refusal: a failed payment adds no seats.
        assertEquals(1, company.get("userCount").getAsInt());
    }

    /** The main grid's credit gate leads an unpaid company to the purchase screen, which offers it nothing. */
    @Test
    public void unpaidCompanyCannotBuyInTheApp() throws Exception {
        seed("09120000069", 0);
        ActivityMain main = openMain();
        GridView tiles = main.findViewById(R.id.grid_view_main_menu);
        idleUntil("the main menu's tiles", () -> tiles.getChildCount() > 0);
        // The first tile's credit gate shows the no-credit dialog for this company.
        tiles.getChildAt(0).performClick();
        answer(s(R.string.your_company_has_not_credit));
        PurchaseActivity purchase = next(main, PurchaseActivity.class);
        // Waits for the message view to become visible; 232 then checks that the company list is
        // hidden, so there is nothing to pick.
        idleUntil("the companies", () -> purchase.findViewById(R.id.message) != null
                && purchase.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(s(R.string.select_your_company_to_increase_credit), text(purchase, R.id.page_title));
        assertEquals(View.GONE, purchase.findViewById(R.id.recycler_view_companies).getVisibility());
    }

    /** The users dialog, which a renewal for fewer seats opens, removes a member from the company. */
    @Test
    public void usersDialogRemovesAMember() throws Exception {
        Seed member = seed("09120000070", 0);
        Seed owner = seed("09120000069", 30);
        // The member's seed account is attached to the owner's company, so the dialog has one row
        // to show.
        call("POST", "api/CompanyUsers", owner.token, json("CompanyId", owner.companyId, "ApplicationUserId", member.userId));
        // The count callback does nothing, since the test checks the rows only.
        UsersDialog dialog = new UsersDialog(openMain(), owner.companyId, count -> { });
        dialog.show();
        RecyclerView users = dialog.findViewById(R.id.recycler_view_users);
        settle("the member", () -> users.getChildCount() == 1);
        users.getChildAt(0).findViewById(R.id.delete).performClick();
        // Waits for the list to empty after the delete tap, showing the member was removed.
        settle("the member removed", () -> users.getChildCount() == 0);
    }

    // ---- helpers

    /** A second user, registered and confirmed through the stand-in's routes. */
    private void register(String mobile) throws Exception {
        // Registers a second account, whose mobile the add-user search in the first test then
        // finds.
        JsonObject reg = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password", "secret2",
                "confirmPassword", "secret2", "firstName", "Nima", "lastName", "Karimi", "jobTitle", "Foreman",
                "phoneNumber", mobile, "birthDate", "1991-02-02"));
        // Confirms the mobile with the code the server recorded, using the id returned by
        // registration.
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile)
                + "&userId=" + reg.get("id").getAsString(), null, null);
    }

    /** Opens the drawer with the toolbar's navigation button and taps its row. */
    private static ActivityMain drawerItem(ActivityMain main, int row) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which opens the drawer through its
        // navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        ViewGroup drawer = main.findViewById(R.id.expandedListViewHeader);
        // Waits until the drawer has more than row children, so getChildAt(row) exists.
        settle("the drawer", () -> drawer.getChildCount() > row);
        drawer.getChildAt(row).performClick();
        // Returns the activity so next can read the activity started from it.
        return main;
    }

    /** The shown dialog (framework or appcompat) has this message; its positive button is pressed. */
    private static void answer(String message) {
        assertEquals(message, message());
        // android.R.id.button1 is the positive button id used by both framework and appcompat
        // alert dialogs.
        latestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the work the click posted, such as starting the next activity, before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        TextView message = latestDialog().findViewById(android.R.id.message);
        // Null when the latest dialog has no message view, so callers can poll for a message
        // dialog instead of failing.
        return message == null ? null : message.getText().toString();
    }

    private static Fragment current(PurchaseActivity purchase) {
        // The fragment currently filling the purchase screen's container, used to tell which page
        // is showing.
        return purchase.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(PurchaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** As idleUntil, letting the virtual clock run too, so that lists are laid out again. */
    private static void settle(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            // Each poll advances the clock by 20 ms before testing, so delayed layout passes run;
            // a plain idle runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
