/*
 * Shows a list of operation records passed in through the launching Intent, with an optional
 * heading for the date range. onCreate first calls initializeFields so the recycler, the layout
 * manager and the activity reference exist. It then attaches the layout manager, an adapter built
 * from the "array" extra, and a divider that follows the layout manager's orientation. Last, it
 * applies the typeface to the window's view tree.
 */
package com.mellavex.DRP.reports;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.adapter.AdapterFullOperation;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;

import java.util.List;

public class ActivityReportFullOperation extends BaseActivity {

    private TextView mTextViewReportDate;
    private RecyclerView mRecycler;
    private LinearLayoutManager mLayoutManager;
    private Activity mActivity;
    private String startDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reports_full_operation);

        // Must run before the next line, because mRecycler and mLayoutManager stay null until
        // initializeFields assigns them.
        initializeFields();
        mRecycler.setLayoutManager(mLayoutManager);

        // getExtras() is used without a null check, so the launching Intent must carry extras with
        // a Serializable List under "array". The raw List cast is why the unchecked warning is
        // suppressed.
        @SuppressWarnings("unchecked")
        AdapterFullOperation adapter = new AdapterFullOperation(
                mActivity, (List) getIntent().getExtras().getSerializable("array"));
        mRecycler.setAdapter(adapter);

        // The divider takes the layout manager's orientation (vertical for a default
        // LinearLayoutManager), so the lines fall between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecycler.getContext(), mLayoutManager.getOrientation()
        );
        mRecycler.addItemDecoration(dividerItemDecoration);

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;

        mRecycler = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity);

        mTextViewReportDate = findViewById(R.id.textViewReportDate);

        startDate = getIntent().getExtras().getString("startDate");
        endDate = getIntent().getExtras().getString("endDate");
        // The heading is set only when both extras are present; otherwise the text view keeps its
        // layout text. With both set it reads as the from-label, the start date, the to-label,
        // then the end date, separated by spaces.
        if (startDate != null && endDate != null) {
            mTextViewReportDate.setText(String.format(
                    "%s %s %s %s",
                    getString(R.string.report_from_date), startDate,
                    getString(R.string.report_to_date), endDate));
        }
    }
}
