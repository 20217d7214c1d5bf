/*
 * Supplies Activity entries to an auto-complete field and filters them by a case-insensitive match
 * on part of the name. mData is the list currently shown; the first filtering run copies it into
 * mOriginalData. Every later run filters that copy, and publishResults swaps mData for the result.
 * add and remove change the full list once that copy exists, otherwise the shown list.
 */
package com.mellavex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mellavex.models.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdpActivityAutoCompletion extends ArrayAdapter<Activity> implements Filterable {

    private Context parentContext;
    /**
     * Stays null until the first filtering run; after that it holds the full set that every filter
     * starts from.
     */
    private List<Activity> mOriginalData = null;
    private final LayoutInflater inflater;
    private List<Activity> mData;

    /**
     * Once filtering has started, new items only go into the full list and do not appear until the
     * next filtering run.
     */
    public void add(Activity obj) {
        if (mOriginalData != null) {
            mOriginalData.add(obj);
        } else {
            mData.add(obj);
        }
    }

    public void remove(Activity obj) {
        if (mOriginalData != null) {
            mOriginalData.remove(obj);
        } else {
            mData.remove(obj);
        }
    }

    @Override
    public int getCount() {
        // Counts the shown list, not the full one, so after filtering "ab" only the matching names
        // are counted.
        return mData.size();
    }

    @Override
    public Activity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getPosition(Activity obj) {
        return mData.indexOf(obj);
    }

    public AdpActivityAutoCompletion(Context context, int textViewResourceId, List<Activity> objects) {
        super(context, textViewResourceId, objects);
        Log.v("refresh", context + " " + textViewResourceId + " " + objects);

        parentContext = context;

        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused convertView is given the name of the item now at this position.
        if (convertView == null) {
            // A plain TextView with 15 pixels of padding above and below is used for each row
            // instead of an inflated layout.
            convertView = new TextView(parentContext);
        }
        Activity item = getItem(position);
        final TextView tv = (TextView) convertView;
        tv.setText(item.getName());
        tv.setPadding(0,15,0,15);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter customFilter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.v("filter", "filter finished");
                // Replaces the shown list with the filtered one; a result of zero items
                // invalidates the data set instead of only refreshing it.
                mData = (List<Activity>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.v("filter", "filter perform");
                if (mOriginalData == null) {
                    mOriginalData = new ArrayList<>(mData);
                }

                FilterResults results = new FilterResults();
                List<Activity> FilteredArrayNames = new ArrayList<>();

                // A null or empty constraint returns the whole list, so clearing the field shows
                // every item again.
                if (constraint != null && constraint.length() > 0) {

                    for (int i = 0; i < mOriginalData.size(); i++) {
                        if (constraint.length() > 0) {
                            // Both sides are lower-cased, so "ROA" matches a name containing
                            // "road".
                            if (mOriginalData.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                FilteredArrayNames.add(mOriginalData.get(i));
                            }
                        }
                    }
                } else {
                    FilteredArrayNames.addAll(mOriginalData);
                }
                results.values = FilteredArrayNames;
                results.count = FilteredArrayNames.size();
                return results;
            }
        };
        return customFilter;
    }
}
