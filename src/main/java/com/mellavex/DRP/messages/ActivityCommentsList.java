/*
 * Shows the comments of one message, received as the "message" extra, and reloads them from the
 * API on every resume so the list is fresh after returning from the compose dialog. The adapter
 * reads the activity's mCommentList by reference, so the network callback refills that list in
 * place and then notifies the adapter. The floating button opens DialogSendMessage for a new
 * comment on the message. A long press on a row opens the same dialog with that row's comment id
 * as well. initializeFields must run before the listeners are attached, because they use the
 * fields it sets.
 */
package com.mellavex.DRP.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mellavex.DRP.R;
import com.mellavex.models.Comment;
import com.mellavex.models.Message;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCommentsList extends BaseActivity {

    private Activity mActivity;
    private FloatingActionButton mAddComment;
    private ListView mListViewComments;
    /**
     * Created in the constructor and never reassigned. The adapter holds this same instance, so it
     * must only be changed in place (clear and addAll); assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<Comment> mCommentList;
    private Adapter mAdapter;
    private Message mMessage;

    public ActivityCommentsList() {
        mCommentList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        initializeFields();
        // The message is read after the views are set up. Its id is used later by the click
        // handlers and by getComments from onResume.
        if (getIntent().hasExtra("message")) {
            mMessage = (Message) getIntent().getSerializableExtra("message");
        }
        mAddComment.setOnClickListener(v -> {
            startActivity(new Intent(mActivity, DialogSendMessage.class).putExtra("messageId", mMessage.getMessageId()));
        });
        // The position indexes mCommentList directly because no header views are added to this
        // ListView. Returning true consumes the long press, so no ordinary item click follows it.
        mListViewComments.setOnItemLongClickListener((parent, view, position, id) -> {
            startActivity(new Intent(mActivity, DialogSendMessage.class)
                    .putExtra("messageId", mMessage.getMessageId()).putExtra("commentId", mCommentList.get(position).getId()));
            return true;
        });
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the comments are fetched again whenever
        // DialogSendMessage finishes and this screen resumes, for example after a successful post.
        getComments();
    }

    private void initializeFields() {
        mActivity = this;
        mAddComment = findViewById(R.id.add_comment);
        mListViewComments = findViewById(R.id.list);
        mAdapter = new Adapter(ActivityCommentsList.this, mCommentList);
        mListViewComments.setAdapter(mAdapter);
    }

    /**
     * Requests the comments of mMessage using the stored token. Retrofit delivers the callback on
     * the Android main thread, so the views can be touched directly inside it.
     */
    private void getComments() {
        Call<List<Comment>> call = ApiUtils.getAPIService().getCommentsOfMessage(mMessage.getMessageId(),
                ValueKeeper.getToken(ActivityCommentsList.this));
        call.enqueue(new Callback<List<Comment>>() {

            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                if (response.isSuccessful()) {
                    // A successful response replaces the whole list rather than appending to it.
                    // Clearing and refilling keeps the adapter's reference to the list valid.
                    mCommentList.clear();
                    mCommentList.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    // Moves the list to its last row after each refresh.
                    mListViewComments.setSelection(mCommentList.size() - 1);
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * A ListView adapter over the activity's comment list. getItemId returns the row position, not
     * the comment id, so callers look up the comment through the list instead.
     */
    private class Adapter extends BaseAdapter {

        private Context mContext;
        private List<Comment> mItems;

        Adapter(Context context, List<Comment> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount() {
            if (mItems == null)
                return 0;
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView. The ViewHolder therefore
            // only groups the views locally and is never stored as a tag.
            ViewHolder holder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.message_detail_item, null);
            holder.sender = view.findViewById(R.id.sender);
            holder.comment = view.findViewById(R.id.comment);
            holder.date = view.findViewById(R.id.date);
            holder.root = view.findViewById(R.id.root);
            Comment item = mItems.get(position);
            holder.comment.setText(item.getText());
            holder.sender.setText(item.getUserInfo());
            holder.date.setText(item.getInsertTime());
            // Own comments are aligned to the start, others to the end
            if(item.isSelfComment()) {
                ((LinearLayout) view).setGravity(Gravity.START);
            }else {
                ((LinearLayout) view).setGravity(Gravity.END);
            }
            // The typeface is applied to each row because each one is newly inflated and does not
            // inherit the window-wide call made in onCreate.
            FontHelper.applyTypefaceToAll(view, mActivity);
            return view;
        }

        private class ViewHolder {
            private TextView sender;
            private TextView comment;
            private TextView date;
            private CardView root;
        }

    }
}
