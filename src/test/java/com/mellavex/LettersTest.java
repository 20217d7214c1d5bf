/*
 * Tests the letters list and its add and edit form, filled as a user would. The form gets a date
 * three days back and pictures from the gallery or the camera, and each save is checked against
 * the server's letter records. One test feeds the app a gallery answer with no file path, then
 * rebuilds ActivityMain from saved state while the camera is open. Two tests sign in as a
 * supervisor joined to the owner's project to delete and verify seeded letters. In one of them the
 * user's type is changed to 4 while the list is open, so the server refuses.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.fragments.add.FragAddLetter;
import com.mellavex.fragments.lists.FragListLetters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

public class LettersTest extends DailyReportScreens {
    /** A letter of three days ago to a new receiver with a picture from the gallery, then edited from its row's pencil. */
    @Test
    public void addsALetterWithANewReceiverAndAPictureThenEditsIt() throws Exception {
        owner = seed("09120000521", 30);
        open(R.string.letters, FragListLetters.class).getView().findViewById(R.id.fab_add).performClick();
        View form = await(FragAddLetter.class).getView();
        type(form, R.id.edit_text_subject, "Permit request");
        type(form, R.id.edit_text_number, "L-17");
        type(form, R.id.sender_receiver, "Municipality");
        // The exit radio is chosen; the server stores it as enterExit false, which is checked
        // below.
        form.findViewById(R.id.radioButton_exit).performClick();
        form.findViewById(R.id.button_date).performClick();
        // Kept as a string so that the saved letter's date can be checked by prefix with
        // startsWith.
        String dated = LocalDate.now().minusDays(3).toString();
        pickDate(LocalDate.parse(dated));
        // A picture is attached before saving, so the record has a pictureUrl that the later edits
        // must keep.
        pickPicture(form);
        form.findViewById(R.id.button_add_material).performClick();
        waitForToast(s(R.string.letter_successfully_added));
        JsonObject letter = records("Letters/GetLettersByProjectId", owner).get(0).getAsJsonObject();
        assertEquals("Municipality", letter.get("senderReceiverName").getAsString());
        assertFalse(letter.get("enterExit").getAsBoolean());
        String picture = letter.get("pictureUrl").getAsString();
        // The picture URL points at the local test server.
        assertTrue(picture.startsWith("http://127.0.0.1:"));

        // Waits for the list to show the single letter before its row is read.
        ListView list = rows(await(FragListLetters.class), R.id.list_view, 1);
        assertEquals("Permit request", text(list.getChildAt(0), R.id.subject));
        assertEquals("L-17", text(list.getChildAt(0), R.id.number));
        list.getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        View edit = await(FragAddLetter.class).getView();
        settle();
        // The edit form is refilled from the stored letter, receiver included.
        assertEquals("Municipality", text(edit, R.id.sender_receiver));
        type(edit, R.id.edit_text_subject, "Permit request, second notice");
        edit.findViewById(R.id.button_add_material).performClick();
        waitForToast(s(R.string.letter_edited_successfully));
        letter = records("Letters/GetLettersByProjectId", owner).get(0).getAsJsonObject();
        assertEquals("Permit request, second notice", letter.get("subject").getAsString());
        assertEquals("Municipality", letter.get("senderReceiverName").getAsString());
        // Only the subject changed, so the picture URL and the date must be as first saved.
        assertEquals(picture, letter.get("pictureUrl").getAsString());
        assertTrue(letter.get("date").getAsString().startsWith(dated));

        // A second edit deletes the picture: the letter is saved without it.
        rows(await(FragListLetters.class), R.id.list_view, 1).getChildAt(0).findViewById(R.id.image_view_edit).performClick();
        edit = await(FragAddLetter.class).getView();
        settle();
        // Removing the picture in the form must be saved as a JSON null pictureUrl.
        edit.findViewById(R.id.button_delete_image).performClick();
        edit.findViewById(R.id.button_add_material).performClick();
        // No toast is awaited here; the server is read once settle returns.
        settle();
        assertTrue(records("Letters/GetLettersByProjectId", owner).get(0).getAsJsonObject().get("pictureUrl").isJsonNull());
    }

    /** A gallery picture with no file behind it is refused; a camera picture reaches the form made again while the camera was open. */
    @Test
    public void picturesWithoutAFileOrAfterTheScreenIsMadeAgain() throws Exception {
        owner = seed("09120000523", 30);
        open(R.string.letters, FragListLetters.class).getView().findViewById(R.id.fab_add).performClick();
        View form = await(FragAddLetter.class).getView();
        // The picture dialog's positive button takes the gallery path; the activity it starts for
        // a result is captured so the test can answer it.
        tap(form.findViewById(R.id.imageButton_add_image));
        tap(latestDialog().findViewById(R.id.button_positive));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri cloud = Uri.parse("content://cloud/photos/1");
        // This cursor has only a display-name column, so for this URI the resolver gives the app
        // no file path.
        RoboCursor noFile = new RoboCursor();
        noFile.setColumnNames(List.of(MediaStore.Images.Media.DISPLAY_NAME));
        shadowOf(app.getContentResolver()).setCursor(cloud, noFile);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cloud));
        // The picture must be refused with the loading error.
        waitForToast(s(R.string.error_in_loading_image));

        tap(form.findViewById(R.id.imageButton_add_image));
        // The negative button takes the camera path; its intent carries the output URI that the
        // camera writes to.
        tap(latestDialog().findViewById(R.id.button_negative));
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image bytes are written to the output path as the camera would, before the screen is
        // rebuilt.
        Files.write(new File(out.getPath()).toPath(), jpeg(0));
        Bundle state = new Bundle();
        // performSaveInstanceState is not public, so it is called by reflection to capture the
        // state Android saves before destroying an activity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
        // A new ActivityMain is built from that state, as when the system recreates it while the
        // camera is in front.
        main = Robolectric.buildActivity(ActivityMain.class, main.getIntent()).setup(state).get();
        // The camera's result goes to the new activity with an empty intent, since the picture is
        // already at the output URI; the request code must match the one captured.
        shadowOf(main).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        // The fragment is looked up again because the old one went with the old activity; its
        // preview must show.
        settle("the picture's preview", () -> await(FragAddLetter.class).getView().findViewById(R.id.image_view_selected_image).isShown());
    }

    /** A supervisor (type 2) deletes a new letter, verifies one from its detail, then the rest from the toolbar. */
    @Test
    public void supervisorDeletesAndVerifiesLetters() throws Exception {
        owner = seed("09120000511", 30);
        for (String number : new String[]{"L-1", "L-2", "L-3"})
            record("Letters", "subject", "Site visit", "number", number, "date", today);
        // Joined with type 2; the screens from here on run as that user.
        joinAs("09120000512", 2);
        FragListLetters screen = open(R.string.letters, FragListLetters.class);
        deleteFirst(rows(screen, R.id.list_view, 3));
        waitForToast(s(R.string.letter_has_been_deleted));
        // After the delete, L-2 is first, so L-1 is the letter removed.
        assertEquals("L-2", text(rows(screen, R.id.list_view, 2).getChildAt(0), R.id.number));
        // The two letters left both read level 0 before any verify.
        assertEquals("0,0", levels("Letters/GetLettersByProjectId"));
        verifyFirst(rows(screen, R.id.list_view, 2), s(R.string.letter_confirmed));
        // One verify from the detail moves only the first letter to 2.
        assertEquals("2,0", levels("Letters/GetLettersByProjectId"));
        verifyAll(s(R.string.letters_confirmed));
        // The toolbar's verify then moves the other to 2 as well.
        assertEquals("2,2", levels("Letters/GetLettersByProjectId"));
    }

    /** The server refuses: the supervisor was made a viewer (type 4) while his list was open; verifying gives 405. */
    @Test
    public void viewerMayNotVerifyLetters() throws Exception {
        owner = seed("09120000513", 30);
        record("Letters", "subject", "Site visit", "number", "L-1", "date", today);
        joinAs("09120000514", 2);
        FragListLetters screen = open(R.string.letters, FragListLetters.class);
        // Waits for the one row, so the list is loaded before the type changes.
        rows(screen, R.id.list_view, 1);
        // The type changes on the server while the list stays open, so the screen still offers
        // verify.
        retype(4);
        verifyAll(s(R.string.you_are_not_authorized));
        // The letter's level stays 0.
        assertEquals("0", levels("Letters/GetLettersByProjectId"));
    }
}
