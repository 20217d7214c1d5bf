/*
 * Hosts a date picker chosen by device language: for "fa" a Persian-calendar picker shown as a
 * child fragment, otherwise a Material date picker dialog shown on its own. Optional dates travel
 * from newInstance to onCreate in the arguments bundle as epoch milliseconds, with 0 meaning
 * unset. The chosen date goes to the OnDatePicked callback when one is set, and this fragment
 * closes once a date is picked or the picker is closed.
 */
package com.mellavex.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.mellavex.DRP.R;
import com.mellavex.tools.MethodHelper;
import com.rey.material.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateSelectorDialog extends AppCompatDialogFragment {

    /**
     * Held so the date listener can close it after handing on the pick.
     */
    DatePickerDialog englishPicker;

    /**
     * Bundle keys that newInstance writes and onCreate reads.
     */
    public static String ARG_SELECTED_DATE = "selectedDate", ARG_MIN_DATE = "minDate", ARG_MAX_DATE = "maxDate";

    /**
     * Epoch milliseconds; 0 means unset and is replaced by a default in showDialogs.
     */
    long selectedDate, minDate, maxDate;

    /**
     * must use this method if you want to instantiate DateSelectorDialog
     *
     * @param selectedDate selectedDate (optional)
     * @param minDate      minDate (optional)
     * @param maxDate      maxDate (optional)
     * @return DateSelectorDialog
     */
    public static DateSelectorDialog newInstance(
            @Nullable Long selectedDate,
            @Nullable Long minDate,
            @Nullable Long maxDate
    ) {

        DateSelectorDialog fragment = new DateSelectorDialog();

        Bundle args = new Bundle();

        // Null is stored as 0, the value showDialogs treats as missing.
        args.putLong(ARG_SELECTED_DATE, selectedDate != null ? selectedDate : 0);
        args.putLong(ARG_MIN_DATE, minDate != null ? minDate : 0);
        args.putLong(ARG_MAX_DATE, maxDate != null ? maxDate : 0);

        fragment.setArguments(args);
        return fragment;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    /**
     * Selected Date (optional)
     *
     * @param selectedDate selectedDate
     */
    public void setSelectedDate(@Nullable Long selectedDate) {
        // onCreate overwrites this field from the arguments, so on first showing only values
        // passed to newInstance reach the picker.
        this.selectedDate = selectedDate != null ? selectedDate : 0;
    }

    public long getMinDate() {
        return minDate;
    }

    /**
     * minDate (optional)
     *
     * @param minDate minDate
     */
    public void setMinDate(@Nullable Long minDate) {
        this.minDate = minDate != null ? minDate : 0;
    }

    public long getMaxDate() {
        return maxDate;
    }

    /**
     * maxDate (optional)
     *
     * @param maxDate maxDate
     */
    public void setMaxDate(@Nullable Long maxDate) {
        this.maxDate = maxDate != null ? maxDate : 0;
    }

    /**
     * Kept so onDismiss can close the Persian picker along with this fragment.
     */
    DatePicker persianPicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is set only through newInstance; a fragment made with the plain constructor
        // throws NullPointerException here.
        selectedDate = getArguments().getLong(ARG_SELECTED_DATE, 0);
        minDate = getArguments().getLong(ARG_MIN_DATE, 0);
        maxDate = getArguments().getLong(ARG_MAX_DATE, 0);

        // Pickers are shown from onCreate, so this fragment has no own view and only hosts them.
        // Made again after the activity was, it has lost its caller's callback: it closes, with
        // the picker restored in it, instead of showing a second one.
        if (savedInstanceState == null)
            showDialogs();
        else
            dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing this fragment also closes the Persian picker; any exception from that is
        // ignored, so this dismissal goes on regardless.
        super.onDismiss(dialog);
        try {
            if (persianPicker != null)
                persianPicker.dismiss();
        } catch (Exception ignored) {
        }
    }

    public interface OnDatePicked {
        void onDatePicked(Date date);
    }

    /**
     * Null until setOnDatePicked is called; both pickers check for null, so a pick with no
     * callback only closes the picker.
     */
    OnDatePicked onDatePicked;

    public void setOnDatePicked(OnDatePicked onDatePicked) {
        this.onDatePicked = onDatePicked;
    }

    private void showDialogs() {

        // Defaults are worked out when shown: now for the selected date, and a range from 30 years
        // before now to 30 years after, at the current time of day.
        if (selectedDate == 0) selectedDate = System.currentTimeMillis();
        if (minDate == 0) minDate = DateTime.now().minusYears(30).getMillis();
        if (maxDate == 0) maxDate = DateTime.now().plusYears(30).getMillis();

        setCancelable(true);

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTimeInMillis(selectedDate);

        // Locale language codes are lowercase ISO 639 codes, and "fa" is Persian, so only that
        // language gets the Persian calendar.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fa")) {// fa

            Calendar minCal = Calendar.getInstance();
            minCal.setTime(new Date(minDate));

            Calendar maxCal = Calendar.getInstance();
            maxCal.setTime(new Date(maxDate));

            persianPicker = new DatePicker.Builder()
                    .date(selectedCal)
                    .closeYearAutomatically(true)
                    .minDate(minCal)
                    .maxDate(maxCal)
                    .build((id, cal, day, month, year) -> {
                        DateTime dt = new DateTime(cal.getTime());

                        // Bounds are checked per whole day. A pick is refused if its day starts
                        // after maxDate, or if the next day starts before minDate. Example: with
                        // minDate at 15:00 on some day, picking that day passes, because the
                        // following midnight is after 15:00. After the error toast, the picker
                        // stays open, since dismiss is not reached.
                        if (dt.withTimeAtStartOfDay().isAfter(maxDate) || dt.plusDays(1).withTimeAtStartOfDay().isBefore(minDate)) {
                            MethodHelper.showToast(getActivity(), getResources().getString(R.string.error_invalid_date), MethodHelper.ERROR);
                            return;
                        }

                        if (onDatePicked != null) onDatePicked.onDatePicked(cal.getTime());

                        // Dismissing here runs onDismiss, which closes the Persian picker too.
                        dismiss();
                    });


            // Deferred to a later main-thread message so it runs after show below, when the
            // picker's dialog can be reached. Closing or cancelling the picker then also closes
            // this fragment.
            new Handler().post(() -> {
                persianPicker.getDialog().setOnDismissListener(di -> dismiss());
                persianPicker.getDialog().setOnCancelListener(di -> dismiss());
            });

            persianPicker.show(getChildFragmentManager(), "");

        } else {// en
            englishPicker = (DatePickerDialog) new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker_Light)
                    .dateRange(minDate, maxDate)
                    .date(selectedDate)
                    .build(getContext());

            //noinspection ConstantConditions
            englishPicker.onDateChangedListener((oldDay, oldMonth, oldYear, dayOfMonth, month, year) -> {
                Calendar cal = Calendar.getInstance();
                // set changes only the date fields, so the delivered Date carries the time of day
                // when it was picked.
                cal.set(year, month, dayOfMonth);

                // Unlike the Persian path, no range check is made here; the bounds only go to the
                // builder through dateRange.
                if (onDatePicked != null)
                    onDatePicked.onDatePicked(cal.getTime());

                englishPicker.dismiss();

            });
            englishPicker.show();

            // The English dialog is not a child of this fragment, so the fragment closes at once.
            // The listener still reaches onDatePicked and englishPicker through its captured
            // reference to this object.
            dismiss();
        }
    }
}
