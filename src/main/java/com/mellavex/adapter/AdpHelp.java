/*
 * Shows help entries in a RecyclerView, each titled in Persian or English depending on the stored
 * phone language. Tapping an entry starts ActivityVideoPlayer with that entry's URL under the
 * "uri" extra. Holders are created once and rebound for different positions, so the click handler
 * looks up the item at click time rather than at bind time.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.ActivityVideoPlayer;
import com.mellavex.DRP.R;
import com.mellavex.models.Help;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ValueKeeper;

import java.util.List;

public class AdpHelp extends RecyclerView.Adapter<AdpHelp.ViewHolder> {

    private Activity mActivity;
    /**
     * Kept by reference, so changes the owner makes to this list show up after it notifies the
     * adapter.
     */
    private List<Help> mListItems;


    public AdpHelp(Activity mActivity, List<Help> mListItems) {
        this.mActivity = mActivity;
        this.mListItems = mListItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, as RecyclerView requires, so the row
        // keeps its layout params.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.adp_help_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Exactly "fa" selects the Persian name; every other language value falls back to the
        // English name.
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            holder.textViewTitle.setText(mListItems.get(position).getItemNameFa());
        else
            holder.textViewTitle.setText(mListItems.get(position).getItemNameEn());
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }


    /**
     * Handles its own clicks, so one listener per holder serves every position it is later bound
     * to.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textView_title);
            itemView.setOnClickListener(this);
            // Fonts are applied once, when the holder is created, not on each bind.
            FontHelper.applyTypefaceToAll(itemView, mActivity);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position in the adapter, which matches
            // the title shown even after the holder has been rebound.
            mActivity.startActivity(new Intent(mActivity,ActivityVideoPlayer.class)
                    .putExtra("uri", mListItems.get(getAdapterPosition()).getUrl()));
        }
    }
}
