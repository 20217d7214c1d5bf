/*
 * Base for Robolectric tests that run the real app against a local HTTP server. Setup starts the
 * server, points external storage at one temporary directory kept for the whole run, and grants
 * permissions. It also registers Picasso's provider and clears the app's static state. Tests then
 * call seed to create a user, company and project over HTTP and store that login in the app's
 * preferences, and openMain to pass through ActivityLoading into ActivityMain. idleUntil and
 * settle pump the main looper until a condition holds or until Retrofit's OkHttp dispatcher has no
 * running calls. Teardown settles before stopping the server, so no answer is handled during the
 * next test.
 */
package com.mellavex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.database.Database;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import drp.server.BackendStandIn;

/** Starts the backend stand-in on a fresh store for each test, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** One external storage for the whole run: the app keeps its paths under it in static finals. */
    private static java.nio.file.Path storage;

    /**
     * A new server per test, so each test starts on an empty store.
     */
    protected BackendStandIn server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Started on the same fixed port every time, which is free only because stopServer stopped
        // the previous test's server.
        server = BackendStandIn.start(BackendStandIn.DEFAULT_PORT);
        // Created once and reused, because the app fixes its storage paths in static finals the
        // first time they are read.
        if (storage == null)
            storage = java.nio.file.Files.createTempDirectory("drp-storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET);
        // Picasso takes its context from this content provider, and Robolectric does not create it
        // on its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Must run before seed, since seed writes through ValueKeeper, whose cached statics would
        // otherwise carry values from an earlier test.
        resetStatics(ValueKeeper.class, Database.class, ActivitySplash.class);
    }

    /** The app keeps state in static fields; each test begins as a fresh start of the app. */
    private static void resetStatics(Class<?>... classes) throws IllegalAccessException {
        // Only non-final statics of type String, boolean or Database are reset: Strings to "",
        // booleans to false, Database references to null. dataBasePath and every other type keep
        // their values.
        for (Class<?> c : classes)
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("dataBasePath"))
                    continue;
                f.setAccessible(true);
                if (f.getType() == String.class)
                    f.set(null, "");
                else if (f.getType() == boolean.class)
                    f.setBoolean(null, false);
                else if (f.getType() == Database.class)
                    f.set(null, null);
            }
    }

    /** A user who registered, confirmed and logged in; a company, paid when {@code creditDays} > 0; a project. */
    public static class Seed {
        /**
         * All seeded users share one password, which seed and joinAs use both to register and to
         * log in.
         */
        public String mobile, password = "secret1", token, userId, companyId, companyName, projectId, projectName;
    }

    /** Makes a seed through the stand-in's HTTP routes, then stores the login as ActivityLogin does. */
    protected Seed seed(String mobile, int creditDays) throws Exception {
        Seed seed = new Seed();
        seed.mobile = mobile;
        JsonObject reg = call("POST", "api/Account/Register", null, json("email", mobile + "@site.org", "password",
                seed.password, "confirmPassword", seed.password, "firstName", "Sara", "lastName", "Tehrani",
                "jobTitle", "Engineer", "phoneNumber", mobile, "birthDate", "1990-01-01"));
        // Confirmation needs the SMS code the server recorded for this mobile and the user id
        // returned by Register; without it the login below would not succeed.
        call("GET", "api/Account/ConfirmMobile?phoneNumber=" + mobile + "&code=" + server.smsCode(mobile)
                + "&userId=" + reg.get("id").getAsString(), null, null);
        JsonObject login = call("POST", "api/Account/LoginApp", null, json("userName", mobile, "password", seed.password));
        // Kept with the Bearer prefix, so it can be passed unchanged to call as the Authorization
        // header.
        seed.token = "Bearer " + login.get("access_token").getAsString();
        seed.userId = login.get("userId").getAsString();
        seed.companyName = "Company " + mobile;
        call("POST", "api/Companies", seed.token, json("Name", seed.companyName, "Logo", "", "Address", "Tehran",
                "ActivityType", "Building"));
        // The Companies POST answer is not read; the id is looked up by name, which is unique per
        // mobile.
        seed.companyId = server.companyId(seed.companyName);
        // Zero or negative creditDays leaves the company without credit.
        if (creditDays > 0)
            server.giveCredit(seed.companyId, creditDays, 5);
        seed.projectName = "Tower " + mobile;
        seed.projectId = call("POST", "api/Projects", seed.token, json("companyId", seed.companyId, "name",
                seed.projectName, "master", "Reza", "monitoring", "Ali", "projectType", "Housing", "address", "Tehran"))
                .get("id").getAsString();

        // Written as the app's login stores them, so ActivityLoading finds a logged-in user with a
        // language, company and project already chosen.
        ValueKeeper.setPhoneLanguage(app, "en", true);
        ValueKeeper.setLangSet(app, true);
        com.mellavex.tools.Preferences.setStringPref(app, "token", seed.token);
        ValueKeeper.setStrMobile(mobile, true, app);
        ValueKeeper.setUserName(mobile, true, app);
        ValueKeeper.setPassword(seed.password, app, true);
        ValueKeeper.setStrUserId(app, seed.userId, true);
        ValueKeeper.setCompanyId(seed.companyId, true, app);
        ValueKeeper.setCompanyName(seed.companyName, true, app);
        ValueKeeper.setProjectId(seed.projectId, true, app);
        ValueKeeper.setProjectName(seed.projectName, true, app);
        return seed;
    }

    /** Opens the main screen the way the app does after login: ActivityLoading, then ActivityMain. */
    protected ActivityMain openMain() {
        ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
        // ActivityLoading starts ActivityMain only after work on the main looper, so the looper is
        // run until an intent is recorded.
        idleUntil("the main screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMain main = next(loading, ActivityMain.class);
        // The menu fragment is attached after the activity is set up; returning earlier would
        // leave the container empty.
        idleUntil("the main menu", () -> main.getSupportFragmentManager().findFragmentById(com.mellavex.DRP.R.id.container) != null);
        return main;
    }

    /**
     * Even positions are keys, cast to String, and odd positions are values turned into JSON by
     * Gson; json("a", 1, "b", "x") gives {"a":1,"b":"x"}. An odd count of arguments throws on the
     * missing last value.
     */
    protected static String json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2)
            o.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        return o.toString();
    }

    /** One request to the stand-in; fails on a status other than 2xx; the body as JSON, or null. */
    protected JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null)
            c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; the status divided by 100 must be 2, so a 404 (404 /
        // 100 = 4) fails the test with method, path and status.
        int status = c.getResponseCode();
        if (status / 100 != 2)
            fail(method + " " + path + " -> " + status);
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            // Only an object body is parsed, so an empty, array or plain-text body returns null.
            return text.startsWith("{") ? new Gson().fromJson(text, JsonObject.class) : null;
        }
    }

    /** An answer still in flight would be handled on the main looper during the next test's setup. */
    @After
    public void stopServer() {
        // settle waits on the app's own OkHttp calls, so it must run while the server can still
        // answer them.
        settle();
        server.stop();
    }

    /** Runs the main looper until the condition holds, giving the stand-in's answers time to arrive. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, not Robolectric's paused virtual clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks already queued on the main looper, where the app's request callbacks
            // are posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            try {
                // A short real sleep lets the server and OkHttp threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until no request of the app is in flight and its answers are handled; then lays out. */
    public static void settle() {
        // Assumes the app's Retrofit call factory is an OkHttpClient; its dispatcher counts the
        // requests still running.
        Dispatcher calls = ((OkHttpClient) ApiUtils.getRetrofit().callFactory()).dispatcher();
        idleUntil("the app's requests", () -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // Advancing the virtual clock runs delayed messages, such as layout passes, that idle
        // alone leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The text of the latest toast: the app shows its own TextView as the toast's view. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View v = toast.getView();
        // A toast whose view is a TextView is read from it; any other toast falls back to
        // Robolectric's recorded text.
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        // Compares only the most recent toast, polling until it matches or the 15 seconds run out.
        idleUntil("toast '" + text + "'", () -> text.equals(latestToast()));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        // Built from the recorded intent, so the new activity sees the same extras the app put
        // there.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Idles the looper so that work posted by the click runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike click, no looper work runs here; text watchers fire synchronously inside setText.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public String s(int id) {
        // Resolved against the application's resources, so it matches the strings the app shows in
        // its toasts and dialogs.
        return app.getString(id);
    }
}
