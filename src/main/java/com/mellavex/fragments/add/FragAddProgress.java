/*
 * Form for entering a project's actual and planned progress for a report date, either adding a new
 * entry or editing an existing one. The mode and context come from the fragment arguments:
 * editMode, a serialized Progress when editing, and projectId, reportDate and projectName. In edit
 * mode both fields are filled from the argument, and the full server record is fetched into object
 * so an edit can be sent on top of it. The add button checks that both values are present, puts a
 * zero before a leading decimal point, and builds the JSON body with getProgressDetails. Each
 * successful request shows a toast and pops the back stack.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Progress;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddProgress extends Fragment {

	// UIs
	private Activity mActivity;
	private EditText mEditTextActual;
	private EditText mEditTextPlan;
	private Button mButtonAdd;
	private String actual;
	private String plan;
	/**
	 * Fetched server record of the progress being edited. It is null until getProgressById parses
	 * a response, and it is never set in add mode.
	 */
	private JSONObject object;
	private Bundle args;
	private Boolean editMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_add_progress, container, false);
		// initializeView must come before the editMode check, because it reads editMode and args
		// from the arguments.
		initializeView(view);
		((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
		if (editMode) {
			mEditTextActual.setText(((Progress)args.getSerializable("progress")).getActual());
			mEditTextPlan.setText(((Progress)args.getSerializable("progress")).getPlan());
			getProgressById(((Progress)args.getSerializable("progress")).getId());
		}
		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actual = mEditTextActual.getText().toString().trim();
				plan = mEditTextPlan.getText().toString().trim();
				// Actual is checked before plan, so if both are empty only the actual-required
				// toast appears.
				if (actual.length() == 0) {
					MethodHelper.showToast(mActivity, getString(R.string.actual_is_required), Toast.LENGTH_SHORT);
				} else if (plan.length() == 0) {
					MethodHelper.showToast(mActivity, getString(R.string.plan_is_required), Toast.LENGTH_SHORT);
				} else {
					// A value typed with a leading point gets a zero in front. For example, ".5"
					// becomes "0.5" and "12" is left as is. A lone "." becomes "0.".
					if (actual.startsWith(".")) {
						actual = String.format("0%s", actual);
					}
					if (plan.startsWith(".")) {
						plan = String.format("0%s", plan);
					}
					try {
						if (editMode) {
							// The id comes from the Progress argument, not from the fetched
							// object, so the request targets the record the screen was opened for.
							editProgress(((Progress)args.getSerializable("progress")).getId());
						}else {
							addProgress();
						}
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(), e.getMessage());
					}
				}
			}
		});
		FontHelper.applyTypefaceToAll(view, mActivity);
		return view;
	}

	private void initializeView(View view) {
		mActivity = getActivity();
		mEditTextActual = view.findViewById(R.id.edit_text_actual);
		mEditTextPlan = view.findViewById(R.id.edit_text_plan);
		mButtonAdd = view.findViewById(R.id.button_add);
		args = getArguments();
		// Bundle.getBoolean returns false when the key is absent, which selects add mode.
		editMode = args.getBoolean("editMode");
		((TextView) mActivity.findViewById(R.id.text_view_title)).setText(args.getString("projectName"));
		((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
	}

	private void editProgress(String id) throws JSONException {
		// Edits are written onto the fetched record. If it has not arrived yet, the record is
		// requested again and nothing is sent; the user must tap again.
		if (object == null) {
			MessageBox.hideLoading(mActivity, true);
			getProgressById(id);
			return;
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), getProgressDetails(object));
		ApiUtils.getAPIService().editProgress(body, id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				MessageBox.hideLoading(mActivity, true);
				// Once no longer added, getString and the back stack must not be touched. The loading
				// dialog is still hidden first.
				if (!isAdded()) {
					return;
				}
				if (response.isSuccessful()) {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.progress_edited_successfully), Toast.LENGTH_LONG);
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				} else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private void addProgress() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		MessageBox.showLoading(mActivity, "", "", false);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), getProgressDetails(jsonObject));
		ApiUtils.getAPIService().addProgress(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Progress>() {
			@Override
			public void onResponse(Call<Progress> call, Response<Progress> response) {
				MessageBox.hideLoading(mActivity, true);
				// On success the new progress entry is saved, and popping the back stack leaves
				// the form.
				if (response.isSuccessful()) {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.progress_added_successfully), Toast.LENGTH_LONG);
					LogHelper.showErrorLog(LogHelper.getTag(), response.message());
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				}else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<Progress> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private void getProgressById(String id) {
		MessageBox.showLoading(mActivity, "", "", false);
		ApiUtils.getAPIService().getProgressById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				MessageBox.hideLoading(mActivity, true);
				if (response.isSuccessful()) {
					try {
						// A body that does not parse as JSON leaves object null. That keeps
						// editProgress fetching again on the next tap.
						object = new JSONObject(response.body().string());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	/**
	 * In add mode the target is a new empty object. In edit mode it is the fetched record, whose
	 * projectId, reportDate, actual and plan are replaced while its other keys are kept.
	 */
	private String getProgressDetails(JSONObject jsonObject) throws JSONException {
		jsonObject.put("projectId", args.getString("projectId"));
		jsonObject.put("reportDate", args.getString("reportDate"));
		jsonObject.put("actual", actual);
		jsonObject.put("plan", plan);
		// verify 0 and lastUserLevel 1 are sent only when creating, so an edit does not reset the
		// values stored on the server.
		if (!editMode){
			jsonObject.put("verify", 0);
			jsonObject.put("lastUserLevel", 1);
		}
		return jsonObject.toString();
	}
}
