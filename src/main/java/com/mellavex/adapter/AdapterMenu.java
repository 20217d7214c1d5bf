/*
 * Shows menu entries in a RecyclerView, each with a name and an icon and, when the adapter is
 * built with showBadge, a count of unverified items. Clicks are passed to the
 * RecyclerViewItemClick set through setItemClick, together with the row's adapter position.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.models.MenuItem;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.RecyclerViewItemClick;

import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.ViewHolder> {

    private Activity mActivity;

    private RecyclerViewItemClick mItemClick;
    private boolean mShowBadge;
    private List<MenuItem> mItems;

    public AdapterMenu(Activity activity, List<MenuItem> items, boolean showBadge) {
        mItems = items;
        mShowBadge = showBadge;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return new ViewHolder(View.inflate(viewGroup.getContext(), R.layout.info_menu_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(mItems.get(holder.getAdapterPosition()).getName());
        holder.icon.setImageResource(mItems.get(holder.getAdapterPosition()).getIcon());

        // The badge is only ever made visible here, never hidden, so without showBadge it keeps
        // whatever visibility the layout gives it.
        if (mShowBadge) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(
                    String.valueOf(
                            mItems.get(holder.getAdapterPosition()).getUnverifiedCount()
                    )
            );
        }

    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Can be called before or after rows exist, because each row reads mItemClick when it is
     * clicked, not when it is created.
     */
    public void setItemClick(RecyclerViewItemClick itemClick) {
        mItemClick = itemClick;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView icon;
        private View divider;
        private TextView badge;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_view_title);
            badge = itemView.findViewById(R.id.text_view_count);
            icon = itemView.findViewById(R.id.image_view_icon);
            divider = itemView.findViewById(R.id.divider);
            // Passes getAdapterPosition() at click time, so the position follows inserts and
            // removals made after the row was bound.
            itemView.setOnClickListener(v -> {
                if (mItemClick != null)
                    mItemClick.onClick(getAdapterPosition());
            });

            FontHelper.applyTypefaceToAll(itemView, mActivity);
        }
    }
}
