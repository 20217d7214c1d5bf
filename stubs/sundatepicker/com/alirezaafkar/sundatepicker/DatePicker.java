// Stand-in for SunDatePicker's DatePicker: an androidx DialogFragment picking a Jalali date within [min, max], answered as a Gregorian Calendar.
package com.alirezaafkar.sundatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.Calendar;

public class DatePicker extends DialogFragment {

    private Calendar date, minDate, maxDate;
    private DateSetListener listener;
    private int[] min, max;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public static class Builder {
        private final DatePicker picker = new DatePicker();

        public Builder date(Calendar date) {
            picker.date = date;
            return this;
        }

        // The pickers here are wheels, so there is no year list to close.
        public Builder closeYearAutomatically(boolean close) {
            return this;
        }

        public Builder minDate(Calendar minDate) {
            picker.minDate = minDate;
            return this;
        }

        public Builder maxDate(Calendar maxDate) {
            picker.maxDate = maxDate;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            picker.listener = listener;
            return picker;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar base = date != null ? date : Calendar.getInstance();
        int[] selected = JalaliDate.fromCalendar(base);
        min = minDate != null ? JalaliDate.fromCalendar(minDate) : new int[]{1300, 1, 1};
        max = maxDate != null ? JalaliDate.fromCalendar(maxDate) : new int[]{1500, 12, 29};

        yearPicker = picker(min[0], max[0], selected[0]);
        monthPicker = picker(1, 12, selected[1]);
        dayPicker = picker(1, 31, selected[2]);
        yearPicker.setOnValueChangedListener((p, o, n) -> fitRanges());
        monthPicker.setOnValueChangedListener((p, o, n) -> fitRanges());
        fitRanges();

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(dayPicker, new LinearLayout.LayoutParams(0, -2, 1));

        return new AlertDialog.Builder(requireContext())
                .setView(row)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here rather than in the builder so that the dialog stays open; the listener decides.
        ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            int year = yearPicker.getValue(), month = monthPicker.getValue(), day = dayPicker.getValue();
            Calendar base = date != null ? date : Calendar.getInstance();
            listener.onDateSet(0, JalaliDate.toCalendar(base, year, month, day), day, month, year);
        });
    }

    private void fitRanges() {
        int year = yearPicker.getValue();
        monthPicker.setMinValue(year == min[0] ? min[1] : 1);
        monthPicker.setMaxValue(year == max[0] ? max[1] : 12);
        int month = monthPicker.getValue();
        dayPicker.setMinValue(year == min[0] && month == min[1] ? min[2] : 1);
        dayPicker.setMaxValue(year == max[0] && month == max[1] ? max[2] : JalaliDate.monthLength(year, month));
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
