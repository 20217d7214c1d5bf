/*
 * Shows a form that adds a staff entry to a project, or edits one when the arguments set editMode,
 * and sends it to the server through Retrofit. On creation it loads the project's staff names and
 * then its serving locations, which feed two auto-complete fields. In edit mode it then fills the
 * form from the passed Staff and fetches the stored record as JSON. On Accept it validates the
 * form and maps the typed name and location to ids by exact name match. It creates an unmatched
 * name, then an unmatched location, and then posts or edits the staff, with each step started from
 * the previous step's callback; shared fields carry times, ids and counts between the listeners
 * and callbacks.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.Location;
import com.mellavex.models.Staff;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.NumberTextWatcherForThousand;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.zenkun.datetimepicker.time.RadialPickerLayout;
import com.zenkun.datetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads projectId, projectName, reportDate and editMode from its arguments, and in edit mode a
 * serialized Staff under "worker". The host activity must be ActivityMain, since it is cast to
 * that type throughout.
 */
public class FragAddWorker extends Fragment {

	/**
	 * The stored staff record fetched in edit mode, used as the base of the request body. It stays
	 * null until getWorkerById succeeds.
	 */
	private JSONObject object;

	private Button mButtonArriveTime, mButtonExitTime, mButtonAccept;
	private EditText mEditTextDescription, mEditTextSalary, mEditTextName,
			mEditTextActivityCode;
	private AutoCompleteTextView mTextViewLocationRecommend;
	private AutoCompleteTextView mTextViewWorkerNameRecommand;

	/**
	 * Form values are copied from the views on Accept. The time fields hold "HH:mm" text, and the
	 * date fields hold the current date, set only by initializeFields and setDefualtTime, so sent
	 * timestamps always carry today's date.
	 */
	private String name, salary, activityCode, description, location, arriveTime, exitTime,
			arriveDate, exitDate, activityTypeName;
	/**
	 * Resolved on Accept from the loaded lists or from the create responses, and read by
	 * getWorkerDetailsAsJson.
	 */
	private String servingLocationId, workerId, servingLocationName;

	/**
	 * Each names list is filled in the same order as its model list, so index i of one matches
	 * index i of the other, and the Accept loops rely on that.
	 */
	private ArrayList<Location> mLocationsList;
	private List<String> mLocationsNames;
	private ArrayList<Staff> mWorkersList;
	private List<String> mWorkersNames;

	private LinearLayout presenceTimeSection;
	private Spinner mSpinnerPresenceType;

	private Activity mActivity;
	private Bundle args;
	private DecimalFormat formatter;

	/**
	 * When false, getWorkerDetailsAsJson sends null enter and exit times instead of the picked
	 * ones.
	 */
	private Boolean flag = true;
	// The presence status that the times shown belong to.
	private int timesStatus = -1;
	private Boolean editMode;
	private TextView mTextViewProjectName;
	private ScrollView scrollView;

	/**
	 * Number of exact name matches found on Accept; zero means the name or location must be
	 * created first. Each count is reset to zero when its text changes.
	 */
	private int filteredWorkersCount,filteredLocationsCount;

	public FragAddWorker() {
		this.formatter = new DecimalFormat("###,###,###,###");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_add_worker, container,
				false);

		// Must run first: it sets mActivity, args, the views and the default times that every
		// later step reads.
		initializeFields(view);

		((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

		// Starts the load chain: staff names, then serving locations, then, in edit mode, filling
		// the form.
		getWorkerNames();

		mSpinnerPresenceType.setAdapter(new AdpSpinner(mActivity, Arrays
				.asList(mActivity.getResources().getStringArray(R.array.presence_condition)), mActivity.getResources().getDrawable(R.drawable.ic_time_hozor)));
		// Position 1 is the initial status; as timesStatus starts at -1, the first listener call
		// for it resets the times to their defaults and records 1.
		mSpinnerPresenceType.setSelection(1);

		mSpinnerPresenceType
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Positions 0, 1 and 3 show the time section and reset both times to the
						// defaults, so switching status drops any picked time; the status whose
						// saved times setDataOnView shows keeps them.
						if (position == 1 || position == 0 || position == 3) {
							flag = true;
							if (position != timesStatus)
								setDefualtTime();
							presenceTimeSection.setVisibility(View.VISIBLE);
						} else {
							// Other positions hide the time section and clear flag, so the request
							// carries null times.
							flag = false;
							presenceTimeSection.setVisibility(View.GONE);
						}
						// Remembers which status the shown times belong to, for the check on the
						// next selection.
						timesStatus = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mButtonArriveTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker opens at 00:00; the chosen time is zero-padded, e.g. hour 8 and
				// minute 5 give "08:05", the form isValid splits on the colon.
				final TimePickerDialog mTimePicker = TimePickerDialog
						.newInstance(new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(RadialPickerLayout view,
									int hourOfDay, int minute) {
								String minuteString = (minute < 10) ? "0"
										+ minute : minute + "";
								String hourString = (hourOfDay < 10) ? "0"
										+ hourOfDay : hourOfDay + "";
								arriveTime = hourString + ":" + minuteString;
								mButtonArriveTime.setText("");

								mButtonArriveTime
										.setText(getString(R.string.enter_time)
												+ "\n" + arriveTime);
							}
						}, 00, 00, true);
				mTimePicker.show(((ActivityMain) mActivity)
						.getSupportFragmentManager(), "TIME_PICKER");
			}
		});

		mButtonExitTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the arrival picker but writes exitTime.
				final TimePickerDialog mTimePicker = TimePickerDialog
						.newInstance(new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(RadialPickerLayout view,
									int hourOfDay, int minute) {
								String minuteString = (minute < 10) ? "0"
										+ minute : minute + "";
								String hourString = (hourOfDay < 10) ? "0"
										+ hourOfDay : hourOfDay + "";
								exitTime = hourString + ":" + minuteString;
								mButtonExitTime.setText("");

								mButtonExitTime
										.setText(getString(R.string.exit_time_)
												+ "\n" + exitTime);
							}
						}, 00, 00, true);
				mTimePicker.show(((ActivityMain) mActivity)
						.getSupportFragmentManager(), "TIME_PICKER");
			}
		});

		mButtonAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				name = mTextViewWorkerNameRecommand.getText().toString().trim();
				servingLocationName = mTextViewLocationRecommend.getText()
						.toString().trim();
				// An empty salary is sent as "0"; otherwise the grouping commas are stripped
				// before parsing, so "1,250,000" becomes "1250000".
				salary = "0";
				if (mEditTextSalary.getText().toString().trim().length() != 0) {
					salary = String.valueOf(Long.parseLong(mEditTextSalary
							.getText().toString().trim().replace(",", "")));
				}

					description = mEditTextDescription.getText().toString()
							.trim();
					activityCode = mEditTextActivityCode.getText().toString()
							.trim();

				if (isValid()) {
					// Names are compared trimmed, as validation and the new staff name use them.
					for (int i = 0; i < mWorkersList.size(); i++) {
						// When several staff share the typed name, the count goes above one and
						// the id of the last match is kept.
						if (mWorkersNames.get(i).equals(name)) {
							filteredWorkersCount ++;
							workerId = mWorkersList.get(i).getStaffNameId();
						}
					}

					// Same matching for the serving location; a second Accept on unchanged text
					// adds to the count, which still reads as found.
					for (int i = 0; i < mLocationsList.size(); i++) {
						if (mLocationsNames.get(i).equals(servingLocationName)) {
							filteredLocationsCount++;
							servingLocationId = mLocationsList.get(i).getId();
						}
					}
					// Unknown staff names and serving locations are created before the staff is saved
					try {
						// Only the first needed step runs here; addWorker and addServingLocation
						// continue the chain from their callbacks, so both ids are set before the
						// staff JSON is built.
						if (filteredWorkersCount == 0){
							addWorker(mTextViewWorkerNameRecommand.getText().toString());
						}else if (filteredLocationsCount == 0 ){
							addServingLocation(mTextViewLocationRecommend.getText().toString());
						}else if (editMode){
							editWorker(((Staff) args.getSerializable("worker")).getId());
						}else {
							sendPostRequest();
						}
					} catch (Exception e) {
						// Any exception thrown while building a request body ends the chain here
						// with only a log entry, and no request is sent.
						Log.e(this.getClass().getSimpleName(), e.getMessage());
					}

				}
			}
		});

		mEditTextSalary
				.addTextChangedListener(new NumberTextWatcherForThousand(
						mEditTextSalary));

		mTextViewWorkerNameRecommand.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Any edit to the name drops the earlier match, so a count from a previous Accept
				// cannot mark a changed name as known.
				filteredWorkersCount = 0;
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mTextViewLocationRecommend.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Same reset for the serving location text.
				filteredLocationsCount = 0;
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		FontHelper.applyTypefaceToAll(view, mActivity);

		return view;
	}

	private void getWorkerNames(){

		// The loading dialog opened here is closed in getServingLocations once the locations
		// arrive.
		MessageBox.showLoading(mActivity, "", "", true);

		ApiUtils.getAPIService().getStaffNameByProjectId(args.getString("projectId") , ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Staff>>() {
			@Override
			public void onResponse(Call<ArrayList<Staff>> call, Response<ArrayList<Staff>> response) {
				if (response.isSuccessful()){
					mWorkersList = response.body();
					for (int i = 0;i<mWorkersList.size();i++){
						mWorkersNames.add(mWorkersList.get(i).getStaffName());
					}
					mTextViewWorkerNameRecommand.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mWorkersNames));
					getServingLocations();
				}else if (response.code() == 404){
					// A 404 is treated as no staff yet: the name suggestions stay empty and the
					// locations still load.
					getServingLocations();
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Staff>> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Runs only after the staff names step, so in edit mode both suggestion adapters are set
	 * before the form is filled.
	 */
	private void getServingLocations(){
		ApiUtils.getAPIService().getservingLocationByProjectId(args.getString("projectId") , ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Location>>() {
			@Override
			public void onResponse(Call<ArrayList<Location>> call, Response<ArrayList<Location>> response) {
				if (response.isSuccessful()){
					MessageBox.hideLoading(mActivity, true);
					mLocationsList = response.body();
					for (int i = 0;i<mLocationsList.size();i++){
						mLocationsNames.add(mLocationsList.get(i).getName());
					}
					mTextViewLocationRecommend.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mLocationsNames));
					// In edit mode the form is filled from the passed Staff, then the full stored
					// record is fetched to serve as the base of the edit request.
					if(editMode){
						setDataOnView((Staff) args.getSerializable("worker"));
						getWorkerById(((Staff) args.getSerializable("worker")).getId());
					}
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Location>> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Stores the server's record in object; getWorkerDetailsAsJson writes the form fields over it,
	 * so fields the form does not set keep their stored values. If parsing fails, object stays
	 * null and a fresh object is built instead.
	 */
	private void getWorkerById(String id){

		MessageBox.showLoading(mActivity, "", "", false);

		ApiUtils.getAPIService().getStaffById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				MessageBox.hideLoading(mActivity, true);
				if (response.isSuccessful()){
					try {
						object = new JSONObject(response.body().string());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Fills the views from a Staff. Times are read only for statuses 1 and 3; any other status
	 * hides the time section and clears flag.
	 */
	private void setDataOnView(Staff worker){
		mTextViewWorkerNameRecommand.setText(worker.getStaffName());
		mTextViewLocationRecommend.setText(worker.getServingLocationName());
		mEditTextDescription.setText(worker.getDescription());
		if (worker.getWage() != null) {
			// US grouping produces the commas that the Accept handler strips, e.g. wage "1250000"
			// shows as "1,250,000".
			mEditTextSalary.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(worker.getWage())));
		}
		mEditTextActivityCode.setText(worker.getActivityCode());
		// Selecting the status fires the spinner listener after the saved times below are set; as
		// they belong to this status, it keeps them.
		timesStatus = worker.getPresentationStatus().intValue();
		mSpinnerPresenceType.setSelection(worker.getPresentationStatus().intValue());
		if (worker.getPresentationStatus().intValue() == 1 || worker.getPresentationStatus().intValue() == 3) {
			arriveTime = MethodHelper.getTime(worker.getEnterTime());
			exitTime = MethodHelper.getTime(worker.getExitTime());
			mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
			mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
			flag = true;
		} else {
			presenceTimeSection.setVisibility(View.GONE);
			flag = false;
		}
	}

	/**
	 * Sends the form on top of the fetched record with the given id; on success it shows a toast
	 * and pops the fragment from the back stack.
	 */
	private void editWorker(String id) throws JSONException {
		JSONObject obj;

		obj = getWorkerDetailsAsJson(object);
		obj.put("id",id);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"),obj.toString());

		ApiUtils.getAPIService().editWorker(body,id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The dialog is closed before the isAdded check, so it is closed even when the
				// result is dropped.
				MessageBox.hideLoading(mActivity, true);
				// Once the fragment is no longer added, getString and the fragment manager are no longer
				// usable, so the result is dropped.
				if (!isAdded()) {
					return;
				}
				if(response.isSuccessful()){
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.staff_edited_successfully),Toast.LENGTH_LONG);
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}


	/**
	 * Creates the staff name and keeps the new id in workerId. Then it creates a serving location
	 * if none matched, or otherwise sends the edit or add request.
	 */
	private void addWorker(String workerName) throws JSONException {

		MessageBox.showLoading(mActivity, "", "", true);

		RequestBody body = RequestBody.create(MediaType.parse("application/json"),getWorkerNameAsJson(workerName));
		ApiUtils.getAPIService().addStaffName(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Staff>() {
			@Override
			public void onResponse(Call<Staff> call, Response<Staff> response) {
				if (response.isSuccessful()){
					workerId = response.body().getId();
					try {
						if (filteredLocationsCount == 0) {
							addServingLocation(mTextViewLocationRecommend.getText().toString());
						} else if (editMode){
							editWorker(((Staff) args.getSerializable("worker")).getId());
						}else {
							sendPostRequest();
						}
					} catch (JSONException e) {
						Log.e(this.getClass().getSimpleName(), e.getMessage());
					}
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<Staff> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Creates the serving location and keeps its id, then sends the edit or add request; it is
	 * reached either from Accept or from addWorker.
	 */
	private void addServingLocation(String location) throws JSONException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json"),geLocationDetailsAsJson(location));
		ApiUtils.getAPIService().addServingLocation(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Location>() {
			@Override
			public void onResponse(Call<Location> call, Response<Location> response) {
				if (response.isSuccessful()){
					servingLocationId = response.body().getId();
					try {
						if (editMode){
							editWorker(((Staff) args.getSerializable("worker")).getId());
						}else {
							sendPostRequest();
						}
					} catch (JSONException e) {
						Log.e(this.getClass().getSimpleName(), e.getMessage());
					}
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<Location> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Posts a new staff record built from the form; on success it shows a toast and pops the
	 * fragment.
	 */
	private void sendPostRequest() throws JSONException {
		JSONObject obj;

		obj = getWorkerDetailsAsJson(object);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"),obj.toString());
		ApiUtils.getAPIService().addStaff(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Staff>() {
			@Override
			public void onResponse(Call<Staff> call, Response<Staff> response) {
				MessageBox.hideLoading(mActivity, true);
				// Same guard as in editWorker: a late response is dropped once the fragment is no
				// longer added.
				if (!isAdded()) {
					return;
				}
				if(response.isSuccessful()){
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.staff_added_successfully),Toast.LENGTH_LONG);
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				}else {
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<Staff> call, Throwable t) {
				MethodHelper.handleError( mActivity, t);
			}
		});
	}

	/**
	 * Body for creating a staff name: a Name and the current ProjectId.
	 */
	private String getWorkerNameAsJson(String workerName) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Name", name);
		obj.put("ProjectId",args.getString("projectId"));
		return obj.toString();
	}

	/**
	 * Body for creating a serving location: its Name and the current ProjectId.
	 */
	private String geLocationDetailsAsJson(String locationName) throws JSONException {
		JSONObject location = new JSONObject();
		location.put("Name",locationName);
		location.put("ProjectId",args.getString("projectId"));
		return location.toString();
	}

	/**
	 * Writes the form onto obj, or onto a new object when obj is null, and returns it. With flag
	 * true each time is built from date, "T", time and ":00.000Z", e.g. time "08:30" gives the
	 * date followed by "T08:30:00.000Z".
	 */
	private JSONObject getWorkerDetailsAsJson(JSONObject obj) throws JSONException {
		if (obj == null) {
			obj = new JSONObject();
		}
		if (!flag) {
			obj.put("enterTime", JSONObject.NULL);
			obj.put("exitTime", JSONObject.NULL);
		} else {
			obj.put("enterTime", arriveDate + "T" + arriveTime + ":00" + ".000Z");
			obj.put("exitTime", exitDate + "T" + exitTime + ":00" + ".000Z");
		}

		// The status sent is the spinner position itself.
		obj.put("presentationStatus", mSpinnerPresenceType.getSelectedItemPosition());
		obj.put("wage", salary);
		obj.put("description", description);
		obj.put("activityCode", activityCode);
		// Both ids must already be set, either by the Accept matching loops or by the create
		// callbacks.
		obj.put("servingLocationId", servingLocationId);
		obj.put("staffNameId", workerId);
		obj.put("projectId",args.getString("projectId"));
		obj.put("reportDate",args.getString("reportDate"));
		obj.put("verify",0);
		obj.put("lastUserLevel",1);

		return obj;
	}

	private void initializeFields(View view) {

		// Every later call, network callbacks included, uses this activity reference.
		mActivity = getActivity();
		presenceTimeSection = (LinearLayout) view
				.findViewById(R.id.presenceTimeSection);
		mButtonArriveTime = (Button) view.findViewById(R.id.button_arrive_time);
		mButtonExitTime = (Button) view.findViewById(R.id.button_exit_time);
		mButtonAccept = (Button) view.findViewById(R.id.button_accept);
		mEditTextName = (EditText) view.findViewById(R.id.edittext_name);
		mEditTextSalary = (EditText) view.findViewById(R.id.edittext_salary);
		mEditTextDescription = (EditText) view
				.findViewById(R.id.edittext_description);
		mEditTextActivityCode = (EditText) view
				.findViewById(R.id.edittext_activity_code);
		mEditTextName = (EditText) view
				.findViewById(R.id.edittext_name);
		mTextViewLocationRecommend = (AutoCompleteTextView) view.findViewById(R.id.text_view_serving_location);
		mTextViewLocationRecommend.setTypeface(FontHelper.getTypeFace(mActivity));
		mTextViewWorkerNameRecommand = (AutoCompleteTextView) view.findViewById(R.id.textView_worker_name);
		mTextViewWorkerNameRecommand.setTypeface(FontHelper.getTypeFace(mActivity));
		mLocationsList = new ArrayList<>();
		mLocationsNames = new ArrayList<>();
		mWorkersList = new ArrayList<>();
		mWorkersNames = new ArrayList<>();
		// Every later read of projectId, reportDate, editMode and worker comes from this Bundle.
		args = getArguments();
		mSpinnerPresenceType = (Spinner) view
				.findViewById(R.id.spinner_presence_condition);
		((TextView) mActivity.findViewById(R.id.textViewProjectName)).setText(args.getString("projectName"));
		// Default times and today's date start the form; setDefualtTime repeats these steps when
		// the status changes.
		arriveTime = getString(R.string.default_enter_time);
		arriveDate = MethodHelper.getCurrentDate();
		exitTime = getString(R.string.default_exit_time);
		exitDate = MethodHelper.getCurrentDate();
		mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
		mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
		// Bundle.getBoolean returns false when the key is absent, so a missing flag means add
		// mode.
		editMode = args.getBoolean("editMode");
		((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
	}

	/**
	 * Restores the default times and today's date and updates both button labels; the spinner
	 * listener calls it when the status changes.
	 */
	private void setDefualtTime() {
		arriveTime = getString(R.string.default_enter_time);
		arriveDate = MethodHelper.getCurrentDate();
		exitTime = getString(R.string.default_exit_time);
		exitDate = MethodHelper.getCurrentDate();
		mButtonArriveTime.setText(getString(R.string.enter_time) + "\n" + arriveTime);
		mButtonExitTime.setText(getString(R.string.exit_time_) + "\n" + exitTime);
	}


	/**
	 * Shows a toast for the first rule that fails and returns false. The rules are checked in
	 * order: empty name, empty location, status position 0, and then, for statuses other than 2
	 * and 4, an exit time that is not after the arrival time.
	 */
	private boolean isValid() {

		if (name.trim().length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_staff_name), Toast.LENGTH_SHORT);
			return false;
		}
		if (servingLocationName.length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_serving_location), Toast.LENGTH_SHORT);
			return false;
		}

		 if (mSpinnerPresenceType.getSelectedItemPosition() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_presence_status), Toast.LENGTH_SHORT);
			return false;
		}
			if (mSpinnerPresenceType.getSelectedItemPosition() != 2 && mSpinnerPresenceType.getSelectedItemPosition() != 4) {
				// Hours are compared first, then minutes: arrival 08:30 with exit 07:45 fails on
				// hours, exit 08:15 fails on minutes, and equal times fail too.
				String arr[] = arriveTime.split(":");
				String ext[] = exitTime.split(":");
				if (Integer.valueOf(ext[0]) < Integer.valueOf(arr[0])) {
					MethodHelper.showToast(mActivity,getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
					return false;
				} else if (Integer.valueOf(ext[0]) == Integer.valueOf(arr[0])) {
					if (Integer.valueOf(ext[1]) <= Integer.valueOf(arr[1])) {
						MethodHelper.showToast(mActivity, getString(R.string.invalid_enter_and_exit_time), Toast.LENGTH_SHORT);
						return false;
					}
				}
			}
		return true;
	}

	private class PresenceSpinnerAdapter extends BaseAdapter {

		private Context mContext;
		private String[] mItems;

		public PresenceSpinnerAdapter(Context ctx, String[] items) {
			mContext = ctx;
			mItems = items;
		}

		public int getCount() {
			return mItems.length;
		}

		public Object getItem(int i) {
			return mItems[i];
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(mContext);
			txt.setGravity(Gravity.CENTER);
			txt.setText(mItems[position]);
			txt.setTextColor(mContext.getResources().getColor(R.color.black));
			Typeface TF = FontHelper.getTypeFace(mContext);
			txt.setTypeface(TF);

			return txt;
		}

		public View getDropDownView(int position, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(mContext);
			txt.setGravity(Gravity.CENTER);
			txt.setText(mItems[position]);
			txt.setPadding(0, 25, 0, 25);
			txt.setTextColor(mContext.getResources().getColor(R.color.black));

			Typeface TF = FontHelper.getTypeFace(mContext);
			txt.setTypeface(TF);

			return txt;
		}
	}
}
