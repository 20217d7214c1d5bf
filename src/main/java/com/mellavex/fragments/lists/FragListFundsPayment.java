/*
 * Shows the funds payments for one project and report date as a list with a titles row, and lets
 * the user add, view, confirm and screenshot them. initializeFields must run first because it sets
 * the activity, arguments, access level, the shared API service and the report title.
 * getFundsPayment fetches asynchronously; on success setData appends a blank item, rebuilds the
 * adapter and lets checkForConfirm set the activity's check button. The screenshot joins the
 * titles row image with the list image, and both verify calls reload the list on success.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpFundsPaymentsList;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.FundsPayment;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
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

public class FragListFundsPayment extends Fragment
{
    private ListView mListViewFundsPayment;
    private FloatingActionButton mFabAddFundPayment;
    /**
     * Replaced by the response body on each successful fetch; after setData its last element is
     * the appended blank FundsPayment.
     */
    private ArrayList<FundsPayment> mListFundsPayment;
    private Bundle args;
    private Activity mActivity;
    /**
     * Column titles above the list; shown on data or on a non-404 error and hidden for an empty
     * result.
     */
    private LinearLayout mLinearTitles;
    private AccessLevel accessLevel;
    private ImageButton mImageButtonCheck;
    /**
     * Created in initializeFields and used by getFundsPayment; the verify methods create their own
     * local service instead.
     */
    private APIService mAPIService;
    private TextView mTextViewEmptyList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.frag_funds_payment_list, container, false);
        initializeFields(rootView);

        // Only user type 1 keeps the add button; a null accessLevel leaves it visible.
        if (accessLevel != null && accessLevel.getUserType() != 1)
            mFabAddFundPayment.setVisibility(View.GONE);

        ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView tvTitle = MethodHelper.getReportTitleAsTextView(mActivity);
                MethodHelper.convertViewToBitmap(tvTitle);

                // This local lookup shadows the field of the same name; it is the row drawn above
                // the list in the saved image.
                LinearLayout mLinearTitles = rootView.findViewById(R.id.linear_titles);
                Bitmap titlesBitmap = MethodHelper.convertViewToBitmap(mLinearTitles);

                // titlesBitmap is passed as the header of the list image; a null result is
                // reported as having no data.
                Bitmap bitmap = MethodHelper.getListViewAsBitmap(titlesBitmap, mListViewFundsPayment, mActivity.getApplicationContext());

                if (bitmap != null)
                {
                    // Saved under DAILY_REPORTS_PATH using the "funds_payment" string resource as
                    // the name.
                    if (MethodHelper.saveBitmapInStorage(
                            bitmap,
                            ValueKeeper.DAILY_REPORTS_PATH,
                            getResources().getString(R.string.funds_payment),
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

        // Runs asynchronously, so the list is empty until the response arrives.
        getFundsPayment();

        mFabAddFundPayment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Written into this fragment's own arguments Bundle, which is then handed to the
                // next fragment.
                args.putBoolean("editMode", false);

                ((ActivityMain) mActivity).createFragment(16, args);
            }
        });

        mListViewFundsPayment.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, final int position, long id)
            {
                // An item counts as verified when its verify level is at or above the user's type,
                // or always for type 4. Example: verify 2 and type 3 give false, so the detail
                // dialog offers confirmation.
                boolean isVerified = mListFundsPayment.get(position).getVerify() >= accessLevel.getUserType() ||
                        accessLevel.getUserType() == 4;

                Dialogs.showDetail(mListFundsPayment.get(position), mActivity, isVerified, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Re-reads the item at position when the dialog's confirm runs, so it uses
                        // the current list.
                        verifyFundsPaymentById(mListFundsPayment.get(position).getId());
                    }
                });
            }
        });

        mImageButtonCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirms all funds payments for the project and report date in one request.
                verifyFundsPayments();
            }
        });

        FontHelper.applyTypefaceToAll(rootView, FontHelper.getTypeFace(mActivity));

        return rootView;
    }

    /**
     * Relies on mAPIService from initializeFields; any exception thrown while building or
     * enqueuing the call is only logged.
     */
    private void getFundsPayment()
    {
        try
        {
            MessageBox.showLoading(mActivity, "", "", false);
            Call<ArrayList<FundsPayment>> fundsPaymentCall = mAPIService.getFundPaymentsByProjectId(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
            fundsPaymentCall.enqueue(new Callback<ArrayList<FundsPayment>>()
            {
                @Override
                public void onResponse(Call<ArrayList<FundsPayment>> call, Response<ArrayList<FundsPayment>> response)
                {
                    MessageBox.hideLoading(mActivity, true);
                    if (response.isSuccessful())
                    {
                        // Titles and the screenshot button are shown only once data has arrived.
                        mLinearTitles.setVisibility(View.VISIBLE);
                        mListFundsPayment = response.body();
                        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                        setData();
                    }
                    else
                    {
                        // Exceptions while handling the error response are logged rather than
                        // thrown.
                        try
                        {
                            // A 404 means no funds payments for that date and shows the empty
                            // state; other codes keep the titles row and report the failure.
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
                        catch (Exception e)
                        {
                            LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<FundsPayment>> call, Throwable t)
                {
                    // The loading box is hidden here before the network error is handled.
                    MessageBox.hideLoading(mActivity, true);
                    MethodHelper.handleError(mActivity, t);
                }
            });
        }
        catch (Exception e)
        {
            LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
        }
    }

    /**
     * Hides both the titles row and the list, leaving only the empty-state text.
     */
    private void showEmptyList()
    {
        mLinearTitles.setVisibility(View.GONE);
        mListViewFundsPayment.setVisibility(View.GONE);
        mTextViewEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * The blank FundsPayment appended after the fetched items is why checkForConfirm stops one
     * short of the list size.
     */
    private void setData()
    {
        mListFundsPayment.add(new FundsPayment());
        mListViewFundsPayment.setAdapter(new AdpFundsPaymentsList(mActivity, mListFundsPayment, args));
        checkForConfirm();
    }

    /**
     * For user types other than 4, the first item below the user's type shows the check button and
     * returns; each passing item before it hides the button. Example: type 2, verify levels [2, 1]
     * plus blank: index 0 hides, index 1 shows. With only the blank item the loop never runs and
     * visibility is unchanged.
     */
    private void checkForConfirm()
    {
        if (accessLevel.getUserType() != 4)
        {
            for (int i = 0; i < mListFundsPayment.size() - 1; i++)
                if (mListFundsPayment.get(i).getVerify() < accessLevel.getUserType())
                {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    return;
                }
                else
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Confirms one funds payment by id within the project, without a loading box; success reloads
     * the list so verify levels and the check button update.
     */
    private void verifyFundsPaymentById(final String id)
    {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<FundsPayment> call = mAPIService.verifyFundsPaymentById(id, args.getString("projectId"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<FundsPayment>()
        {
            @Override
            public void onResponse(Call<FundsPayment> call, Response<FundsPayment> response)
            {
                if (response.isSuccessful())
                {
                    getFundsPayment();

                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.funds_payment_confirmed), Toast.LENGTH_LONG);
                }
                else
                {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<FundsPayment> call, Throwable t)
            {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Confirms every funds payment for the project and report date at once, then reloads the list
     * and shows a toast.
     */
    private void verifyFundsPayments()
    {
        APIService mAPIService = ApiUtils.getAPIService();
        Call<ArrayList<FundsPayment>> call = mAPIService.verifyAllFundsPayments(args.getString("projectId"), args.getString("reportDate"), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ArrayList<FundsPayment>>()
        {
            @Override
            public void onResponse(Call<ArrayList<FundsPayment>> call, Response<ArrayList<FundsPayment>> response)
            {
                if (response.isSuccessful())
                {
                    getFundsPayment();

                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.funds_payments_confirmed), Toast.LENGTH_LONG);
                }
                else
                {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FundsPayment>> call, Throwable t)
            {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void initializeFields(View view)
    {
        mActivity = getActivity();
        // The check button and report title live in the activity's layout, not in this fragment's
        // view.
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mListViewFundsPayment = (ListView) view.findViewById(R.id.list_view_funds_payment);
        mFabAddFundPayment = (FloatingActionButton) view.findViewById(R.id.fab_add_funds_payment);
        mTextViewEmptyList = view.findViewById(R.id.text_view_empty_list);
        mLinearTitles = (LinearLayout) view.findViewById(R.id.linear_titles);

        TextView textViewReportTitle = (TextView) mActivity.findViewById(R.id.text_view_report_title);
        // This short title is replaced once the full report title is built below.
        textViewReportTitle.setText(mActivity.getResources().getString(R.string.funds_payment));

        args = getArguments();

        accessLevel = (AccessLevel) args.getSerializable("accessLevel");

        // Three lines: company, project, then the report label followed by the date.
        String reportTitle = getString(R.string.company) + " " + args.getString("companyName") + "\n" + getString(R.string.project) + " " + args.getString("projectName") + " \n" + getString(R.string.funds_payment_report) + " ";

        String persianDate;

        // A "fa" phone language turns the Gregorian reportDate into a Persian date; any other
        // language appends the raw string.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
        {
            persianDate = MethodHelper.convertGregDateToPersian(args.getString("reportDate"));

            reportTitle = reportTitle + persianDate;
        }
        else
        {
            reportTitle = reportTitle + args.getString("reportDate");
        }

        textViewReportTitle = (TextView) mActivity.findViewById(R.id.text_view_report_title);
        textViewReportTitle.setText(reportTitle);

        // Must be set before getFundsPayment runs, since that method uses this field rather than
        // creating a service.
        mAPIService = ApiUtils.getAPIService();

        mListViewFundsPayment.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    }
}
