/*
 * Lists the sale plans returned by the API. When a plan's buy button is tapped, it asks the server
 * for a payment URL for that plan and for the company passed in the "companyId" extra, then opens
 * ActivityPayment with that URL. The adapter holds the very list the activity fills, so refilling
 * it in getPlans and calling notifyDataSetChanged is enough to redraw. Clicks travel from each
 * row's buy button through the RecyclerViewItemClick interface to this activity's onClick with the
 * row position, which indexes that same list.
 */
package com.mellavex.DRP.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.models.SalePlan;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RecyclerViewItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySalePlans extends BaseActivity implements RecyclerViewItemClick {

    private Activity mActivity;
    private RecyclerView mRecyclerViewPlans;
    private PlansAdapter mAdapter;

    /**
     * Shared with PlansAdapter by reference; it must be changed in place, not reassigned, or the
     * adapter keeps showing the old list.
     */
    private List<SalePlan> mListPlans = new ArrayList<>();

    /**
     * Taken only from the intent extra and sent as CompanyId in every payment request.
     */
    private String mCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_plans);
        initializeFields();
        if (getIntent().hasExtra("companyId")) {
            mCompanyId = getIntent().getStringExtra("companyId");
        } else {
            MethodHelper.showToast(mActivity, getString(R.string.error_send_data), MethodHelper.ERROR);
            finish();
        }
        getPlans();
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;
        mRecyclerViewPlans = findViewById(R.id.recycler_plans);
        mRecyclerViewPlans.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new PlansAdapter(mActivity, mListPlans);
        // The activity itself receives the buy clicks through RecyclerViewItemClick.
        mAdapter.setItemClick(this);
        mRecyclerViewPlans.setAdapter(mAdapter);
    }

    private void getPlans() {
        // The loading box opens before the request is enqueued; onResponse hides it whether or not
        // the status is successful.
        MessageBox.showLoading(mActivity, "", "", true);
        Call<List<SalePlan>> call = ApiUtils.getAPIService().getSalePlans(ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<List<SalePlan>>() {
            @Override
            public void onResponse(@NonNull Call<List<SalePlan>> call, @NonNull Response<List<SalePlan>> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    // Clearing before addAll replaces the old contents instead of appending, so a
                    // repeated call does not duplicate rows.
                    mListPlans.clear();
                    mListPlans.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Non-2xx responses and transport failures go to MethodHelper's shared
                    // handlers.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<SalePlan>> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    @Override
    public void onClick(int position) {
        // Builds a body such as {"Cost":1500000,"SalePlanId":...,"CompanyId":...} from the tapped
        // row. Price and id come from the same list the adapter displays, so the position must be
        // a valid row index.
        JSONObject object = new JSONObject();
        try {
            String jsonString = object
                    .put("Cost", mListPlans.get(position).getPrice())
                    .put("SalePlanId", mListPlans.get(position).getId())
                    .put("CompanyId", mCompanyId)
                    .toString();
            // Sent as application/json with the user's token; the body of a successful reply is
            // the payment page URL itself.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
            Call<String> call = ApiUtils.getAPIService().getPaymentURL(body, ValueKeeper.getToken(mActivity));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful()) {
                        // The URL becomes the "address" extra that ActivityPayment shows and
                        // loads.
                        startActivity(new Intent(mActivity, ActivityPayment.class)
                        .putExtra("address", response.body()));
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    MethodHelper.handleError(mActivity, t);
                }
            });

        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and only the stack trace is printed.
            e.printStackTrace();
        }
    }


    private class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.ViewHolder> {

        private Context mContext;
        private List<SalePlan> mListSalePlans;
        private RecyclerViewItemClick itemClick;

        PlansAdapter(Context mContext, List<SalePlan> mListSalePlans) {
            this.mContext = mContext;
            this.mListSalePlans = mListSalePlans;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(mContext, R.layout.sale_plan_list_item, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.title.setText(mListSalePlans.get(position).getName());
            // Price may be null, in which case an error label is shown instead. With Locale.US and
            // "%,d", a price of 1500000 becomes "1,500,000", followed by a space and the currency
            // label string.
            if (mListSalePlans.get(position).getPrice() != null)
                holder.price.setText(String.format("%s %s", String.format(Locale.US, "%,d", mListSalePlans.get(position).getPrice()), getString(R.string.toman)));
            else
                holder.price.setText(mContext.getString(R.string.error_getting_cost));
            // These labels are fixed text inside the format strings, not string resources, and
            // each value is inserted with %s.
            holder.companyCount.setText(String.format("تعداد شرکت: %s", mListSalePlans.get(position).getCompanyCount()));
            holder.userCount.setText(String.format("تعداد کاربر: %s", mListSalePlans.get(position).getUserCount()));
            holder.projectCount.setText(String.format("تعداد پروژه: %s", mListSalePlans.get(position).getProjectCount()));
            holder.period.setText(String.format("مدت اعتبار: %s", mListSalePlans.get(position).getValidTime()));
            // The second %s takes a literal "%" argument, so a discount of 10 prints as "10%"
            // without escaping in the format.
            holder.discount.setText(String.format("تخفیف: %s%s", mListSalePlans.get(position).getDiscountPercent(), "%"));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the RecyclerView then shows no rows.
            if (mListSalePlans == null)
                return 0;
            else
                return mListSalePlans.size();
        }

        /**
         * The listener is read when a button is clicked, not when a row is bound, so it may be set
         * before or after rows exist.
         */
        void setItemClick(RecyclerViewItemClick itemClick) {
            this.itemClick = itemClick;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView title;
            private TextView price;
            private TextView companyCount;
            private TextView userCount;
            private TextView projectCount;
            private TextView period;
            private TextView discount;
            private Button buy;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                price = itemView.findViewById(R.id.price);
                companyCount = itemView.findViewById(R.id.company_count);
                userCount = itemView.findViewById(R.id.user_count);
                projectCount = itemView.findViewById(R.id.project_count);
                period = itemView.findViewById(R.id.period);
                discount = itemView.findViewById(R.id.discount);
                buy = itemView.findViewById(R.id.buy);
                // The position is looked up at click time, so it follows later inserts and
                // removals instead of the position the row was first bound at.
                buy.setOnClickListener(v -> {
                    if (itemClick != null)
                        itemClick.onClick(getAdapterPosition());
                });
                // Fonts are applied once per holder; a recycled holder keeps its typeface when it
                // is rebound.
                FontHelper.applyTypefaceToAll(itemView, mContext);
            }
        }
    }
}
