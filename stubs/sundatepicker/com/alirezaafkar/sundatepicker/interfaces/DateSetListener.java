// Stand-in for SunDatePicker's DateSetListener: receives the picked Jalali date and its Gregorian Calendar.
package com.alirezaafkar.sundatepicker.interfaces;

import androidx.annotation.Nullable;

import java.util.Calendar;

public interface DateSetListener {
    void onDateSet(int id, @Nullable Calendar calendar, int day, int month, int year);
}
