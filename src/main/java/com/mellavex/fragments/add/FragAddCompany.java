/*
 * Shows a form for a new company's name, address, activity type and optional logo, and posts them
 * to the server as JSON. A logo picked from the gallery is copied into a new file under the public
 * Pictures folder, shrunk by compressBitmap while it is over 200 KB, then read into bytes. Those
 * bytes are Base64-encoded into the request when the add button is pressed. Storage permission is
 * checked each time the view is made and again on return from the settings screen; declining the
 * prompt pops this fragment off the back stack. When the add succeeds, the app restarts at the
 * loading activity in a fresh task.
 */
package com.mellavex.fragments.add;

import android.Manifest;
import android.app.Activity;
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.rey.material.widget.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddCompany extends Fragment implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a return from the
     * settings screen.
     */
    private static final int IMAGE_SELECTION = 1111;
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    private static final int PERMISSION_REQUEST = 2222;
    /**
     * Limit in kilobytes, compared in compressBitmap against the file length divided by 1024.
     */
    private static final int MAX_FILE_SIZE = 200;

    private EditText mEditTextCompanyName;
    private EditText mEditTextCompanyAddress;
    private EditText mEditTextActivityType;
    private Button mButtonAddCompany;
    private ImageView mImageViewLogo;
    private Activity mActivity;
    private FloatingActionButton mFabSelectAddress;
    private String path;
    private File imageFile;
    private Uri mImageURI;
    private String selectedFile;
    /**
     * Bytes of the compressed logo file; null until a pick succeeds, and getCompanyLogo then sends
     * an empty string.
     */
    private byte[] bytes;
    // company info
    private String name;
    private String address;
    private String activityType;
    /**
     * Refilled from bytes on each add click, just before the JSON is built.
     */
    private String logo = "";
    private int resultCode = 0;
    private View layout;

    public FragAddCompany() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_add_company, container, false);
        // Must run first, since it sets mActivity, which checkPermission and the ActivityMain
        // casts use; a host that is not ActivityMain makes those casts throw ClassCastException.
        initializeFields(view);
        layout = view;
        checkPermission();
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        FontHelper.applyTypefaceToAll(view, mActivity);
        return view;
    }

    @SuppressWarnings({"Squid:S3385", "ConstantConditions"})
    private void checkPermission() {

        // The dialog's confirm action opens this app's settings page, and its cancel action pops
        // this fragment off the back stack.
        if (!externalStoragePermission()) {
            Dialogs.showDialog(
                    mActivity,
                    getString(R.string.youMustActiveAllPermission),
                    getString(R.string.confirm_verify),
                    getString(R.string.cancel),
                    new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        }
                    }, false).show();
        }
    }

    private void setVmPolicy(){
        // A builder with nothing enabled replaces the VM policy for the whole process with one
        // that runs no checks; this happens each time the view is made.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initializeFields(View view) {
        mActivity = getActivity();
        setVmPolicy();
        mEditTextCompanyName = view.findViewById(R.id.txt_company_name);
        mEditTextActivityType = view.findViewById(R.id.txt_activity_type);
        mEditTextCompanyAddress = view.findViewById(R.id.txt_company_adress);

        mButtonAddCompany = view.findViewById(R.id.button_add_company);
        mButtonAddCompany.setOnClickListener(this);
        mFabSelectAddress = view.findViewById(R.id.fab_select_company_address);
        mFabSelectAddress.setOnClickListener(this);
        mImageViewLogo = view.findViewById(R.id.image_view_logo);
        mImageViewLogo.setOnClickListener(this);

        // The title view belongs to the host activity's layout, not to this fragment's.
        TextView mTextViewPageTitle = mActivity.findViewById(R.id.text_view_page_title);
        mTextViewPageTitle.setText(mActivity.getString(R.string.add_new_company));

        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);

    }

    /**
     * Fields are checked in form order and the check stops at the first one that is blank after
     * trimming, so only one toast shows at a time. The logo is optional and not checked.
     */
    private boolean isValid(View view) {

        if (name.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_company_name), MethodHelper.ERROR);
            return false;
        }

        if (address.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_company_address), MethodHelper.ERROR);
            return false;
        }

        if (activityType.trim().length() == 0) {
            MethodHelper.showToast(mActivity, getString(R.string.enter_company_activity_type), MethodHelper.ERROR);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_add_company:

                // Values are copied into fields on each click, so the JSON and the success toast
                // use what the form held when the button was pressed.
                name = mEditTextCompanyName.getText().toString();
                logo = getCompanyLogo();
                address = mEditTextCompanyAddress.getText().toString();
                activityType = mEditTextActivityType.getText().toString();

                if (isValid(layout)) {
                    try {
                        addCompany();
                    } catch (JSONException e) {
                        LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
                    }
                }
                break;

            case R.id.image_view_logo:
                openChoose(IMAGE_SELECTION);
                break;
        }
    }


    private void openSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI opens this app's own details screen, where storage permission can be
        // granted. onActivityResult checks again on return through PERMISSION_REQUEST.
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    /**
     * @return Base64 coded bitmap byte array
     */
    private String getCompanyLogo() {

        // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 characters; JSONObject
        // writes these as escaped newlines in the body.
        return bytes != null ? Base64.encodeToString(bytes, 0) : new String();
    }


    private void addCompany() throws JSONException {

        // onResponse hides this before anything else.
        MessageBox.showLoading(mActivity, "", "", false);

        // With no charset in the media type, OkHttp encodes the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getCompanyDetailsAsJson());

        // enqueue runs the call off the main thread; on Android, Retrofit delivers the callbacks
        // on the main thread, so they may show toasts and start activities.
        Call<ResponseBody> call = ApiUtils.getAPIService().addCompany(body, ValueKeeper.getToken(mActivity));

        call.enqueue(new Callback<ResponseBody>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.company) + " " + name + " " + mActivity.getString(R.string.inserted), MethodHelper.SUCCESS);
                    // NEW_TASK together with CLEAR_TASK ends the current task, host activity
                    // included, and starts over at ActivityLoading.
                    mActivity.startActivity(
                            new Intent(mActivity, ActivityLoading.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    MethodHelper.handleFailed(FragAddCompany.this.mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(FragAddCompany.this.mActivity, t);
            }
        });

    }

    //Creating Add Company API Parameters
    private String getCompanyDetailsAsJson() throws JSONException {

        // Logo is an empty string when no image was picked.
        JSONObject obj = new JSONObject();

        obj.put("Name", name);
        obj.put("Logo", logo);
        obj.put("Address", address);
        obj.put("ActivityType", activityType);

        return obj.toString();
    }


    private boolean externalStoragePermission() {

        // Either permission is enough: this is true if read or write access to external storage is
        // granted.
        return ContextCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //Opening Gallery
    private void openChoose(int requestCode) {

        // The result comes back to onActivityResult with the given request code, and a picked
        // item's URI is in the result's data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivityForResult(photoPickerIntent, requestCode);
    }

    private void processImage(Intent data) {

        // Create an image file name
        mImageURI = getOutputMediaFileUri();
        // The pick is copied into a new file first, so compression rewrites that copy and never
        // the source image.
        File outputFile = new File(mImageURI.getPath());

        try {
            @SuppressWarnings("ConstantConditions")
            File inputFile = new File(getRealPathFromURI(mActivity, data.getData()));

            makeCopy(inputFile, outputFile);
            // Starts at a sample size of 4 and JPEG quality 80; files at or under MAX_FILE_SIZE
            // are left unchanged.
            imageFile = compressBitmap(outputFile, 4, 80);

            bytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Success is judged from bytes alone. If a pick fails after an earlier good one, the
            // earlier bytes remain, the current imageFile is loaded again, and no error toast
            // appears.
            if (bytes != null && bytes.length > 0) {
                mImageViewLogo.setBackground(null);
                // The background is cleared so only the loaded logo shows; Picasso decodes the
                // file off the main thread and then sets it.
                Picasso.get().load(imageFile).into(mImageViewLogo);
            } else {
                MethodHelper.showToast(this.mActivity, getString(R.string.error_in_loading_image), MethodHelper.ERROR);
            }
        }
    }

    /**
     * Reads the media store's DATA column, the file path on disk, for the given content URI. A
     * result with no rows makes getString throw, and that exception reaches the catch in
     * onActivityResult.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {

            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Copies in 1 KB chunks until read reports the end of the stream. The nested finally blocks
     * close the output even if a write fails, and close the input in every case.
     */
    public void makeCopy(File src, File end) throws IOException {

        FileInputStream instream = new FileInputStream(src);
        try {
            FileOutputStream outstream = new FileOutputStream(end);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = instream.read(buffer)) > 0) {
                    outstream.write(buffer, 0, length);
                }
            } finally {
                outstream.close();
            }
        } finally {
            instream.close();
        }
    }

    /**
     * Rewrites the file in place and returns the same File object. Example: a 1200 KB file is
     * decoded with inSampleSize 4, so each side is a quarter as long, then saved as JPEG at
     * quality 80. If that gives 300 KB, the next call uses scale 300/512+1 = 1 and quality 40,
     * re-encoding the already shrunk image. Quality halves on each level until the file is within
     * the limit. An exception leaves the file as last written.
     */
    public File compressBitmap(File imageFile, int scaleFactor, int compressFactor) {
        try {
            // Integer division rounds down, so a file of 205823 bytes counts as 200 KB and is left
            // as it is.
            long length = imageFile.length() / 1024;

            if (length > MAX_FILE_SIZE) {
                BitmapFactory.Options fileOptions = new BitmapFactory.Options();
                fileOptions.inSampleSize = scaleFactor;

                FileInputStream fileInputStream = new FileInputStream(imageFile);
                Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, fileOptions);
                fileInputStream.close();

                FileOutputStream fileOutputStream = new FileOutputStream(imageFile.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressFactor, fileOutputStream);
                fileOutputStream.close();
                length = imageFile.length() / 1024;

                // The return value is not needed, because the deeper call rewrites the same file
                // in place.
                if (length > MAX_FILE_SIZE)
                    compressBitmap(imageFile, (int) (length / 512 + 1), compressFactor / 2);

                // Frees this level's pixels after the deeper call, which decodes its own bitmap
                // from the rewritten file.
                bitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFile;
    }

    /**
     * returning image
     */
    public Uri getOutputMediaFileUri() {

        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * creating file uri to store image/video
     */
    private File getOutputMediaFile() {

        // The files go into a "DRP" folder under the shared public Pictures directory, created
        // when missing; null is returned if it cannot be made.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME
        );

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(this.getClass().getSimpleName(), "DRP directory creation failed");
            return null;
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        // Only a path is built here; makeCopy creates the file when it opens its output stream.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == IMAGE_SELECTION) {
                // -1 is Activity.RESULT_OK; a cancelled pick leaves the current logo unchanged.
                if (resultCode == -1)
                    processImage(data);
            } else if (requestCode == PERMISSION_REQUEST) {
                // Checking again on return from settings shows the prompt once more until a
                // storage permission is granted.
                checkPermission();
            }
        } catch (Exception e) {
            // Exceptions that escape processImage, such as a null path from the media query, are
            // logged here instead of crashing the fragment.
            Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
        }

    }
}
