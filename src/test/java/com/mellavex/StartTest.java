/*
 * Launches the splash activity on a fresh install, checks that it asks for the default language,
 * chooses English with the dialog's negative button, and then checks that the stored phone
 * language is "en" and that the started login screen shows its login button.
 */
package com.mellavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.DRP.login.ActivityLogin;
import com.mellavex.tools.ValueKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    /** The first launch asks for the language; English leads to the login screen. */
    @Test
    public void firstLaunchChoosesLanguageThenLogin() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The language dialog is already showing once setup returns, so it is the latest dialog.
        TextView message = latestDialog().findViewById(R.id.textViewMessage);
        assertEquals(s(R.string.select_your_default_language), message.getText().toString());

        latestDialog().findViewById(R.id.button_negative).performClick();
        // The login activity starts asynchronously after the choice, so the test waits for the
        // start intent.
        idleUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        // Read before the login screen is built, showing the choice was stored by the splash
        // itself.
        assertEquals("en", ValueKeeper.getPhoneLanguage(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        assertTrue(activity.findViewById(R.id.button_login).isShown());
    }
}
