package com.mellavex.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mellavex.fragments.other.FragMonth;
import com.mellavex.models.Day;

import java.util.ArrayList;

/**
 * Calendar pager of pageCount months, from the given year and zero-based month on.
 */
public class AdpCalendarAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private int pageCount;
    private int year;
    private int month;

    private ArrayList<Day> mDayList;

    public AdpCalendarAdapter(FragmentManager fragmentManager, Context context, int pageCount, int year, int month) {

        super(fragmentManager);
        mContext = context;
        this.pageCount = pageCount;
        this.year = year;
        this.month = month;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FragMonth();
        Bundle args = new Bundle();

        // Page 0 is the given month; each later page is one month on, into the next years.
        args.putInt("year", year + (month + position) / 12);
        args.putInt("month", (month + position) % 12);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed at construction.
        return pageCount;
    }
}
