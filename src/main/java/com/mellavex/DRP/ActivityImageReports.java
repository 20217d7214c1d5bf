package com.mellavex.DRP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.Picture;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityImageReports extends BaseActivity {

    private Activity mActivity;
    private AdapterImages mAdapterImages;
    private RecyclerView mRecyclerViewImages;
    /**
     * Keys keep insertion order, so the adapter's position-to-date mapping follows the order in
     * which date requests complete, which is the order of mDates.
     */
    private LinkedHashMap<String, ArrayList<Picture>> mImages = new LinkedHashMap<>();
    /**
     * Queue of dates still to fetch; each finished request removes its date and starts the next,
     * so only one request is in flight at a time.
     */
    private List<String> mDates = new ArrayList<>();
    private String mStartDate;
    private String mEndDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_reports);
        initializeFields();
        // The loading indicator stays up through date selection and is hidden only after the last
        // date in the queue has been answered.
        MessageBox.showLoading(mActivity, "",
                "", true);
        selectDate();
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    /**
     * Shows a modal range picker. Accept needs both dates set and start not after end; cancelling
     * the dialog closes the whole activity.
     */
    public void selectDate() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        View dialogLayout = View.inflate(mActivity, R.layout.date_selection_dialog, null);
        mBuilder.setView(dialogLayout);
        Button mButtonFromDate =  dialogLayout.findViewById(R.id.button_fromDate);
        Button mButtonToDate =  dialogLayout.findViewById(R.id.button_toDate);
        final AlertDialog mDialogSelectDate = mBuilder.create();
        mDialogSelectDate.setCanceledOnTouchOutside(false);
        // Add action buttons
        mButtonFromDate.setOnClickListener((v) -> {
            DateSelectorDialog dialog = DateSelectorDialog.newInstance(null, null, null);
            dialog.setOnDatePicked(dateValue -> {
                // Dates are stored in Gregorian string form whatever the UI language; only the
                // button label is converted for Persian.
                mStartDate = MethodHelper.setDateToGregDateString(dateValue);
                String language = ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage());
                mButtonFromDate.setText(language.equals("fa") ? MethodHelper.convertGregDateToPersian(mStartDate) : mStartDate);
            });
            dialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "");
        });

        mButtonToDate.setOnClickListener((v) -> {
            DateSelectorDialog dialog =  DateSelectorDialog.newInstance(null, null, null);
            dialog.setOnDatePicked(dateValue -> {
                mEndDate = MethodHelper.setDateToGregDateString(dateValue);
                String language = ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage());
                mButtonToDate.setText(language.equals("fa") ? MethodHelper.convertGregDateToPersian(mEndDate) : mEndDate );
            });
            dialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "");
        });
        dialogLayout.findViewById(R.id.button_accept).setOnClickListener(v -> {
            if(mStartDate == null || mEndDate == null) {
                Toast.makeText(mActivity, getString(R.string.select_start_and_end_dates_are_required), Toast.LENGTH_SHORT).show();
                return;
            }
            // Equal start and end dates pass this check, so a single-day range is allowed.
            if(MethodHelper.getDateInMillis(mStartDate) > MethodHelper.getDateInMillis(mEndDate)){
                MethodHelper.showToast(mActivity,mActivity.getResources().getString(R.string.end_date_must_be_greater_than_start_time), Toast.LENGTH_SHORT);
            }else {
                mDialogSelectDate.dismiss();
                // addAll appends rather than replacing, so any dates left from an earlier
                // selection would be fetched as well.
                mDates.addAll(Utils.getDate(mStartDate, mEndDate));
                // Starts the sequential chain with the first date; the callbacks fetch the rest
                // one by one.
                getImages(mDates.get(0));
            }
        });
        mDialogSelectDate.setOnCancelListener(dialog -> {
            mActivity.finish();
        });
        mDialogSelectDate.show();
    }

    /**
     * Fetches pictures for one date and then recurses on the next queued date. A date is removed
     * only after a response arrives, so the chain never skips or repeats a date.
     */
    private void getImages(String date){
        ApiUtils.getAPIService()
                .getImagesByProjectId(ValueKeeper.getProjectId(mActivity), date, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Picture>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Picture>> call, Response<ArrayList<Picture>> response) {
                        if (response.isSuccessful()){
                            // The body is stored even when it is null or empty; the adapter checks
                            // for both before adding image views.
                            mImages.put(date, response.body());
                            mDates.remove(date);
                            mAdapterImages.notifyDataSetChanged();
                            // The adapter is refreshed after each date, so rows appear as results
                            // arrive instead of all at the end.
                            if(mDates.size()>0){
                                getImages(mDates.get(0));
                            }else{
                                MessageBox.hideLoading(mActivity);
                                mAdapterImages.notifyDataSetChanged();
                            }
                        }else if (response.code() < 400 && response.code() >= 500){
                            mDates.remove(date);
                            if(mDates.size()>0){
                                getImages(mDates.get(0));
                            }else{
                                MessageBox.hideLoading(mActivity);
                                mAdapterImages.notifyDataSetChanged();
                            }
                        }else {
                            mDates.remove(date);
                            if(mDates.size()>0){
                                getImages(mDates.get(0));
                            }else{
                                MessageBox.hideLoading(mActivity);
                                mAdapterImages.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Picture>> call, Throwable t) {
                        // On a network failure the date is dropped and the chain moves on to the
                        // next date, hiding the loading indicator after the last one.
                        MethodHelper.handleError(mActivity, t);
                        mDates.remove(date);
                        if(mDates.size()>0){
                            getImages(mDates.get(0));
                        }else{
                            MessageBox.hideLoading(mActivity);
                            mAdapterImages.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        mActivity.finish();
    }

    private void initializeFields() {
        mActivity = this;
        // The adapter shares the activity's map by reference, so entries put into mImages show up
        // after notifyDataSetChanged.
        mAdapterImages = new AdapterImages(mActivity, mImages);
        mRecyclerViewImages = (RecyclerView) findViewById(R.id.recycler_view_images);
        mRecyclerViewImages.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewImages.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRecyclerViewImages.setAdapter(mAdapterImages);
    }

    class AdapterImages extends RecyclerView.Adapter<AdapterImages.ViewHolder> {
        private Context mContext;
        private HashMap<String, ArrayList<Picture>> mPictures;
        /**
         * Each thumbnail is 150 px wide and matches the row height (-1 is MATCH_PARENT).
         */
        private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(150, -1);
        AdapterImages(Context context, HashMap<String, ArrayList<Picture>> pictures) {
            mContext = context;
            mPictures = pictures;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdapterImages.ViewHolder(View.inflate(mContext, R.layout.images_report_row, null));
        }

        @Override
        public void onBindViewHolder(AdapterImages.ViewHolder holder, int position) {
            // Finds the date for a position by walking the key set; with a LinkedHashMap this
            // follows insertion order.
            String date = mPictures.keySet().toArray()[position].toString();
            String language = ValueKeeper.getPhoneLanguage(mContext);
            holder.title.setText(language.equals("fa") ? MethodHelper.convertGregDateToPersian(date) : date);
            List<Picture> pictures = mPictures.get(date);
            // A recycled holder still holds the thumbnails of its earlier binding.
            holder.container.removeAllViews();
            if (pictures != null && pictures.size()>0){
                for (Picture picture :
                        pictures) {
                    ImageView image = new ImageView(mContext);
                    image.setLayoutParams(mParams);
                    image.setMinimumWidth(150);
                    image.setPadding(1,1,1,1);
                    picture.setPicturePath(picture.getPreviewPath()
                            .replace("~", "https://images.example/")
                            .replace("www.", ""));
                    Picasso.get().load(picture.getPicturePath()).into(image);
                    holder.container.addView(image);
                    image.setOnClickListener((v) -> startActivity(new Intent(mContext,
                                    ActivityImagePreview.class)
                                    .putExtra("url", picture.getPicturePath())
                                    .putExtra("title", picture.getPictureName())));
                }
            }
        }

        @Override
        public int getItemCount() {
            return mPictures!= null ? mPictures.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private LinearLayout container;

            ViewHolder(View convertView) {
                super(convertView);
                title = (TextView) convertView.findViewById(R.id.title);
                container = convertView.findViewById(R.id.container);
                FontHelper.applyTypefaceToAll(convertView, mActivity);
            }
        }
    }
}
