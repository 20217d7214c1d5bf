// Stand-in helper for SunDatePicker: Jalali <-> Gregorian arithmetic (33-year leap cycle).
package com.alirezaafkar.sundatepicker;

import java.util.Calendar;
import java.util.TimeZone;

final class JalaliDate {

    private static final long DAY_MS = 86400000L;
    // Epoch day (days since 1970-01-01) minus Jalali day number (days since 1 Farvardin 1).
    private static final long OFFSET = -492268;

    private JalaliDate() {
    }

    static boolean isLeap(int year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeap(year) ? 30 : 29;
    }

    private static long yearStart(int year) {
        return 365L * (year - 1) + Math.floorDiv(8 * (year - 1) + 29, 33);
    }

    /** {year, month (1-based), day} of the calendar's date. */
    static int[] fromCalendar(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long days = Math.floorDiv(utc.getTimeInMillis(), DAY_MS) - OFFSET;
        int year = (int) (days / 365.2422) + 1;
        while (yearStart(year) > days) year--;
        while (yearStart(year + 1) <= days) year++;
        int dayOfYear = (int) (days - yearStart(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        int day = dayOfYear - (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + 1;
        return new int[]{year, month, day};
    }

    /** A copy of {@code base} (keeping its time of day) moved to the given Jalali date. */
    static Calendar toCalendar(Calendar base, int year, int month, int day) {
        long days = yearStart(year) + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1 + OFFSET;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(days * DAY_MS);
        Calendar result = (Calendar) base.clone();
        result.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return result;
    }
}
