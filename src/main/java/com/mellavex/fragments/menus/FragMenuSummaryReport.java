/*
 * Shows a two-column grid of summary-report categories for one project, filtered by the user's
 * access level, plus start and end date pickers. The access level comes from the fragment
 * arguments or, if absent, from a network call, and the grid is built from it. Tapping a category
 * checks the date range, fills an Intent, and requests the summary from the server. The three-part
 * JSON reply is written into four local database tables named after the category, and then the
 * report activity is started. Fields such as intent, tableName and the JSON parts carry state
 * between the click, the network callback and the table writing.
 */
package com.mellavex.fragments.menus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.reports.ActivityReportTest;
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.MenuSummeryItem;
import com.mellavex.database.Database;
import com.mellavex.tools.DataBase.Insert;
import com.mellavex.tools.DataBase.InsertBatch;
import com.mellavex.tools.DataBase.Table;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ItemSummeryType;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RecyclerViewItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragMenuSummaryReport extends Fragment {

    private Activity mActivity;


    /**
     * Rebuilt on every fillMenu call; its click callback maps a grid position back to the category
     * type in menuItems.
     */
    private Adapter mRecyclerAdapter;

    private RecyclerView mRecyclerViewMenu;
    private TextView mTextViewProjectName;
    private Button mButtonStartDate, mButtonEndDate;

    /**
     * The same list instance is handed to the adapter, so the grid shows whatever fillMenu last
     * put here.
     */
    private ArrayList<MenuSummeryItem> menuItems = new ArrayList<>();

    /**
     * The fragment's arguments bundle; getAccessLevel also writes results back into it so later
     * reads of the arguments see them.
     */
    private Bundle args;

    private String projectId, projectName;
    private AccessLevel accessLevel;
    /**
     * Built in selectItem and launched only from the getReports success callback, after the tables
     * are written.
     */
    private Intent intent;
    /**
     * Enum name of the selected category; createTable uses it as the base name for all four
     * tables, so it must be set before getReports runs.
     */
    private String tableName;
    /**
     * The three parts of the summary reply: index 1 (row values), index 0 (field descriptions
     * whose keys become column names) and index 2 (which fields can be summed).
     */
    private JSONArray arrayValues;
    private JSONObject objectFields;
    private JSONObject objectHasSum;
    /**
     * Gregorian date strings sent to the server; both default to the current date, so the range is
     * valid until the user changes one.
     */
    private String startDate, endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_report_menu, container, false);
        // Must run first: it sets mActivity, args and accessLevel, which everything below relies
        // on.
        initializeFields(view);


        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);

        // A level passed in the arguments skips the network call; otherwise fillMenu runs from the
        // getAccessLevel callback once the level arrives.
        if (accessLevel == null) {
            getAccessLevel();
        } else {
            fillMenu();
        }

        mButtonStartDate.setOnClickListener(view1 -> {
            DateSelectorDialog dateSelectorDialog = DateSelectorDialog.newInstance(null, null, null);
            dateSelectorDialog.show(getFragmentManager(), "");
            dateSelectorDialog.setOnDatePicked(date -> {
                // Future dates are rejected with a toast and leave startDate unchanged; the stored
                // value stays Gregorian while only the button text is shown in the Persian
                // calendar for the "fa" language.
                if (!MethodHelper.IsFutureDate(date)) {
                    startDate = MethodHelper.setDateToGregDateString(date);
                    mButtonStartDate.setText("");
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                        mButtonStartDate.setText(MethodHelper.convertGregDateToPersian(startDate, "/"));
                    } else {
                        mButtonStartDate.setText(startDate);
                    }
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);
                }
            });
        });
        mButtonEndDate.setOnClickListener(view1 -> {
            DateSelectorDialog dateSelectorDialog = DateSelectorDialog.newInstance(null, null, null);
            dateSelectorDialog.show(getFragmentManager(), "");
            dateSelectorDialog.setOnDatePicked(date -> {
                // Same rules as the start date picker; the order of the two dates is not checked
                // here but in IsErrorTime when a category is tapped.
                if (!MethodHelper.IsFutureDate(date)) {
                    endDate = MethodHelper.setDateToGregDateString(date);
                    mButtonEndDate.setText("");
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                        mButtonEndDate.setText(MethodHelper.convertGregDateToPersian(endDate, "/"));
                    } else {
                        mButtonEndDate.setText(endDate);
                    }
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);
                }
            });
        });

        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));

        return view;
    }

    /**
     * Replaces the menu contents with the categories allowed by accessLevel and installs a fresh
     * adapter on a two-column grid layout.
     */
    private void fillMenu() {
        menuItems.clear();
        menuItems.addAll(getMenuTitlesList());
        mRecyclerAdapter = new Adapter(menuItems, false);
        mRecyclerAdapter.setItemClick(position -> {
            selectItem(menuItems.get(position).getItem());
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerViewMenu.setLayoutManager(gridLayoutManager);
        mRecyclerViewMenu.setAdapter(mRecyclerAdapter);
    }

    /**
     * Fetches the access level for the project and the stored token, showing a loading dialog for
     * the call.
     */
    private void getAccessLevel() {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().
                getAccessLevelByProjectIdAndTokenUserId(args.getString("projectId"),
                        ValueKeeper.getToken(mActivity)).enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(Call<AccessLevel> call, Response<AccessLevel> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    accessLevel = response.body();
                    // Storing the level in args lets initializeFields pick it up on a later
                    // onCreateView and skip this request.
                    args.putSerializable("accessLevel", accessLevel);
                    fillMenu();
                } else {
                    // A 404 only records a fullAccess flag in the arguments; any other error
                    // status goes to the shared failure handler.
                    if (response.code() == 404)
                        args.putBoolean("fullAccess", true);
                    else
                        MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<AccessLevel> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds the category list in a fixed order, one item per permission, taking icons by position
     * from the summery_report_menu_icons array (indices 0 to 8). A null access level yields an
     * empty list.
     */
    private ArrayList<MenuSummeryItem> getMenuTitlesList() {
        ArrayList<MenuSummeryItem> menuItems = new ArrayList<>();
        TypedArray ta = mActivity.getResources().obtainTypedArray(R.array.summery_report_menu_icons);

        if (accessLevel != null) {
            // Weather access adds two items: plain weather and atmosphere status.
            if (accessLevel.getWeatherAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.weather), true, ActivityReportTest.class, ta.getResourceId(0, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_WEATHER);
                menuItems.add(item);

                item = new MenuSummeryItem(mActivity.getString(R.string.atmosphere_status), true, ActivityReportTest.class, ta.getResourceId(1, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_WEATHER_ATMOSPHERE);
                menuItems.add(item);
            }
            if (accessLevel.getContructorAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.contructor), true, ActivityReportTest.class, ta.getResourceId(2, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_CONTRACTOR);
                menuItems.add(item);
            }
            if (accessLevel.getStaffAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.staff), true, ActivityReportTest.class, ta.getResourceId(3, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_STAFF);
                menuItems.add(item);
            }
            if (accessLevel.getDailyWorkerAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.daily_worker), true, ActivityReportTest.class, ta.getResourceId(4, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_DAILY_WORKER);
                menuItems.add(item);
            }
            if (accessLevel.getToolAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.tool), true, ActivityReportTest.class, ta.getResourceId(5, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_TOOLS);
                menuItems.add(item);
            }
            // Material access gates both the enter-material item here and the exit-material item
            // below.
            if (accessLevel.getMaterialAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.enter_material), true, ActivityReportTest.class, ta.getResourceId(6, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_ENTER_MATERIAL);
                menuItems.add(item);
            }
            if (accessLevel.getMaterialAccess()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.exit_material), true, ActivityReportTest.class, ta.getResourceId(7, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_EXIT_MATERIAL);
                menuItems.add(item);
            }
            if (accessLevel.getOperationLicense()) {
                MenuSummeryItem item = new MenuSummeryItem(mActivity.getString(R.string.license), true, ActivityReportTest.class, ta.getResourceId(8, 0), "");
                item.setItem(ItemSummeryType.SUMMERY_OPERATION_LISENCE);
                menuItems.add(item);
            }
        }

        return menuItems;
    }

    /**
     * Blocks the request when the end date is before the start date; otherwise prepares the Intent
     * extras and asks for the summary.
     */
    private void selectItem(ItemSummeryType item) {

        if (IsErrorTime())
            MethodHelper.showToast(mActivity, getString(R.string.end_date_must_be_greater_than_start_time), Toast.LENGTH_SHORT);
        else {

            intent = new Intent(mActivity, ActivityReportTest.class);
            intent.putExtra("projectId", projectId);
            intent.putExtra("projectName", projectName);

            // The enum name doubles as the local table name and the modelName extra passed to the
            // report activity.
            tableName = item.name();
            intent.putExtra("modelName", tableName);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);

            // The server is sent the category's ordinal as a string, so reordering ItemSummeryType
            // constants changes what is requested.
            getReports(item.ordinal() + "", item.name());
        }
    }

    /**
     * Binds views, reads the arguments, sets both dates to today and hides the activity's verify
     * and screenshot-independent toolbar elements.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mRecyclerViewMenu = view.findViewById(R.id.recycler_view_menu);
        mTextViewProjectName = view.findViewById(R.id.text_view_project_name_title);
        mButtonStartDate = view.findViewById(R.id.button_start_date);
        mButtonEndDate = view.findViewById(R.id.button_end_date);
        args = getArguments();
        ((TextView) mActivity.findViewById(R.id.toolbar_text_view_menu)).setText(R.string.reports_menu);
        mTextViewProjectName.setText(args.getString("projectName"));

        startDate = MethodHelper.getCurrentDate();
        endDate = MethodHelper.getCurrentDate();

        // Buttons show Persian-calendar dates only for the "fa" phone language; the fields keep
        // Gregorian strings either way.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mButtonStartDate.setText(MethodHelper.convertGregDateToPersian(startDate, "/"));
            mButtonEndDate.setText(MethodHelper.convertGregDateToPersian(endDate, "/"));
        } else {
            mButtonStartDate.setText(startDate);
            mButtonEndDate.setText(endDate);
        }

        projectId = getArguments().getString("projectId");
        projectName = getArguments().getString("projectName");
        // May be null, which makes onCreateView fetch the level from the server.
        accessLevel = (AccessLevel) getArguments().getSerializable("accessLevel");

        view.findViewById(R.id.appBar_layout).setVisibility(View.GONE);
        view.findViewById(R.id.linear_select_date).setVisibility(View.VISIBLE);
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * Requests the summary for the current date range; on success the tables are written and then
     * the prepared intent is started.
     */
    private void getReports(String modelName, String item) {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().
                getSummary(modelName, projectId, startDate, endDate, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The body must be a JSON array with an object at 0, an array at 1
                                // and an object at 2; a shorter or differently shaped array
                                // throws, and the catch only hides the loading dialog, so no
                                // report opens.
                                JSONArray array = new JSONArray(response.body().string());
                                objectFields = array.getJSONObject(0);
                                arrayValues = array.getJSONArray(1);
                                objectHasSum = array.getJSONObject(2);
                                // Tables are filled before startActivity so they are in place when
                                // the report activity starts.
                                createTable();
                                MessageBox.hideLoading(mActivity);
                                startActivity(intent);
                            } catch (Exception e) {
                                MessageBox.hideLoading(mActivity);
                                e.printStackTrace();
                            }
                        } else {
                            MessageBox.hideLoading(mActivity);
                            // A non-success status shows a fixed toast and then the shared failure
                            // handling.
                            MethodHelper.showToast(mActivity, "موردی یافت نشد", Toast.LENGTH_SHORT);
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Creates (or reuses) four tables named after tableName and replaces their contents: the row
     * values, the single field-description row, the single summable-flags row, and the date range.
     * Clearing before insert means each request overwrites the last one for that category.
     */
    private void createTable() {

        // Columns are an INTEGER id plus one TEXT column per key of objectFields.
        Table.generate(mActivity, tableName).addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT").createTable();
        Database.getInstance(mActivity).clearTable(tableName);
        InsertBatch.into(mActivity, tableName).addValues(arrayValues).insert();

        // The _Fields and _Summable tables use the same columns as the main table, so each holds
        // one row keyed by the same field names.
        Table.generate(mActivity, tableName + "_Fields").addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT").createTable();
        Database.getInstance(mActivity).clearTable(tableName + "_Fields");
        Insert.into(mActivity, tableName + "_Fields").addValue(objectFields).insert();

        Table.generate(mActivity, tableName + "_Summable").addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT").createTable();
        Database.getInstance(mActivity).clearTable(tableName + "_Summable");
        Insert.into(mActivity, tableName + "_Summable").addValue(objectHasSum).insert();


        // Dates are stored converted to the Persian calendar, unlike the Gregorian strings sent to
        // the server.
        Table.generate(mActivity, tableName + "_ReportDate").addColumn("id", "INTEGER")
                .addColumn("startDate", "STRING").addColumn("endDate", "STRING")
                .createTable();
        Database.getInstance(mActivity).clearTable(tableName + "_ReportDate");
        Insert.into(mActivity, tableName + "_ReportDate")
                .addValue("startDate", MethodHelper.convertGregDateToPersian(startDate))
                .addValue("endDate", MethodHelper.convertGregDateToPersian(endDate))
                .insert();
    }

    /**
     * Lists the keys of objectFields in the JSONObject's iteration order; called for each of the
     * three data tables, so all three get the same column set.
     */
    private List<String> getHeaders() {
        List<String> headers = new ArrayList<>();
        Iterator<String> iterator = objectFields.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            headers.add(key);
        }

        return headers;
    }

    /**
     * Returns true only when the end date falls strictly before the start date. Both dates get a
     * midnight time appended before parsing, so equal dates compare equal and pass; for example a
     * start one day after the end gives an end time 24 hours smaller and returns true.
     */
    public boolean IsErrorTime() {
        boolean isError = false;
        String dateStart = startDate + " " +"00:00:00";
        String dateStop = endDate + " " + "00:00:00";
        Calendar startDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();

            startDateCalendar = MethodHelper.setDateToCalendar(dateStart);
            endDateCalendar = MethodHelper.setDateToCalendar(dateStop);
            if (endDateCalendar.getTimeInMillis() < startDateCalendar.getTimeInMillis())
                isError = true;


        return isError;
    }

    /**
     * Grid adapter for category tiles; the badge with an unverified count is shown only when
     * showBadge is true, and fillMenu passes false.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private List<MenuSummeryItem> mItems;
        private RecyclerViewItemClick itemClick;
        private boolean showBadge;

        Adapter(List<MenuSummeryItem> items, boolean showBadge) {
            this.mItems = items;
            this.showBadge = showBadge;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new ViewHolder(View.inflate(parent.getContext(), R.layout.info_menu_item, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads the item through getAdapterPosition rather than the position parameter.
            holder.title.setText(mItems.get(holder.getAdapterPosition()).getName());
            holder.icon.setImageResource(mItems.get(holder.getAdapterPosition()).getIcon());
            if (showBadge) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(String.valueOf(mItems.get(holder.getAdapterPosition()).getUnverifiedCount()));
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return mItems == null ? 0 : mItems.size();
        }

        void setItemClick(RecyclerViewItemClick itemClick) {
            this.itemClick = itemClick;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title, badge;
            private ImageView icon;
            private View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text_view_title);
                badge = itemView.findViewById(R.id.text_view_count);
                icon = itemView.findViewById(R.id.image_view_icon);
                divider = itemView.findViewById(R.id.divider);
                // Clicks are forwarded as the current adapter position and ignored until a click
                // callback is set.
                itemView.setOnClickListener(view -> {
                    if (itemClick != null) {
                        itemClick.onClick(getAdapterPosition());
                    }
                });
                FontHelper.applyTypefaceToAll(itemView, mActivity);
            }
        }
    }
}
