/*
 * Tests the message screens (list, title search, details, likes, comments and posting) opened from
 * the main menu's project or company messages entry. openMessages seeds a user, posts messages
 * straight to the local server, opens the main activity, clicks the entry and keeps the started
 * list's ActivityController in list, so tests can pause and resume it to reload. The company flag
 * chooses between project and company messages in both openMessages and messagesRoute, so it must
 * be set before openMessages. stored and array read the server's copy of the list over HTTP with
 * the seeded token, so actions in the views can be checked against it.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.messages.ActSendMessage;
import com.mellavex.DRP.messages.ActivityCommentsList;
import com.mellavex.DRP.messages.ActivityMessageDetails;
import com.mellavex.DRP.messages.ActivityMessagesList;
import com.mellavex.DRP.messages.DialogSendMessage;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Messages, with no credit check, from the main menu's project or company messages entry. */
public class MessagesTest extends AppTestBase {
    /**
     * Set by openMessages and used for the token and the project, company and user ids.
     */
    private Seed seed;
    /**
     * False by default, which selects project messages.
     */
    private boolean company;
    private ActivityController<ActivityMessagesList> list;

    /** The list, its title search, and a row's details; the stand-in counts the visit. */
    @Test
    public void readProjectMessage() throws Exception {
        openMessages("Concrete pour", "Site visit");
        // Row 0 is the title posted last, because the list shows the newest first.
        assertEquals("Site visit", text(row(0), R.id.title));
        type(list.get(), R.id.edit_text_search, "Concrete");
        // Typing into the search field filters the list down to the one matching row.
        settle("the search", () -> rows().getChildCount() == 1 && "Concrete pour".equals(text(row(0), R.id.title)));
        row(0).performClick();
        ActivityMessageDetails details = next(list.get(), ActivityMessageDetails.class);
        assertEquals("Concrete pour", text(details.getWindow().getDecorView(), R.id.title));
        assertEquals("About Concrete pour", text(details.getWindow().getDecorView(), R.id.description));
        // stored(1) is "Concrete pour", the older message, because the server's list is newest
        // first too. Opening its details raises its visit count to 1.
        idleUntil("the visit", () -> stored(1).get("visit").getAsInt() == 1);
    }

    /** The likes count of a row. */
    @Test
    public void likeMessage() throws Exception {
        openMessages("Concrete pour");
        row(0).findViewById(R.id.likes).performClick();
        // The expected text is the likes format filled with 1.
        String liked = String.format(s(R.string.likes_count), 1);
        settle("the like", () -> liked.equals(text(row(0), R.id.likes)));
        assertEquals(1, stored(0).get("like").getAsInt());
    }

    /** A comment from the comments screen's button, then a reply by a long press on it. */
    @Test
    public void commentAndReply() throws Exception {
        openMessages("Concrete pour");
        row(0).findViewById(R.id.comments).performClick();
        ActivityController<ActivityCommentsList> comments = start(list.get(), ActivityCommentsList.class);
        click(comments.get(), R.id.add_comment);
        post(comments.get(), "Starts at eight?");
        // Pausing and resuming reloads the comments list, so the posted comment appears.
        comments.pause().resume();
        ListView rows = comments.get().findViewById(R.id.list);
        settle("the comment", () -> rows.getChildCount() == 1
                && "Starts at eight?".equals(text(rows.getChildAt(0), R.id.comment)));
        // Calls the long-click listener directly on row 0, which opens a reply to that comment.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        post(comments.get(), "Yes, at eight");
        JsonArray stored = array("api/comment/get/" + stored(0).get("messageId").getAsString());
        assertEquals(2, stored.size());
        // The reply's commentId equals the first comment's id, which links the two.
        assertEquals(stored.get(0).getAsJsonObject().get("id"), stored.get(1).getAsJsonObject().get("commentId"));
        // The message's count includes the reply: 2.
        assertEquals(2, stored(0).get("commentCount").getAsInt());
    }

    /** The company list's add button posts its first message; an empty title is refused by the form and nothing is sent. */
    @Test
    public void postCompanyMessage() throws Exception {
        // Set before openMessages so that the company entry and company messages are used. With no
        // titles, the list starts empty.
        company = true;
        openMessages();
        assertTrue(list.get().findViewById(R.id.no_message).isShown());
        click(list.get(), R.id.fab_add_message);
        ActSendMessage form = start(list.get(), ActSendMessage.class).get();
        type(form, R.id.edit_text_description, "The crane arrives on Monday");
        click(form, R.id.button_send);
        // Only the description is filled, so the send is refused with a toast and the server still
        // has no messages.
        assertEquals(s(R.string.please_check_your_input_data), latestToast());
        assertEquals(0, array(messagesRoute()).size());
        type(form, R.id.edit_text_title, "Crane");
        click(form, R.id.button_send);
        // The form finishes once the message has been sent.
        idleUntil("the message sent", form::isFinishing);
        assertEquals("The crane arrives on Monday", stored(0).get("description").getAsString());
        // The list reloads on resume and must then show the new message in place of the empty
        // notice.
        list.pause().resume();
        settle("the new row", () -> rows().getChildCount() == 1 && "Crane".equals(text(row(0), R.id.title)));
        assertFalse(list.get().findViewById(R.id.no_message).isShown());
    }

    /** The details screen's share item sends a picture of the message. */
    @Test
    public void shareMessage() throws Exception {
        openMessages("Concrete pour");
        row(0).performClick();
        ActivityMessageDetails details = next(list.get(), ActivityMessageDetails.class);
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mellavex.fileprovider", picture.getAuthority());
        // read() returns -1 at the end of a stream, so a value of at least 0 means the shared
        // picture has content.
        assertTrue(app.getContentResolver().openInputStream(picture).read() >= 0);
    }

    // ---- helpers

    /** The stand-in gets messages with these titles, then the main menu's project (or company) messages entry opens. */
    private void openMessages(String... titles) throws Exception {
        // Seeded with 0, since messages open without a credit check.
        seed = seed("09120000023", 0);
        for (String title : titles)
            call("POST", "api/Message/Post", seed.token, json("Title", title, "Description", "About " + title,
                    company ? "CompanyId" : "ProjectId", company ? seed.companyId : seed.projectId, "UserId", seed.userId));
        ActivityMain main = openMain();
        click(main, company ? R.id.messages : R.id.project_message);
        list = start(main, ActivityMessagesList.class);
        // The list loads in onCreate and again in onResume; both answers are in before a search is typed.
        settle();
        // Waits until the row count matches the posted titles. With none, it waits for an empty
        // list.
        settle("the messages", () -> rows().getChildCount() == titles.length);
    }

    /** Types into the comment dialog and sends; the dialog closes once the stand-in has the comment. */
    private void post(Activity comments, String text) {
        // The comment dialog is an activity started from the comments screen.
        DialogSendMessage dialog = start(comments, DialogSendMessage.class).get();
        type(dialog, R.id.edit_text_comment, text);
        click(dialog, R.id.button_post_comment);
        // Waits until the dialog finishes, which happens once the comment is sent.
        idleUntil("the comment sent", dialog::isFinishing);
    }

    private RecyclerView rows() {
        return list.get().findViewById(R.id.recycler_notifications);
    }

    private View row(int i) {
        return rows().getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String messagesRoute() {
        // Company messages are read with type 3 and the company id, project messages with type 2
        // and the project id.
        return company ? "api/message/getByUserIdAndType?type=3&id=" + seed.companyId
                : "api/message/getByUserIdAndType?type=2&id=" + seed.projectId;
    }

    /** The list's message at this place (newest first), as the stand-in keeps it. */
    private JsonObject stored(int i) {
        // Index 0 is the newest message.
        return array(messagesRoute()).get(i).getAsJsonObject();
    }

    private JsonArray array(String path) {
        try {
            // The seeded token is sent as the Authorization header, as it is.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
            c.setRequestProperty("Authorization", seed.token);
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
            }
        } catch (IOException e) {
            // Wrapped unchecked so that stored can be called inside the idleUntil lambdas, which
            // cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /** As next(), keeping the controller so that the screen can be paused and resumed. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        // Takes the next started intent from the shadow, checks its target class, and builds the
        // screen from that intent. setup runs it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** As idleUntil, letting the virtual clock run too, so that lists are laid out again. */
    private static void settle(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            // Each poll moves the virtual clock 20 ms, so a RecyclerView gets laid out again
            // before the condition reads its children.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
