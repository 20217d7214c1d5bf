/*
 * Always reports zero items, so RecyclerView never asks it to create or bind a holder.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.models.Company;
import com.mellavex.tools.OnItemClick;

/**
 * Adapter of ActivityMain's navigation_view. The drawer's menu is the ExpandableListView beside
 * it (ThreeLevelListAdapter), so this list has no entries of its own.
 */
public class AdpNavigation extends RecyclerView.Adapter<AdpNavigation.ViewHolder> {

    /**
     * Neither argument is stored, so onItemClick is never called from here.
     */
    public AdpNavigation(Activity activity, OnItemClick<Company> onItemClick) {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A plain empty View; it would only be built if the item count were above zero.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
