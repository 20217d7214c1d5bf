package com.mellavex.tools;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A GregorianCalendar whose YEAR, MONTH (0-based), DAY_OF_MONTH and DAY_OF_YEAR are Jalali. Leap
 * years follow the 33-year cycle that Calculation.isLeapYear uses.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long DAY = 86400000L;
    // 1 Farvardin 979 is 20 March 1600.
    private static final long EPOCH = gregorianDay(1600, 2, 20);

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(int year, int month, int dayOfMonth) {
        super();
        setJalali(year, month, dayOfMonth);
    }

    @Override
    public int get(int field) {
        if (field != YEAR && field != MONTH && field != DAY_OF_MONTH && field != DAY_OF_YEAR)
            return super.get(field);
        YearMonthDate j = gregorianToJalali(new YearMonthDate(super.get(YEAR), super.get(MONTH), super.get(DAY_OF_MONTH)));
        if (field == YEAR)
            return j.getYear();
        if (field == MONTH)
            return j.getMonth();
        if (field == DAY_OF_MONTH)
            return j.getDate();
        return dayOfYear(j.getMonth(), j.getDate()) + 1;
    }

    @Override
    public void set(int field, int value) {
        if (field != YEAR && field != MONTH && field != DAY_OF_MONTH) {
            super.set(field, value);
            return;
        }
        int y = get(YEAR), m = get(MONTH), d = get(DAY_OF_MONTH);
        if (field == YEAR)
            y = value;
        else if (field == MONTH)
            m = value;
        else
            d = value;
        setJalali(y, m, field == DAY_OF_MONTH ? d : Math.min(d, Calculation.getMonthLength(y, m)));
    }

    @Override
    public void add(int field, int amount) {
        if (field == YEAR)
            set(YEAR, get(YEAR) + amount);
        else if (field == MONTH) {
            int months = get(YEAR) * 12 + get(MONTH) + amount;
            int y = months / 12, m = months % 12;
            setJalali(y, m, Math.min(get(DAY_OF_MONTH), Calculation.getMonthLength(y, m)));
        } else
            super.add(field, amount);
    }

    private void setJalali(int year, int month, int day) {
        YearMonthDate g = jalaliToGregorian(new YearMonthDate(year, month, day));
        super.set(YEAR, g.getYear());
        super.set(MONTH, g.getMonth());
        super.set(DAY_OF_MONTH, g.getDate());
    }

    public static YearMonthDate jalaliToGregorian(YearMonthDate jalali) {
        int n = jalali.getYear() - 979;
        long days = EPOCH + 365L * n + 8L * (n / 33) + (n % 33 + 3) / 4
                + dayOfYear(jalali.getMonth(), jalali.getDate());
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(days * DAY);
        return new YearMonthDate(c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH));
    }

    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        long days = gregorianDay(gregorian.getYear(), gregorian.getMonth(), gregorian.getDate()) - EPOCH;
        long cycles = days / 12053L;
        int rest = (int) (days - cycles * 12053L);
        int year = 979 + 33 * (int) cycles;
        for (int length = yearLength(year); rest >= length; length = yearLength(year)) {
            rest -= length;
            year++;
        }
        if (rest < 186)
            return new YearMonthDate(year, rest / 31, rest % 31 + 1);
        rest -= 186;
        return new YearMonthDate(year, 6 + rest / 30, rest % 30 + 1);
    }

    private static int yearLength(int year) {
        int r = (year - 979) % 33;
        return r % 4 == 0 && r != 32 ? 366 : 365;
    }

    private static int dayOfYear(int month, int day) {
        return (month < 6 ? month * 31 : 186 + (month - 6) * 30) + day - 1;
    }

    private static long gregorianDay(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / DAY;
    }

    public static class YearMonthDate {

        private final int year, month, date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }
}
