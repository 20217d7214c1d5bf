/*
 * Startup screen. On first run it asks for a display language and recreates itself to apply it.
 * After that, a background thread waits briefly, requests any missing runtime permissions on
 * Android 6.0 and newer, deletes old database files once per app version and opens ActivityLogin
 * in a fresh task. A static flag shared across instances lets a second launch brought forward with
 * REORDER_TO_FRONT close itself at once. Permission answers come back through
 * onRequestPermissionsResult, which either asks again or continues the same cleanup-and-login
 * path.
 */
package com.mellavex.DRP.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mellavex.DRP.R;
import com.mellavex.DRP.login.ActivityLogin;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.LocaleHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.Preferences;
import com.mellavex.tools.ValueKeeper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivitySplash extends BaseActivity {

	/**
	 * In seconds; IntentLauncher multiplies it by 1000, so the wait is 1000 ms.
	 */
	private static final long SLEEP_TIME = 1;	// Sleep for some time.
    private static final int
            PERMISSIONS_REQUEST_CODE = 5555,
            LANGUAGE_REQUEST_CODE = 654321;
	/**
	 * Static, so it outlives this instance for the whole process; onCreate sets it, and only
	 * setActivityStarted resets it.
	 */
	private static boolean activityStarted = false;
	private Activity mActivity;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.enter_slidein, R.anim.exit_slideout);
		setContentView(R.layout.activity_splash);
		mActivity = this;

		// Only a repeat start carrying REORDER_TO_FRONT is dropped; a normal relaunch passes
		// through and sets the flag again.
		if (isActivityStarted() && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			finish();
			return;
		}
		activityStarted = true;

		if (!ValueKeeper.isLanguageSelected(mActivity)) {

			// Each choice stores the language code, marks the language as chosen and recreates the
			// activity, so onCreate runs again and takes the else branch, which starts
			// IntentLauncher.
			Dialogs.showDialog(mActivity, getString(R.string.select_your_default_language), getString(R.string.persian), getString(R.string.english), () -> {
				ValueKeeper.setPhoneLanguage(mActivity, "fa", true);
				LocaleHelper.onAttach(mActivity);
				ValueKeeper.setLangSet(mActivity, true);
				mActivity.recreate();
			}, () -> {
				ValueKeeper.setPhoneLanguage(mActivity, "en", true);
				LocaleHelper.onAttach(mActivity);
				ValueKeeper.setLangSet(mActivity, true);
				mActivity.recreate();
			}, false).show();
		} else {
			IntentLauncher launcher = new IntentLauncher();
			launcher.start();
		}
	}
	private void startMain() {

		final Intent intent = new Intent(mActivity, ActivityLogin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Extras delivered to the splash screen are forwarded unchanged to the login screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for this request code leads on to login, whatever its resultCode.
		if (requestCode == LANGUAGE_REQUEST_CODE) {
			startMain();
		}
	}

	/**
	 * Deletes old DB files once per app version.
	 */
	private void clearOldDb() {
		// The flag key includes the app version, so each new version value gets its own key and
		// the deletion runs once more after an update.
		if (!Preferences.getBooleanPref(mActivity, "DelOldDb" + MethodHelper.getAppVersion(mActivity), false)) {
			// Delete all old files (db files)
			File directory = new File(ValueKeeper.dataBasePath);
			if (directory.exists()) {
				File[] files = directory.listFiles();
				// listFiles returns null on an I/O error; the flag stays unset, so the next launch
				// tries again.
				if (files == null)
					return;

				for (File file : files) {
					if (file.isFile() && file.getName().contains("DB")) {   // Delete all files containing 'DB' word.
						file.delete();
					}
				}
				Preferences.setBooleanPref(mActivity, "DelOldDb" + MethodHelper.getAppVersion(mActivity), true);
			} else {
				// A missing directory is created, but the flag is left unset, so the check repeats
				// on the next launch.
				directory.mkdirs();
			}
		}
	}

    /**
     * Returns a list of permissions that is not granted to this app.
     *
     * @return the permissions that are not granted, as an array of String.
     */
    public String[] retrievePermissions() {
        List<String> permissions = new ArrayList<>();
        String[] permissionList = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS};
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        // Empty when all five permissions are already granted.
        return permissions.toArray(new String[permissions.size()]);
    }
    /**
     * Requests the permissions that are not granted.
     */
    private void checkPermission() {
        ActivityCompat.requestPermissions(this, retrievePermissions(), PERMISSIONS_REQUEST_CODE);
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		boolean isPermissionRequired = false;
		// Empty results, as from an interrupted request, skip the loop and go straight on to
		// cleanup and login.
		if (grantResults.length > 0) {
			List<String> list = new ArrayList<>();
			for (int i = 0; i < grantResults.length; i++) {
				if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
					// A denied permission counts only while the system would still show a
					// rationale. One denied with "don't ask again" returns false here and does not
					// block startup.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						isPermissionRequired = true;
						list.add(permissions[i]);
					}
				}
			}
			if (list.size() > 0)
				isPermissionRequired = true;
		}

		// Yes requests the permissions again; No runs the normal back handling.
		if (isPermissionRequired)
			Dialogs.showDialog(this, getString(R.string.need_allow_access_to_run_app), getString(R.string.yes), getString(R.string.no), new Runnable() {
				@Override
				public void run() {
					checkPermission();
				}
			}, new Runnable() {
				@Override
				public void run() {
					ActivitySplash.this.onBackPressed();
				}
			}, false).show();
		else {
            // Cleanup runs before login, and only once permission handling has finished.
            clearOldDb();
            startMain();
        }
	}

    /**
     * Show the main activity after a timer that is set for displaying logo in splash activity
     */
	private class IntentLauncher extends Thread {


		@Override
		public void run() {
			try {
                // Runs off the main thread, so the splash layout stays on screen during the wait;
                // an interrupt is logged and the launch goes on early.
                Thread.sleep(SLEEP_TIME * 1000);  // Sleep
			} catch (Exception e) {
				Log.e(LogHelper.getTag(), e.getMessage());
			}
			// Go to another activity
			if (!MethodHelper.checkForPermission(mActivity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermission();
			} else {
				clearOldDb();
				startMain();
			}
		}
	}

	public static boolean isActivityStarted() {
		return activityStarted;
	}

	/**
	 * Lets other code clear the flag so that a later REORDER_TO_FRONT start is not closed.
	 */
	public static void setActivityStarted(boolean activityStarted) {
		ActivitySplash.activityStarted = activityStarted;
	}
}
