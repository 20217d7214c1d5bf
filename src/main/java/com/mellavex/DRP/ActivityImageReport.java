/*
 * Shows a three-column grid in which each string item is loaded as an image and also shown as that
 * cell's title. The adapter is created with a null list, so the grid starts with no items.
 */
package com.mellavex.DRP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.tools.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityImageReport extends BaseActivity {

    private Activity mActivity;
    private RecyclerView mRecyclerViewImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_report);
        initializeFields();
    }


    private void initializeFields() {
        mActivity = this;
        mRecyclerViewImages = (RecyclerView) findViewById(R.id.recycler_images);
        // Three cells per row.
        mRecyclerViewImages.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // A null list makes getItemCount return 0, so onBindViewHolder is never called.
        mRecyclerViewImages.setAdapter(new RecyclerViewAdapter(null));
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private List<String> mItems;

        public RecyclerViewAdapter(List<String> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(View.inflate(viewGroup.getContext(), R.layout.image_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // The holder's current adapter position is used as the index. The same string serves
            // as both the Picasso load source and the title text.
            Picasso.get().load(mItems.get(viewHolder.getAdapterPosition())).into(viewHolder.image);
            viewHolder.title.setText(mItems.get(viewHolder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty, so the null passed in initializeFields does not crash
            // the grid.
            return mItems == null ? 0 : mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }
}
