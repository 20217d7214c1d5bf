/*
 * Turns one push-notification payload, given as a JSONObject at construction, into an action.
 * showNtf resets the parsed fields and reads each known key on its own, so a missing or mistyped
 * key keeps its default. It then uses OpenType either to schedule a one-off reminder job through
 * FirebaseJobDispatcher or to launch a screen through showNotification. The fields are shared
 * state, so both private methods rely on showNtf having filled them first.
 */
package com.mellavex.oneSignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.mellavex.DRP.NotificationService;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.models.Reminder;
import com.mellavex.tools.Args;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MethodHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class HandelNotification {
	private JSONObject objInput;
	private Context context;

	private String publshDateSh = "";
	private String title = "";
	private boolean cancelable = true;
	private String nTFSubTitle = "";
	private String openType = "GoToApp";
	private String dialogText = "";
	private String dialogImageURL = "";
	private boolean openAppBtnInDialog = false;
	private boolean closeBtnInDialog = true;
	private String goToAddressURL = "";
	private String goToAppURI = "";
	private String users ;
	private String data ;

	
	public HandelNotification(JSONObject obj,Context _context) {
		objInput     = obj;
		context        = _context;
	}


	
	public void showNtf() {
		try {
			JSONObject jsonObject = objInput ;
			
			// Resetting first stops a reused instance from carrying values from an earlier payload
			// into this one.
			title = "";
			cancelable = true;
			nTFSubTitle = "";
			openType = "GoToApp";
			dialogText = "";
			dialogImageURL = "";
			openAppBtnInDialog = false;
			closeBtnInDialog = true;
			goToAddressURL = "";
			goToAppURI = "";
			users ="";
			data ="";
			try {
				// getString throws JSONException for a missing key, and getBoolean also throws for
				// a value that is neither a boolean nor the string true or false, so each read has
				// its own try.
				title = jsonObject.getString("Title");
			} catch (JSONException ignored) {
			}
			try {
				nTFSubTitle=jsonObject.getString("NTFSubTitle");
			} catch (JSONException ignored) {
			}
			try {
				cancelable=jsonObject.getBoolean("Cancelable");
			} catch (JSONException ignored) {
			}
			try {
				openType=jsonObject.getString("OpenType");
			} catch (JSONException ignored) {
			}
			try {
				dialogText=jsonObject.getString("DialogText");
			} catch (JSONException ignored) {
			}
			try {
				dialogImageURL=jsonObject.getString("DialogImageURL");
			} catch (JSONException ignored) {
			}
			try {
				openAppBtnInDialog = jsonObject.getBoolean("OpenAppBtnInDialog");
			} catch (JSONException ignored) {
			}
			try {
				closeBtnInDialog = jsonObject.getBoolean("CloseBtnInDialog");
			} catch (JSONException ignored) {
			}
			try {
				goToAddressURL = jsonObject.getString("GoToAddressURL");
			} catch (JSONException ignored) {
			}
			try {
				goToAppURI = jsonObject.getString("GoToAppURI");
			} catch (JSONException ignored) {
			}
			
			try {
				publshDateSh = jsonObject.getString("PublishdateSh");
			} catch (JSONException ignored) {
			}
			try {
				users = jsonObject.getString("User");
			} catch (Exception ignored) {
			}
			try {
				data = jsonObject.getString("Data");
			} catch (Exception ignored) {
			}


			// This comparison is case-sensitive, while showNotification ignores case. Only the
			// types below trigger an action; any other OpenType is parsed and then nothing happens.
			if (openType.equals(Args.SET_REMINDER))
				setReminder();
			else if (openType.equals(Args.GO_TO_APP) || openType.equals(Args.DIALOG)
					|| openType.equals(Args.GO_TO_ADDRESS) || openType.equals(Args.GO_TO_MARKET))
				showNotification(context, null, null);


		} catch (Exception ex) {
			// These catches also cover failures inside setReminder and showNotification, such as a
			// Gson parse error or a scheduling failure, so such errors are logged instead of
			// leaving showNtf.
			LogHelper.showErrorLog(null,"Error Parsing NTF: " + ex.getLocalizedMessage());
		} catch (Error ee) {
			LogHelper.showErrorLog(null,"Error Parsing NTF: " + ee.getLocalizedMessage());
		}

	}

	private void setReminder() {
		// Data must hold the Reminder JSON; with Data left empty, Gson returns null and the next
		// call on reminder throws into showNtf's catch.
		Reminder reminder = new Gson().fromJson(data,Reminder.class);
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
		Calendar calendar = Calendar.getInstance();
		Calendar newCalendar = MethodHelper.setDateToCalendar(reminder.getReportDate());
		// Only future dates schedule a job, and a date now or in the past does nothing. Example: a
		// date 90.5 s ahead gives period 90 because the integer division truncates, so the job may
		// run between 90 and 100 s from now.
		if (newCalendar.getTimeInMillis()>calendar.getTimeInMillis()){
			// seconds until the reminder date
			int period = (int) ((newCalendar.getTimeInMillis()- calendar.getTimeInMillis())/1000);

			Bundle myExtrasBundle = new Bundle();
			// NotificationService receives the raw Data JSON here, not the parsed Reminder.
			myExtrasBundle.putString(Args.REMINDER, data);

			Job myJob = dispatcher.newJobBuilder()
					.setService(NotificationService.class) // the JobService that will be called
					.setTag(reminder.getId())        // uniquely identifies the reminder
					.setRecurring(false) // one-off reminders
					.setExtras(myExtrasBundle)
					.setLifetime(Lifetime.FOREVER)
					.setReplaceCurrent(true)
					.setTrigger(Trigger.executionWindow(period, (period+10)))
					.build();

			// mustSchedule throws if scheduling fails. Because the reminder id is the tag and
			// setReplaceCurrent is true, a second payload for the same id replaces the pending job
			// instead of adding another.
			dispatcher.mustSchedule(myJob);
		}

    }

	private void showNotification(Context context,String jsonObjectAdditionalData, String message ) {


		if (!ActivitySplash.isActivityStarted()) {
			// App not running: start from the splash screen and pass the dialog data along
			Intent intent = new Intent(context, ActivitySplash.class);
			// context may be a non-Activity Context, and Android requires FLAG_ACTIVITY_NEW_TASK
			// to start an activity from one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Args.TITLE, title);
			intent.putExtra(Args.TEXT, dialogText);
			intent.putExtra(Args.IMAGE_URL, dialogImageURL);
			intent.putExtra(Args.SHOW_CLOSE_BTN, closeBtnInDialog);
			// This path always asks for the open-app button, whereas the direct DIALOG path below
			// hides it.
			intent.putExtra(Args.SHOW_OPEN_APP_BTN, true);
			intent.putExtra(Args.OPEN_TYPE, openType);
			intent.putExtra(Args.GO_TO_ADDRESS_URL, goToAddressURL);
			intent.putExtra(Args.GO_TO_APP_URI, goToAppURI);

			context.startActivity(intent);

		} else {

			Intent intent = null;
			// Matching here ignores case, but only values that passed showNtf's case-sensitive
			// check reach this method.
			if (openType.equalsIgnoreCase(Args.GO_TO_APP)) {
				intent = new Intent(context, ActivityMain.class);
			} else if (openType.equalsIgnoreCase(Args.DIALOG)) {
				intent = new Intent(context, DlgNtf.class);
				intent.putExtra(Args.TITLE, title);
				intent.putExtra(Args.TEXT, dialogText);
				intent.putExtra(Args.IMAGE_URL, dialogImageURL);
				intent.putExtra(Args.SHOW_CLOSE_BTN, closeBtnInDialog);
				intent.putExtra(Args.SHOW_OPEN_APP_BTN, false);
			} else if (openType.equalsIgnoreCase(Args.GO_TO_ADDRESS)) {
				intent = new Intent(context, ActGoToAddress.class);
				intent.putExtra(Args.URL, goToAddressURL);
			}else if (openType.equalsIgnoreCase(Args.GO_TO_MARKET)) {
				try {
					intent = new Intent(context, ActGoToAddress.class);
					// BAZAR_ADDRESS ends in id=, so goToAddressURL must hold only the app
					// identifier on this path.
					intent.putExtra(Args.URL, Args.BAZAR_ADDRESS + goToAddressURL);
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.please_install_bazar_on_your_device), Toast.LENGTH_SHORT).show();
				}
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (intent != null)
					context.startActivity(intent);
			} catch (Exception e) {
				LogHelper.showErrorLog(LogHelper.getTag(), "Error in Show Ntf" + e.getMessage());
			}
		}

	}

	/**
	 * cancelAll removes every notification this app has posted, not only the one for this payload.
	 */
	private void clearNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

}
