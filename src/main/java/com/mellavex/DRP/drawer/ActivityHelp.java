/*
 * Shows help entries as a list. onCreate binds the views and reads an array of Help objects from a
 * bundled raw JSON resource. It hands that array to an AdpHelp adapter and draws dividers between
 * the rows.
 */
package com.mellavex.DRP.drawer;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.adapter.AdpHelp;
import com.mellavex.models.Help;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.Utils;

public class ActivityHelp extends BaseActivity {

    private Activity mActivity;

    private RecyclerView mRecyclerHelp;

    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // Must run first, because the lines below use the mRecyclerHelp and mLayoutManager it
        // assigns.
        initializeFields();

        mRecyclerHelp.setLayoutManager(mLayoutManager);
        AdpHelp adpHelp = new AdpHelp(mActivity,
                Utils.readJsonFromRawResources(getResources().openRawResource(R.raw.help), Help[].class));
        mRecyclerHelp.setAdapter(adpHelp);

        // The divider takes the layout manager's orientation, so lines fall between the list's
        // rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerHelp.getContext(),
                mLayoutManager.getOrientation());
        mRecyclerHelp.addItemDecoration(dividerItemDecoration);

    }

    private void initializeFields() {

        mActivity = this;

        mRecyclerHelp = findViewById(R.id.recycler_help);

        mLayoutManager = new LinearLayoutManager(mActivity);
    }
}
