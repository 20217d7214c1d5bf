/*
 * Collects a title, a description and an optional picture, and posts them as one multipart
 * request. The picker result is decoded once, both to preview it and to check that it is an image;
 * only then is its Uri kept in mImageUri. postMessage later reads the bytes again from that Uri.
 * The send button checks the input first, the request runs asynchronously behind a loading dialog,
 * and the activity finishes only on a successful response.
 */
package com.mellavex.DRP.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellavex.DRP.R;
import com.mellavex.models.Message;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a new message for the company or the project given by the extra "companyId" or
 * "projectId", with an optional picture. Closes after a successful post.
 */
public class ActSendMessage extends BaseActivity {

    /**
     * Request code matched in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Kept so callbacks and lambdas can refer to the activity without an outer-class reference.
     */
    private Activity mActivity;
    private EditText mEditTextTitle;
    private EditText mEditTextDescription;
    private ImageView mImageViewSelected;
    /**
     * Stays null until a picked file decodes; a failed pick keeps the earlier choice.
     */
    private Uri mImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_message);
        mActivity = this;
        mEditTextTitle = findViewById(R.id.edit_text_title);
        mEditTextDescription = findViewById(R.id.edit_text_description);
        mImageViewSelected = findViewById(R.id.image_view_selected);

        // Any content provider may supply the picture; the result comes back through
        // onActivityResult with PICK_IMAGE.
        findViewById(R.id.button_select_image).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));

        findViewById(R.id.button_send).setOnClickListener(v -> {
            // Both fields are trimmed, so input of only spaces counts as empty and only shows the
            // toast.
            String title = mEditTextTitle.getText().toString().trim();
            String description = mEditTextDescription.getText().toString().trim();
            if (title.isEmpty() || description.isEmpty())
                MethodHelper.showToast(mActivity, getString(R.string.please_check_your_input_data), Toast.LENGTH_SHORT);
            else
                postMessage(title, description);
        });

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no Uri leaves the current selection untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data that is not an image; turning that into an
                // IOException makes it share the toast of a failed read.
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap == null)
                    throw new IOException("not an image: " + data.getData());
                // The Uri is stored only after a successful decode, so postMessage only sends
                // files that once decoded.
                mImageUri = data.getData();
                mImageViewSelected.setImageBitmap(bitmap);
                mImageViewSelected.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    private void postMessage(String title, String description) {
        MultipartBody.Part image = null;
        if (mImageUri != null) {
            try {
                String type = getContentResolver().getType(mImageUri);
                String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                // readBytes loads the whole file into memory.
                RequestBody file = RequestBody.create(MediaType.parse(type == null ? "image/*" : type), readBytes(mImageUri));
                // The part is named "upload" and the file name follows the type, e.g. image/png
                // gives "image.png" and an unknown type gives "image.jpg".
                image = MultipartBody.Part.createFormData("upload", "image." + (extension == null ? "jpg" : extension), file);
            } catch (IOException e) {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
                // Returns before the loading dialog is shown, so there is nothing to hide.
                return;
            }
        }

        MessageBox.showLoading(mActivity, "", "", false);
        // Each string goes through text, so the company or project extra that is absent is sent as
        // a null part. The token is passed on its own, not as a part.
        ApiUtils.getAPIService().postMessage(text(title), text(description),
                text(getIntent().getStringExtra("companyId")), text(getIntent().getStringExtra("projectId")),
                text(ValueKeeper.getStrUserId(mActivity)), image, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Message>() {
                    @Override
                    public void onResponse(Call<Message> call, Response<Message> response) {
                        // Hidden before branching, so the dialog closes on both successful and
                        // failed responses.
                        MessageBox.hideLoading(mActivity);
                        if (response.isSuccessful())
                            finish();
                        else
                            MethodHelper.handleFailed(mActivity, response);
                    }

                    @Override
                    public void onFailure(Call<Message> call, Throwable t) {
                        // Network errors and exceptions thrown while handling the call are passed
                        // to handleError.
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    // A null value gives a null part, which Retrofit leaves out of the request.
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Copies the stream in 8 KB chunks until read returns −1. A null stream from the resolver
     * becomes an IOException, so postMessage shows its toast. The stream is closed on every path.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null)
                throw new IOException("no stream for " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
