/*
 * Backs a list of daily workers. getView inflates a new row for each position and fills in the
 * name and the time part of the enter and exit strings. It then shows edit and delete icons, or
 * verify-based colours, depending on the user type read from the shared args Bundle. The final
 * position is never shown, because its row is made invisible. The edit icon stores the chosen
 * worker in that Bundle and asks ActivityMain to open fragment 6. The delete icon asks for
 * confirmation and then calls deleteDailyWorker, which deletes the worker on the server and then
 * from the list.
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
import com.mellavex.models.DailyWorker;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdpDailyWorker extends BaseAdapter
{
    private Activity mActivity;
    private ArrayList<DailyWorker> mListDailyWorker;
    /**
     * Bundle shared with the caller: getView reads the AccessLevel under "accessLevel" from it,
     * and the edit click writes "editMode" and "dailyWorker" into it before passing it on, so the
     * caller's Bundle is changed.
     */
    private Bundle args;
    /**
     * Overwritten from the AccessLevel on every filled getView call, so it holds no per-row state.
     */
    private int userType;

    public AdpDailyWorker(Activity mActivity, ArrayList<DailyWorker> mListDailyWorker, Bundle args)
    {
        this.mActivity = mActivity;
        this.mListDailyWorker = mListDailyWorker;
        this.args = args;
    }

    @Override
    public int getCount()
    {
        return mListDailyWorker.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListDailyWorker.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = new ViewHolder();
        // Each call inflates and wires a brand new row, and nothing is read from convertView.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.adp_daily_worker_list_item, null);
        holder.mTextViewStaffName = row.findViewById(R.id.text_view_staff_name);
        holder.mTextViewEnterTime = row.findViewById(R.id.text_view_staff_enter_time);
        holder.mTextViewExitTime = row.findViewById(R.id.text_view_staff_exit_time);
        holder.mImageViewEdit = row.findViewById(R.id.image_view_edit);
        holder.mLinearItem = row.findViewById(R.id.linear_item);
        holder.delete = row.findViewById(R.id.delete);
        row.setTag(holder);
        // Only positions before the last get data: for a list of 3, positions 0 and 1 are filled
        // and position 2 is made invisible, which still keeps its space in the layout.
        if (position != mListDailyWorker.size() - 1)
        {
            holder.mTextViewStaffName.setText(mListDailyWorker.get(position).getDailyWorkerName());
            holder.mTextViewEnterTime.setText(getPersianTime(mListDailyWorker.get(position).getEnterTime()));
            holder.mTextViewExitTime.setText(getPersianTime(mListDailyWorker.get(position).getExitTime()));

            // Needs an AccessLevel stored under "accessLevel"; if the key is absent the cast
            // yields null and getUserType throws.
            userType = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();

            // For user types other than 4, the edit icon appears only when the item's verify value
            // is one below the user type, e.g. user type 2 sees edit on verify 1 and user type 3
            // on verify 2.
            if (userType != 4)
                if (mListDailyWorker.get(position).getVerify() == userType - 1)
                    holder.mImageViewEdit.setVisibility(View.VISIBLE);

            // Delete is offered to the same user types only while verify is 0, separate from the
            // edit check, so user type 1 gets both icons on a verify-0 item.
            if (userType != 4)
                if (mListDailyWorker.get(position).getVerify() == 0)
                    holder.delete.setVisibility(View.VISIBLE);

            // User type 4 gets no icons; the row is coloured by verify value 1, 2 or 3 instead,
            // and any other value keeps the layout's own colours.
            if (userType == 4)
                switch (mListDailyWorker.get(position).getVerify())
                {
                    case 1:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.black));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.black));
                        break;
                    case 2:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_red));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                    case 3:
                        holder.mLinearItem.setBackgroundColor(mActivity.getResources().getColor(R.color.light_green));
                        holder.mTextViewStaffName.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewExitTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        holder.mTextViewEnterTime.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                        break;
                }
        }
        else
            row.setVisibility(View.INVISIBLE);


        // Attached even when the icon stays hidden or the row is invisible; position is captured,
        // and the list is indexed again at click time.
        holder.mImageViewEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same Bundle is reused, so these keys stay in args for later fragments and
                // are overwritten by later clicks.
                args.putBoolean("editMode", true);
                args.putSerializable("dailyWorker", mListDailyWorker.get(position));
                ((ActivityMain) mActivity).createFragment(6, args);

            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletion is deferred to the Runnable handed to MessageBox.show with the yesNo
                // buttons.
                MessageBox.show(mActivity, "", mActivity.getResources().getString(R.string.are_you_sure_to_delete_this_contructor), MessageBox.MessageBoxButtons.yesNo, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteDailyWorker(mListDailyWorker.get(position));
                    }
                }, null, null);
            }
        });

        FontHelper.applyTypefaceToAll(row, mActivity);

        return row;
    }


    /**
     * Groups one row's views for a single getView call; the holder is also stored as the row's
     * tag.
     */
    private class ViewHolder
    {
        TextView mTextViewStaffName;
        TextView mTextViewEnterTime;
        TextView mTextViewExitTime;
        LinearLayout mLinearItem;
        ImageView mImageViewEdit;
        ImageView delete;
    }

    /**
     * Sends the delete request asynchronously with the worker id plus the stored project id and
     * token, and the list changes only after the server answers with a success status.
     */
    private void deleteDailyWorker(final DailyWorker dailyWorker)
    {
        Call<ResponseBody> call = ApiUtils.getAPIService().deleteDailyWorker(dailyWorker.getId(), ValueKeeper.getProjectId(mActivity), ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Retrofit delivers this callback on the Android main thread, so the list and the
                // adapter can be changed here.
                if (response.isSuccessful())
                {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.daily_worker_has_been_deleted), Toast.LENGTH_LONG);
                    // ArrayList.remove(Object) matches by equals and removes the first matching
                    // entry.
                    mListDailyWorker.remove(dailyWorker);
                    // A size of 1 means only the final, hidden entry is left, so the screen is
                    // closed instead of showing an empty list; e.g. 2 entries minus one deleted
                    // leaves 1, which pops the back stack.
                    if (mListDailyWorker.size() == 1)
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    else
                        notifyDataSetChanged();
                }
                else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Network or conversion errors end up here and leave the list untouched.
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Maps presence codes 1 to 4 to string resources and any other code to an empty string; a null
     * Integer fails when the switch unboxes it.
     */
    private String getPresenceState(Integer presence)
    {
        switch (presence)
        {
            case 1:
                return mActivity.getString(R.string.present);
            case 2:
                return mActivity.getString(R.string.mission);
            case 3:
                return mActivity.getString(R.string.leave);
            case 4:
                return mActivity.getString(R.string.absent);
            default:
                return "";
        }
    }

    /**
     * Returns the text after the first 'T'. The input must contain a 'T', otherwise parts has one
     * element and parts[1] throws ArrayIndexOutOfBoundsException. With two or more 'T's, only the
     * segment between the first two is returned.
     */
    private String getPersianTime(String time)
    {
        // Keep only the time part of an ISO date-time string
        String[] parts = time.split("T");
        return parts[1];
    }
}
