/*
 * Builds a filterable report table for one database table, whose name arrives as the "modelName"
 * intent extra. Startup reads the report date range, the column names and localized labels from
 * "<table>_Fields", and the per-column summable flags from "<table>_Summable". It also reads the
 * values of every column whose name contains "Name" to build filter spinners, and adds one
 * checkbox per column to toggle that column's visibility. Every change builds a new adapter:
 * getHeader records the visible columns, then getData runs a SELECT filtered by selectedNames,
 * formats each visible cell and appends a footer row of sums. The lists headersEnglish,
 * headersPersian, isShowList and summable are parallel and indexed by column position, so they
 * must keep the same order.
 */
package com.mellavex.DRP.reports;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.mellavex.DRP.R;
import com.mellavex.adapter.AdpFilterReportsSpinner;
import com.mellavex.models.Name;
import com.mellavex.tools.BaseActivity;
import com.mellavex.database.Database;
import com.mellavex.tools.DataBase.Select;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.ValueKeeper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivityReportTest extends BaseActivity {

    //region Variables
    private Activity mActivity;
    private ScrollView mScrollSpinners, mScrollCheckBoxes;
    private LinearLayout mLinearCheckBoxes, mLinearFilters;
    private TableFixHeaders tableFixHeaders;
    private String tableName;
    private TextView mTextViewReportDate;

    /**
     * Column names of the report table, in the order of "<table>_Fields" minus its first column;
     * every other per-column list uses the same indexes.
     */
    private List<String> headersEnglish;
    /**
     * Localized labels read from "<table>_Fields", matched by index to headersEnglish.
     */
    private List<String> headersPersian;
    /**
     * Column names currently visible, rebuilt by getHeader; getData uses it to find each visible
     * column's index for the footer sums.
     */
    private List<String> selectedHeaders;
    /**
     * Visibility flag per column, toggled by the checkboxes; every flag starts as true.
     */
    private List<Boolean> isShowList;
    /**
     * Per-column flag from "<table>_Summable" that tells getData whether to total that column in
     * the footer row.
     */
    private List<Boolean> summable;
    private ArrayList<String> filterNames;
    /**
     * One list per filter column: entry zero is a title entry carrying the column label, followed
     * by one entry per value read from the table.
     */
    private ArrayList<ArrayList<Name>> filtersList;
    private String startDate;
    private String endDate;
    private HashMap<String, String> mapHeaders;
    private Spinner[] spinners;
    private CheckBox[] checkBoxes;
    /**
     * Maps a filter column name to its checked Name entries; createQuery turns each key into an IN
     * condition, so an empty map selects every row.
     */
    private HashMap<String, ArrayList<Name>> selectedNames;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reports);

        // Must run first, because it binds the views, creates the lists the loaders append to,
        // reads tableName and shows the date range.
        initializeFields();

        // Headers must load before the summable flags and the filters, because both read
        // headersEnglish for their column lists.
        getHeadersFromDB();
        getSummableListFromDB();
        fillSpinners();
        setCheckBoxes();

        // Builds selectedNames and draws the first table; while no filter entry is checked, every
        // row is shown.
        filtersChanged();

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void setCheckBoxes() {
        // With a single column there is nothing to toggle, so the checkbox strip is hidden.
        if (headersPersian.size() == 1) {
            mScrollCheckBoxes.setVisibility(View.GONE);
        }
        // initialize all of the views
        checkBoxes = new CheckBox[headersPersian.size()];
        for (int i = 0; i < headersPersian.size(); i++) {
            // Effectively final copy of the index, so the listener lambda can capture it.
            final int i1 = i;
            checkBoxes[i1] = new CheckBox(this);

            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                checkBoxes[i1].setText(headersPersian.get(i1));
            else
                checkBoxes[i1].setText(headersEnglish.get(i1));

            // The view id is the column index.
            checkBoxes[i1].setId(i1);
            checkBoxes[i1].setChecked(true);
            checkBoxes[i1].setTypeface(FontHelper.getTypeFace(this));

            mLinearCheckBoxes.addView(checkBoxes[i1]);

            // Unchecking the last checked box is refused: the box is re-checked and a toast is
            // shown, so at least one column stays visible.
            checkBoxes[i1].setOnCheckedChangeListener((buttonView, isChecked) -> {
                boolean error = false;
                // if unchecking
                if (!isChecked) {
                    // if there aren't any other checked checkboxes
                    error = true;
                    for (int i2 = 0; i2 < headersPersian.size(); i2++)
                        if (i1 != i2 && checkBoxes[i2].isChecked())
                            error = false;
                }
                // showing error message and let user select at least one checkbox
                if (error) {
                    checkBoxes[i1].setChecked(true);
                    MethodHelper.showToast(this, getString(R.string.one_item_must_be_selected), Toast.LENGTH_SHORT);
                }
                // Records the final state after any forced re-check, then rebuilds the whole
                // table, which re-runs the query.
                isShowList.set(i1, checkBoxes[i1].isChecked());
                tableFixHeaders.setAdapter(getAdapter());

            });
        }

    }

    private void getFiltersFromDB() {

        // Any column whose name contains "Name" becomes a filter.
        for (int i = 0; i < headersEnglish.size(); i++)
            if (headersEnglish.get(i).contains("Name"))
                filterNames.add(headersEnglish.get(i));

        filtersList = new ArrayList<>();

        for (String filterName : filterNames) {

            String[] columns = {filterName};
            Cursor cursor = Select.from(this, tableName, columns, true, false).query();

            ArrayList<Name> mNames = new ArrayList<>();

            // The title entry shows the localized label on Persian phones and the raw column name
            // otherwise; it is not a table value.
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                mNames.add(new Name(filterName, mapHeaders.get(filterName), false));
            else
                mNames.add(new Name(filterName, filterName, false));

            // A null or empty cursor leaves the list holding only its title entry.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mNames.add(new Name(filterName, cursor.getString(cursor.getColumnIndex(filterName)), false));
                } while (cursor.moveToNext());
            }

            filtersList.add(mNames);
        }
    }

    /**
     * Rebuilds selectedNames from the checked entries of every filter list, then redraws the
     * table.
     */
    public void filtersChanged() {

        selectedNames = new HashMap<>();

        for (int i = 0; i < filtersList.size(); i++) {
            ArrayList<Name> value = new ArrayList<>();
            for (int j = 0; j < filtersList.get(i).size(); j++) {
                if (filtersList.get(i).get(j).getChecked())
                    value.add(filtersList.get(i).get(j));
                // The put runs inside the inner loop, but each filter always maps to the same
                // growing list, so the final map holds all of that filter's checked entries. A
                // filter with nothing checked gets no key and adds no condition.
                if (value.size() != 0)
                    selectedNames.put(filtersList.get(i).get(j).getKey(), value);
            }
        }

        tableFixHeaders.setAdapter(getAdapter());

    }

    /**
     * Produces SELECT * FROM the table plus one "column IN (values)" condition per selectedNames
     * key, joined by AND. For example, {cityName: [A, B]} gives SELECT * FROM "t" WHERE "cityName"
     * IN ('A','B').
     */
    private String createQuery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + quoteIdentifier(tableName));

        // Keys are re-read by position through keySet().toArray() on every access, which relies on
        // the map staying unchanged during the loop.
        for (int i = 0; i < selectedNames.size(); i++) {

            if (i != 0)
                query.append(" AND ");
            else
                query.append(" WHERE ");
            query.append(quoteIdentifier(String.valueOf(selectedNames.keySet().toArray()[i])) + " IN (");
            // Each value is escaped as an SQL string literal through
            // DatabaseUtils.sqlEscapeString.
            for (int j = 0; j < selectedNames.get(selectedNames.keySet().toArray()[i]).size(); j++) {
                // write each value as an SQL string literal
                query.append(DatabaseUtils.sqlEscapeString(
                        String.valueOf(selectedNames.get(selectedNames.keySet().toArray()[i]).get(j).getValue())));
                // A comma follows every value except the last, which closes the parenthesis.
                if (j != selectedNames.get(selectedNames.keySet().toArray()[i]).size() - 1)
                    query.append(",");
                else
                    query.append(")");
            }
        }

        return query.toString();
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
    }

    private void fillSpinners() {
        // Filters must load first, because the number of spinners equals the number of filter
        // lists.
        getFiltersFromDB();

        // With no filter columns, the spinner strip is hidden.
        if (filtersList.size() == 0)
            mScrollSpinners.setVisibility(View.GONE);

        spinners = new Spinner[filtersList.size()];

        for (int i = 0; i < filtersList.size(); i++) {
            spinners[i] = new Spinner(this, Spinner.MODE_DIALOG);

            // set background of spinner
            spinners[i].setBackground(getResources().getDrawable(R.drawable.bg_spinner_outline));

            // The spinner is added before its layout params are set; setLayoutParams then replaces
            // the defaults and adds a 15-pixel top margin.
            mLinearFilters.addView(spinners[i]); // add spinner to linear layout

            // set margins
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 15, 0, 0);

            spinners[i].setLayoutParams(params);
            // set adapter for each spinner
            spinners[i].setAdapter(new AdpFilterReportsSpinner(this, filtersList.get(i)));
        }
    }

    /**
     * Runs the filter query, turns each row into display strings for the visible columns only,
     * then appends a footer row of sums.
     */
    private List<List<String>> getData() {

        Cursor cursor = Database.getInstance(this).selectFromTable(createQuery());

        Log.e("QUERY", createQuery());
        Log.e(getClass().getSimpleName(), DatabaseUtils.dumpCursorToString(cursor));

        List<List<String>> data = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    List<String> row = new ArrayList<>();
                    // fill row
                    for (int i = 0; i < headersEnglish.size(); i++) {
                        // Only visible columns enter a row, so a row's indexes line up with
                        // selectedHeaders, not with headersEnglish.
                        if (isShowList.get(i)) {
                            String value = cursor.getString(cursor.getColumnIndex(headersEnglish.get(i)));
                            // Null or blank cells become "-", which the footer sum skips.
                            if (value == null || value.trim().length() == 0)
                                row.add("-");
                            else {

                                // Cells are formatted by column name. Atmosphere and climate codes
                                // become labels, names containing Time or Date are reformatted,
                                // and cost and wage get US digit grouping, so 1500000 becomes
                                // 1,500,000.
                                if (headersEnglish.get(i).equals("atmosphere"))
                                    row.add(getAtmosphere(cursor.getInt(cursor.getColumnIndex(headersEnglish.get(i)))));
                                else if (headersEnglish.get(i).equals("climate"))
                                    row.add(getClimate(cursor.getInt(cursor.getColumnIndex(headersEnglish.get(i)))));
                                else if (headersEnglish.get(i).contains("Time"))
                                    if (!cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))).equals(getString(R.string.null_value)))
                                        row.add(convertDateTime(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i)))));
                                    else
                                        row.add("-");
                                else if (headersEnglish.get(i).contains("Date") || headersEnglish.get(i).contains("Date".toLowerCase())) {
                                    if (cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))) != null)
                                        row.add(convertDate(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i)))));
                                } else if (headersEnglish.get(i).equals("cost") || headersEnglish.get(i).equals("wage"))
                                    if (!cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))).equals("null") && cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))) != null) {
                                        row.add(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))))));
                                    } else
                                        row.add(String.valueOf(0));
                                else if (cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))) != null && !cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))).equals("null"))
                                    row.add(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))).trim());
                                else
                                    row.add("-");
                            }
                        }
                    }
                    data.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Maps each visible column back to its index in headersEnglish so its summable flag can be
        // looked up.
        int[] selectedIndexes = new int[selectedHeaders.size()];
        List<String> foot = new ArrayList<>();

        for (int i = 0; i < selectedHeaders.size(); i++) {
            for (int j = 0; j < headersEnglish.size(); j++) {
                if (headersEnglish.get(j).equals(selectedHeaders.get(i)))
                    selectedIndexes[i] = j;
            }
        }


        for (int i = 0; i < selectedHeaders.size(); i++) {
            double sumation = 0;
            // For a summable column, commas are removed and "/" or "\" are read as a decimal point
            // before adding, so "1,500" adds 1500 and "2/5" adds 2.5. Non-summable columns get
            // "-".
            if (summable.get(selectedIndexes[i])) {
                for (int k = 0; k < data.size(); k++) {
                    if (data.get(k).get(i) != null && !data.get(k).get(i).equals("-"))
                        sumation += Double.valueOf(data.get(k).get(i).replace(",", "")
                                .replace("/", ".")
                                .replace("\\", "."));
                }
                foot.add(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(String.valueOf(sumation))));
            } else
                foot.add("-");
        }

        // The footer is appended as the last data row, so it also receives a row number in the
        // first column.
        data.add(foot);

        return data;
    }

    /**
     * Builds a new adapter on every call. getHeader must run before getData, because it fills
     * selectedHeaders, which the footer step reads.
     */
    public BaseTableAdapter getAdapter() {

        BasicTableFixHeaderAdapter adapter = new BasicTableFixHeaderAdapter(this, getHeader());

        adapter.setFirstHeader(getString(R.string.row));
        adapter.setHeader(getHeader());

        List<List<String>> data = getData();
        // The same row list feeds both the fixed first column and the body; the first column shows
        // only row numbers.
        adapter.setFirstBody(data);
        adapter.setBody(data);

        return adapter;
    }

    private List<String> getHeader() {

        List<String> header = new ArrayList<>();
        selectedHeaders = new ArrayList<>();

        for (int i = 0; i < headersPersian.size(); i++) {
            if (isShowList.get(i)) {
                if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                    header.add(headersPersian.get(i));
                else
                    header.add(headersEnglish.get(i));
                selectedHeaders.add(headersEnglish.get(i));
            }
        }
        return header;
    }

    /**
     * Reads the column names of "<table>_Fields", then takes one label per column from each row of
     * that table.
     */
    private void getHeadersFromDB() {
        headersEnglish = Database.getInstance(mActivity).getColumnsName(tableName + "_Fields");
        // Dropping index 0 means the first column of "<table>_Fields" never becomes a report
        // column.
        headersEnglish.remove(0); // skip the first column
        String[] columns = new String[headersEnglish.size()];

        Cursor cursor = Select.from(mActivity, tableName + "_Fields", headersEnglish.toArray(columns), false, false).query();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                for (int i = 0; i < headersEnglish.size(); i++) {
                    headersPersian.add(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))));
                    mapHeaders.put(headersEnglish.get(i), headersPersian.get(i));
                    // Inserts at position i, so with a single row in "<table>_Fields" this gives
                    // one true flag per column.
                    isShowList.add(i, true);
                }
            } while (cursor.moveToNext());
        }
    }

    private void getSummableListFromDB() {

        String[] columns = new String[headersEnglish.size()];

        // Reads the same column names from "<table>_Summable"; a cell whose text equals "true"
        // marks that column as summable.
        Cursor cursor = Select.from(mActivity, tableName + "_Summable", headersEnglish.toArray(columns), false, false).query();

        Log.e(getClass().getSimpleName(), DatabaseUtils.dumpCursorToString(cursor));

        if (cursor != null && cursor.moveToFirst()) {
            do {
                for (int i = 0; i < headersEnglish.size(); i++) {
                    summable.add(cursor.getString(cursor.getColumnIndex(headersEnglish.get(i))).equals("true"));
                }
            } while (cursor.moveToNext());
        }
    }

    private void getReportDateFromDB() {
        // A null column array reads every column. If there are several rows, the last one's
        // startDate and endDate win; with no rows, both stay null.
        Cursor cursor = Select.from(mActivity, tableName + "_ReportDate", null, false, false).query();

        Log.e(getClass().getSimpleName(), DatabaseUtils.dumpCursorToString(cursor));

        if (cursor != null && cursor.moveToFirst()) {
            do {
                startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                endDate = cursor.getString(cursor.getColumnIndex("endDate"));
            } while (cursor.moveToNext());
        }
    }

    private void initializeFields() {
        mActivity = this;
        mScrollSpinners = findViewById(R.id.scrollSpinners);
        mScrollCheckBoxes = findViewById(R.id.scrollCheckBoxes);
        mLinearCheckBoxes = findViewById(R.id.linearCheckBoxes);
        mLinearFilters = findViewById(R.id.linearFilter);
        tableFixHeaders = findViewById(R.id.tableFixHeader);
        mTextViewReportDate = findViewById(R.id.textViewReportDate);

        headersEnglish = new ArrayList<>();
        headersPersian = new ArrayList<>();
        filterNames = new ArrayList<>();
        mapHeaders = new HashMap<>();
        isShowList = new ArrayList<>();
        summable = new ArrayList<>();

        // The intent must carry a "modelName" extra, which names the report table and the prefix
        // of its _Fields, _Summable and _ReportDate tables.
        tableName = getIntent().getExtras().getString("modelName");

        getReportDateFromDB();

        // The date line appears only when both dates were found. Persian phones show the stored
        // text, and other phones get it passed through persianToGregorianDate.
        if (startDate != null && endDate != null) {
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                mTextViewReportDate.setText(String.format("%s %s %s %s", getString(R.string.report_from_date),
                        startDate, getString(R.string.report_to_date), endDate));
            else
                mTextViewReportDate.setText(String.format("%s %s %s %s", getString(R.string.report_from_date),
                        MethodHelper.persianToGregorianDate(startDate), getString(R.string.report_to_date),
                        MethodHelper.persianToGregorianDate(endDate)));
        }
    }

    /**
     * Splits the value at "T", converts the date part on Persian phones, and drops the last three
     * characters of the time, so a time part of 14:30:45 becomes 14:30, joined to the date by two
     * spaces.
     */
    private String convertDateTime(String date) {

        String[] list = date.split("T");

        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            list[0] = MethodHelper.convertGregDateToPersian(list[0]);

        return list[0] + "  " + list[1].substring(0, list[1].length() - 3);
    }

    /**
     * Keeps only the part before "T", converted on Persian phones.
     */
    private String convertDate(String date) {

        String[] list = date.split("T");

        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            list[0] = MethodHelper.convertGregDateToPersian(list[0]);

        return list[0];
    }

    /**
     * Maps codes 1 to 5 to localized labels; any other code returns an empty string, which is
     * shown as a blank cell rather than "-".
     */
    private String getClimate(int value) {
        switch (value) {
            case 1:
                return mActivity.getResources().getString(R.string.sunny);
            case 2:
                return mActivity.getResources().getString(R.string.partly_cloudy);
            case 3:
                return mActivity.getResources().getString(R.string.cloudy);
            case 4:
                return mActivity.getResources().getString(R.string.rainy);
            case 5:
                return mActivity.getResources().getString(R.string.snowy);
            default:
                return "";
        }
    }

    /**
     * Maps codes 1 to 5 to localized labels; other codes give an empty string.
     */
    private String getAtmosphere(int value) {
        switch (value) {
            case 1:
                return mActivity.getResources().getString(R.string.calm);
            case 2:
                return mActivity.getResources().getString(R.string.dusty);
            case 3:
                return mActivity.getResources().getString(R.string.populated);
            case 4:
                return mActivity.getResources().getString(R.string.wind);
            case 5:
                return mActivity.getResources().getString(R.string.Hurricane);
            default:
                return "";
        }
    }
}
