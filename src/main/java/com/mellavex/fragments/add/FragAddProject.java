/*
 * Form for creating a project or editing one, with a spinner for choosing the company the project
 * belongs to. A serialized Project in the arguments switches to edit mode and fills the text
 * fields. Without one, a tap builds a new Project. On every creation of the view the company list
 * is loaded, and only companies with a valid purchase and remaining days are kept. The spinner and
 * mCompanies are kept in step, with a placeholder entry first. A tap on the add button reads the
 * fields, maps the spinner position to a company and validates the input. It then posts a new
 * project or sends an edit; both success paths restart the app's screen flow.
 */
package com.mellavex.fragments.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.Company;
import com.mellavex.models.CompanyStatus;
import com.mellavex.models.Project;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddProject extends Fragment implements View.OnClickListener {

	// UIs
	private Activity mActivity;
	/**
	 * Companies shown in the spinner, in the same order. Index i here matches spinner position i +
	 * 1, because position 0 holds the placeholder.
	 */
	private ArrayList<Company> mCompanies;
	private Spinner mSpinnerCompanies;
	private EditText mEditTextProjectName;
	private EditText mEditTextProjectMaster;
	private EditText mEditTextProjrctType;
	private EditText mEditTextProjectMonitoring;
	private EditText mEditTextProjectAddress;
	/**
	 * Spinner labels. getCompanies adds the placeholder first and then one name for each company
	 * kept.
	 */
	private List<String> entries;

	// Values
	private String projectName;
	private String projectMaster;
	private String projectType;
	private String projectAddress;
	private String companyId;
	private String projectMonitoring;
	/**
	 * Non-null means edit mode. onClick also sets it when creating, and postProject resets it to
	 * null on failure so the next tap creates again instead of editing.
	 */
	private Project mProject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_add_project, container, false);
		initializeFields(view);
		// Only the text fields are prefilled. The spinner still starts at the placeholder, so a
		// company must be chosen again even when editing.
		if (mProject != null) {
			mSpinnerCompanies.setEnabled(true);
			mEditTextProjectName.setText(mProject.getName());
			mEditTextProjectMaster.setText(mProject.getMaster());
			mEditTextProjectMonitoring.setText(mProject.getMonitoring());
			mEditTextProjrctType.setText(mProject.getProjectType());
			mEditTextProjectAddress.setText(mProject.getAddress());
		}
		((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
		getCompanies();
		FontHelper.applyTypefaceToAll(view, mActivity);
		return view;
	}

	/** Initialize all view and views from XML. */
	private void initializeFields(View view) {
		mActivity = getActivity();
		if (getArguments() != null) {
			// Without arguments, mProject stays null and the form runs in add mode.
			mProject = (Project)getArguments().getSerializable("project");
		}
		mEditTextProjectName = view.findViewById(R.id.edittext_project_name);
		mEditTextProjectMaster = view.findViewById(R.id.edittext_boss);
		mEditTextProjectMonitoring = view.findViewById(R.id.edittext_inspactor);
		mEditTextProjrctType = view.findViewById(R.id.edittext_project_type);
		mEditTextProjectAddress = view.findViewById(R.id.edittext_project_address);
		mSpinnerCompanies = view.findViewById(R.id.spinner_company_name);
		Button mButtonAdd = view.findViewById(R.id.button_add_project);
		mButtonAdd.setOnClickListener(this);
		((TextView) mActivity.findViewById(R.id.text_view_title)).setText(mActivity.getString(R.string.projects));
		entries = new ArrayList<>();
		((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
	}

	private boolean isValid() {
		// Checks run in order, and only the first failing field shows a toast. The values are not
		// trimmed, so spaces count as content. The address needs at least two characters; every
		// other field only needs to be non-empty.
		if (projectName.length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_project_name), MethodHelper.ERROR);
			return false;
		} else if (projectMaster.length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_project_master), MethodHelper.ERROR);
			return false;
		} else if (projectMonitoring.length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_project_monitor), MethodHelper.ERROR);
			return false;
		} else if (projectType.length() == 0) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_project_type), MethodHelper.ERROR);
			return false;
		} else if (projectAddress.length() < 2) {
			MethodHelper.showToast(mActivity, getString(R.string.enter_project_address), MethodHelper.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Make Http request to server and receive list of companies that the current user can add project for.
	 */
	private void getCompanies() {
		MessageBox.showLoading(mActivity, "", "", false);
		ApiUtils.getAPIService().getCompaiesForAdding(ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<Company>>() {
			@Override
			public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
				MessageBox.hideLoading(mActivity, true);
				if (response.isSuccessful()) {
					// The list from the response is changed in place below, so mCompanies ends up
					// holding only the companies shown in the spinner.
					mCompanies = response.body();
					entries.add(mActivity.getString(R.string.company_name_));
					// Removing at i moves the next element into slot i, so i-- makes the loop look
					// at that slot again. Example: for [A valid, B expired, C valid], B is removed
					// at i = 1, C moves to index 1 and is checked next, giving mCompanies [A, C]
					// and entries [placeholder, A, C].
					for (int i = 0; i < mCompanies.size(); i++) {
						CompanyStatus purchaseStatus = mCompanies.get(i).getPurchase();
						// Only companies with a valid purchase and more than 0 remaining days are
						// listed; the others leave mCompanies, so it stays in step with the spinner.
						if (purchaseStatus != null && purchaseStatus.isValid() && purchaseStatus.getRemindedDays() > 0)
							entries.add(mCompanies.get(i).getName());
						else
							mCompanies.remove(i--);
					}
					AdpSpinner dataAdapter = new AdpSpinner(mActivity, entries, mActivity.getResources().getDrawable(R.drawable.ic_company_name));
					mSpinnerCompanies.setAdapter(dataAdapter);
				}
			}
			@Override
			public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private void postProject(final Project project) {
		MessageBox.showLoading(mActivity, "", "", false);
		// The whole Project is serialized with Gson, so the body's keys follow the model's field
		// names.
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(project));
		ApiUtils.getAPIService().addProject(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Project>() {
			@Override
			public void onResponse(Call<Project> call, Response<Project> response) {
				MessageBox.hideLoading(mActivity, true);
				int code = response.code();
				if (response.isSuccessful()) {
					// FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK clears the current task
					// and starts ActivityLoading as its new root, which drops this fragment's
					// activity.
					mActivity.startActivity(new Intent(mActivity, ActivityLoading.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					getCompanies();
					MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.project) + " " + project.getName()
							+ " " + mActivity.getResources().getString(R.string.inserted), Toast.LENGTH_LONG);
				}else {
					// Clearing mProject makes the next tap build a new Project and call
					// postProject again, rather than sending an edit for a project that was never
					// created.
					mProject = null;
					MethodHelper.handleFailed(mActivity, response);
				}
			}

			@Override
			public void onFailure(Call<Project> call, Throwable t) {
				mProject = null;
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	private void editProject(final Project project) {
		MessageBox.showLoading(mActivity, "", "", false);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(project));
		ApiUtils.getAPIService().editProject(project.getId(), body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The loading dialog is not hidden in this callback. On success the stored project
				// name is updated before Utils.restartApplication runs.
				if (response.isSuccessful()) {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.project_has_been_edited), Toast.LENGTH_LONG);
					ValueKeeper.setProjectName(project.getName(), true, mActivity);
					Utils.restartApplication(mActivity);
				}else MethodHelper.handleFailed(mActivity, response);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				MethodHelper.handleError(mActivity, t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_add_project:
				projectName = mEditTextProjectName.getText().toString();
				projectMaster = mEditTextProjectMaster.getText().toString();
				projectMonitoring = mEditTextProjectMonitoring.getText().toString();
				projectType = mEditTextProjrctType.getText().toString();
				projectAddress = mEditTextProjectAddress.getText().toString();
				// Position 0 is the placeholder label, so any position above 0 maps to mCompanies
				// at position - 1. For example, position 2 gives mCompanies.get(1).
				if (mSpinnerCompanies.getSelectedItemPosition() > 0) {
					companyId = mCompanies.get(mSpinnerCompanies.getSelectedItemPosition() - 1).getId();
					if (isValid()) {
						// A null mProject means create: a new Project is filled in, including the
						// company. The edit branch changes only the text fields, so an edit never
						// changes companyId.
						if (mProject == null) {
							mProject = new Project();
							mProject.setCompanyId(companyId);
							mProject.setName(projectName);
							mProject.setMaster(projectMaster);
							mProject.setMonitoring(projectMonitoring);
							mProject.setProjectType(projectType);
							mProject.setAddress(projectAddress);
							postProject(mProject);
						} else {
							mProject.setName(projectName);
							mProject.setMaster(projectMaster);
							mProject.setMonitoring(projectMonitoring);
							mProject.setProjectType(projectType);
							mProject.setAddress(projectAddress);
							editProject(mProject);
						}
					}
				} else {
					MethodHelper.showToast(mActivity, mActivity.getString(R.string.select_company), Toast.LENGTH_SHORT);
				}
				break;
			// Pops this fragment to go back without saving.
			case R.id.button_cancel:
				((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
				break;
		}
	}
}
