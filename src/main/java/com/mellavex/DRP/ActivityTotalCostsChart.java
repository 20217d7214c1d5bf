/*
 * Shows a project's cost breakdown for a date range. onCreate wires the views, then getSums asks
 * the server for per-category costs and the total, fills mCostsList and pieColors, and calls
 * updateUI. updateUI either shows an empty message or feeds the list to the pie chart, a
 * hand-built legend and the TableAdapter rows. After a successful load, mCostsList ends with one
 * added total row. The chart, legend and colors use every entry except that last one, while the
 * table shows all of them, total included.
 */
package com.mellavex.DRP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.mellavex.models.Cost;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityTotalCostsChart extends BaseActivity {

    private PieChart mPieChart;
    private ListView mListViewTable;
    private Activity mActivity;
    private Bundle mArgs;
    private List<Cost> mCostsList = new ArrayList<>();
    /**
     * Server total, used both as the last row's amount and as the denominator for every slice's
     * percent.
     */
    private double mSum;
    private TextView mTextViewError, mTextViewDate;
    /**
     * One ARGB color per chart slice, so its length is mCostsList.size() - 1.
     */
    private int[] pieColors;
    private LinearLayout mLinearData, mLinearChartLegends;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_total_costs_chart);
        // initializeFields must run first, because getSums reads mArgs and mActivity and the date
        // text needs mTextViewDate.
        initializeFields();
        getSums();
        // Joins four resource strings and the intent's startDate and endDate extras with spaces;
        // when ValueKeeper.getPhoneLanguage returns "fa", both dates go through
        // MethodHelper.convertGregDateToPersian first.
        mTextViewDate.setText(String.format("%s %s %s %s %s",
                getResources().getString(R.string.report),
                getResources().getString(R.string.from_date),
                ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage()).equals("fa") ?
                        MethodHelper.convertGregDateToPersian(getIntent().getStringExtra("startDate")) :
                        getIntent().getStringExtra("startDate"),
                getResources().getString(R.string.to_date),
                ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage()).equals("fa") ?
                        MethodHelper.convertGregDateToPersian(getIntent().getStringExtra("endDate")) :
                        getIntent().getStringExtra("endDate")));

        // Applies the app typeface to views that exist now; list rows and legend items created
        // later get their own call.
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;
        mPieChart = findViewById(R.id.pieChart);
        mListViewTable = findViewById(R.id.listView_table);
        mArgs = getIntent().getExtras();
        mTextViewError = findViewById(R.id.textView_message);
        mLinearData = findViewById(R.id.layout_data);
        mTextViewDate = findViewById(R.id.textView_date);
        mProgress = findViewById(R.id.progress);
        mLinearChartLegends = findViewById(R.id.layout_chart_legends);
    }

    private void getSums() {
        // Sends projectId, startDate, endDate and the stored token. enqueue runs the request off
        // the main thread, and Retrofit on Android delivers the callback on the main thread, so
        // the callback may touch views.
        Call<ResponseBody> call = ApiUtils.getAPIService().getTotalCostOfAllTables(
                mArgs.getString("projectId"),
                mArgs.getString("startDate"),
                mArgs.getString("endDate"),
                ValueKeeper.getToken(mActivity));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // Expected body is a JSON array: element 0 is an array of category objects
                        // with name, persianName, value and color, and element 1 is an object
                        // holding totalCost.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        mSum = jsonArray.getJSONObject(1).getLong("totalCost");
                        for (int i = 0; i < jsonArray.getJSONArray(0).length(); i++) {
                            // A category whose value, read as a long, is zero or less is dropped,
                            // so it gets no slice, legend item or table row.
                            if (jsonArray.getJSONArray(0).getJSONObject(i).getLong("value") > 0) {
                                mCostsList.add(new Cost(jsonArray.getJSONArray(0).getJSONObject(i).getString("name"),
                                        jsonArray.getJSONArray(0).getJSONObject(i).getString("persianName"),
                                        jsonArray.getJSONArray(0).getJSONObject(i).getDouble("value"),
                                        jsonArray.getJSONArray(0).getJSONObject(i).getString("color")));
                            }
                        }
                        // The total row is appended last. Its color is a decimal string that is
                        // never parsed as hex, because the color and legend loops stop before the
                        // last entry.
                        mCostsList.add(new Cost(getString(R.string.total_cost),
                                getString(R.string.total_cost),
                                mSum,
                                String.valueOf(mActivity.getResources().getColor(R.color.white))));
                        pieColors = new int[mCostsList.size() - 1];
                        for (int i = 0; i < mCostsList.size() - 1; i++) {
                            // Hex colors are parsed through Long because an eight-digit ARGB value
                            // such as "FF336699" exceeds int range. The cast keeps the low 32
                            // bits, which is the same ARGB int.
                            pieColors[i] = (int) Long.parseLong(mCostsList.get(i).getColorCode(), 16);
                        }
                        // Data exists when at least one category survived the filter. For example,
                        // three categories with one positive give size 2 and true, while all zero
                        // give size 1 and false.
                        updateUI(mCostsList.size() - 1 > 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void updateUI(boolean hasData) {
        mProgress.setVisibility(View.GONE);
        if (hasData) {
            mTextViewError.setVisibility(View.GONE);
            mLinearData.setVisibility(View.VISIBLE);
            setDataToPieChart(getPieEntry(mCostsList));
            mListViewTable.setAdapter(new TableAdapter(mCostsList));
        } else {
            mTextViewError.setVisibility(View.VISIBLE);
            mLinearData.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each category except the total into a slice whose value is its percent of mSum,
     * labelled with the Persian or default name by the same "fa" check as the table. Index i of
     * the result matches index i of costs and of pieColors.
     */
    private List<PieEntry> getPieEntry(List<Cost> costs) {
        final List<PieEntry> xEntry = new ArrayList<>();
        for (int i = 0; i < costs.size() - 1; i++) {
            if (ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage()).equals("fa")) {
                xEntry.add(new PieEntry((float) getPercent(costs.get(i).getCost(),
                        mSum),
                        costs.get(i).getPersianName()));
            } else {
                xEntry.add(new PieEntry((float) getPercent(costs.get(i).getCost(),
                        mSum),
                        costs.get(i).getName()));
            }
        }
        return xEntry;
    }

    private void setDataToPieChart(List<PieEntry> pieEntries) {

        // The label is null because the chart's own legend is disabled below.
        PieDataSet dataSet = new PieDataSet(pieEntries, null);
        dataSet.setValueTypeface(FontHelper.getTypeFace(mActivity));
        dataSet.setColors(pieColors);
        PieData data = new PieData(dataSet);
        data.setValueTypeface(FontHelper.getTypeFace(mActivity));
        data.setValueTextSize(15);
        mPieChart.setUsePercentValues(true);
        mPieChart.notifyDataSetChanged();
        mPieChart.invalidate();
        mPieChart.setCenterTextTypeface(FontHelper.getTypeFace(mActivity));
        Legend legend = mPieChart.getLegend();
        legend.setEnabled(false);

        mPieChart.setBackgroundColor(getResources().getColor(R.color.white));
        mPieChart.setDescription(null);
        mPieChart.setData(data);

        // Builds the legend by hand, with one inflated row per slice. Each color comes from
        // mCostsList at the same index, which lines up because getPieEntry keeps the order and
        // skips only the total.
        for(int i=0; i<pieEntries.size(); i++){
            View v = View.inflate(mActivity, R.layout.chart_legend, null);
            ImageView imageViewColor = v.findViewById(R.id.color);
            TextView textViewTitle = v.findViewById(R.id.title);
            imageViewColor.setBackgroundColor((int) Long.parseLong(mCostsList.get(i).getColorCode(),16));
            textViewTitle.setText(pieEntries.get(i).getLabel());
            mLinearChartLegends.addView(v);
            FontHelper.applyTypefaceToAll(v, mActivity);
        }
    }

    /**
     * Returns count as a percent of sum, or 0 when sum is zero or negative so nothing is divided
     * by zero; for example, 250 of 1000 gives 25.
     */
    private double getPercent(double count, double sum) {
        if (sum > 0) {
            return (count * 100 / sum);
        } else {
            return 0;
        }
    }

    /**
     * Lists every entry of the given list, total included, as name and amount rows.
     */
    private class TableAdapter extends BaseAdapter {
        private List<Cost> mCostList;

        TableAdapter(List<Cost> results) {
            mCostList = results;
        }


        @Override
        public int getCount() {
            if (mCostList == null) {
                return 0;
            } else {
                return mCostList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return mCostList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is not reused; the holder only
            // groups the two lookups.
            ViewHolder holder = new ViewHolder();
            View v = View.inflate(mActivity, R.layout.contructor_table_list_item, null);
            holder.textViewItemName = v.findViewById(R.id.textView_itemName);
            holder.textViewCost = v.findViewById(R.id.textView_cost);
            if (ValueKeeper.getPhoneLanguage(mActivity, Locale.getDefault().getLanguage()).equals("fa")) {
                holder.textViewItemName.setText(mCostList.get(position).getPersianName());
            } else {
                holder.textViewItemName.setText(mCostList.get(position).getName());
            }
            // Amounts use US grouping whatever the app language: 1234567.0 shows as "1,234,567"
            // and 1234.5 as "1,234.5".
            holder.textViewCost.setText(NumberFormat.getNumberInstance(Locale.US)
                    .format(mCostList.get(position).getCost()));

            // the last row holds the total and is highlighted
            if (position == mCostList.size() - 1) {
                v.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                holder.textViewCost.setTextColor(mActivity.getResources().getColor(R.color.white));
                holder.textViewItemName.setTextColor(mActivity.getResources().getColor(R.color.white));
            }

            FontHelper.applyTypefaceToAll(v, mActivity);
            return v;
        }

        private class ViewHolder {
            private TextView textViewCost;
            private TextView textViewItemName;
        }
    }
}
