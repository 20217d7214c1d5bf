/*
 * Shows one project's pictures for one report date in a grid and lets the user confirm all of them
 * at once. onCreateView relies on initializeFields to set mActivity, mArgs and mAccessLevel. It
 * then calls getImageList, which refills the list shared with AdapterImages and calls
 * checkForConfirm to decide whether the activity's check button shows. The check button and the
 * report header live in the host activity's layout, so setup needs the fragment to be attached. A
 * successful verifyPictures call pops this fragment off the back stack.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdapterImages;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Picture;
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

public class FragListImage extends Fragment {

    private ImageButton mImageButtonCheck;
    private AdapterImages mAdapter;
    /**
     * Handed to AdapterImages once. Each load clears and refills this same instance, so
     * notifyDataSetChanged alone updates the grid.
     */
    private ArrayList<Picture> mImagesList = new ArrayList<>();
    private GridView mGridViewImages;
    private FloatingActionButton mFabAddImage;
    private TextView mTextViewNoImage;
    private Activity mActivity;
    private Bundle mArgs;
    private AccessLevel mAccessLevel;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_images_list, container, false);

        // Must run first: every later step in this method reads the fields it sets.
        initializeFields(v);

        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

        // Only user type 1 keeps the add button. A null access level also leaves it visible,
        // because the null check short-circuits before getUserType.
        if (mAccessLevel != null && mAccessLevel.getUserType() != 1) {
            mFabAddImage.setVisibility(View.GONE);
        }

        // The list is also fetched in onResume, which follows onCreateView, so the first display
        // sends this request and then a second one.
        getImageList();

        // open the screen for adding a picture
        mFabAddImage.setOnClickListener(view -> ((ActivityMain) mActivity).createFragment(20, mArgs));

        // confirm All Picture
        mImageButtonCheck.setOnClickListener(view -> verifyPictures());

        FontHelper.applyTypefaceToAll(v, FontHelper.getTypeFace(mActivity));
        return v;
    }

    private void initializeFields(View v) {

        mActivity = getActivity();

        // Looked up in the host activity rather than in v. Only checkForConfirm changes its
        // visibility from this fragment.
        mImageButtonCheck = mActivity.findViewById(R.id.imageButton_check);
        mGridViewImages = v.findViewById(R.id.gridView_imageList);
        mGridViewImages.setLongClickable(true);
        mFabAddImage = v.findViewById(R.id.fab_addImage);
        mTextViewNoImage = v.findViewById(R.id.textView_noImage);

        mArgs = getArguments();
        // Needs an arguments bundle: with none, mArgs is null and this call throws. An absent key
        // gives a null access level.
        mAccessLevel = (AccessLevel) mArgs.getSerializable("accessLevel");

        mAdapter = new AdapterImages(mActivity, mImagesList, mAccessLevel);

        mGridViewImages.setAdapter(mAdapter);

        String showDateInReport;
        // Builds a three-line header: the company label and companyName, then the project label
        // and projectName, then the pictures_report label followed by the date appended below.
        showDateInReport = getString(R.string.company) + " " + mArgs.getString("companyName") + "\n" +
                getString(R.string.project) + " " + mArgs.getString("projectName") + "\n" +
                getString(R.string.pictures_report) + " ";

        // With phone language "fa", the stored Gregorian date is converted to the Persian
        // calendar. Otherwise the string is shown unchanged.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {

            showDateInReport += MethodHelper.convertGregDateToPersian(mArgs.getString("reportDate"));
        } else {

            showDateInReport += mArgs.getString("reportDate");
        }

        TextView report = mActivity.findViewById(R.id.textView_activityBar_report);

        report.setText(showDateInReport);
    }

    public void getImageList() {
        MessageBox.showLoading(mActivity, "", "", true);
        String token = ValueKeeper.getToken(mActivity);

        // The request is keyed by the project id and report date from the arguments, with the
        // saved token.
        Call<ArrayList<Picture>> call = ApiUtils.getAPIService().getImagesByProjectId(mArgs.getString("projectId"), mArgs.getString("reportDate"), token);
        call.enqueue(new Callback<ArrayList<Picture>>() {
            @Override
            public void onResponse(Call<ArrayList<Picture>> call, Response<ArrayList<Picture>> response) {
                // Hidden before branching, so success, 404 and other failure codes all clear the
                // loading dialog.
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    // Clearing before addAll replaces the contents in place, so pictures from a
                    // previous load never pile up as duplicates.
                    mImagesList.clear();
                    mImagesList.addAll(response.body());

                    mTextViewNoImage.setVisibility(View.GONE);
                    mGridViewImages.setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();
                    // Runs only after the refill, so it sees the new verify levels.
                    checkForConfirm();
                } else {
                    // A 404 means there are no pictures for this date. The grid is emptied without
                    // an error, and any other code goes to handleFailed.
                    if (response.code() != 404) {
                        MethodHelper.handleFailed(mActivity, response);
                    } else {
                        mImagesList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Picture>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so pictures added on the screen the add button
        // opens appear on return.
        getImageList();
    }

    // show the confirm button if any picture still needs this user's verification
    private void checkForConfirm() {
        // For user type 4 nothing happens, so the button keeps whatever visibility it had.
        if (mAccessLevel.getUserType() != 4) {
            for (int i = 0; i < mImagesList.size(); i++) {
                // A picture still needs this user when its verify level is below the user's type.
                // With type 3 and levels [3, 2], the first pass sets INVISIBLE, then the second
                // sets VISIBLE and stops. An empty list changes nothing.
                if (mImagesList.get(i).getVerify() < mAccessLevel.getUserType()) {
                    mImageButtonCheck.setVisibility(View.VISIBLE);
                    break;
                } else {
                    mImageButtonCheck.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void verifyPictures() {
        String projectId = mArgs.getString("projectId");
        String date = mArgs.getString("reportDate");
        String token = ValueKeeper.getToken(mActivity);
        Call<ArrayList<Picture>> call = ApiUtils.getAPIService().verifyAllPictures(projectId, date, token);
        call.enqueue(new Callback<ArrayList<Picture>>() {
            @Override
            public void onResponse(Call<ArrayList<Picture>> call, Response<ArrayList<Picture>> response) {
                // The reply can arrive after the fragment is detached. isAdded gates the toast and
                // back-stack pop, which both need the activity.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        // After the toast, the fragment pops itself off the back stack and returns
                        // to the previous screen.
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.pictures_confirmed), MethodHelper.SUCCESS);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Picture>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
