/*
 * Lets the user enter one problem statement for a project report and then either creates it on the
 * server or edits an existing one. The fragment arguments set the mode: editMode, a serialized
 * Problem when editing, and the projectId, reportDate and projectName strings. In edit mode the
 * text box is filled from the argument, and the full record is fetched into object. The add button
 * trims the text, builds JSON through getMeetingDetailAsJson, and sends either an add or an edit
 * request. Each successful request shows a toast and pops the back stack to return to the previous
 * screen.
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
import com.mellavex.models.Problem;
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

public class FragAddProblems extends Fragment {

	// UIs
	private Activity mActivity;
	private EditText mEditTextProblem;
	private Button mButtonAdd;
	/**
	 * Server copy of the problem being edited, filled by getProblemById. Edits are written onto
	 * it, so fields the form does not show are sent back as the server returned them. It stays
	 * null in add mode and until the fetch succeeds.
	 */
	private JSONObject object;
	private String meetingStatement;
	/**
	 * Read from the arguments in initializeView. A missing key gives false, so the fragment then
	 * runs in add mode.
	 */
	private Boolean editMode;
	private Bundle args;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_add_problems, container, false);
		// Must run first, because it sets mActivity, args and editMode, which every following line
		// uses.
		initializeView(view);
		((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
		if (editMode) {
			mEditTextProblem.setText(((Problem) args.getSerializable("problem")).getName());
			getProblemById(((Problem) args.getSerializable("problem")).getId());
		}
		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meetingStatement = mEditTextProblem.getText().toString().trim();

				// Text made only of whitespace is already trimmed to empty here, so it is rejected
				// with a toast instead of being sent.
				if (meetingStatement.trim().length() > 0) {
					try {
						if (editMode) {
							editProblem(((Problem) args.getSerializable("problem")).getId());
						} else {
							addProblems();
						}
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(), e.getMessage());
					}
				} else {
					MethodHelper.showToast(mActivity, getString(R.string.enter_problems), Toast.LENGTH_SHORT);
				}
			}
		});
		FontHelper.applyTypefaceToAll(view, mActivity);
		return view;
	}

	private void editProblem(String id) throws JSONException {
		// The edit body is built on the fetched record, so without it nothing is sent. The record
		// is requested again, and the user has to tap once more after it arrives.
		if (object == null) {
			MessageBox.hideLoading(mActivity, true);
			getProblemById(id);
			return;
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), getMeetingDetailAsJson(object));
		ApiUtils.getAPIService().editProblems(body, id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The dialog is hidden before the isAdded check, so it closes even when the
				// fragment has left the screen.
				MessageBox.hideLoading(mActivity, true);
				// Once the fragment is no longer added, getString and the back stack must not be touched.
				// The loading dialog is still hidden above, so it does not stay on screen.
				if (!isAdded()) {
					return;
				}
				if (response.isSuccessful()) {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.problems_edited_successfully), Toast.LENGTH_LONG);
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				}else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private void getProblemById(String id) {
		MessageBox.showLoading(mActivity, "", "", false);
		ApiUtils.getAPIService().getProblemsById(id, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				MessageBox.hideLoading(mActivity, true);
				if (response.isSuccessful()) {
					try {
						// A parse or read failure only prints a stack trace and leaves object
						// null, so the next edit tap fetches again.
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

	private void addProblems() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		MessageBox.showLoading(mActivity, "", "", false);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), getMeetingDetailAsJson(jsonObject));
		ApiUtils.getAPIService().addProblem(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Problem>() {
			@Override
			public void onResponse(Call<Problem> call, Response<Problem> response) {
				MessageBox.hideLoading(mActivity, true);
				// On success the entered problem is saved, and popping the back stack leaves this
				// form.
				if (response.isSuccessful()) {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.problems_added_successfully), Toast.LENGTH_LONG);
					LogHelper.showErrorLog(LogHelper.getTag(), response.message());
					((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				}else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<Problem> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private String getMeetingDetailAsJson(JSONObject jsonObject) throws JSONException {
		// Shared by add and edit. Add passes a new empty object, and edit passes the fetched one,
		// whose name, projectId and reportDate are overwritten here.
		jsonObject.put("name", meetingStatement);
		jsonObject.put("projectId", args.getString("projectId"));
		jsonObject.put("reportDate", args.getString("reportDate"));
		// verify 0 and lastUserLevel 1 are set only for new records, so an edit keeps the values
		// the server returned for those keys.
		if (!editMode){
			jsonObject.put("verify", 0);
			jsonObject.put("lastUserLevel", 1);
		}

		return jsonObject.toString();
	}

	private void initializeView(View view) {
		mActivity = getActivity();
		mEditTextProblem = view.findViewById(R.id.edit_text_problem);
		mButtonAdd = view.findViewById(R.id.button_add);
		// getArguments is used without a null check, so this fragment must always be created with
		// an arguments Bundle.
		args = getArguments();
		editMode = args.getBoolean("editMode");
		((TextView) mActivity.findViewById(R.id.text_view_title)).setText(args.getString("projectName"));
		((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
	}
}
