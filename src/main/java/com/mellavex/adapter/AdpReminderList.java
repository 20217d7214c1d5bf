/*
 * Shows a title and a statement for each reminder in a freshly inflated row. It has no listeners
 * and never changes the list it was given. Its only logic is hiding the last entry.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.models.Reminder;
import com.mellavex.tools.FontHelper;

import java.util.ArrayList;

/**
 * Read-only rows of the reminders list. The last entry is the list's empty placeholder and stays
 * hidden.
 */
public class AdpReminderList extends BaseAdapter
{
    private Activity mActivity;
    private ArrayList<Reminder> mReminders;

    public AdpReminderList(Activity mActivity, ArrayList<Reminder> reminders)
    {
        this.mActivity = mActivity;
        // The caller's list is kept by reference, so the placeholder must stay last in it.
        this.mReminders = reminders;
    }

    @Override
    public int getCount()
    {
        return mReminders.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mReminders.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused, so a row hidden for
        // the placeholder is never shown again at another position.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.adp_reminder_list_item, null);

        TextView textViewTitle = row.findViewById(R.id.text_view_title);
        TextView textViewStatement = row.findViewById(R.id.text_view_statement);

        // INVISIBLE rather than GONE keeps the placeholder's space in the list.
        if (position == mReminders.size() - 1)
            row.setVisibility(View.INVISIBLE);
        else
        {
            textViewTitle.setText(mReminders.get(position).getTitle());
            textViewStatement.setText(mReminders.get(position).getStatetment());
        }

        FontHelper.applyTypefaceToAll(row, mActivity);

        return row;
    }
}
