package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.MeetingsProblemsTest.Daily;
import com.mellavex.fragments.add.FragAddLetter;
import com.mellavex.fragments.lists.FragListLetters;
import com.mellavex.tools.MethodHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class LettersTest extends AppTestBase {
    private final Daily d = new Daily(this);

    /** J52: a letter to a new receiver with a picture from the gallery, then edited from its row's pencil. */
    @Test
    public void addsALetterWithANewReceiverAndAPictureThenEditsIt() throws Exception {
        d.owner = seed("09120000521", 30);
        d.open(R.string.letters, FragListLetters.class).getView().findViewById(R.id.fab_add).performClick();
        View form = d.await(FragAddLetter.class).getView();
        Daily.type(form, R.id.edit_text_subject, "Permit request");
        Daily.type(form, R.id.edit_text_number, "L-17");
        Daily.type(form, R.id.sender_receiver, "Municipality");
        form.findViewById(R.id.radioButton_exit).performClick();
        pickPicture(form);
        form.findViewById(R.id.button_add_material).performClick();
        waitForToast(s(R.string.letter_successfully_added));
        JsonObject letter = d.records("Letters/GetLettersByProjectId").get(0).getAsJsonObject();
        assertEquals("Municipality", letter.get("senderReceiverName").getAsString());
        assertFalse(letter.get("enterExit").getAsBoolean());
        String picture = letter.get("pictureUrl").getAsString();
        assertTrue(picture.startsWith("http://127.0.0.1:"));

        ListView list = d.rows(d.await(FragListLetters.class), R.id.list_view, 1);
        assertEquals("Permit request", Daily.text(list.getChildAt(0), R.id.subject));
        assertEquals("L-17", Daily.text(list.getChildAt(0), R.id.number));
        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        View edit = d.await(FragAddLetter.class).getView();
        settle();
        assertEquals("Municipality", Daily.text(edit, R.id.sender_receiver));
        Daily.type(edit, R.id.edit_text_subject, "Permit request, second notice");
        edit.findViewById(R.id.button_add_material).performClick();
        waitForToast(s(R.string.letter_edited_successfully));
        letter = d.records("Letters/GetLettersByProjectId").get(0).getAsJsonObject();
        assertEquals("Permit request, second notice", letter.get("subject").getAsString());
        assertEquals("Municipality", letter.get("senderReceiverName").getAsString());
        assertEquals(picture, letter.get("pictureUrl").getAsString());
    }

    /** J51: a supervisor (type 2) deletes a new letter, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesLetters() throws Exception {
        d.owner = seed("09120000511", 30);
        for (String number : new String[]{"L-1", "L-2", "L-3"})
            d.post("Letters", "subject", "Site visit", "number", number, "date", MethodHelper.getCurrentDate());
        d.loginAs(d.supervisor("09120000512"));
        FragListLetters screen = d.open(R.string.letters, FragListLetters.class);
        d.deleteFirst(d.rows(screen, R.id.list_view, 3));
        waitForToast(s(R.string.letter_has_been_deleted));
        assertEquals("L-2", Daily.text(d.rows(screen, R.id.list_view, 2).getChildAt(0), R.id.number));
        assertEquals("0,0", d.levels("Letters/GetLettersByProjectId"));
        d.verifyFirst(d.rows(screen, R.id.list_view, 2), s(R.string.letter_confirmed));
        assertEquals("2,0", d.levels("Letters/GetLettersByProjectId"));
        d.verifyAll(s(R.string.letters_confirmed));
        assertEquals("2,2", d.levels("Letters/GetLettersByProjectId"));
    }

    /** The server refuses: the supervisor was made a viewer (type 4) while his list was open; verifying gives 405. */
    @Test
    public void viewerMayNotVerifyLetters() throws Exception {
        d.owner = seed("09120000513", 30);
        d.post("Letters", "subject", "Site visit", "number", "L-1", "date", MethodHelper.getCurrentDate());
        Seed supervisor = d.supervisor("09120000514");
        d.loginAs(supervisor);
        FragListLetters screen = d.open(R.string.letters, FragListLetters.class);
        d.rows(screen, R.id.list_view, 1);
        call("PUT", "api/AccessLevels/PutAccessLevel/" + d.supervisorAccess, d.owner.token, json("userType", 4,
                "projectId", d.owner.projectId, "applicationUserId", supervisor.userId));
        d.verifyAll(s(R.string.you_are_not_authorized));
        assertEquals("0", d.levels("Letters/GetLettersByProjectId"));
    }

    /** P-IMG: the image button, "gallery", and a picture picked there. */
    private void pickPicture(View form) throws Exception {
        Gallery.picture = File.createTempFile("receipt", ".jpg");
        Files.write(Gallery.picture.toPath(), Daily.JPEG);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        form.findViewById(R.id.imageButton_add_image).performClick();
        latestDialog().findViewById(R.id.button_positive).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(d.main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(d.main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        Daily.settle("the picture's preview", () -> form.findViewById(R.id.image_view_selected_image).getVisibility() == View.VISIBLE);
    }

    /** A gallery app's provider: gives the picked picture's file path, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
