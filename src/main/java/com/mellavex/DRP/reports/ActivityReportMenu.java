/*
 * Lets the user choose a date range and one of the project's enabled data tables from a two-column
 * grid. Choosing a table opens ActivityReportTest with the project name, the table's enum name and
 * both dates. onCreate runs initializeFields, which reads the extras and defaults both dates to
 * today. It then runs fillMenu, which builds the grid from the tables map, and then wires the two
 * date pickers. The pickers write mStartDate and mEndDate, and selectItem reads them only at click
 * time, so the latest picks are the ones sent.
 */
package com.mellavex.DRP.reports;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.adapter.AdapterMenu;
import com.mellavex.models.MenuItem;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ItemType;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.PersianCalendar;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.zenkun.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityReportMenu extends BaseActivity {

    private Activity mActivity;
    private RecyclerView mRecyclerViewMenu;

    /**
     * The adapter and the click handler share this list, so a clicked position indexes straight
     * into it and must match the displayed order.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private Button mButtonStartDate;
    private Button mButtonEndDate;
    private String mProjectName;
    private String mStartDate;
    private String mEndDate;
    /**
     * Maps table keys such as "WEATHER" to whether that table gets a menu entry. It is filled only
     * from the "tables" extra.
     */
    private HashMap<String, Boolean> mTablesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_report_menu);

        initializeFields();
        // Must follow initializeFields, because getMenuTitlesList reads mTablesMap and mActivity.
        fillMenu();

        // The picker opens on today's PersianCalendar date, with 1 added to the MONTH field before
        // it is passed as the initial month.
        mButtonStartDate.setOnClickListener(view -> DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
            // The stored value is the Gregorian date joined by "-", while the button shows the
            // picked year/month/day. Month and day below 10 get a leading zero, so year 1402,
            // month 3, day 7 shows as "1402/03/07".
            mStartDate = MethodHelper.persianToGregorianDate(year, monthOfYear, dayOfMonth, "-");
            mButtonStartDate.setText(String.format("%s/%s/%s", year, monthOfYear < 10 ? "0" + monthOfYear : monthOfYear, dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
        },
                new PersianCalendar().get(Calendar.YEAR),
                new PersianCalendar().get(Calendar.MONTH) + 1,
                new PersianCalendar().get(Calendar.DAY_OF_MONTH)
        ).show(getSupportFragmentManager(), "mStartDate"));

        // Works the same way as the start-date picker, but writes mEndDate and the end button.
        mButtonEndDate.setOnClickListener(view -> DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
            mEndDate = MethodHelper.persianToGregorianDate(year, monthOfYear, dayOfMonth, "-");
            mButtonEndDate.setText(String.format("%s/%s/%s", year, monthOfYear < 10 ? "0" + monthOfYear : monthOfYear, dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
        },
                new PersianCalendar().get(Calendar.YEAR),
                new PersianCalendar().get(Calendar.MONTH) + 1,
                new PersianCalendar().get(Calendar.DAY_OF_MONTH)
        ).show(getSupportFragmentManager(), "mEndDate"));

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;

        Utils.setPageTitle(this, getString(R.string.reports_menu));

        mRecyclerViewMenu = findViewById(R.id.recycler_view_menu);
        mButtonStartDate = findViewById(R.id.button_start_date);
        mButtonEndDate = findViewById(R.id.button_end_date);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mProjectName = bundle.getString("projectName");
            // Unchecked cast. If there are no extras, mTablesMap stays null, and getMenuTitlesList
            // dereferences it without a check, so launches must supply "tables".
            mTablesMap = (HashMap<String, Boolean>) bundle.get("tables");
        }

        TextView mTextViewCompanyNameTitle = findViewById(R.id.text_view_project_name_title);
        mTextViewCompanyNameTitle.setText(String.format("%s - %s",
                ValueKeeper.getCompanyName(mActivity),
                ValueKeeper.getProjectName(mActivity)));

        // Both dates default to the current date, so selectItem has a range to send even when no
        // picker is used.
        mStartDate = MethodHelper.getCurrentDate();
        mEndDate = MethodHelper.getCurrentDate();

        // With the phone language set to "fa", the buttons show the Gregorian defaults converted
        // to Persian with "/"; otherwise they show the stored strings as is.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mButtonStartDate.setText(MethodHelper.convertGregDateToPersian(mStartDate, "/"));
            mButtonEndDate.setText(MethodHelper.convertGregDateToPersian(mEndDate, "/"));
        } else {
            mButtonStartDate.setText(mStartDate);
            mButtonEndDate.setText(mEndDate);
        }
    }

    /**
     * Opens the report for the chosen table, passing on the date range picked on this screen.
     */
    private void selectItem(ItemType itemType) {
        Intent intent = new Intent(mActivity, ActivityReportTest.class);
        intent.putExtra("projectName", mProjectName);
        // The table is passed as its enum constant name, for example "WEATHER" for
        // ItemType.WEATHER.
        intent.putExtra("modelName", itemType.name());
        intent.putExtra("startDate", mStartDate);
        intent.putExtra("endDate", mEndDate);
        startActivity(intent);
    }

    private void fillMenu() {
        menuItems.clear();
        menuItems.addAll(getMenuTitlesList());
        AdapterMenu menuAdapter = new AdapterMenu(mActivity, menuItems, false);
        // The position counts only enabled tables, so position 0 is the first enabled entry, not
        // necessarily WEATHER.
        menuAdapter.setItemClick(position -> selectItem(menuItems.get(position).getItem()));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerViewMenu.setLayoutManager(gridLayoutManager);
        mRecyclerViewMenu.setAdapter(menuAdapter);
    }

    private ArrayList<MenuItem> getMenuTitlesList() {
        ArrayList<MenuItem> menu = new ArrayList<>();

        // Each table uses a fixed icon index: 0 to 7 for the first eight, then 9, 10 and 11. Index
        // 8 is not read here.
        TypedArray icons = mActivity.getResources().obtainTypedArray(R.array.report_menu_icons);

        // Each get result is unboxed to boolean, so a missing key would throw; the map must hold
        // all eleven keys checked below. Entries are added in this block order. For example, a map
        // with only STAFF and TOOLS true yields two items, at positions 0 and 1.
        if (mTablesMap.get("WEATHER")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.weather), true, ActivityReportTest.class, icons.getResourceId(0, 0), "");
            menuItem.setItem(ItemType.WEATHER);
            menu.add(menuItem);
        }
        if (mTablesMap.get("CONTRACTOR")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.contructor), true, ActivityReportTest.class, icons.getResourceId(1, 0), "");
            menuItem.setItem(ItemType.CONTRACTOR);
            menu.add(menuItem);
        }
        if (mTablesMap.get("DAILY_WORKER")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.daily_worker), true, ActivityReportTest.class, icons.getResourceId(2, 0), "");
            menuItem.setItem(ItemType.DAILY_WORKER);
            menu.add(menuItem);
        }
        if (mTablesMap.get("STAFF")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.staff), true, ActivityReportTest.class, icons.getResourceId(3, 0), "");
            menuItem.setItem(ItemType.STAFF);
            menu.add(menuItem);
        }
        if (mTablesMap.get("TOOLS")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.tool), true, ActivityReportTest.class, icons.getResourceId(4, 0), "");
            menuItem.setItem(ItemType.TOOLS);
            menu.add(menuItem);
        }
        if (mTablesMap.get("MATERIAL")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.material), true, ActivityReportTest.class, icons.getResourceId(5, 0), "");
            menuItem.setItem(ItemType.MATERIAL);
            menu.add(menuItem);
        }
        if (mTablesMap.get("FUNDS_PAYMENT")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.funds_payment_title), true, ActivityReportTest.class, icons.getResourceId(6, 0), "");
            menuItem.setItem(ItemType.FUNDS_PAYMENT);
            menu.add(menuItem);
        }
        if (mTablesMap.get("FINANCE_INFO")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.finance_info), true, ActivityReportTest.class, icons.getResourceId(7, 0), "");
            menuItem.setItem(ItemType.FINANCE_INFO);
            menu.add(menuItem);
        }
        if (mTablesMap.get("SESSIONS")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.meeting), true, ActivityReportTest.class, icons.getResourceId(9, 0), "");
            menuItem.setItem(ItemType.SESSIONS);
            menu.add(menuItem);
        }
        if (mTablesMap.get("PROBLEMS")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.problems), true, ActivityReportTest.class, icons.getResourceId(10, 0), "");
            menuItem.setItem(ItemType.PROBLEMS);
            menu.add(menuItem);
        }
        if (mTablesMap.get("REMINDERS")) {
            MenuItem menuItem = new MenuItem(mActivity.getString(R.string.reminder), true, ActivityReportTest.class, icons.getResourceId(11, 0), "");
            menuItem.setItem(ItemType.REMINDERS);
            menu.add(menuItem);
        }

        // Can be empty when every flag is false, which leaves the grid with no items.
        return menu;
    }

}
