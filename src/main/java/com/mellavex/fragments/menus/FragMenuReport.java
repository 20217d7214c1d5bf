/*
 * Shows a two-column grid of report types for one project, filtered by the user's access level,
 * above start and end date buttons. The access level comes from the fragment arguments or, if
 * absent, from an API call made before the grid is built. Tapping an item checks the date range,
 * then does one of three things: opens the image report, fetches full operation license data for
 * its own activity, or fetches a generic report. For a generic report, the JSON answer is written
 * into local tables named after the item type before the report activity opens. The shared fields
 * intent, tableName, objectFields, arrayValues and objectHasSum are filled by selectItem and
 * getReports and read later by createTable and getHeaders, so that order must hold.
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

import com.mellavex.DRP.ActivityImageReports;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.reports.ActivityReportFullOperation;
import com.mellavex.DRP.reports.ActivityReportTest;
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.FullOperationLicense;
import com.mellavex.models.MenuItem;
import com.mellavex.database.Database;
import com.mellavex.tools.DataBase.Insert;
import com.mellavex.tools.DataBase.InsertBatch;
import com.mellavex.tools.DataBase.Table;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ItemType;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RecyclerViewItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment holding the report menu; it depends on running inside ActivityMain, whose toolbar
 * buttons it hides.
 */
public class FragMenuReport extends Fragment {

    private Activity mActivity;
    private RecyclerView mRecyclerViewMenu;
    private TextView mTextViewProjectName;
    /**
     * Both dates hold Gregorian strings made by MethodHelper and start as today; the buttons show
     * them converted to Persian when the phone language is "fa", while requests always send the
     * Gregorian form.
     */
    private String startDate, endDate, projectId, projectName;
    /**
     * Null until read from the arguments or the API; while null, getMenuTitlesList returns an
     * empty list, so the grid stays empty.
     */
    private AccessLevel accessLevel;
    private Adapter mRecyclerAdapter;
    /**
     * Built in selectItem for generic reports but started only after getReports has stored the
     * report tables.
     */
    private Intent intent;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    private Button mButtonStartDate, mButtonEndDate;
    private Bundle args;
    /**
     * Enum name of the chosen ItemType, used as the base name of the four local tables createTable
     * writes.
     */
    private String tableName;
    /**
     * Parts of the last generic report response: objectFields is element 0, objectHasSum is
     * element 2.
     */
    private JSONObject objectFields, objectHasSum;
    private JSONArray arrayValues;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeFields must run before anything else here, because it sets mActivity, args and
        // accessLevel, which every later step reads.
        View view = inflater.inflate(R.layout.frag_report_menu, container, false);
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // An access level passed in the arguments builds the menu at once; otherwise the menu is
        // built only in the API callback.
        if (accessLevel == null) {
            getAccessLevel();
        } else {
            fillMenu();
        }
        // The start date picker refuses future dates with a toast. It does not compare the date
        // with endDate; that check happens on item tap through IsErrorTime.
        mButtonStartDate.setOnClickListener(v -> {
            DateSelectorDialog selector = DateSelectorDialog.newInstance(null, null, null);
            selector.show(getFragmentManager(), "");
            selector.setOnDatePicked(getDate -> {
                if (!MethodHelper.IsFutureDate(getDate)) {
                    startDate = MethodHelper.setDateToGregDateString(getDate);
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

        // Same flow as the start button, writing endDate instead.
        mButtonEndDate.setOnClickListener(v -> {
            DateSelectorDialog selector = DateSelectorDialog.newInstance(null, null, null);
            selector.show(getFragmentManager(), "");
            selector.setOnDatePicked(getDate -> {
                if (!MethodHelper.IsFutureDate(getDate)) {
                    endDate = MethodHelper.setDateToGregDateString(getDate);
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

        FontHelper.applyTypefaceToAll(view,FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Refills the existing menuItems list rather than replacing it. The adapter keeps the same
     * list object, and the click handler looks items up in menuItems by position, so both must
     * stay the same list.
     */
    private void fillMenu() {
        menuItems.clear();
        menuItems.addAll(getMenuTitlesList());
        mRecyclerAdapter = new Adapter(menuItems, false);
        // The clicked position maps back through menuItems to its ItemType, so grid order is the
        // order getMenuTitlesList produced.
        mRecyclerAdapter.setItemClick(position -> {
            MenuItem menuItem = menuItems.get(position);
            selectItem(menuItem.getItem());
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerViewMenu.setLayoutManager(gridLayoutManager);
        mRecyclerViewMenu.setAdapter(mRecyclerAdapter);
    }


    /**
     * Fetches the access level for the project in the arguments, using the stored token, behind a
     * loading dialog.
     */
    private void getAccessLevel() {
      MessageBox.showLoading(mActivity,"","",true);

        ApiUtils.getAPIService().getAccessLevelByProjectIdAndTokenUserId(args.getString("projectId"), ValueKeeper.getToken(mActivity)).enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(Call<AccessLevel> call, Response<AccessLevel> response) {
                MessageBox.hideLoading(mActivity,true);
                if (response.isSuccessful()) {
                    // Saving the result into the argument Bundle lets a recreated view pick it up
                    // in initializeFields without another request.
                    accessLevel = response.body();
                    args.putSerializable("accessLevel", accessLevel);
                    fillMenu();
                } else if (response.code() == 404) {
                    args.putBoolean("fullAccess", true);

                } else
                    MethodHelper.handleFailed(mActivity, response);

            }

            @Override
            public void onFailure(Call<AccessLevel> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Adds one item per true access flag, in a fixed order that becomes the grid order. Each icon
     * is read from the report_menu_icons array by index, and getResourceId falls back to 0 when
     * that index has no resource.
     */
    private ArrayList<MenuItem> getMenuTitlesList() {
        ArrayList<MenuItem> list = new ArrayList<>();
        TypedArray icons = mActivity.getResources().obtainTypedArray(R.array.report_menu_icons);
        if (accessLevel != null) {
            if (accessLevel.getWeatherAccess()) {//آب و هوا
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.weather), true, ActivityReportTest.class, icons.getResourceId(0, 0), "");
                menuItem.setItem(ItemType.WEATHER);
                list.add(menuItem);
            }
            if (accessLevel.getContructorAccess()) {//پيمانکار
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.contructor), true, ActivityReportTest.class, icons.getResourceId(1, 0), "");
                menuItem.setItem(ItemType.CONTRACTOR);
                list.add(menuItem);
            }
            if (accessLevel.getDailyWorkerAccess()) {//کادر کارگري
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.daily_worker), true, ActivityReportTest.class, icons.getResourceId(2, 0), "");
                menuItem.setItem(ItemType.DAILY_WORKER);
                list.add(menuItem);
            }
            if (accessLevel.getStaffAccess()) {//کادر  اداري
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.staff), true, ActivityReportTest.class, icons.getResourceId(3, 0), "");
                menuItem.setItem(ItemType.STAFF);
                list.add(menuItem);
            }
            if (accessLevel.getToolAccess()) {//ابزار الآت
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.tool), true, ActivityReportTest.class, icons.getResourceId(4, 0), "");
                menuItem.setItem(ItemType.TOOLS);
                list.add(menuItem);
            }
            if (accessLevel.getMaterialAccess()) {//متریال
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.material), true, ActivityReportTest.class, icons.getResourceId(5, 0), "");
                menuItem.setItem(ItemType.MATERIAL);
                list.add(menuItem);
            }
            if (accessLevel.getFundPaymentAccess()) {//پرداختی
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.funds_payment_title), true, ActivityReportTest.class, icons.getResourceId(6, 0), "");
                menuItem.setItem(ItemType.FUNDS_PAYMENT);
                list.add(menuItem);
            }
            if (accessLevel.getProjectsFinanceInfoAccess()) {//اطلاعات مالی
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.finance_info), true, ActivityReportTest.class, icons.getResourceId(7, 0), "");
                menuItem.setItem(ItemType.FINANCE_INFO);
                list.add(menuItem);
            }
            if (accessLevel.getSessionAccess()) {//صورتجلسه ها
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.meeting), true, ActivityReportTest.class, icons.getResourceId(9, 0), "");
                menuItem.setItem(ItemType.SESSIONS);
                list.add(menuItem);
            }
            if (accessLevel.getProblemAccess()) {//مشکلات
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.problems), true, ActivityReportTest.class, icons.getResourceId(10, 0), "");
                menuItem.setItem(ItemType.PROBLEMS);
                list.add(menuItem);
            }
            if (accessLevel.getReminderAccess()) {//یادآوری ها
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.reminder), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
                menuItem.setItem(ItemType.REMINDERS);
                list.add(menuItem);
            }
            if (accessLevel.getPictureAccess()) {//تصاویر
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.images), true, ActivityImageReports.class, icons.getResourceId(11, 0), "");
                menuItem.setItem(ItemType.PICTURES);
                list.add(menuItem);
            }
            if (accessLevel.getProgressAccess()) {//پیشرفت ساخت
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.progress), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
                menuItem.setItem(ItemType.PROGRESS);
                list.add(menuItem);
            }
            if (accessLevel.getLetterAccess()) {//نامه نگاری
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.letters), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
                menuItem.setItem(ItemType.LETTERS);
                list.add(menuItem);
            }
            if (accessLevel.getEffectiveActionAccess()) {//اقدامات موثر
                MenuItem menuItem = new MenuItem(mActivity.getString(R.string.effective_actions), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
                menuItem.setItem(ItemType.EFFECTIVE_ACTIONS);
                list.add(menuItem);
            }
            // When the license flag is set, only the full license item reaches the list, so
            // LICENSE itself is never offered from this menu.
            if (accessLevel.getOperationLicense()) {
                // the plain license item is built but not shown; only the full license report is listed
                MenuItem licenseMenuItem = new MenuItem(mActivity.getString(R.string.license), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
                licenseMenuItem.setItem(ItemType.LICENSE);

                MenuItem fullLicenseMenuItem = new MenuItem(mActivity.getString(R.string.full_license), true, ActivityReportFullOperation.class, icons.getResourceId(11, 0), "");
                fullLicenseMenuItem.setItem(ItemType.FULL_OPERATION_LICENSE);
                list.add(fullLicenseMenuItem);

            }


        }

        return list;
    }

    /**
     * Rejects the tap when the end date is before the start date; equal dates pass, so a
     * single-day report is allowed.
     */
    private void selectItem(ItemType item) {
 if (IsErrorTime()) {
            MethodHelper.showToast(mActivity, getString(R.string.end_date_must_be_greater_than_start_time), Toast.LENGTH_SHORT);
        } else {
                // Pictures skip the server report and open their own activity with the Gregorian
                // date strings.
                if (item == ItemType.PICTURES) {
                    startActivity(new Intent(mActivity, ActivityImageReports.class)
                            .putExtra("startDate",startDate)
                            .putExtra("endDate",endDate));
                } else if (item == ItemType.FULL_OPERATION_LICENSE) {
                    getReportsFullLicense();
                } else {
                    // Generic reports fill the intent now but start it only after getReports
                    // stores the data, so the activity can read the tables.
                    intent = new Intent(mActivity, ActivityReportTest.class);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectName", projectName);
                    tableName = item.name();
                    intent.putExtra("modelName", tableName);
                    intent.putExtra("startDate", startDate);
                    intent.putExtra("endDate", endDate);
                    // The report id sent to the server is the enum ordinal as text. Reordering or
                    // inserting constants in ItemType therefore changes which report is requested.
                    getReports((item.ordinal() + ""), item.name());

                }


            }


    }


    private void initializeFields(View v) {

        // mActivity must be set first, since the language check and view lookups below use it.
        mActivity = getActivity();
        mRecyclerViewMenu = v.findViewById(R.id.recycler_view_menu);
        mTextViewProjectName = v.findViewById(R.id.text_view_project_name_title);
        mButtonStartDate = v.findViewById(R.id.button_start_date);
        mButtonEndDate = v.findViewById(R.id.button_end_date);
        // args is the same Bundle object that getAccessLevel later writes the access level into.
        args = getArguments();
        ((TextView) mActivity.findViewById(R.id.text_view_toolbar_title)).setText(R.string.reports_menu);
        mTextViewProjectName.setText(args.getString("projectName"));

        // Both dates default to today, so the first tap without picking dates asks for a one-day
        // report.
        startDate = MethodHelper.getCurrentDate();
        endDate = MethodHelper.getCurrentDate();

        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mButtonStartDate.setText(MethodHelper.convertGregDateToPersian(startDate, "/"));
            mButtonEndDate.setText(MethodHelper.convertGregDateToPersian(endDate, "/"));
        } else {
            mButtonStartDate.setText(startDate);
            mButtonEndDate.setText(endDate);
        }

        projectId = getArguments().getString("projectId");
        projectName = getArguments().getString("projectName");
        // Null when the caller passed no access level, which sends onCreateView down the API path.
        accessLevel = (AccessLevel) getArguments().getSerializable("accessLevel");


        v.findViewById(R.id.appBar_layout).setVisibility(View.GONE);
        v.findViewById(R.id.linear_select_date).setVisibility(View.VISIBLE);


        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);


    }



    /**
     * Requests full operation license records for the project, user and Gregorian date range, and
     * hands the returned list to ActivityReportFullOperation.
     */
    private void getReportsFullLicense() {

        MessageBox.showLoading(mActivity,"","",true);
        ApiUtils.getAPIService().getFullOperationLicenseByProjectIdForReporting(projectId, ValueKeeper.getStrUserId(mActivity),
                startDate, endDate, ValueKeeper.getToken(mActivity)).enqueue(new Callback<ArrayList<FullOperationLicense>>() {
            @Override
            public void onResponse(Call<ArrayList<FullOperationLicense>> call, Response<ArrayList<FullOperationLicense>> response) {
                if (response.isSuccessful()) {

                    MessageBox.hideLoading(mActivity);


                    // The dates passed on are the button texts, so they are Persian when the phone
                    // language is "fa", unlike the Gregorian strings sent in the request.
                    startActivity(new Intent(mActivity, ActivityReportFullOperation.class)
                            .putExtra("array",response.body())
                            .putExtra("startDate",mButtonStartDate.getText())
                            .putExtra("endDate",mButtonEndDate.getText()));
                } else {

                    MethodHelper.handleFailed(mActivity, response);

                }
            }

            @Override
            public void onFailure(Call<ArrayList<FullOperationLicense>> call, Throwable t) {
                MethodHelper.handleError(mActivity,t);

            }


        });
    }




    /**
     * Asks the server for report id for the project and date range. On success the body is
     * expected to be a JSON array of three elements: index 0 an object mapping field keys to
     * display labels, index 1 an array of row objects, and index 2 an object mapping the same keys
     * to summable flags.
     */
    private void getReports(String id, String itemName) {
        MessageBox.showLoading(mActivity,"","",true);
        ApiUtils.getAPIService().getReport(id, projectId, startDate, endDate,
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());

                         objectFields = jsonArray.getJSONObject(0);



                        arrayValues = jsonArray.getJSONArray(1);

                        objectHasSum = jsonArray.getJSONObject(2);

                        // These item types get an extra pictureUrl field labelled with the image
                        // string and marked not summable. Because getHeaders reads the keys of
                        // objectFields, this also adds a pictureUrl column to every table
                        // createTable builds.
                        if (itemName.equals(ItemType.FUNDS_PAYMENT.name()) ||
                                itemName.equals(ItemType.FINANCE_INFO.name())||
                                itemName.equals(ItemType.LICENSE.name())) {
                            objectFields.put("pictureUrl", mActivity.getString(R.string.image));
                            objectHasSum.put("pictureUrl", false);
                        }


                        // Tables are written before the activity starts, so ActivityReportTest
                        // finds data saved under the modelName extra.
                        createTable();

                            MessageBox.hideLoading(mActivity);

                            startActivity(intent);

                    } catch (Exception ex) {
                        MessageBox.hideLoading(mActivity);
                        ex.printStackTrace();

                    }

                } else {
                    // A non-success response shows a fixed toast and then passes the response to
                    // handleFailed.
                    MethodHelper.showToast(mActivity, "موردی یافت نشد", Toast.LENGTH_SHORT);

                    MethodHelper.handleFailed(mActivity, response);

                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity,t);
            }
        });
    }



    /**
     * Writes four tables named from tableName. The base table holds the rows, _Fields holds one
     * row of labels, _Summable holds one row of flags, and _ReportDate holds one row with both
     * dates in Persian. Each table is created and then cleared before inserting, so only the
     * latest report remains.
     */
    private void createTable() {


        // Columns are id INTEGER plus one TEXT column per key of objectFields. For example, fields
        // {name, amount} give columns id, name, amount in the base, _Fields and _Summable tables.
        Table table = Table.generate(mActivity, tableName)
                .addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT");

        table.createTable();
        Database.getInstance(mActivity).clearTable(tableName);

        InsertBatch.into(mActivity, tableName)
                .addValues(arrayValues)
                .insert();


        ////جدول برای بررسي نام فيلدها

        Table table1 = Table.generate(mActivity, tableName + "_Fields")
                .addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT");
        table1.createTable();

        Database.getInstance(mActivity).clearTable(tableName + "_Fields");
        Insert.into(mActivity, tableName + "_Fields")
                .addValue(objectFields)
                .insert();


        Table table2 = Table.generate(mActivity, tableName + "_Summable")
                .addColumn("id", "INTEGER")
                .addColumns(getHeaders(), "TEXT");
        table2.createTable();

        Database.getInstance(mActivity).clearTable(tableName + "_Summable");
        Insert.into(mActivity, tableName + "_Summable")
                .addValue(objectHasSum)
                .insert();

        // The date table has fixed columns, so it does not depend on the report's fields.
        Table table3 = Table.generate(mActivity, tableName + "_ReportDate")
                .addColumn("id", "INTEGER")
                .addColumn("startDate", "STRING")
                .addColumn("endDate", "STRING");

        table3.createTable();
        Database.getInstance(mActivity).clearTable(tableName + "_ReportDate");
        Insert.into(mActivity, tableName + "_ReportDate")
                .addValue("startDate", MethodHelper.convertGregDateToPersian(startDate))
                .addValue("endDate", MethodHelper.convertGregDateToPersian(endDate))
                .insert();


    }


    /**
     * Returns the keys of objectFields in JSONObject iteration order; objectFields must already
     * hold a parsed response, which createTable guarantees by running only after getReports.
     */
    private List<String> getHeaders() {
        List<String> strings = new ArrayList<>();
        Iterator<String> iterator = objectFields.keys();
        while (iterator.hasNext()) {
            String str = iterator.next();
            strings.add(str);
        }
        return strings;

    }


    /**
     * Grid adapter over a list it does not copy, so changes to menuItems show up once the adapter
     * is notified.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<MenuItem> mItems;
        private RecyclerViewItemClick itemClick;
        private boolean showBadge;

        Adapter(List<MenuItem> items, boolean showBadge) {
            mItems = items;
            this.showBadge = showBadge;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent means the item layout's own layout params are not
            // applied from a parent.
            return new ViewHolder(View.inflate(viewGroup.getContext(), R.layout.info_menu_item, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Reads the item by getAdapterPosition rather than i; both match while binding a
            // settled list.
            viewHolder.title.setText(mItems.get(viewHolder.getAdapterPosition()).getName());
            viewHolder.icon.setImageResource(mItems.get(viewHolder.getAdapterPosition()).getIcon());

            // fillMenu always passes false, so the count text keeps whatever visibility the item
            // layout gives it.
            if (showBadge) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.badge.setText(String.valueOf(mItems.get(viewHolder.getAdapterPosition()).getUnverifiedCount()));
            }

        }


        @Override
        public int getItemCount() {
            if (mItems == null)
                return 0;
            return mItems.size();
        }


        void setItemClick(RecyclerViewItemClick e) {
            itemClick = e;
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
                // The position is read at click time, and a click before setItemClick is called
                // does nothing; fillMenu sets the handler before attaching the adapter.
                itemView.setOnClickListener(v -> {
                    if (itemClick != null) {
                        itemClick.onClick(getAdapterPosition());
                    }
                });
                FontHelper.applyTypefaceToAll(itemView,mActivity);


            }

        }

    }

    /**
     * Appends a midnight time to both dates so they parse the same way. Returns true only when the
     * end date is strictly earlier than the start date.
     */
    public boolean IsErrorTime() {

        String dateStart = startDate + " 00:00:00";
        String dateStop = endDate + " 00:00:00";

        return MethodHelper.setDateToCalendar(dateStop).getTimeInMillis() < MethodHelper.setDateToCalendar(dateStart).getTimeInMillis();
    }

}
