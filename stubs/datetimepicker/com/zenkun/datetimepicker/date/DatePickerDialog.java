// Stand-in for zenkun datetimepicker's (Persian) DatePickerDialog: an androidx DialogFragment picking a Jalali year, 1-based month and day.
package com.zenkun.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callback;
    private int year, month, day;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        yearPicker = picker(1300, 1500, year);
        monthPicker = picker(1, 12, month);
        dayPicker = picker(1, 31, day);
        NumberPicker.OnValueChangeListener fitDays = (p, oldValue, newValue) ->
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        fitDays.onValueChange(null, 0, 0);

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(dayPicker, new LinearLayout.LayoutParams(0, -2, 1));

        return new AlertDialog.Builder(requireContext())
                .setView(row)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onDateSet(this,
                        yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    // Farvardin..Shahrivar have 31 days, Mehr..Bahman 30, Esfand 29 (30 in a leap year).
    private static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return Math.floorMod(25 * year + 11, 33) < 8 ? 30 : 29;
    }
}
