/*
 * Shows the effective actions recorded for one project and report date as a list, and lets the
 * user add, view, confirm and screenshot them. onCreateView first calls initializeFields, which
 * reads the arguments Bundle, the access level and the activity-level views, then wires listeners
 * and starts the asynchronous fetch in getEffectiveActions. A successful fetch stores the list,
 * appends one blank item and rebuilds the adapter through setData; checkForConfirm then decides
 * whether the shared check button is shown. Each verify call re-runs getEffectiveActions on
 * success, so the list and the check button reflect the server's new verify levels.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpEffectiveActionsList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.EffectiveAction;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragListEffectiveActions extends Fragment
{
    private ListView mListViewEffectiveActions;
    private FloatingActionButton mFabAddEffectiveAction;
    private Activity mActivity;
    private Bundle args;
    /**
     * Starts empty and is replaced by the response body on each successful fetch; after setData
     * its last element is always the appended blank item.
     */
    private ArrayList<EffectiveAction> mEffectiveActions;
    /**
     * Read from the "accessLevel" argument; its user type gates the add button, the confirm option
     * and the check button.
     */
    private AccessLevel accessLevel;
    /**
     * Belongs to the activity layout rather than this fragment's view, so its visibility persists
     * outside this fragment.
     */
    private ImageButton mImageButtonCheck;
    private TextView mTextViewEmptyList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.frag_effective_action_list, container, false);
        // Must run first: it sets mActivity, args and accessLevel, which every later step reads.
        initializeFields(rootView);

        // Only user type 1 keeps the add button; when accessLevel is null the button stays
        // visible.
        if (accessLevel != null && accessLevel.getUserType() != 1)
        {
            mFabAddEffectiveAction.setVisibility(View.GONE);
        }

        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The screenshot button is an activity field, so this listener replaces whatever
                // the previous screen set on it; a null bitmap is reported as having no data.
                Bitmap bitmap = MethodHelper.getListViewAsBitmap(null, mListViewEffectiveActions, mActivity.getApplicationContext());

                if (bitmap != null)
                {
                    // The image is saved under DAILY_REPORTS_PATH using the "problems" string
                    // resource as its name; the boolean result picks the toast.
                    if (MethodHelper.saveBitmapInStorage(
                            bitmap,
                            ValueKeeper.DAILY_REPORTS_PATH,
                            getResources().getString(R.string.problems),
                            mActivity))
                    {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asynchronous: the list is filled only when the response arrives, after the listeners
        // below are attached.
        getEffectiveActions();

        mListViewEffectiveActions.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, final int position, long id)
            {
                // Positions index mEffectiveActions directly, so the last position is the blank
                // item added in setData.
                EffectiveAction effectiveAction = mEffectiveActions.get(position);

                // The item counts as verified, and confirm is hidden, when its verify level is at
                // or above the user's type, or always for user type 4. The right side of the ||
                // still dereferences accessLevel when the left side is false.
                boolean isVerified =
                        (effectiveAction != null && effectiveAction.getVerify() != null && accessLevel != null &&
                                accessLevel.getUserType() != null && effectiveAction.getVerify() >= accessLevel.getUserType())
                                || accessLevel.getUserType() == 4;

                // The Runnable re-reads the item at click position when run, so it uses whatever
                // list is current when the user confirms.
                Dialogs.showDetail(mEffectiveActions.get(position), mActivity, isVerified, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        verifyEffectiveAction(mEffectiveActions.get(position).getId());
                    }
                });
            }
        });

        mFabAddEffectiveAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // args is this fragment's own arguments Bundle; the flag is written into it and
                // the same Bundle is handed to the next fragment.
                args.putBoolean("editMode", false);

                ((ActivityMain) mActivity).createFragment(37, args);
            }
        });

        mImageButtonCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirms every effective action for the project and report date in one request.
                verifyEffectiveActions();
            }
        });

        FontHelper.applyTypefaceToAll(rootView, FontHelper.getTypeFace(mActivity));

        return rootView;
    }

    /**
     * Shows a blocking loading box, then requests the project's effective actions for the report
     * date with the stored token.
     */
    private void getEffectiveActions()
    {
        // The loading box is hidden in onResponse, and by handleError on a network failure.
        MessageBox.showLoading(mActivity, "", "", false);
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<EffectiveAction>> call = mAPIService.getEffectiveActionsByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<EffectiveAction>>()
        {
            @Override
            public void onResponse(Call<ArrayList<EffectiveAction>> call, Response<ArrayList<EffectiveAction>> response)
            {
                MessageBox.hideLoading(mActivity, true);

                if (response.isSuccessful())
                {
                    // Replaces the current list wholesale; the screenshot button is shown only
                    // once there is data.
                    mEffectiveActions = response.body();
                    ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                    setData();
                }
                else
                {
                    // A 404 means no effective actions for that date and shows the empty-list text
                    // instead of an error.
                    if (response.code() != 404)
                    {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                    else
                    {
                        showEmptyList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EffectiveAction>> call, Throwable t)
            {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Appends a blank EffectiveAction after the fetched items before building the adapter;
     * checkForConfirm relies on this trailing item being last.
     */
    private void setData()
    {
        mEffectiveActions.add(new EffectiveAction());
        mListViewEffectiveActions.setAdapter(new AdpEffectiveActionsList(mActivity, mEffectiveActions, args));
        checkForConfirm();
    }

    /**
     * For user types other than 4, shows the check button on the first item whose verify level is
     * below the user's type and hides it while earlier items pass. Example: type 3, verify levels
     * [3, 2] plus the blank item: index 0 hides it, index 1 shows it and returns. The loop stops
     * at size()-1 to skip the blank item, so with no real items the button is left unchanged.
     */
    private void checkForConfirm()
    {
        if (accessLevel.getUserType() != 4)
        {
            for (int i = 0; i < mEffectiveActions.size() - 1; i++)
            {
                if (mEffectiveActions.get(i).getVerify() < accessLevel.getUserType())
                {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    return;
                }
                mImageButtonCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the list and shows the empty-state text; it does not reset the check or screenshot
     * buttons.
     */
    private void showEmptyList()
    {
        mListViewEffectiveActions.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    private void initializeFields(View view)
    {
        mActivity = getActivity();
        // The check button and the report title are looked up in the activity's layout, not in
        // this fragment's view.
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mEffectiveActions = new ArrayList<>();
        mListViewEffectiveActions = (ListView) view.findViewById(R.id.list_view_problems);
        mFabAddEffectiveAction = (FloatingActionButton) view.findViewById(R.id.fab_add_problem);
        mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);
        args = getArguments();
        accessLevel = (AccessLevel) args.getSerializable("accessLevel");

        // Builds a three-line title: company, project, then the report label followed by the date.
        String reportTitle = getString(R.string.company) + " " + args.getString("companyName") + "\n" + getString(R.string.project) + " " + args.getString("projectName") + " \n" + getString(R.string.effective_actions_report) + " ";

        String persianDate;

        // On a "fa" phone language the Gregorian reportDate is converted to a Persian date;
        // otherwise the raw string is appended.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
        {
            persianDate = MethodHelper.convertGregDateToPersian(args.getString("reportDate"));

            reportTitle = reportTitle + persianDate;
        }
        else
        {
            reportTitle = reportTitle + args.getString("reportDate");
        }

        TextView textViewReportTitle = (TextView) mActivity.findViewById(R.id.text_view_report_title);
        textViewReportTitle.setText(reportTitle);

        mListViewEffectiveActions.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Confirms a single effective action by id within the project, with no loading box; success
     * reloads the whole list.
     */
    private void verifyEffectiveAction(final String id)
    {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<EffectiveAction> call = mAPIService.verifyEffectiveActionById(id, args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<EffectiveAction>()
        {
            @Override
            public void onResponse(Call<EffectiveAction> call, Response<EffectiveAction> response)
            {
                if (response.isSuccessful())
                {
                    // Re-fetching rebuilds the adapter and re-runs checkForConfirm with the new
                    // verify levels.
                    getEffectiveActions();

                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.effective_action_confirmed), Toast.LENGTH_LONG);
                }
                else
                {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<EffectiveAction> call, Throwable t)
            {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Sends one request to confirm all effective actions for the project and report date; success
     * reloads the list and shows a toast.
     */
    private void verifyEffectiveActions()
    {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<EffectiveAction>> call = mAPIService.verifyEffectiveActions(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<EffectiveAction>>()
        {
            @Override
            public void onResponse(Call<ArrayList<EffectiveAction>> call, Response<ArrayList<EffectiveAction>> response)
            {
                if (response.isSuccessful())
                {
                    getEffectiveActions();

                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.effective_actions_confirmed), Toast.LENGTH_LONG);
                }
                else
                {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EffectiveAction>> call, Throwable t)
            {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
