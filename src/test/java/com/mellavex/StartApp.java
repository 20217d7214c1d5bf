/*
 * Launches the app's first screens under Robolectric and writes each as a PNG. The splash activity
 * is built, its language dialog drawn and saved, and English chosen. The login activity is then
 * built from the intent the splash started and saved too. Native graphics mode lets drawing
 * produce real pixels, and the qualifiers fix the window size.
 */
package com.mellavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.DRP.login.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the backend stand-in and the launcher activity under Robolectric, a PNG of
 * each screen it reaches under target/screens, on a phone-size screen. Run only by name (-Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    /**
     * The server port is printed first, so the address can be read from the console while the run
     * goes on.
     */
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/");
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Dialog language = latestDialog();
        save(language.getWindow().getDecorView(), "1-language-choice");

        // The negative button picks English, as StartTest checks, and leads on to login.
        language.findViewById(R.id.button_negative).performClick();
        idleUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The started intent is passed on, so the login activity sees whatever the splash put in
        // it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        save(login.getWindow().getDecorView(), "2-login");
    }

    /** Draws the window's view at the window's size, measured and laid out as Android does. */
    private static void save(View view, String name) throws Exception {
        // The size comes from the layout that setup already did; a width or height of 0 would make
        // createBitmap throw an IllegalArgumentException.
        int w = view.getWidth(), h = view.getHeight();
        // Measuring and laying out again at exactly that size makes the tree match the window
        // before it is drawn into the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates the folder under the working directory if it is missing; the result of mkdirs is
        // not checked, so a failure shows up when the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
