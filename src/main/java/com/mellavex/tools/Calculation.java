/*
 * Builds six-week calendar grids of Day objects for a Persian or a Gregorian month, and supplies
 * month lengths, a Persian leap-year rule and month names. Each grid entry point first records the
 * month being shown in instance fields. It then steps the passed calendar back by its day-of-week
 * number so the grid starts on a Saturday, and walks 42 consecutive days, moving the caller's
 * calendar forward as it goes. Cells before the month's day 1 and after its last day are flagged
 * as off days, in-month Fridays (Persian) or Sundays (Gregorian) as holidays, and the cell
 * matching a reference day as the current day.
 */
package com.mellavex.tools;

import android.app.Activity;

import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Calculation {

    /**
     * Reused by every Persian grid call: it is cleared and refilled, so a list returned earlier is
     * the same object and changes on the next call.
     */
    private ArrayList<Day> mDayList;
    private Activity mActivity;
    /**
     * The Gregorian year and month being shown plus a day of year, filled by setCurrentGregDate
     * and read by createGregDaysList to flag the current day and to find the month's last cell.
     */
    private int currentGregYear;
    private int currentGregMonth;
    private int currentGregDayOfYear;
    /**
     * The Persian year and month being shown, read by calculateDayList when flagging the current
     * day.
     */
    private int currentPersianYear;
    private int currentPersianMonth;
    private int currentPersianDayOfMonth;
    /**
     * Lengths for the Persian month and year being shown, set together by setLengths; monthLength
     * marks the cell after which the remaining cells become off days.
     */
    private int monthLength;
    private int yearLength;
    /**
     * Gregorian grid progress flags, tracking whether the shown month's day 1 and its last day
     * have been reached.
     */
    private boolean isFirstDayInserted;
    private boolean isLastDayInserted;
    /**
     * The matching progress flags for the Persian grid, cleared in the constructor and set by
     * calculateDayList.
     */
    private boolean firstDayInserted;
    private boolean lastDayInserted;

    /**
     * The activity is later cast to ActivityMain when flagging the Persian current day, so it must
     * be one.
     */
    public Calculation(Activity activity) {
        this.firstDayInserted = false;
        this.lastDayInserted = false;
        mDayList = new ArrayList<>();
        this.mActivity = activity;
    }

    public ArrayList<Day> createPersianDaysList(PersianCalendar calendar) {

        // Month and lengths are captured before the calendar is moved back, so they describe the
        // month of the passed date rather than the grid's first cell.
        setCurrentPersianDate(calendar);

        setLengths(currentPersianYear, currentPersianMonth);

        if (calendar.get(PersianCalendar.DAY_OF_WEEK) == PersianCalendar.SATURDAY)
            return calculateDayList(calendar);

        // Steps back by the day-of-week number so the grid starts on a Saturday; the passed
        // calendar itself is moved, then advanced 42 days by calculateDayList.
        calendar.add(PersianCalendar.DAY_OF_YEAR, -(calendar.get(PersianCalendar.DAY_OF_WEEK)));
        return calculateDayList(calendar);
    }

    /**
     * Walks 6 rows of 7 days from the calendar's current date, building one Day per date.
     */
    private ArrayList<Day> calculateDayList(PersianCalendar persianCalendar) {

        mDayList.clear();

        for (int i = 0; i < 6; i++) {

            for (int j = 0; j < 7; j++) {

                Day day = new Day();
                day.setYear(persianCalendar.get(PersianCalendar.YEAR));
                day.setMonth(persianCalendar.get(PersianCalendar.MONTH));
                day.setDayOfMonth(persianCalendar.get(PersianCalendar.DAY_OF_MONTH));
                // Until day 1 has been reached, a cell with a day-of-month above 1 belongs to the
                // previous month and is shown as an off day.
                if (persianCalendar.get(PersianCalendar.DAY_OF_MONTH) > 1 && !firstDayInserted) {
                    day.setHoliday(false);
                    day.setOffDay(true);
                } else if (persianCalendar.get(PersianCalendar.DAY_OF_MONTH) >= 1 &&
                        !lastDayInserted) {

                    // From day 1 through the month's last day, cells are regular days.
                    day.setOffDay(false);
                    firstDayInserted = true;

                    if (persianCalendar.get(PersianCalendar.DAY_OF_WEEK) == PersianCalendar.FRIDAY)
                        day.setHoliday(true);

                    // The current day needs the same shown year and month and the same day of year
                    // as the activity's mPersianCalendar; the cast fails unless mActivity is an
                    // ActivityMain.
                    if (persianCalendar.get(PersianCalendar.YEAR) == currentPersianYear &&
                            persianCalendar.get(PersianCalendar.MONTH) == currentPersianMonth &&
                            persianCalendar.get(PersianCalendar.DAY_OF_YEAR) == ((ActivityMain) mActivity).mPersianCalendar.get(PersianCalendar.DAY_OF_YEAR))
                        day.setCurrentDay(true);

                    else day.setCurrentDay(false);

                    // Reaching monthLength ends the month, so later cells fall to the off-day
                    // branch; for example, month 11 of a non-leap year stops after day 29.
                    if (persianCalendar.get(PersianCalendar.DAY_OF_MONTH) == monthLength)
                        lastDayInserted = true;

                } else {
                    // Cells after the month's last day belong to the next month.
                    day.setHoliday(false);
                    day.setOffDay(true);
                }

                mDayList.add(day);

                // Advances the passed calendar, so it ends 42 days after the grid's first cell.
                persianCalendar.add(PersianCalendar.DAY_OF_YEAR, 1);

            }
        }

        return mDayList;
    }

    private void setLengths(int year, int month) {

        monthLength = getMonthLength(year, month);
        yearLength = getYearLength(year);
    }

    private void setCurrentPersianDate(PersianCalendar calendar) {

        currentPersianYear = calendar.get(PersianCalendar.YEAR);
        currentPersianMonth = calendar.get(PersianCalendar.MONTH);
        currentPersianDayOfMonth = calendar.get(PersianCalendar.DAY_OF_MONTH);
    }

    /**
     * Month is zero-based: 0 to 5 have 31 days, 6 to 10 have 30, 11 has 30 in a leap year and 29
     * otherwise, and any other value gives 0.
     */
    public static int getMonthLength(int year, int month) {

        if ((month == 11) && !isLeapYear(year)) return 29;

        else if (month == 11) return 30;

        else if (month >= 6 && month < 11) return 30;

        else if (month < 6 && month >= 0) return 31;

        else return 0;
    }

    /**
     * Counts forward from 1309, which is itself leap, and compares the year only with the single
     * leap year reached when the loop ends; years before 1309 give false.
     */
    private static boolean isLeapYear(int year) {

        int leapYear = 1309;
        int counter = 0;
        boolean isLeap = false;

        // Steps in plain four-year strides; every eighth leap year is shifted by one more year
        for (int step = 1309; step <= year - 4; step += 4) {
            leapYear += 4;
            counter++;
            if (counter % 8 == 0) leapYear++;
        }
        // Worked example: for 1342 the loop runs for steps 1309 to 1337, eight times, giving 1309
        // + 32 + 1 = 1342, so 1342 is leap while 1341 is not; for 1314, one step gives 1313, so
        // 1314 is not.
        if (year == leapYear) isLeap = true;

        return isLeap;
    }

    /**
     * Returns 366 for a year isLeapYear accepts, else 365.
     */
    private int getYearLength(int year) {

        if (isLeapYear(year)) return 366;

        else return 365;
    }

    /**
     * Calendar numbers Sunday 1 and Saturday 7, so stepping back DAY_OF_WEEK days lands on the
     * previous Saturday; for example, a Wednesday (4) moves back four days. The passed calendar is
     * modified.
     */
    public ArrayList<Day> getGregDaysList(Calendar calendar) {

        setCurrentGregDate(calendar);

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            return createGregDaysList(calendar);
        else {
            calendar.add(Calendar.DAY_OF_YEAR, -(calendar.get(Calendar.DAY_OF_WEEK)));
            return createGregDaysList(calendar);
        }
    }

    /**
     * Unlike the Persian list, this builds a fresh list each call. The isFirstDayInserted and
     * isLastDayInserted flags still live on the instance and are reset at the start of each call.
     */
    public ArrayList<Day> createGregDaysList(Calendar calendar) {

        ArrayList<Day> days = new ArrayList<>();
        isFirstDayInserted = false;
        isLastDayInserted = false;

        for (int i = 0; i < 6; i++) {

            for (int j = 0; j < 7; j++) {

                Day day = new Day();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                day.setYear(year);
                day.setMonth(month);
                day.setDayOfMonth(dayOfMonth);
                // Before day 1 is reached, cells with a day-of-month above 1 are trailing days of
                // the previous month, shown as off days.
                if (calendar.get(Calendar.DAY_OF_MONTH) > 1 && !isFirstDayInserted) {
                    day.setHoliday(false);
                    day.setOffDay(true);
                } else if (dayOfMonth >= 1 &&
                        !isLastDayInserted) {

                    day.setOffDay(false);
                    isFirstDayInserted = true;

                    // Sunday is the Gregorian grid's holiday.
                    if (dayOfWeek == Calendar.SUNDAY)
                        day.setHoliday(true);

                    // Relies on setCurrentGregDate having run first, since createGregDaysList
                    // never sets these fields itself.
                    if (year == currentGregYear &&
                            month == currentGregMonth &&
                            dayOfYear == currentGregDayOfYear)
                        day.setCurrentDay(true);

                    else day.setCurrentDay(false);

                    // Uses the shown month's length, for example 29 for February 2024, after which
                    // the remaining cells become off days.
                    if (dayOfMonth == getGregMonthLenght(currentGregYear, currentGregMonth))
                        isLastDayInserted = true;

                } else {
                    day.setHoliday(false);
                    day.setOffDay(true);
                }

                days.add(day);

                calendar.add(Calendar.DAY_OF_YEAR, 1);

            }
        }

        return days;
    }

    /**
     * Month is zero-based as in Calendar; for example, (2024, 1) builds February 1 and returns 29.
     */
    public static int getGregMonthLenght(int year, int month) {

        Calendar calendar = new GregorianCalendar(year, month, 1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static boolean isGregLeapYear(int year) {

        return new GregorianCalendar().isLeapYear(year);
    }

    private void setCurrentGregDate(Calendar calendar) {

        currentGregYear = calendar.get(Calendar.YEAR);
        currentGregMonth = calendar.get(Calendar.MONTH);
        // Day of year comes from a new GregorianCalendar, that is the current system date, not
        // from the passed calendar, so only today's cell can be flagged.
        currentGregDayOfYear = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Maps a zero-based month index to an English name; values outside 0 to 11 give null.
     */
    public static String getGregorianMonthName(int month) {

        switch (month) {

            case 0:
                return "January";

            case 1:
                return "Februray";

            case 2:
                return "March";

            case 3:
                return "April";

            case 4:
                return "May";

            case 5:
                return "June";

            case 6:
                return "July";

            case 7:
                return "August";

            case 8:
                return "September";

            case 9:
                return "October";

            case 10:
                return "November";

            case 11:
                return "Desember";

            default:
                return null;
        }
    }

    /**
     * Maps a zero-based Persian month index to its Persian-script name; values outside 0 to 11
     * give null.
     */
    public static String getPersianMonthName(int month) {

        switch (month) {

            case 0:
                return "فروردین";

            case 1:
                return "اردیبهشت";

            case 2:
                return "خرداد";

            case 3:
                return "تیر";

            case 4:
                return "مرداد";

            case 5:
                return "شهریور";

            case 6:
                return "مهر";

            case 7:
                return "آبان";

            case 8:
                return "آذر";

            case 9:
                return "دی";

            case 10:
                return "بهمن";

            case 11:
                return "اسفند";

            default:
                return null;
        }
    }
}
