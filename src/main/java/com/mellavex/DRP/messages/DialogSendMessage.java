/*
 * A small dialog-styled activity that posts one comment. The text must contain non-whitespace, and
 * it is sent with the "messageId" extra and, for a reply, the "commentId" extra. On success the
 * activity finishes, and ActivityCommentsList then reloads from its onResume. On failure the
 * response or error goes to the MethodHelper handlers, and the dialog stays open for another try.
 */
package com.mellavex.DRP.messages;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mellavex.DRP.R;
import com.mellavex.models.Comment;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogSendMessage extends BaseActivity {

    private Activity mActivity;
    private String messageId;
    private String commentId;
    private EditText mEditTextComment;
    private Button mButtonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title-removal features are requested before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post_comment);
        // A tap outside the window does not close the dialog and lose the typed text.
        setFinishOnTouchOutside(false);
        initializeFields();
        messageId = getIntent().getStringExtra("messageId");
        commentId = getIntent().getStringExtra("commentId");
        mButtonSend.setOnClickListener(v -> {
            // The emptiness check uses the trimmed text, but the untrimmed text is posted. For
            // example, "  hi " passes the check and is sent with its spaces.
            if (mEditTextComment.getText().toString().trim().length() > 0)
                postComment(mEditTextComment.getText().toString(), messageId,
                commentId);
        });
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;
        mEditTextComment = findViewById(R.id.edit_text_comment);
        mButtonSend = findViewById(R.id.button_post_comment);
    }

    /**
     * Builds a JSON body with the keys Text, MessageId and CommentId. A null comment id is written
     * as JSON null rather than left out, giving for example
     * {"Text":"hi","MessageId":"5","CommentId":null}.
     */
    private void postComment(String text, String message, String comment) {
        try {
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json"),
                            new JSONObject().put("Text", text).put("MessageId", message)
                                    .put("CommentId", comment == null ? JSONObject.NULL : comment).toString());
            Call<Comment> call = ApiUtils.getAPIService().postComment(body,
                    ValueKeeper.getToken(DialogSendMessage.this));
            call.enqueue(new Callback<Comment>() {

                @Override
                public void onResponse(Call<Comment> call, Response<Comment> response) {
                    if (response.isSuccessful()) {
                        finish();
                    } else {
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }

                @Override
                public void onFailure(Call<Comment> call, Throwable t) {
                    MethodHelper.handleError(mActivity, t);
                }
            });
        } catch (JSONException e) {
            // A JSONException raised while building the body is only printed. In that case no
            // request is sent and the dialog stays open.
            e.printStackTrace();
        }
    }
}
