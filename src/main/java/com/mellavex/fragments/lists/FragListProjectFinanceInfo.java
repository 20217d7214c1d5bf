/*
 * Shows a project's finance entries for one report date, fetched from the server, and lets the
 * user confirm them one at a time or all at once. onCreateView reads the Bundle and activity views
 * in initializeFields, wires the listeners and starts getFinanceInfoes. That call's callback
 * stores the result and calls setData, which binds it, appends a blank row and lets
 * checkForConfirm decide whether the shared check button shows. Both verify calls reload through
 * getFinanceInfoes on success, so the list and the button are rebuilt from server data. The
 * activity's screenshot button saves the title row plus the list as an image.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpFinanceInfoList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.FinanceInfo;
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

public class FragListProjectFinanceInfo extends Fragment
{
        /**
         * Replaced as a whole by each successful fetch and then given one blank FinanceInfo at its
         * end, so it holds the server items plus one, with positions matching the ListView rows.
         */
        private ArrayList<FinanceInfo> mListFinanceInfo;

        /**
         * Found in the activity layout, not in this fragment's view, so the visibility set here
         * stays until another screen changes it.
         */
        private ImageButton mImageButtonCheck;
        private ListView mListViewFinanceInfo;
        /**
         * Must carry projectId, reportDate, companyName, projectName and accessLevel; the add
         * button also writes editMode into this same Bundle before passing it on.
         */
        private Bundle args;
        private Activity mActivity;
        private LinearLayout mLinearTitles;
        /**
         * getUserType drives every permission check here: type 1 may add entries, and type 4 sees
         * every row as verified and never has the check button set.
         */
        private AccessLevel accessLevel;
        private FloatingActionButton mFabAddFinanceInfo;
        private TextView mTextViewEmptyList;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
                View view = inflater.inflate(R.layout.frag_project_finance_info_list, container, false);

                initializeFields(view);

                // Only user type 1 keeps the add button; with a null access level the layout's own
                // visibility is left as it is.
                if ((accessLevel != null) && accessLevel.getUserType() != 1)
                {
                        mFabAddFinanceInfo.setVisibility(View.GONE);
                }

                ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // The listener on the activity's shared button is replaced each
                                // time this view is created, so it uses this view and list; the
                                // header row bitmap goes to getListViewAsBitmap, which draws it
                                // together with the list rows.
                                Bitmap title = MethodHelper.convertViewToBitmap(view.findViewById(R.id.linear_titles));
                                Bitmap body = MethodHelper.getListViewAsBitmap(title, mListViewFinanceInfo, mActivity.getApplicationContext());
                                // A null body means there was nothing to render, and it is
                                // reported as no data rather than as a save error.
                                if (body != null)
                                {
                                        if (MethodHelper.saveBitmapInStorage(body, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.project_finance_info), mActivity))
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


                // The request is queued asynchronously, so the listeners below are set before any
                // result arrives and any row exists.
                getFinanceInfoes();


                mListViewFinanceInfo.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
                        {
                                // A row counts as verified for this user when its verify level has
                                // reached the user type, or when the user is type 4. For example,
                                // user type 2 gives true for verify 2 and false for verify 1. The
                                // result goes to showDetail along with a Runnable that confirms
                                // this row.
                                boolean isVerified = (mListFinanceInfo.get(position).getVerify() >= accessLevel.getUserType() || accessLevel.getUserType() == 4);
                                Dialogs.showDetail(mListFinanceInfo.get(position), mActivity, isVerified, new Runnable()
                                {
                                        @Override
                                        public void run()
                                        {
                                                // Reads mListFinanceInfo when the Runnable runs, not
                                                // when the row was clicked.
                                                verifyFinanceInfoById(mListFinanceInfo.get(position).getId());
                                        }
                                });

                        }
                });

                mFabAddFinanceInfo.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // This changes the shared Bundle, so editMode stays false in args
                                // after fragment 17 is created with it.
                                args.putBoolean("editMode", false);
                                ((ActivityMain) mActivity).createFragment(17, args);
                        }
                });

                mImageButtonCheck.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                verifyFinanceInfoes();
                        }
                });

                FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));

                return view;
        }

        private void getFinanceInfoes()
        {
                // The loading box is hidden only in onResponse; onFailure hands the throwable to
                // handleError.
                MessageBox.showLoading(mActivity, "", "", false);
                ApiUtils.getAPIService().getProjectsFinanceInfoByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity))
                        .enqueue(new Callback<ArrayList<FinanceInfo>>()
                        {
                                @Override
                                public void onResponse(Call<ArrayList<FinanceInfo>> call, Response<ArrayList<FinanceInfo>> response)
                                {
                                        MessageBox.hideLoading(mActivity, true);
                                        if (response.isSuccessful())
                                        {
                                                // The titles are shown before setData so the header
                                                // row exists both for the list and for screenshots.
                                                mLinearTitles.setVisibility(View.VISIBLE);
                                                mListFinanceInfo = response.body();
                                                ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                                                setData();
                                        }
                                        else
                                        {
                                                // A 404 means no entries for that project and date,
                                                // so the empty message replaces the list and titles;
                                                // any other error code keeps the titles and goes to
                                                // handleFailed.
                                                if (response.code() != 404)
                                                {
                                                        mLinearTitles.setVisibility(View.VISIBLE);
                                                        MethodHelper.handleFailed(mActivity, response);
                                                }
                                                else
                                                {
                                                        showEmptyList();
                                                }
                                        }
                                }

                                @Override
                                public void onFailure(Call<ArrayList<FinanceInfo>> call, Throwable t)
                                {
                                        MethodHelper.handleError(mActivity, t);
                                }
                        });
        }

        private void showEmptyList()
        {
                mLinearTitles.setVisibility(View.GONE);
                mListViewFinanceInfo.setVisibility(View.GONE);
                mTextViewEmptyList.setVisibility(View.VISIBLE);
        }

        private void setData()
        {
                // The blank trailing row is appended before the adapter gets the list, and
                // checkForConfirm leaves it out of its scan.
                mListFinanceInfo.add(new FinanceInfo());
                mListViewFinanceInfo.setAdapter(new AdpFinanceInfoList(mListFinanceInfo, mActivity, args));
                checkForConfirm();
        }

        private void checkForConfirm()
        {
                // Type 4 users skip the scan, so the check button keeps whatever visibility it
                // already had.
                if (accessLevel.getUserType() != 4)
                {
                        // The last item is the empty entry added in setData
                        for (int i = 0; i < mListFinanceInfo.size() - 1; i++)
                        {
                                // The loop stops at the first entry whose verify level is below
                                // the user type. For example, type 2 with levels [3, 1] sets
                                // INVISIBLE for 3, then VISIBLE for 1 and breaks. If only the
                                // blank row exists, the loop body never runs and the visibility is
                                // unchanged.
                                if (mListFinanceInfo.get(i).getVerify() < accessLevel.getUserType())
                                {
                                        mImageButtonCheck.setVisibility(View.VISIBLE);
                                        break;
                                }
                                else mImageButtonCheck.setVisibility(View.INVISIBLE);
                        }
                }
        }

        private void verifyFinanceInfoById(String idVerify)
        {
                // Confirms one entry of this project; on success the whole list is reloaded so the
                // row and the check button reflect the server state.
                ApiUtils.getAPIService().verifyFinanceInfoById(idVerify, args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<FinanceInfo>()
                {
                        @Override
                        public void onResponse(Call<FinanceInfo> call, Response<FinanceInfo> response)
                        {
                                if (response.isSuccessful())
                                {
                                        // Only starts the reload; the toast is shown right away
                                        // without waiting for the new list.
                                        getFinanceInfoes();
                                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.finance_info_confirmed), Toast.LENGTH_LONG);
                                }
                                else
                                {
                                        MethodHelper.handleFailed(mActivity, response);
                                }
                        }

                        @Override
                        public void onFailure(Call<FinanceInfo> call, Throwable t)
                        {
                                MethodHelper.handleError(mActivity, t);
                        }
                });
        }

        private void initializeFields(View view)
        {
                mActivity = getActivity();
                // Looked up on the activity rather than on the fragment view, because the check
                // button and header title belong to the activity's layout.
                mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);

                mListViewFinanceInfo = view.findViewById(R.id.list_view_finance_info_list);
                mFabAddFinanceInfo = view.findViewById(R.id.fabAddFinanceInfo);
                mLinearTitles = view.findViewById(R.id.linear_titles);
                mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);

                args = getArguments();
                // If the Bundle has no value under this key, accessLevel becomes null.
                accessLevel = (AccessLevel) args.getSerializable("accessLevel");

                // Builds a three-line title: the company, the project, then the report label
                // followed by the date.
                String reportTitle = getString(R.string.company) + " " + args.getString("companyName") + "\n" + getString(R.string.project) + " " + args.getString("projectName") + " \n" + getString(R.string.finance_info_report) + " ";

                // When the phone language is "fa", the report date is passed through
                // convertGregDateToPersian; otherwise the string from args is used unchanged.
                if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                        reportTitle += MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
                else
                        reportTitle += args.getString("reportDate");

                TextView textViewTitle = mActivity.findViewById(R.id.text_view_header_title);
                textViewTitle.setText(reportTitle);

                // The transparent footer removes the overscroll shade drawn below the last row.
                mListViewFinanceInfo.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        }

        private void verifyFinanceInfoes()
        {
                // Confirms every entry of the project for the report date in one call; the
                // returned list is ignored and getFinanceInfoes fetches the data again.
                ApiUtils.getAPIService().verifyAllFinanceInfoes(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity))
                        .enqueue(new Callback<ArrayList<FinanceInfo>>()
                        {
                                @Override
                                public void onResponse(Call<ArrayList<FinanceInfo>> call, Response<ArrayList<FinanceInfo>> response)
                                {
                                        if (response.isSuccessful())
                                        {
                                                getFinanceInfoes();
                                                MethodHelper.showToast(mActivity, mActivity.getString(R.string.finance_information_confirmed), Toast.LENGTH_LONG);
                                        }
                                        else
                                        {
                                                MethodHelper.handleFailed(mActivity, response);
                                        }
                                }

                                @Override
                                public void onFailure(Call<ArrayList<FinanceInfo>> call, Throwable t)
                                {
                                        MethodHelper.handleError(mActivity, t);
                                }
                        });
        }
}
