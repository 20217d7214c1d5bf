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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the backend stand-in and the launcher activity under Robolectric, a PNG of
 * each screen it reaches under target/screens. Run only by name (-Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/");
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Dialog language = latestDialog();
        save(language.getWindow().getDecorView(), "1-language-choice");

        language.findViewById(R.id.button_negative).performClick();
        idleUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        save(login.getWindow().getDecorView(), "2-login");
    }

    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        int w = Math.max(view.getWidth(), view.getMeasuredWidth()), h = Math.max(view.getHeight(), view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
