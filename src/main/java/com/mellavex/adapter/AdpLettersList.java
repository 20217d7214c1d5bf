/*
 * Lists letters with their subject and number in a ListView and offers edit or delete per row,
 * depending on the user's access level. Every element is a real letter, so each row is filled and
 * shown, unlike the lists that keep a trailing placeholder. The user type, taken from the
 * "accessLevel" entry of the shared Bundle, decides whether icons are shown or the row is tinted
 * by its verify state. Edit places the letter and an edit flag into that Bundle and opens a
 * fragment through ActivityMain. Delete confirms first, then deleteLetter removes the letter
 * locally once the server reports success.
 */
package com.mellavex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Letter;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class AdpLettersList extends BaseAdapter {
    private Activity mActivity;
    /**
     * The caller's list, changed in place by deleteLetter.
     */
    private ArrayList<Letter> mLetters;
    /**
     * Needs an AccessLevel under "accessLevel"; the edit click adds "editMode" and "letter" to
     * this same object.
     */
    private Bundle mArgs;
    /**
     * Reread from the Bundle on every getView call.
     */
    private int mUserType;

    public AdpLettersList(Activity activity, ArrayList<Letter> letterList, Bundle args) {
        this.mActivity = activity;
        this.mLetters = letterList;
        this.mArgs = args;
    }

    @Override
    public int getCount() {
        return mLetters.size();
    }

    @Override
    public Object getItem(int position) {
        return mLetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when an earlier letter is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row and holder are rebuilt on each call; convertView is not reused.
        final ViewHolder holder = new ViewHolder();
        View container = LayoutInflater.from(mActivity).inflate(R.layout.adp_letter_item, null);
        holder.subject = (TextView) container.findViewById(R.id.subject);
        holder.number = (TextView) container.findViewById(R.id.number);
        holder.edit = (ImageView) container.findViewById(R.id.image_view_edit);
        holder.background = container.findViewById(R.id.linear_item);
        holder.delete = container.findViewById(R.id.delete);
        container.setTag(holder);

        // Unlike the finance and payment lists, the first branch has no placeholder check, so this
        // runs for every position, the last one included.
        holder.subject.setText(mLetters.get(position).getSubject());
        holder.number.setText(mLetters.get(position).getNumber());

        // Fails if "accessLevel" is missing or not an AccessLevel, and here that happens on the
        // very first row drawn.
        mUserType = (((AccessLevel)(mArgs.getSerializable("accessLevel"))).getUserType());
        if (mUserType!=4) {
            // Edit is shown only when the letter's verify value is one less than the user type.
            // For example, user type 2 can edit letters with verify 1.
            if (mLetters.get(position).getVerify() == mUserType - 1){
                holder.edit.setVisibility(View.VISIBLE);
            }
        }
        if (mUserType!=4){
            // Delete is offered only for letters with verify 0, and never to user type 4 by this
            // code.
            if(mLetters.get(position).getVerify()==0){
                holder.delete.setVisibility(View.VISIBLE);
            }
        }
        // User type 4 sees verify 1 as white with black text, 2 as light red and 3 as light green,
        // both with gray text; 0 and unknown values keep the layout colours.
        if (mUserType == 4){
            switch (mLetters.get(position).getVerify()){
                case 0:
                    break;
                case 1:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.black));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.black));
                    break;
                case 2:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    break;
                case 3:
                    holder.background.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                    holder.subject.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    holder.number.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                    break;
            }
        }

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the Bundle passed to the constructor, so these keys remain there
                // after the fragment opens.
                mArgs.putBoolean("editMode", true);
                mArgs.putSerializable("letter", mLetters.get(position));
                ((ActivityMain)mActivity).createFragment(35, mArgs);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Runnable given to MessageBox.show looks up the letter by position when it
                // runs and hands it to deleteLetter.
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.
                                are_you_sure_to_delete_this_letter), MessageBox.MessageBoxButtons.yesNo,
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteLetter(mLetters.get(position));
                            }
                        }, null, null);
            }
        });

        // Applied after the texts are set so the whole row uses the app typeface.
        FontHelper.applyTypefaceToAll(container, mActivity);
        return container;
    }

    /**
     * Calls the delete endpoint with the letter id, stored project id and token. Retrofit delivers
     * the result on the main thread, where the list and adapter are updated.
     */
    private void deleteLetter(final Letter letter) {
        retrofit2.Call<ResponseBody> deleteResponse = ApiUtils.getAPIService().deleteLetter(letter.getId(),
                ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        deleteResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.
                            letter_has_been_deleted), Toast.LENGTH_LONG);
                    // Removes the first element equal to the captured letter object instead of the
                    // one at the old position.
                    mLetters.remove(letter);
                    // The letter list has no trailing placeholder, so the screen closes only when
                    // no letter remains.
                    if (mLetters.isEmpty())
                        ((ActivityMain)mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                } else {
                    // On a failed HTTP status the letter stays listed and the response goes to the
                    // shared failure handler.
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Network or parsing failures are passed to the shared error handler without
                // touching the list.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Holds the row's views so the listeners and colouring code can reach them.
     */
    private class ViewHolder {
        private TextView subject;
        private TextView number;
        private ImageView edit;
        private LinearLayout background;
        private ImageView delete;
    }
}
