/*
 * Shows a month calendar grid for one project, with reminder and edit-level markers on each day,
 * using the Persian calendar when the phone language is "fa" and the Gregorian one otherwise.
 * onCreateView sets up fields, loads every reminder of the project and requests the shown month's
 * per-day reminder data through getAccessLevels. That request's callback rebuilds the day list in
 * generateDays, which shares its lists with DayListAdapter. The Next and Previous buttons move
 * mYear/mMonth and the matching calendar object, then request the new month. Long-pressing a day
 * opens a dialog to add a reminder or list that day's reminders.
 */
package com.mellavex.fragments.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Day;
import com.mellavex.models.Reminder;
import com.mellavex.models.Reminders;
import com.mellavex.tools.Calculation;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.PersianCalendar;
import com.mellavex.tools.RetroFit.APIService;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment's arguments must hold "projectId" and "daysLeft", and its activity must be an
 * ActivityMain, because both are read and cast without checks.
 */
public class FragMonth extends Fragment {

    private TextView mTextViewMonth, mTextViewDayOfMonth, mTextViewYear;
    private ImageButton mButtonPrevious, mButtonNext;
    /**
     * mMonth is zero-based (0 to 11) in both calendar modes, and it is kept in step with whichever
     * calendar object the language selects.
     */
    private int mMonth, mYear;
    private GridView mGridViewMonth;
    private ArrayList<Day> mDaysList;
    private DayListAdapter mAdapter;
    private Activity mActivity;
    private LinearLayout mLinearHeader;
    private Bundle mArgs;
    /**
     * mListReminder holds every reminder of the project for the day lookup, and mListDayReminders
     * collects the matches for one pressed day.
     */
    private ArrayList<Reminder> mListReminder, mListDayReminders;
    private PersianCalendar mPersianCalendar;
    private GregorianCalendar mGregCalendar;
    /**
     * Number of months the user may step forward from the starting month. initializeFields
     * replaces it with daysLeft / 30, so a daysLeft of 95 allows 3 forward steps.
     */
    private int mPageCount = 5;
    /**
     * One entry per in-month day of the shown month, in day order, filled by getAccessLevels and
     * read by position in generateDays.
     */
    private ArrayList<Reminders> mRemindersList;
    private APIService mAPIService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_month, container, false);
        // Must run before anything below, since every field used here, including mArgs and the
        // lists, is assigned there.
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // setLayoutDirection exists only from API 17 onward. Forcing LTR keeps the weekday header
        // in a fixed left-to-right order even under a right-to-left locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLinearHeader.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        getAccessLevels();

        // Runs alongside the month request. Until it answers, mListReminder is the empty list from
        // initializeFields, so a day lookup finds nothing.
        getProjectReminders();

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPage counts forward steps from the starting month. Once it reaches
                // mPageCount, the click only shows a toast and disables Next, and Previous turns
                // it back on.
                if (currentPage < mPageCount) {
                    // Inside the year the calendar is moved with add. At month 11 it wraps to
                    // month 0 of the next year by setting YEAR and MONTH explicitly, so
                    // mYear/mMonth and the calendar stay equal.
                    if (mMonth < 11) {
                        mMonth++;
                        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                            mPersianCalendar.add(PersianCalendar.MONTH, 1);
                        else
                            mGregCalendar.add(GregorianCalendar.MONTH, 1);
                    } else {
                        mYear++;
                        mMonth = 0;
                        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                            mPersianCalendar.set(PersianCalendar.YEAR, mYear);
                            mPersianCalendar.set(PersianCalendar.MONTH, mMonth);
                        } else {
                            mGregCalendar.set(GregorianCalendar.YEAR, mYear);
                            mGregCalendar.set(GregorianCalendar.MONTH, mMonth);
                        }

                    }
                    currentPage++;
                    // Requests the new month's data. The grid is only redrawn when that response
                    // arrives, through generateDays.
                    getAccessLevels();

                } else {
                    MethodHelper.showToast(mActivity, getString(R.string.your_account_valid_for_end_of_this_month), Toast.LENGTH_SHORT);
                    mButtonNext.setEnabled(false);
                }
            }
        });

        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of Next: at month 0 it wraps to month 11 of the previous year. No page
                // limit applies when moving back.
                if (mMonth > 0) {
                    mMonth--;
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                        mPersianCalendar.add(PersianCalendar.MONTH, -1);
                    else
                        mGregCalendar.add(GregorianCalendar.MONTH, -1);
                } else {
                    mYear--;
                    mMonth = 11;
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                        mPersianCalendar.set(PersianCalendar.YEAR, mYear);
                        mPersianCalendar.set(PersianCalendar.MONTH, mMonth);
                    } else {
                        mGregCalendar.set(GregorianCalendar.YEAR, mYear);
                        mGregCalendar.set(GregorianCalendar.MONTH, mMonth);
                    }

                }
                currentPage--;

                getAccessLevels();
                if (!mButtonNext.isEnabled())
                    mButtonNext.setEnabled(true);
            }
        });

        mGridViewMonth.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Off days belong to the neighbouring months. For them the handler returns false,
                // so the long press is not consumed and no dialog opens.
                if (!((Day) mGridViewMonth.getAdapter().getItem(position)).isOffDay()) {
                    Dialogs.showDialog(mActivity, getString(R.string.please_select_reminder), getString(R.string.add_reminder)
                            , getString(R.string.show_reminders),

                            new Runnable() {
                                @Override
                                public void run() {
                                    // The first action stores the pressed Day under "day" in the
                                    // shared argument bundle and opens screen 22 of ActivityMain
                                    // with it.
                                    mArgs.putSerializable("day", (Serializable) mDaysList.get(position));
                                    ((ActivityMain) mActivity).createFragment(22, mArgs);
                                }
                            },

                            new Runnable() {
                                @Override
                                public void run() {
                                    getRemindersOfDay(mDaysList.get(position));
                                }
                            }, true).show();

                    // Shows the pressed day's number in the header as soon as the dialog opens.
                    mTextViewDayOfMonth.setText(String.valueOf(mDaysList.get(position).getDayOfMonth()));
                    return true;
                } else {
                    return false;
                }
            }
        });

        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }


    // region API

    private void getAccessLevels() {
        // Sends a request for the month's per-day data, then rebuilds the grid from its result.
        MessageBox.showLoading(mActivity, "", "", true);
        String minDateMiladi, maxDateMiladi;
        // Both branches send a first-day and last-day date string. The Gregorian one is built by
        // hand without zero-padding the month, so mMonth 1 gives a "-2-01" suffix for the first
        // day.
        int monthLength = Calculation.getMonthLength(mYear, mMonth);

        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            // The Persian branch turns Persian day 1 and the last Persian day, from
            // getMonthLength, into Gregorian strings separated by "-".
            minDateMiladi = MethodHelper.convertPersianToGregDate(mYear, mMonth, 1, "-");
            maxDateMiladi = MethodHelper.convertPersianToGregDate(mYear, mMonth, monthLength, "-");
        } else {
            minDateMiladi = mYear + "-" + (mMonth + 1) + "-01";
            maxDateMiladi = mYear + "-" + (mMonth + 1) + "-" + Calculation.getGregMonthLenght(mYear, mMonth) ;
        }

        ApiUtils.getAPIService().getReminderAndLastUserLevel(mArgs.getString("projectId"), minDateMiladi, maxDateMiladi, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Reminders>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Reminders>> call, Response<ArrayList<Reminders>> response) {
                        MessageBox.hideLoading(mActivity);
                        if (response.isSuccessful()) {
                            // The list is cleared and refilled in place rather than replaced,
                            // because the adapter holds this same list instance.
                            mRemindersList.clear();
                            mRemindersList.addAll(response.body());
                            generateDays(mYear, mMonth, 1);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Reminders>> call, Throwable throwable) {
                        // On failure the loading indicator from above is not hidden here, and the
                        // grid keeps its previous month.
                        MethodHelper.handleError(mActivity, throwable);
                    }
                });
    }

    /**
     * Finds the project reminders whose report date falls on the given day, then opens a screen
     * listing them or shows a toast if there are none.
     */
    private void getRemindersOfDay(Day day) {

        for (int i = 0; i < mListReminder.size(); i++) {
            // Report dates carry a time after "T". Only the part before it is compared.
            String[] projectDate = mListReminder.get(i).getReportDate().split("T");

            StringBuilder date = new StringBuilder();
            // Builds the day as zero-padded year-month-day. For Gregorian, month index 2 and day 5
            // give "-03-05". Persian days are first converted to the Gregorian date with a
            // one-based month.
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                date.append(MethodHelper.persianToGregorianDate(day.getYear(), day.getMonth() + 1, day.getDayOfMonth(), "-"));
            else
                date.append(day.getYear()).append("-").append(day.getMonth() + 1 < 10 ? "0" + (day.getMonth() + 1) : day.getMonth() + 1).append("-")
                        .append(day.getDayOfMonth() < 10 ? "0" + day.getDayOfMonth() : day.getDayOfMonth());


            if (projectDate[0].equals(date.toString())) {
                mListDayReminders.add(mListReminder.get(i));
            }
        }

        // When nothing matched, only a toast appears. Otherwise the matched list and the first
        // match's date part go into the arguments under "remindersList" and "reportDate", and
        // screen 26 opens.
        if (mListDayReminders.size() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.no_reminder_for_this_date), Toast.LENGTH_SHORT);
        } else {
            mArgs.putSerializable("remindersList", mListDayReminders);
            mArgs.putString("reportDate", mListDayReminders.get(0).getReportDate().split("T")[0]);
            ((ActivityMain) mActivity).createFragment(26, mArgs);
        }
    }

    /**
     * Loads every reminder of the project once and replaces mListReminder with the response body
     * when the call succeeds.
     */
    private void getProjectReminders() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getRemindersByProjectId(mArgs.getString("projectId"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<Reminder>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Reminder>> call, Response<ArrayList<Reminder>> response) {
                        MessageBox.hideLoading(mActivity, true);
                        if (response.isSuccessful()) {
                            mListReminder = response.body();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Reminder>> call, Throwable throwable) {
                        MethodHelper.handleError(mActivity, throwable);
                    }
                });
    }

    // endregion

    private void generateDays(int year, int month, int dayOfMonth) {
        mDaysList.clear();
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            // In Persian mode the calendar starts at the given dayOfMonth. The Gregorian calendar
            // is always built on day 1.
            PersianCalendar persianCalendar = new PersianCalendar(year, month, dayOfMonth);
            Calculation calc = new Calculation(mActivity);
            mDaysList.addAll(calc.createPersianDaysList(persianCalendar));
        } else {
            GregorianCalendar gregorianDate = new GregorianCalendar(year, month, 1);
            Calculation calc = new Calculation(mActivity);
            mDaysList.addAll(calc.getGregDaysList(gregorianDate));
        }

        int offDays = 0;

        // reminder entries only exist for days of the shown month, so off days are skipped in the index
        for (int i = 0; i < mDaysList.size(); i++) {
            if (mDaysList.get(i).isOffDay())
                offDays++;

            else {
                // A set notification flag marks the day with both the note flag and the report
                // flag. The adapter shows the note icon from the report flag.
                if (mRemindersList.get(i - offDays).getNotification()) {
                    mDaysList.get(i).setNote(true);
                    mDaysList.get(i).setHasReport(true);
                }

                // Any lastuser above 0 marks level 1 with a yellow cell. A value of 2 adds the
                // level 2 mark, 3 adds the level 3 mark, and other positive values keep only level
                // 1.
                if (mRemindersList.get(i - offDays).getLastuser() > 0) {
                    mDaysList.get(i).setEditedByLevel1(true);
                    mDaysList.get(i).setCellBackGround(R.color.yellow);

                    if (mRemindersList.get(i - offDays).getLastuser() == 2)
                        mDaysList.get(i).setEditedByLevel2(true);

                    else if (mRemindersList.get(i - offDays).getLastuser() == 3)
                        mDaysList.get(i).setEditedByLevel3(true);
                }
            }
        }

        TextView companyName = mActivity.findViewById(R.id.action_bar_text_view_CompanyName);
        companyName.setText(ValueKeeper.getCompanyName(mActivity) + "\n" + ValueKeeper.getProjectName(mActivity));

        // When the shown year and month match the activity's Persian calendar, the day number
        // comes from mPersianCalendar. In every other case it comes from mGregCalendar.
        if (year == ((ActivityMain) mActivity).mPersianCalendar.get(PersianCalendar.YEAR) &&
                month == ((ActivityMain) mActivity).mPersianCalendar.get(PersianCalendar.MONTH))
            mTextViewDayOfMonth.setText(String.valueOf(mPersianCalendar.get(PersianCalendar.DAY_OF_MONTH)));

        else
            mTextViewDayOfMonth.setText(String.valueOf(mGregCalendar.get(GregorianCalendar.DAY_OF_MONTH)));

        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            mTextViewMonth.setText(Calculation.getPersianMonthName(month));
        else
            mTextViewMonth.setText(Calculation.getGregorianMonthName(month));

        mTextViewYear.setText(String.valueOf(year));

        // The adapter reads mDaysList directly, so this notification is what redraws the grid with
        // the rebuilt days.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * currentPage starts at 0 for the month shown on open. Next increments it and Previous
     * decrements it.
     */
    private int monthPreviousViewIndex = -1, currentPage = 0;

    private void initializeFields(View view) {
        mActivity = getActivity();
        mPersianCalendar = new PersianCalendar();
        mGregCalendar = new GregorianCalendar();
        mButtonNext = view.findViewById(R.id.button_next);
        mButtonPrevious = view.findViewById(R.id.button_previous);
        mTextViewYear = view.findViewById(R.id.textView_year);
        mTextViewMonth = view.findViewById(R.id.textView_monthName);
        mTextViewDayOfMonth = view.findViewById(R.id.textView_dayNumber);
        mGridViewMonth = view.findViewById(R.id.gridView_month);
        mLinearHeader = view.findViewById(R.id.linearHeader);
        mDaysList = new ArrayList<>();
        mListReminder = new ArrayList<>();
        mListDayReminders = new ArrayList<>();
        mRemindersList = new ArrayList<>();

        // Starts on the current month of the calendar matching the phone language. It also colours
        // that calendar's weekly rest day red in the header: Friday for Persian, Sunday otherwise.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            mYear = mPersianCalendar.get(PersianCalendar.YEAR);
            mMonth = mPersianCalendar.get(PersianCalendar.MONTH);
            TextView fridayTextView = view.findViewById(R.id.friday);
            fridayTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
        } else {
            mYear = mGregCalendar.get(GregorianCalendar.YEAR);
            mMonth = mGregCalendar.get(GregorianCalendar.MONTH);
            TextView sundayTextView = view.findViewById(R.id.sunday);
            sundayTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
        }

        mArgs = getArguments();
        // Replaces the list created above before the adapter is built, so the adapter and
        // generateDays share this instance.
        mDaysList = new ArrayList<>();
        mAPIService = ApiUtils.getAPIService();
        mAdapter = new DayListAdapter(mDaysList, mActivity, mRemindersList);
        mGridViewMonth.setAdapter(mAdapter);
        // Integer division sets the page limit. Fewer than 30 days left gives 0, which disables
        // forward moves from the start.
        mPageCount = mArgs.getInt("daysLeft") / 30;

        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * Draws each Day as a calendar cell. It holds the fragment's own list instances, so clears and
     * refills done by the fragment show up after notifyDataSetChanged.
     */
    private class DayListAdapter extends BaseAdapter {

        private ArrayList<Day> mDayList;
        private Context mContext;
        private ArrayList<Reminders> mReminderList;


        public DayListAdapter(ArrayList<Day> dayList, Context context, ArrayList<Reminders> reminderList) {
            mDayList = dayList;
            mContext = context;
            mReminderList = reminderList;
        }

        @Override
        public int getCount() {
            return mDayList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.calendar_day_item, null);

            viewHolder.mTextViewDayNumber = view.findViewById(R.id.textView_dayNumber);
            viewHolder.mImageViewComment = view.findViewById(R.id.imageView_comment);
            viewHolder.mImageViewNote = view.findViewById(R.id.imageView_note);

            viewHolder.mTextViewDayNumber.setText(String.valueOf(mDayList.get(position).getDayOfMonth()));

            // The text colour rules run in order, so a later match wins: holiday red, then current
            // day blue, then off day gray.
            if (mDayList.get(position).isHoliday())
                viewHolder.mTextViewDayNumber.setTextColor(mContext.getResources().getColor(R.color.red));

            if(mDayList.get(position).isCurrentDay())
                viewHolder.mTextViewDayNumber.setTextColor(mContext.getResources().getColor(R.color.blue));

            if (mDayList.get(position).isOffDay()) {
                viewHolder.mTextViewDayNumber.setTextColor(mContext.getResources().getColor(R.color.gray));
                // Off-day cells are disabled as well as grayed.
                view.setEnabled(false);
            }

            if (mDayList.get(position).isEditedByLevel1()) {
                view.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_day_item_yellow));
            }

            // Levels 2 and 3 share one icon. When both flags are set, the level 3 green check is
            // applied last and is the one shown.
            if (mDayList.get(position).isEditedByLevel2()) {
                viewHolder.mImageViewComment.setVisibility(View.VISIBLE);
                viewHolder.mImageViewComment.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_check_red));
            }

            if (mDayList.get(position).isEditedByLevel3()) {
                viewHolder.mImageViewComment.setVisibility(View.VISIBLE);
                viewHolder.mImageViewComment.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_check_green));
            }


            // The note icon follows the report flag, which generateDays sets from the reminder's
            // notification flag.
            if (mDayList.get(position).isHasReport()) {
                viewHolder.mImageViewNote.setVisibility(View.VISIBLE);
            }


            FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));

            return view;
        }

        /**
         * Holds the three views of a cell looked up in getView.
         */
        private class ViewHolder {
            TextView mTextViewDayNumber;
            ImageView mImageViewComment, mImageViewNote;
        }
    }
}
