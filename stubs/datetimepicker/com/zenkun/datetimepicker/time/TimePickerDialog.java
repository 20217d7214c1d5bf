// Stand-in for zenkun datetimepicker's TimePickerDialog: an androidx DialogFragment around android.app.TimePickerDialog.
package com.zenkun.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int hourOfDay, minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener always gets a null view here, where the library passes its own
        // RadialPickerLayout.
        return new android.app.TimePickerDialog(requireContext(),
                (view, h, m) -> callback.onTimeSet(null, h, m), hourOfDay, minute, is24HourMode);
    }
}
