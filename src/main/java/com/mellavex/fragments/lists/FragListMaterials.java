/*
 * Shows the materials recorded for one project and report date, fetched from the API, and lets the
 * user confirm them one at a time or all at once. onCreateView first fills the fields in
 * initializeFields, then wires the activity's screenshot and check buttons and the list's click
 * handler, and starts the fetch. A successful fetch stores the body, appends an empty Material and
 * hands the list to the adapter. checkForConfirm then shows or hides the bulk check button. Both
 * confirm calls refetch the list on success, so the rows, the adapter and the check button are
 * rebuilt from the server's current state.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpMaterialsList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Material;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects arguments holding projectId, reportDate, companyName, projectName and an AccessLevel
 * under "accessLevel", and casts its host activity to ActivityMain.
 */
public class FragListMaterials extends Fragment {


    private ListView mListViewMaterials;
    private Activity mActivity;
    private Bundle args;
    /**
     * Replaced by each successful response body. setData appends one blank Material, so the last
     * entry is not a real item.
     */
    private ArrayList<Material> mListMaterials;
    private FloatingActionButton mFabAddMaterials;
    private LinearLayout mLinearTitles;
    private TextView mTextViewEmptyList;
    /**
     * Its user type decides whether the add button stays, whether an item's dialog offers a check
     * button, and whether the bulk check button shows. Type 4 treats every item as verified.
     */
    private AccessLevel accessLevel;
    /**
     * Part of the activity's layout rather than this fragment's view, so it is looked up through
     * mActivity.
     */
    private ImageButton mImageButtonCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_materials_list, container, false);
        // Must run first, since it sets mActivity, args and accessLevel, which everything below
        // uses.
        initializeFields(view);

        // Only user type 1 keeps the add button. With no access level the button keeps the
        // layout's visibility.
        if (accessLevel != null)
            if (accessLevel.getUserType() != 1) {
                mFabAddMaterials.setVisibility(View.GONE);
            }

        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodHelper.convertViewToBitmap(MethodHelper.getReportTitleAsTextView(mActivity));
                // the column titles of the fragment's own layout are drawn above the list
                Bitmap listView = MethodHelper.getListViewAsBitmap(MethodHelper.convertViewToBitmap
                        (view.findViewById(R.id.linear_titles)), mListViewMaterials, mActivity.getApplicationContext());
                // A null bitmap is taken to mean the list has nothing to save.
                if (listView != null) {
                    if (MethodHelper.saveBitmapInStorage(listView, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.material), mActivity)) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The call is asynchronous, so the adapter is set later, in onResponse through setData.
        getMaterialsList();

        mListViewMaterials.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                boolean isVerified;
                // The item counts as verified, and the detail dialog offers no check button, when
                // its verify level is at least the user's type, or when the user type is 4. With
                // user type 2, an item at verify 1 shows the button, while items at 2 or 3 do not.
                if (mListMaterials.get(position).getVerify() >= accessLevel.getUserType() || accessLevel.getUserType() == 4) {
                    isVerified = true;
                } else {
                    isVerified = false;
                }
                // The runnable given to the dialog confirms the clicked item by its id through
                // verifyMaterialById.
                Dialogs.showDetail(mListMaterials.get(position),
                        mActivity, isVerified, new Runnable() {
                            @Override
                            public void run() {
                                verifyMaterialById(mListMaterials.get(position).getId());
                            }
                        });
            }
        });

        mFabAddMaterials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same bundle is passed on, so the new fragment gets projectId, reportDate and
                // the rest along with editMode false.
                args.putBoolean("editMode", false);
                ((ActivityMain) mActivity).createFragment(15, args);
            }
        });

        mImageButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyMaterials();
            }
        });

        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Shows a loading dialog, then requests this project's materials for the report date with the
     * stored token. On success the titles and screenshot button appear and setData runs. A 404
     * means there are no materials and shows the empty state. Any other error code reveals the
     * titles and goes to handleFailed.
     */
    private void getMaterialsList() {
        MessageBox.showLoading(mActivity, "", "", false);

        Call<ArrayList<Material>> call = ApiUtils.getAPIService().getMaterialsByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Material>>() {
            @Override
            public void onResponse(Call<ArrayList<Material>> call, Response<ArrayList<Material>> response) {
                // Hidden for every HTTP response, successful or not, before the branch below.
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    mLinearTitles.setVisibility(View.VISIBLE);
                    mListMaterials = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                } else {
                    if (response.code() != 404) {
                        mLinearTitles.setVisibility(View.VISIBLE);
                        MethodHelper.handleFailed(mActivity, response);
                    } else {
                        showEmptyList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Material>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Reached only on a 404 from the list fetch. It swaps the titles and list for the empty-list
     * text.
     */
    private void showEmptyList() {
        mLinearTitles.setVisibility(View.GONE);
        mListViewMaterials.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a blank Material as an extra final row before building the adapter. The loop bound in
     * checkForConfirm leaves this row out. The adapter also receives the argument bundle.
     */
    private void setData() {
        mListMaterials.add(new Material());
        mListViewMaterials.setAdapter(new AdpMaterialsList(mActivity, mListMaterials , args));
        checkForConfirm();
    }

    /**
     * Shows the bulk check button if any real item's verify level is below the user type. Example
     * with user type 3 and verify levels 3, 2: at i=0, 3 is not below 3, so the button becomes
     * invisible. At i=1, 2 is below 3, so it becomes visible and the loop breaks.
     */
    private void checkForConfirm() {
        if (accessLevel.getUserType() != 4) {
            // Stops at size - 1 to skip the appended blank item. If only that item exists, the
            // loop never runs and the button keeps its previous visibility.
            for (int i = 0; i < mListMaterials.size() - 1; i++) {
                if (mListMaterials.get(i).getVerify() < accessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Confirms one material by id within the project. On success it refetches the whole list, so
     * verify levels, rows and the check button reflect the server.
     */
    private void verifyMaterialById(final String id) {

        Call<Material> call = com.mellavex.tools.RetroFit.ApiUtils.getAPIService().verifyMaterialById(id, args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<Material>() {
            @Override
            public void onResponse(Call<Material> call, Response<Material> response) {
                if (response.isSuccessful()) {
                    getMaterialsList();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.material_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<Material> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Collects the activity, views and argument bundle, and writes the report title into the
     * activity's title view.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mImageButtonCheck =(ImageButton)mActivity.findViewById(R.id.imageButton_check);
        mListViewMaterials = (ListView) view.findViewById(R.id.list_view_materials);
        mFabAddMaterials = (FloatingActionButton) view.findViewById(R.id.fab_add_material);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.text_view_empty_list);
        args = this.getArguments();

        // The title has three lines: company name, project name, then the material report label
        // followed by the date added below.
        String head = getString(R.string.company) + " " + args.getString("companyName") + "\n"
                + getString(R.string.project) + " " + args.getString("projectName") + " \n"
                + getString(R.string.material_report) + " ";


        // With the phone language "fa" the report date is converted from Gregorian to Persian.
        // Otherwise the date string is shown as given.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            head += MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
        else
            head += args.getString("reportDate");

        TextView textView = (TextView) mActivity.findViewById(R.id.text_view_report_title);
        textView.setText(head);

        accessLevel = (AccessLevel) args.getSerializable("accessLevel");
        // A transparent footer keeps the overscroll area below the list undrawn.
        mListViewMaterials.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Confirms every material for the project and report date in one call, triggered by the
     * activity's check button. Success refetches the list and shows a confirmation toast.
     */
    private void verifyMaterials() {
        Call<ArrayList<Material>> call = com.mellavex.tools.RetroFit.ApiUtils.getAPIService().verifyAllMaterials(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<Material>>() {
            @Override
            public void onResponse(Call<ArrayList<Material>> call, Response<ArrayList<Material>> response) {
                if (response.isSuccessful()) {
                    getMaterialsList();
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.materials_confirmed), Toast.LENGTH_LONG);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Material>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
