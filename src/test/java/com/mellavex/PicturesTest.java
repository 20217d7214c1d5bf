/*
 * Exercises the project's picture screens on top of the daily-report test base. The owner seeds
 * pictures through the API, a second account joins with a role, and the test taps the grid, the
 * toolbar or the image viewer. It then reads the pictures back from the server as that account.
 * The picture helper is the shared wait: it returns a cell only once the grid has laid out enough
 * children.
 */
package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.mellavex.DRP.ActivityImageView;
import com.mellavex.DRP.R;
import com.mellavex.fragments.add.FragAddImage;
import com.mellavex.fragments.lists.FragListImage;
import com.mellavex.fragments.menus.FragMenuInformation;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

public class PicturesTest extends DailyReportScreens {
    /**
     * Three separate mobiles, one per role, so each joined account is a distinct user of the
     * owner's project.
     */
    private static final String OWNER = "09120000821", SUPERVISOR = "09120000822", OBSERVER = "09120000823";

    /** The supervisor sees the day's pictures and verifies them all from the toolbar. */
    @Test
    public void verifyTheDaysPictures() throws Exception {
        owner = seed(OWNER, 30);
        addPicture(owner, 1);
        addPicture(owner, 2);
        Seed supervisor = joinAs(SUPERVISOR, 2);
        // Index 1 makes the helper wait until both seeded pictures have cells; the returned view
        // is not used.
        picture(open(R.string.images, FragListImage.class), 1);
        assertFalse(main.findViewById(R.id.fab_addImage).isShown());
        tap(main.findViewById(R.id.imageButton_check));
        waitForToast(s(R.string.pictures_confirmed));
        // Verifying all moves the screen to the information menu, and awaiting it ensures the
        // server reads below come after the toolbar action completed.
        await(FragMenuInformation.class);
        for (int i = 0; i < 2; i++)
            assertEquals(2, pictures(supervisor).get(i).getAsJsonObject().get("verify").getAsInt());
    }

    /** The supervisor opens one picture and verifies it, then opens another and deletes it. */
    @Test
    public void openVerifyAndDeletePictures() throws Exception {
        owner = seed(OWNER, 30);
        addPicture(owner, 1);
        addPicture(owner, 2);
        Seed supervisor = joinAs(SUPERVISOR, 2);
        FragListImage list = open(R.string.images, FragListImage.class);
        tap(picture(list, 0));
        ActivityImageView viewer = next(main, ActivityImageView.class);
        tap(viewer.findViewById(R.id.fab_verify));
        waitForToast(s(R.string.image_confirmed));
        assertTrue(viewer.isFinishing());

        // The same fragment is tapped again after the viewer finishes, so the grid must still show
        // both pictures at that point.
        tap(picture(list, 1));
        viewer = next(main, ActivityImageView.class);
        tap(viewer.findViewById(R.id.fab_delate));
        answerYes(s(R.string.are_you_sure_to_delete_this_image));
        waitForToast(s(R.string.image_has_been_deleted));
        assertTrue(viewer.isFinishing());
        JsonArray left = pictures(supervisor);
        assertEquals(1, left.size());
        // The one left is the picture verified above, since the second was deleted; its verify
        // value of 2 shows the earlier verification was stored.
        assertEquals(2, left.get(0).getAsJsonObject().get("verify").getAsInt());
    }

    /** Two pictures picked from the gallery and uploaded for the day by "upload more", which wants both. */
    @Test
    public void uploadTheDaysPictures() throws Exception {
        owner = seed(OWNER, 30);
        tap(open(R.string.images, FragListImage.class).getView().findViewById(R.id.fab_addImage));
        View form = await(FragAddImage.class).getView();
        pickFromGallery(form.findViewById(R.id.imageView_file1), jpeg(1));
        tap(form.findViewById(R.id.image_view_upload_more));
        // With only the first slot filled, upload more refuses with a toast and keeps the form
        // open, so the second pick goes into the same form.
        waitForToast(s(R.string.enter_the_pictures));
        pickFromGallery(form.findViewById(R.id.imageView_file2), jpeg(2));
        tap(form.findViewById(R.id.image_view_upload_more));
        assertEquals(s(R.string.agree_to_upload_previous_pictures), text(latestDialog().getWindow().getDecorView(), R.id.textViewMessage));
        tap(latestDialog().findViewById(R.id.button_positive));
        waitForToast(s(R.string.pictures_uploaded_successfully));
        picture(await(FragListImage.class), 1);
        JsonArray stored = pictures(owner);
        assertEquals(2, stored.size());
        // Each stored path is fetched as a URL and compared byte for byte with the picked image,
        // which assumes the server lists pictures in upload order.
        for (int i = 0; i < 2; i++)
            try (InputStream in = new URL(stored.get(i).getAsJsonObject().get("picturePath").getAsString()).openStream()) {
                assertArrayEquals(jpeg(i + 1), in.readAllBytes());
            }
    }

    /** The server's refusal: an observer (type 4) long-presses a picture to delete it; it stays. */
    @Test
    public void observerMayNotDeleteAPicture() throws Exception {
        owner = seed(OWNER, 30);
        addPicture(owner, 1);
        Seed observer = joinAs(OBSERVER, 4);
        picture(open(R.string.images, FragListImage.class), 0).performLongClick();
        answerYes(s(R.string.sure_to_delete_picture));
        waitForToast(s(R.string.you_are_not_authorized));
        assertEquals(1, pictures(observer).size());
    }

    /** A picture of the day, uploaded as FragAddImage uploads one. */
    private void addPicture(Seed owner, int n) throws Exception {
        call("POST", "api/Pictures", owner.token, json("PictureName", n + ".jpg", "PicturePath", Base64.encodeToString(jpeg(n), Base64.DEFAULT),
                "ProjectId", owner.projectId, "ReportDate", today));
    }

    private JsonArray pictures(Seed user) throws Exception {
        // The project's pictures as the given user sees them, read through the inherited records
        // helper.
        return records("Pictures/GetPicturesByProjectId", user);
    }

    /** The grid's picture {@code index}, once the day's pictures are shown. */
    private static View picture(FragListImage list, int index) {
        GridView grid = list.getView().findViewById(R.id.gridView_imageList);
        // The condition needs more than index children, so index 0 waits for one cell and index 1
        // for two. The returned view is the inner image, which is what receives taps and long
        // presses.
        settle("the day's pictures", () -> grid.getChildCount() > index);
        return grid.getChildAt(index).findViewById(R.id.imageView_imageItem);
    }
}
