/*
 * Lists the messages of the current company or project, chosen by the "message_mode" extra, with a
 * title search and with like and comment actions on each row. Two lists are kept. mMessagesList
 * holds the full server result, and mMessagesListCopy holds the filtered subset that the adapter
 * displays by reference, so click positions refer to the filtered list. getMessages runs from both
 * onCreate and onResume, and each run shows a loading box and refills both lists. The add button
 * is hidden unless the "access_write_message" extra is true. It opens ActSendMessage with a
 * companyId or projectId extra, depending on the mode.
 */
package com.mellavex.DRP.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.models.Message;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.Constants;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RecyclerViewItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMessagesList extends BaseActivity implements RecyclerViewItemClick {

    /**
     * Holds a Constants.MESSAGE_MODE_* value. It selects both the id sent to
     * getMessagesByIdAndType and the extra key used for new messages.
     */
    private int mMode;
    private EditText mEditTextSearch;
    private RecyclerView mRecyclerViewMessages;
    private FloatingActionButton mButtonAddMessage;
    private MessagesAdapter mMessageAdapter;
    private List<Message> mMessagesList;
    /**
     * This is the list the adapter renders. It is only refilled in place, never reassigned, so the
     * adapter keeps seeing it.
     */
    private List<Message> mMessagesListCopy;
    private Activity mActivity;

    public ActivityMessagesList() {
        mMessagesList = new ArrayList<>();
        mMessagesListCopy = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        mActivity = this;
        mEditTextSearch = findViewById(R.id.edit_text_search);
        mButtonAddMessage = findViewById(R.id.fab_add_message);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the filtered list from the full list on every keystroke. Matching is a
                // case-sensitive substring test on the title: "Re" matches "Report" but not
                // "report", and an empty query keeps every message.
                mMessagesListCopy.clear();
                for (Message message : mMessagesList) {
                    if (message.getTitle().contains(s.toString())) {
                        mMessagesListCopy.add(message);
                    }
                }
                mMessageAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Falls back to company mode when the extra is absent.
        mMode = getIntent().getIntExtra("message_mode", Constants.MESSAGE_MODE_COMPANY);
        mRecyclerViewMessages = findViewById(R.id.recycler_notifications);
        mRecyclerViewMessages.setLayoutManager(new LinearLayoutManager(ActivityMessagesList.this));
        // The adapter receives the filtered list, not the full one, so the search results are what
        // it renders.
        mMessageAdapter = new MessagesAdapter(mMessagesListCopy);
        mMessageAdapter.setItemClick(this);
        mRecyclerViewMessages.setAdapter(mMessageAdapter);
        getMessages(mMode);
        if (!getIntent().getBooleanExtra("access_write_message",
                false)) {
            mButtonAddMessage.setVisibility(View.GONE);
        }
        mButtonAddMessage.setOnClickListener(v -> {
            String idKey = mMode == Constants.MESSAGE_MODE_COMPANY ? "companyId" : "projectId";
            String id = mMode == Constants.MESSAGE_MODE_COMPANY ? ValueKeeper.getCompanyId(mActivity) :
                    ValueKeeper.getProjectId(mActivity);
            startActivity(new Intent(mActivity, ActSendMessage.class)
                    .putExtra(idKey, id));
        });
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessages(mMode);
    }

    @Override
    public void onClick(int position) {
        // The position comes from the adapter, which reads mMessagesListCopy, so the same list is
        // indexed here to open the matching message.
        startActivity(new Intent(ActivityMessagesList.this,
                ActivityMessageDetails.class).putExtra("message",
                mMessagesListCopy.get(position)));
    }

    private void getMessages(int mode) {
        // The id is chosen by mode in the same way as in the add-button handler: the company id
        // for company mode, the project id otherwise.
        String id = mode == Constants.MESSAGE_MODE_COMPANY ? ValueKeeper.getCompanyId(mActivity) :
                ValueKeeper.getProjectId(mActivity);
        MessageBox.showLoading(mActivity,
                "", "", true);
        Call<List<Message>> call = ApiUtils.getAPIService().getMessagesByIdAndType(mode, id,
                ValueKeeper.getToken(ActivityMessagesList.this));
        call.enqueue(new Callback<List<Message>>() {

            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
                // The loading box is hidden before the response is inspected, so it closes on both
                // success and non-success responses.
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    mMessagesList.clear();
                    mMessagesListCopy.clear();
                    // Both lists receive the same Message objects. A like counted through a row of
                    // the filtered list is therefore also seen in the full list.
                    mMessagesList.addAll(response.body());
                    mMessagesListCopy.addAll(response.body());
                    // An empty result hides the recycler and shows the no_message view; a later
                    // load with items shows the recycler again.
                    if (mMessagesListCopy != null && mMessagesListCopy.size() > 0) {
                        mRecyclerViewMessages.setVisibility(View.VISIBLE);
                        findViewById(R.id.no_message).setVisibility(View.GONE);
                        mMessageAdapter.notifyDataSetChanged();
                    } else {
                        mRecyclerViewMessages.setVisibility(View.GONE);
                        findViewById(R.id.no_message).setVisibility(View.VISIBLE);
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * A RecyclerView adapter over the list it is given. Its row listeners call back into the
     * activity, either to start activities or to send likes.
     */
    class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

        private List<Message> mItems;
        private RecyclerViewItemClick itemClick;

        MessagesAdapter(List<Message> items) {
            mItems = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(parent.getContext(), R.layout.message_item,
                    null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position){
            // Each counter is formatted into its localized string resource. For example, the
            // visits_count format receives getVisit() for that row.
            holder.date.setText(MethodHelper.convertIsoDateToPersian(mItems.get(position).getInsertTime()));
            holder.visits.setText(String.format(getString(R.string.visits_count),
                    mItems.get(position).getVisit()));
            holder.likes.setText(String.format(getString(R.string.likes_count),
                    mItems.get(position).getLike()));
            holder.comments.setText(String.format(getString(R.string.comments_count),
                    mItems.get(position).getCommentCount()));
            holder.title.setText(mItems.get(position).getTitle());
            String url = mItems.get(position).getPictureUrl();
            if (url != null && !url.equals("")) {
                if (url.endsWith("pdf")) {
                    Picasso.get().load(R.drawable.pdf_icon).into(holder.image);
                } else {
                    Picasso.get().load(url.replace("www.", "")).into(holder.image);
                }
            } else {
                Picasso.get().load(R.drawable.no_image).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            if (mItems == null)
                return 0;
            return mItems.size();
        }

        /**
         * The activity passes itself here because it implements RecyclerViewItemClick. While the
         * listener is null, row taps do nothing.
         */
        void setItemClick(RecyclerViewItemClick itemClick) {
            this.itemClick = itemClick;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView date;
            private TextView comments;
            private TextView visits;
            private TextView likes;
            private ImageView image;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                comments =  itemView.findViewById(R.id.comments);
                visits =  itemView.findViewById(R.id.visits);
                likes =  itemView.findViewById(R.id.likes);
                date = itemView.findViewById(R.id.date);
                image =  itemView.findViewById(R.id.image);
                // getAdapterPosition is read when the tap happens, so the listener follows the
                // row's current binding instead of the position at creation time.
                itemView.setOnClickListener(view -> {
                    if (itemClick != null)
                        itemClick.onClick(getAdapterPosition());
                });
                // A tap on the likes counter sends a like for the bound message instead of opening
                // the details screen.
                likes.setOnClickListener(view -> {
                    doLike(mItems.get(getAdapterPosition()));
                });
                // Passes the Message as a Serializable extra under the key "message", which
                // ActivityCommentsList reads back under the same key.
                comments.setOnClickListener(view -> {
                    startActivity(new Intent(mActivity, ActivityCommentsList.class)
                            .putExtra("message", mItems.get(getAdapterPosition())));
                });
                FontHelper.applyTypefaceToAll(itemView, mActivity);
            }
        }

        /**
         * On success the like count is bumped by one locally and not taken from the response. On
         * failure the request is repeated while the activity is alive; a non-success response is
         * reported through MethodHelper.handleFailed.
         */
        private void doLike(Message message) {
            Call<Message> call = ApiUtils.getAPIService().likeMessage(message.getMessageId(),
                    ValueKeeper.getToken(ActivityMessagesList.this));
            call.enqueue(new Callback<Message>() {

                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {
                    if (response.isSuccessful()) {
                        // The like is applied to the same Message object the row is bound to, so
                        // notifying the adapter redraws the new count.
                        message.setLike(message.getLike() + 1);
                        notifyDataSetChanged();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    if (!mActivity.isFinishing())
                        doLike(message);
                }
            });
        }
    }

}
