/*
 * Displays one message passed as the "message" extra: its title, its date, its description and an
 * optional picture, and also reports the visit to the server. onCreate reads the extra through
 * initializeFields. It then closes the screen with a toast if there is no message, or if the
 * message has neither a picture URL nor a description. A URL ending in PDF, in any letter case,
 * shows a PDF icon and, when tapped, is handed to an external viewer with ACTION_VIEW. Any other
 * URL loads with Picasso and opens ActivityImagePreview when tapped. The share menu item passes
 * the details view to Utils.shareView.
 */
package com.mellavex.DRP.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mellavex.DRP.ActivityImagePreview;
import com.mellavex.DRP.R;
import com.mellavex.DRP.TouchImageView;
import com.mellavex.models.Message;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMessageDetails extends BaseActivity {

    private TouchImageView mTouchImageView;
    private TextView mTextViewDescription;
    private TextView mTextViewTitle;
    private TextView mTextViewDate;
    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        initializeFields();
        setSupportActionBar(findViewById(R.id.toolbar_message_details));
        // The URL is taken once and captured by the click listener below, so the display and the
        // tap action always use the same value.
        String url = mMessage != null ? mMessage.getPictureUrl() : null;
        // The screen stays open if the message has at least a URL or a description. A message
        // whose URL is an empty string still passes this check.
        if (mMessage == null || (url == null &&
                mMessage.getDescription() == null)) {
            MethodHelper.showToast(ActivityMessageDetails.this, getResources().getString(R.string.no_data_to_show),
                    0);
            finish();
            return;
        }
        // A null title or date shows as empty text. The date is passed through
        // MethodHelper.convertIsoDateToPersian.
        mTextViewTitle.setText(mMessage.getTitle() != null ? mMessage.getTitle() : "");
        mTextViewDate.setText(mMessage.getInsertTime() != null ?
                MethodHelper.convertIsoDateToPersian(mMessage.getInsertTime()) : "");
        // A blank or whitespace-only URL skips loading, and the image view keeps the visibility it
        // has in the layout.
        if (url != null && url.trim().length() > 0) {
            mTouchImageView.setVisibility(View.VISIBLE);
            // Upper-casing the URL makes "report.pdf" and "REPORT.PDF" both match. A URL such as
            // "photo.jpg" goes to Picasso instead.
            if (url.toUpperCase().endsWith("PDF")) {
                Picasso.get().load(R.drawable.pdf_icon).into(mTouchImageView);
            } else {
                Picasso.get().load(url).into(mTouchImageView);
            }
        }
        if (mMessage.getDescription() != null) {
            mTextViewDescription.setText(mMessage.getDescription());
        }
        mTouchImageView.setOnClickListener(v -> {
            // The tap action repeats the display test, so a tap does nothing when there is no
            // usable URL.
            if (url != null && url.trim().length() > 0) {
                if (url.toUpperCase().endsWith("PDF")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else {
                    startActivity(new Intent(ActivityMessageDetails.this, ActivityImagePreview.class)
                            .putExtra("url", url));
                }
            }
        });
        // The visit is fire-and-forget: both callbacks only write a log line, and the UI never
        // changes in response.
        doVisit(mMessage.getMessageId());
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), this);
    }

    private void initializeFields() {
        mMessage = (Message) getIntent().getSerializableExtra("message");
        mTouchImageView = findViewById(R.id.image);
        mTextViewDescription = findViewById(R.id.description);
        mTextViewTitle = findViewById(R.id.title);
        mTextViewDate = findViewById(R.id.date);
    }

    private void doVisit(String messageId) {
        Call<Message> call = ApiUtils.getAPIService().visitMessage(messageId,
                ValueKeeper.getToken(ActivityMessageDetails.this));
        call.enqueue(new Callback<Message>() {

            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (response.isSuccessful()) {
                    Log.e(getClass().getSimpleName(), "VISITED");
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                Log.e(getClass().getSimpleName(), "ERROR");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. After sharing, the call still falls through to
        // super and returns its result.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Utils.shareView(ActivityMessageDetails.this,
                    findViewById(R.id.details));
        }

        return super.onOptionsItemSelected(item);
    }
}
