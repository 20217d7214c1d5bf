/*
 * Lets the user create a new session, or edit an existing one, from a title field and an optional
 * picture taken from the gallery or the camera. The picture is copied or captured into a fresh
 * JPEG under the public Pictures/DRP folder and recompressed below MAX_FILE_SIZE KB. On save, the
 * picture is uploaded first, and its returned url is then posted with the session JSON through
 * addMeeting or editMeeting. The fields imageFile, imagePath and object carry state between the
 * picker results, the fetch made in edit mode and the final request, and mImageURI survives
 * recreation through the saved state.
 */
package com.mellavex.fragments.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Seasion;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddMeeting extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick, a camera capture and a
     * return from app settings apart.
     */
    private static final int CHOOSER_INTENT = 2222;
    private static final int CAMERA_INTENT = 1111;
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    /**
     * Limit in kilobytes, compared against file.length() / 1024 in compressBitmap.
     */
    private final static int MAX_FILE_SIZE = 200;
    private Activity mActivity;
    private EditText mEditTextMeetingStatement;
    private Button mButtonAdd;
    private String meetingStatement;
    private ImageButton mButtonAddImage;
    private Boolean editMode;
    /**
     * Url sent as pictureUrl: the existing url in edit mode, the upload's url after addImage, or
     * null after a delete.
     */
    private String imagePath;
    private Bundle args;
    private Uri mImageURI;
    private ImageView mImageViewSelectedImage;
    private Seasion session;
    private File imageFile;
    /**
     * Filled only from the compressed file; the picker handlers test it for non-empty contents to
     * decide whether loading succeeded.
     */
    private byte[] imageBytes;
    private Button mButtonDeleteImage;
    /**
     * Server copy of the session fetched in edit mode; editMeeting builds its request body on top
     * of it.
     */
    private JSONObject object;
    private static final int PERMISSION_REQUEST = 3333;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI, because the fragment may be recreated while the camera
        // app is in front and processCameraImage needs that path.
        if (savedInstanceState != null) {
            mImageURI = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", mImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_add_meeting, container, false);

        // initializeView must run first: it sets mActivity, args, editMode and session, and
        // everything below reads them.
        initializeView(v);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // In edit mode the title is prefilled and the full record is fetched into object, so an
        // edit sends back the server's other fields with this form's values laid over them.
        if (editMode) {
            mEditTextMeetingStatement.setText(session.getName());
            getMeetingById(session.getId());
            if (session.getPictureUrl() != null && session.getPictureUrl().length() > 0) {
                Picasso.get().load(session.getPictureUrl()).into(mImageViewSelectedImage);
                // Seeding imagePath with the current url keeps the picture when the session is
                // saved without choosing a new one.
                imagePath = session.getPictureUrl();
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
            }

        }

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meetingStatement = mEditTextMeetingStatement.getText().toString().trim();

                // The title is trimmed first, so input made only of spaces counts as empty and
                // gets the toast instead of a request.
                if (meetingStatement.length() != 0) {
                    try {
                        // A newly chosen file is uploaded before anything else; addImage then
                        // calls editMeeting or addMeeting itself once it has the url. Without a
                        // file, the session is saved at once.
                        if (imageFile != null) {
                            addImage();
                        } else {
                            if (editMode) {
                                editMeeting(session.getId());
                            } else {
                                addMeeting();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.showToast(mActivity, getString(R.string.enter_session_title), Toast.LENGTH_SHORT);
                }
            }
        });

        mButtonAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFrom().show();
            }
        });

        mButtonDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing all three means the next save skips the upload (imageFile is null) and
                // sends pictureUrl as JSON null.
                imageFile = null;
                imageBytes = null;
                imagePath = null;
                mButtonDeleteImage.setVisibility(View.GONE);
                mImageViewSelectedImage.setVisibility(View.GONE);

            }
        });

        FontHelper.applyTypefaceToAll(v, mActivity);
        return v;

    }

    //region upload from gallery and camera
    private AlertDialog uploadFrom() {

        // Builds the source dialog; one choice starts the gallery picker with CHOOSER_INTENT and
        // the other the camera with CAMERA_INTENT.
        return Dialogs.showDialog(mActivity, getString(R.string.select_picture_from), getString(R.string.gallery),
                getString(R.string.camera), new Runnable() {
                    @Override
                    public void run() {
                        openChooser(CHOOSER_INTENT);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        openCamera(CAMERA_INTENT);
                    }
                }, true);

    }

    private void openChooser(final int code) {
        // ACTION_PICK filtered to images; the chosen item's content URI arrives in
        // onActivityResult under the given code.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, code);
    }

    private void openCamera(final int code) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A VM policy without penalties, as the other picture forms set, lets the file URI go to the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The target file's URI is made before launch and kept in mImageURI, since the camera
        // writes the photo there and returns no path of its own. If the folder cannot be created,
        // the camera is not opened.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, code);

    }

    public Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    @SuppressLint("SimpleDateFormat")
    private File getOutputMediaFile() {

        // Target folder is Pictures/DRP on shared external storage, created on first use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), "DRP " + "directory creation failed");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());

        // A random UUID gives each picture its own name, for example IMG_<uuid>.jpg, so earlier
        // captures or copies are not overwritten.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + UUID.randomUUID().toString() + ".jpg");

    }
    //endregion

    private void getMeetingById(String id) {

        // The loading box is hidden again in onResponse.
        MessageBox.showLoading(mActivity, "", "", false);

        Call<ResponseBody> responseBodyCall = ApiUtils.getAPIService().getSessionsById(id,
                ValueKeeper.getToken(mActivity));

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
              if (response.isSuccessful()){
                  try {
                      // On a successful response the whole body is parsed into the field. If
                      // parsing fails, object stays as it was, possibly null, and
                      // getMeetingDetailAsJson then starts from an empty object.
                      object = new JSONObject(response.body().string());

                  } catch (JSONException e) {
                      e.printStackTrace();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }else {
                  MethodHelper.handleFailed(mActivity,response);
              }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity,t);
            }
        });

    }

    private void editMeeting(final String meetingId) throws JSONException {

        // This local shadows the field. It is the fetched record after getMeetingDetailAsJson has
        // overwritten the form's keys in place.
        JSONObject object = getMeetingDetailAsJson(this.object);

        // The id goes both into the body and into the call's path argument.
        object.put("id", meetingId);

        RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json"), object.toString());

        ApiUtils.getAPIService().editSeasions(body, meetingId,
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);

              if (response.isSuccessful()){
                  MethodHelper.showToast(mActivity, mActivity.getString(R.string.session_edited_successfully), Toast.LENGTH_LONG);
                  ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();

              }else {
                  MethodHelper.handleFailed(mActivity,response);
              }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity,t);
            }
        });

    }

    private void addMeeting() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        // A new session starts from an empty object, so only the keys set in
        // getMeetingDetailAsJson are sent.
        JSONObject object = getMeetingDetailAsJson(jsonObject);

        RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json"), object.toString());

        ApiUtils.getAPIService().addSeasion(body, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Seasion>() {
            @Override
            public void onResponse(@NonNull Call<Seasion> call, @NonNull Response<Seasion> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.session_added_successfully), Toast.LENGTH_LONG);
                    LogHelper.showErrorLog(LogHelper.getTag(), response.message());
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    MethodHelper.handleFailed(mActivity,response);

                }
            }

            @Override
            public void onFailure(@NonNull Call<Seasion> call, @NonNull Throwable t) {
                MessageBox.hideLoading(mActivity, true);
                MethodHelper.handleError(mActivity,t);
            }
        });
    }

    /**
     * Writes the form values into the given object and returns that same instance, so a passed-in
     * object is changed; a null argument is replaced with a new one. The keys projectId and
     * reportDate must be in the fragment's arguments, otherwise getString yields null for them.
     */
    private JSONObject getMeetingDetailAsJson(JSONObject object) throws JSONException {

        if (object == null)
            object = new JSONObject();
        object.put("name", meetingStatement);
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        // For an edit with no new image, this is the existing url seeded in onCreateView. After an
        // upload it is the url from addImage, and after a delete it is null.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);
        // Fixed values sent with every add and edit.
        object.put("verify", 0);
        object.put("lastUserLevel", 1);
        return object;
    }

    private void initializeView(View v) {

        mActivity = getActivity();
        mEditTextMeetingStatement = v.findViewById(R.id.edit_text_meeting_statement);
        mButtonAdd = v.findViewById(R.id.button_add);
        // The arguments must be set: projectName, editMode and session are read here, and
        // projectId and reportDate later. A fragment with no arguments throws on the next lookups.
        args = this.getArguments();
        // The project name view belongs to the hosting activity, not to this fragment's layout.
        TextView textViewProjectName = (TextView) mActivity.findViewById(R.id.midMenu_textView_projectName);
        textViewProjectName.setText(args.getString("projectName"));
        editMode = args.getBoolean("editMode");
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        mImageViewSelectedImage = v.findViewById(R.id.image_view_selected_image);
        mButtonAddImage = v.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = v.findViewById(R.id.button_delete_image);
        // session is only read when editMode is true, so it may be absent for a new session.
        session = (Seasion) args.getSerializable("session");

    }

    //region handle result
    public void makeCopy(File src, File dst) throws IOException {
        // Byte-for-byte copy in 1024-byte chunks. Each stream is closed in its own finally, so the
        // input closes even when opening or writing the output fails.
        InputStream is = new FileInputStream(src);
        try {
            OutputStream os = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks the media provider for the DATA column, the file path behind a gallery content
            // URI, and reads it from the first row. A null cursor or a missing column surfaces as
            // a RuntimeException, which processChooserImage catches; the cursor is always closed.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver()
                    .query(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Re-encodes the file in place, recursing while it is still larger than MAX_FILE_SIZE KB
    public File compressBitmap(File file, int sampleSize, int quality) {
        try {
            // Example: an 800 KB file is decoded at inSampleSize 4 (a quarter of each dimension)
            // and rewritten at quality 80. If the result is 300 KB, the recursion runs with
            // sampleSize 300 / 512 + 1 = 1 and quality 40 on the already-shrunk file. Files at or
            // under 200 KB are returned untouched.
            if ((file.length() / 1024) > MAX_FILE_SIZE) {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inSampleSize = sampleSize;
                Bitmap srcBitmap;
                FileInputStream in = new FileInputStream(file);
                srcBitmap = BitmapFactory.decodeStream(in, null, bfo);
                in.close();
                // The output stream overwrites the same file it was decoded from, so the original
                // contents are replaced.
                final FileOutputStream out = new FileOutputStream(file.getPath());
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                long newFileSize = file.length() / 1024;
                if (newFileSize > MAX_FILE_SIZE) {
                    compressBitmap(file, (int) (newFileSize / 512 + 1), quality / 2);
                }
                // The bitmap is recycled only after the recursive call returns. Any exception is
                // printed and the file is still returned as it stands.
                srcBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void processChooserImage(final Intent data) {
        // A gallery image is first copied into a fresh file of its own, so compression rewrites
        // the copy and never the user's original.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        File src;
        File dst = new File(mImageURI.getPath());
        try {
            src = new File(getRealPathFromURI(mActivity, data.getData()));
            makeCopy(src, dst);
            imageFile = compressBitmap(dst, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not an exception was caught. A non-empty imageBytes shows the
            // preview and the delete button; anything else shows the loading error.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);

            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    private void processCameraImage() {
        // Reads the photo the camera wrote to mImageURI, which openCamera set or onCreate
        // restored, and compresses it in place.
        File src = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(src, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    private boolean externalStoragePermission() {
        // True when either the read or the write storage permission is granted.
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void openSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Opens this app's own details page in system settings; the return comes back to
        // onActivityResult as PERMISSION_REQUEST.
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    private void checkPermission() {
        // Nothing happens when a permission is already granted. Otherwise one choice opens
        // settings again, and since the return re-runs this check, the prompt repeats until a
        // permission is given; the other choice leaves the form by popping the back stack.
        if ((!externalStoragePermission())) {
            Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission),
                    getString(R.string.confirm_verify), getString(R.string.cancel), new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        }
                    }, false).show();

        }
    }

    //endregion

    private void addImage() {

        // The local part variable below shadows the field, so the file itself is read through
        // this.imageFile.
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), imageFile);
        // The compressed file is sent under the multipart field name "upload" with its generated
        // file name, along with the token, company id and project id.
        MultipartBody.Part imageFile = MultipartBody.Part.createFormData("upload", this.imageFile.getName(), image);
        Call<ResponseBody> call = ApiUtils.getAPIService().uploadSessionImage(imageFile,
                ValueKeeper.getToken(mActivity), ValueKeeper.getCompanyId(mActivity),
                ValueKeeper.getProjectId(mActivity));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The url from the upload response becomes imagePath before the session
                        // request is built, so the session is saved pointing at the new picture.
                        // If the upload fails or its body cannot be parsed, no session request is
                        // made.
                        imagePath = jsonObject.getString("url");

                    try {
                        if (editMode) {
                            editMeeting(session.getId());
                        } else {
                            addMeeting();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }else {
                    MethodHelper.handleFailed(mActivity,response);

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity,t);

            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK triggers image processing, so a cancelled pick or capture leaves the
        // current picture as it was. A return from settings rechecks permissions whatever the
        // result code.
        switch (requestCode) {
            case CAMERA_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    processCameraImage();
                }
                break;

            case CHOOSER_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    processChooserImage(data);
                }
                break;
            case PERMISSION_REQUEST:
                checkPermission();
                break;
        }
    }
}
