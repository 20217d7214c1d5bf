package com.mellavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityForgetPassword;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.login.ActivityAccountActivation;
import com.mellavex.DRP.login.ActivityLogin;
import com.mellavex.DRP.login.ActivityRegister;
import com.mellavex.tools.ValueKeeper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import drp.server.BackendStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AccountTest extends AppTestBase {
    private static final String MOBILE = "09121110001", PASSWORD = "secret1";

    @Before
    public void english() {
        ValueKeeper.setPhoneLanguage(app, "en", true);
        ValueKeeper.setLangSet(app, true);
    }

    /** The register form sends the account; the stand-in makes its SMS code; activation opens. */
    @Test
    public void registerOpensActivation() {
        ActivityRegister register = register();
        assertEquals(s(R.string.successfully_registration), latestToast());
        next(register, ActivityAccountActivation.class);
        assertNotNull(server.smsCode(MOBILE));
    }

    /** The app opened again shows "activate"; the SMS code activates the account, which can then log in. */
    @Test
    public void activateWithTheSmsCode() throws Exception {
        register();
        ActivityLogin login = login();
        assertTrue(login.findViewById(R.id.button_activation).isShown());
        click(login, R.id.button_activation);
        ActivityAccountActivation activation = next(login, ActivityAccountActivation.class);
        type(activation, R.id.edit_text_code, server.smsCode(MOBILE));
        click(activation, R.id.button_accept);
        waitForToast(s(R.string.your_account_has_been_activated));

        assertFalse(next(activation, ActivityLogin.class).findViewById(R.id.button_activation).isShown());
        JsonObject token = call("POST", "api/Account/LoginApp", null, json("userName", MOBILE, "password", PASSWORD));
        JsonObject user = call("GET", "api/AccessLevels/GetUserIdByPhoneNumber/" + MOBILE,
                "Bearer " + token.get("access_token").getAsString(), null);
        assertEquals("Sara Tehrani", user.get("fullName").getAsString());
    }

    /** Logging in saves a token the stand-in accepts and the user's name, then opens the main screen. */
    @Test
    public void logInOpensTheMainScreen() throws Exception {
        account();
        ActivityLogin login = login();
        ActivityMain main = logIn(login, PASSWORD);
        assertEquals("Sara Tehrani", ValueKeeper.getName(main));
        call("GET", "api/Companies/UserDetail", ValueKeeper.getToken(app), null);
    }

    /** J5a: with "remember me" ticked, the next start logs in by itself. */
    @Test
    public void rememberMeLogsInOnTheNextStart() throws Exception {
        account();
        ActivityLogin first = login();
        click(first, R.id.checkbox_save_password);
        logIn(first, PASSWORD);

        ActivityLogin again = login();
        assertEquals(MOBILE, ((TextView) again.findViewById(R.id.edittext_username)).getText().toString());
        idleUntil("the automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, ActivityLoading.class);
    }

    /** An empty field is caught by the form; a wrong password is refused by the stand-in. */
    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        account();
        ActivityLogin login = login();
        type(login, R.id.edittext_username, MOBILE);
        click(login, R.id.button_login);
        assertEquals(s(R.string.please_check_your_input_data), latestToast());

        type(login, R.id.edittext_password, "wrong-password");
        click(login, R.id.button_login);
        waitForToast("The user name or password is incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", ValueKeeper.getToken(app));
    }

    /** Forgot password: mobile, SMS code, new password; the new password then logs in. */
    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        account();
        ActivityLogin login = login();
        click(login, R.id.button_forgot_password);
        ActivityForgetPassword forget = next(login, ActivityForgetPassword.class);
        type(forget, R.id.edit_text_mobile, MOBILE);
        click(forget, R.id.button_accept);
        idleUntil("the code step", () -> forget.findViewById(R.id.edit_text_code) != null);
        type(forget, R.id.edit_text_code, server.smsCode(MOBILE));
        click(forget, R.id.button_accept);
        idleUntil("the new password step", () -> forget.findViewById(R.id.edit_text_new_password) != null);
        type(forget, R.id.edit_text_new_password, "newpass7");
        type(forget, R.id.edit_text_confirm_new_password, "newpass7");
        click(forget, R.id.button_accept);
        waitForToast(s(R.string.password_change_successfully));
        assertTrue(forget.isFinishing());

        logIn(login, "newpass7");
    }

    /** The stand-in is down, so loading shows the error panel; once it is back, retry opens the main screen. */
    @Test
    public void loadingRetriesAfterANetworkError() throws Exception {
        seed(MOBILE, 30);
        server.stop();
        ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        idleUntil("the error panel", () -> loading.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(s(R.string.no_internet_connection), ((TextView) loading.findViewById(R.id.message)).getText().toString());

        server = BackendStandIn.start(BackendStandIn.DEFAULT_PORT);
        seed(MOBILE, 30); // the stand-in starts again on an empty store
        click(loading, R.id.button_retry);
        idleUntil("the main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        next(loading, ActivityMain.class);
    }

    /** A newer release offers the update; Update downloads its APK and hands it to the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        seed(MOBILE, 30);
        byte[] apk = "PK release 409".getBytes(StandardCharsets.UTF_8);
        server.addVersion(409, apk, false);
        ActivityMain main = openMain();
        settle();
        Dialog update = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.textViewMessage) != null)
                update = d;
        assertNotNull("no update dialog", update);
        assertEquals(s(R.string.new_version_exist_please_update),
                ((TextView) update.findViewById(R.id.textViewMessage)).getText().toString());

        update.findViewById(R.id.button_negative).performClick();
        idleUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(ValueKeeper.DOWN_PATH, install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    private ActivityLogin login() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** Fills the register form from the login screen and sends it. */
    private ActivityRegister register() {
        ActivityLogin login = login();
        click(login, R.id.textView_register);
        ActivityRegister register = next(login, ActivityRegister.class);
        type(register, R.id.txtFirstName, "Sara");
        type(register, R.id.txtLastName, "Tehrani");
        type(register, R.id.txtJobTitle, "Engineer");
        type(register, R.id.txtPhone, MOBILE);
        type(register, R.id.txtEmail, "sara@site.org");
        type(register, R.id.txtPasswordRegister, PASSWORD);
        type(register, R.id.txtConfirmPasswordRegister, PASSWORD);
        click(register, R.id.btnConfirmRegister);
        idleUntil("the activation screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        return register;
    }

    /** A registered, activated account, made through the stand-in's routes. */
    private void account() throws Exception {
        JsonObject reg = call("POST", "api/Account/Register", null, json("email", "sara@site.org", "password", PASSWORD,
                "confirmPassword", PASSWORD, "firstName", "Sara", "lastName", "Tehrani", "jobTitle", "Engineer",
                "phoneNumber", MOBILE));
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + MOBILE + "&code=" + server.smsCode(MOBILE)
                + "&userId=" + reg.get("id").getAsString(), null, null);
    }

    /** Types the mobile and password, presses login, and follows ActivityLoading to the main screen. */
    private ActivityMain logIn(ActivityLogin login, String password) {
        type(login, R.id.edittext_username, MOBILE);
        type(login, R.id.edittext_password, password);
        click(login, R.id.button_login);
        idleUntil("the loading screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity loading = next(login, ActivityLoading.class);
        idleUntil("the main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        return next(loading, ActivityMain.class);
    }
}
