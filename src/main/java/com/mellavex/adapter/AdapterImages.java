/*
 * Fills a grid or list of project pictures, one ImageView per Picture, with Picasso loading each
 * preview. A tap opens ActivityImageView with the picture, its path, project id and the user's
 * access level. A long press asks to confirm, and on yes deletePicture calls the API. The server's
 * response list then replaces the adapter's list, which refreshes the views.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mellavex.DRP.ActivityImageView;
import com.mellavex.DRP.R;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Picture;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterImages extends BaseAdapter {

    private Activity mContext;
    private AccessLevel mAccessLevel;
    private ArrayList<Picture> mImageList;

    public AdapterImages(Activity context, ArrayList<Picture> imageList, AccessLevel accessLevel) {
        mContext = context;
        mImageList = imageList;
        mAccessLevel = accessLevel;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new holder is built on every call, but when a view is reused it is replaced by the
        // holder stored in that view's tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = View.inflate(mContext, R.layout.image_item, null);

            holder.mImageViewImage = view.findViewById(R.id.imageView_imageItem);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        // Listeners are set again on each call and capture this call's position, so a reused view
        // acts for the item it now shows.
        holder.mImageViewImage.setOnLongClickListener(v -> {
            MessageBox.show(
                    mContext,
                    mContext.getResources().getString(R.string.notice),
                    mContext.getResources().getString(R.string.sure_to_delete_picture),
                    MessageBox.MessageBoxButtons.yesNo,
                    new Runnable() {
                        @Override
                        public void run() {
                            deletePicture(position);
                        }
                    },
                    null,
                    null
            );

            return true;
        });

        holder.mImageViewImage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ActivityImageView.class)
                    .putExtra("verify", mImageList.get(position).getVerify() >= mAccessLevel.getUserType() ||  mAccessLevel.getUserType() == 4)
                    .putExtra("url", mImageList.get(position).getPicturePath().replace("~", ""))
                    .putExtra("projectId", mImageList.get(position).getProjectId())
                    .putExtra("image", mImageList.get(position))
                    .putExtra("accessLevel",mAccessLevel.getUserType());
            mContext.startActivity(intent);
        });

        String path = mImageList.get(position).getPreviewPath().replace("~", "");

        Picasso.get()
                .load(path)
                .into(holder.mImageViewImage);

        return view;
    }

    /**
     * Deletes by the picture's id with the saved token; the position is read when the user
     * confirms, not when the request returns.
     */
    private void deletePicture(int position) {

        String pictureId = mImageList.get(position).getId();
        String token = ValueKeeper.getToken(mContext);

        ApiUtils.getAPIService()
                .deletePicture(
                        pictureId,
                        token
                )
                .enqueue(new Callback<ArrayList<Picture>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Picture>> call, Response<ArrayList<Picture>> response) {
                        if (response.isSuccessful()) {
                            // The server returns the remaining pictures, so the list is rebuilt
                            // from the response rather than removing one entry locally.
                            mImageList.clear();
                            mImageList.addAll(response.body());
                            notifyDataSetChanged();
                        } else
                            MethodHelper.handleFailed(mContext, response);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Picture>> call, Throwable t) {
                        MethodHelper.handleError(mContext, t);
                    }
                });
    }

    private class ViewHolder {
        private ImageView mImageViewImage;
    }
}
