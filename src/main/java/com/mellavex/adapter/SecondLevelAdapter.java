/*
 * Builds the two levels of an expandable drawer. Each group is a company titled with its name and
 * active and total user counts, and its children are that company's projects, taken from the
 * parallel list at the same index. The current company and project, as read from ValueKeeper, are
 * marked with a circle icon. Tapping a project stores the company id, name, project permission,
 * project id and name in ValueKeeper, passes every local Database table to deleteTable, then
 * starts ActivityLoading in a new, cleared task. mCompaniesProjectsList needs an entry for every
 * company index, since group views and child counts read it by group position.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.models.Company;
import com.mellavex.database.Database;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelAdapter extends BaseExpandableListAdapter {

    private Activity mActivity;
    /**
     * Parallel to mCompaniesList: entry i holds the projects of company i.
     */
    private ArrayList<List<Company.Project>> mCompaniesProjectsList;
    private ArrayList<Company> mCompaniesList;

    public SecondLevelAdapter(Activity activity, ArrayList<Company> companiesList,
                              ArrayList<List<Company.Project>> companiesProjectsList) {

        mActivity = activity;
        mCompaniesProjectsList = companiesProjectsList;
        mCompaniesList = companiesList;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mCompaniesList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        // Only the company list is null-checked; getChildrenCount and getGroupView read the
        // project list directly.
        return mCompaniesList != null ? mCompaniesList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // A new view and holder are made on every call and convertView is ignored, so the holder
        // only groups the lookups and is never reused.
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_drawer, null);
        holder.linearLayoutCompat = view.findViewById(R.id.linearItem);
        holder.imageViewArrow = view.findViewById(R.id.ItemArrow);
        holder.imageViewIcon = view.findViewById(R.id.ItemIcon);
        holder.textViewTitle = view.findViewById(R.id.itemTitle);

        Company company = (Company) getGroup(groupPosition);

        // For example, a company named Alpha with 3 active users out of 5 shows "Alpha (3/5)".
        String companyURLAndCount = String.format("%s (%s/%s)", company.getName(), company.getActiveUserCount(), company.getUserCount());
        holder.textViewTitle.setText(companyURLAndCount);
        holder.textViewTitle.setTextColor(mActivity.getResources().getColor(R.color.text_orange));
        holder.linearLayoutCompat.setPadding(0, 0, 30, 0);

        // The match with the stored company id ignores case; the icon is made visible only on a
        // match, otherwise it keeps the layout's default.
        if (company.getId().equalsIgnoreCase(ValueKeeper.getCompanyId(mActivity))) {
            holder.imageViewIcon.setVisibility(View.VISIBLE);
            holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_circle));
        }

        // The arrow points up while the group is expanded and down while it is collapsed.
        if (isExpanded) {
            holder.imageViewArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
        }else {
            holder.imageViewArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
        }

        if (mCompaniesList.size() == 0){
            holder.imageViewArrow.setVisibility(View.INVISIBLE);
        }

        // A company with no projects hides its arrow, as there is nothing to expand.
        if (mCompaniesProjectsList.get(groupPosition).size() == 0){
            holder.imageViewArrow.setVisibility(View.INVISIBLE);
        }

        FontHelper.applyTypefaceToAll(view,mActivity);

        return view;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mCompaniesProjectsList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // The child id is its position within its own group, so children of different companies
        // share ids.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return mCompaniesProjectsList.get(groupPosition).size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_drawer, null);
        holder.linearLayoutCompat = view.findViewById(R.id.linearItem);
        holder.textViewTitle = view.findViewById(R.id.itemTitle);
        holder.imageViewIcon = view.findViewById(R.id.ItemIcon);


        List<Company.Project> projectList = mCompaniesProjectsList.get(groupPosition);
        holder.textViewTitle.setText(projectList.get(childPosition).getName());
        holder.textViewTitle.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));
        // Smaller text and a wider right padding (60 against 30 for companies) set projects apart
        // from their company.
        holder.textViewTitle.setTextSize(13);
        holder.linearLayoutCompat.setPadding(0, 0, 60, 0);

        // Same case-insensitive match, here against the stored project id.
        if (projectList.get(childPosition).getId().equalsIgnoreCase(ValueKeeper.getProjectId(mActivity))) {
            holder.imageViewIcon.setVisibility(View.VISIBLE);
            holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_circle));
        }

        view.setOnClickListener(view1 -> {

            holder.textViewTitle.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));
            // All selection values are stored before the tables are cleared and ActivityLoading is
            // started.
            ValueKeeper.setCompanyId(mCompaniesList.get(groupPosition).getId(), true, mActivity);
            // A company with no user access entries throws here; the user then has no project
            // permission in it.
            try {
                // Only the first user access entry of the company is read for the project
                // permission.
                ValueKeeper.setAllowedToAddProject(mCompaniesList.get(groupPosition).getUserAccess().get(0).getProjectManagement(),mActivity);

            } catch (Exception e) {
                ValueKeeper.setAllowedToAddProject(false, mActivity);
            }
            ValueKeeper.setCompanyName(mCompaniesList.get(groupPosition).getName(), true, mActivity);
            ValueKeeper.setProjectId(projectList.get(childPosition).getId(), true, mActivity);
            ValueKeeper.setProjectName(projectList.get(childPosition).getName(), true, mActivity);

            cleanDataBase();

            Intent intent = new Intent(mActivity, ActivityLoading.class);
            // NEW_TASK with CLEAR_TASK makes ActivityLoading the root of a fresh task and finishes
            // every activity already in it, including this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);

        });
        FontHelper.applyTypefaceToAll(view,mActivity);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    private void cleanDataBase() {

        // The table names are read once, then each is passed in turn to deleteTable.
        List<String> tableNames = Database.getInstance(mActivity).getTablesNames();

        for (int i = 0; i < tableNames.size(); i++) {

            Database.getInstance(mActivity).deleteTable(tableNames.get(i));
        }
    }

    /**
     * Holds the row's looked-up views; group rows fill all four fields, project rows leave
     * imageViewArrow unset.
     */
    public class ViewHolder {

        private LinearLayoutCompat linearLayoutCompat;
        private TextView textViewTitle;
        private AppCompatImageView imageViewArrow;
        private AppCompatImageView imageViewIcon ;
    }
}
