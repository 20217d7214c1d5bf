/*
 * Lets the user fill two picture slots from the gallery or the camera, shrinks each picture on
 * disk and uploads the queued pictures to the server one at a time. Gallery picks are first copied
 * into a new file in a public Pictures subfolder. The camera writes straight into such a file,
 * whose URI is kept in mImageURI and saved across recreation. Each picture becomes an Image entry
 * in mImagesList, and image1 and image2 track each slot's entry so that a new pick replaces it.
 * uploadImages sends the head of the list, drops it on success and repeats until the list is
 * empty.
 */
package com.mellavex.fragments.add;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.Image;
import com.mellavex.models.Picture;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragAddImage extends Fragment {
    /**
     * Subfolder of the public Pictures directory that receives gallery copies and camera shots.
     */
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    private final static int PERMISSION_REQUSET = 1234;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell gallery from
     * camera and slot 1 from slot 2.
     */
    private static final int CHOOSER_INTENT_FILE_1 = 3333;
    private static final int CHOOSER_INTENT_FILE_2 = 4444;
    private static final int CAMERA_INTENT_FILE_1 = 1111;
    private static final int CAMERA_INTENT_FILE_2 = 2222;
    /**
     * Size limit in kilobytes above which compressBitmap re-encodes a file.
     */
    private static final int MAX_FILE_SIZE = 200;
    private ImageView mImageViewFile1;
    private ImageView mImageViewFile2;
    private TextView mTextViewFile1Size;
    private TextView mTextViewFile2Size;
    private Button mButtonAccept;
    /**
     * File URI of the latest target file from getOutputMediaFileUri; the camera result does not
     * carry it, so processCameraImage reads it from here.
     */
    private Uri mImageURI;
    private int resultCode = 0;
    private Activity mActivity;
    private Bundle args;
    /**
     * Path of the picture each slot currently holds, or empty when it has none; removeSlotImage
     * uses it to drop the slot's older list entry.
     */
    private String image1;
    private String image2;
    private LinearLayout mLinearImage1;
    private LinearLayout mLinearImage2;
    private ImageView mImageViewUploadMore;

    /*
     * List of all selected pictures waiting to be uploaded
     */
    private List<Image> mImagesList = new ArrayList<>();

    private HashMap<Integer, File> picFiles = new HashMap<>();
    private String selectedFile;
    /**
     * File that rotateImage writes its output to.
     */
    private String path;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_upload_image, container, false);
        initializeFields(rootView);

        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);


        /*
         * Check user permissions
         */
        checkPermission();
        /*
         * Showing Dialog Chooser: Camera | Gallery
         */
        mImageViewFile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * show dialog
                 */
                uploadFrom(1).show();
            }
        });
        /*
         * Showing Dialog Chooser: Camera | Gallery
         */
        mImageViewFile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * show dialog
                 */
                uploadFrom(2).show();
            }
        });


        /*
         * Upload images
         */
        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends whatever is queued; with an empty list uploadImages does nothing, so
                    // the tap has no visible effect.
                    uploadImages();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        /*
         * Showing dialog to upload more picture
         */
        mImageViewUploadMore.setOnClickListener(new View.OnClickListener() {
            // Needs both slots filled; once the user agrees, the queue is uploaded exactly as the
            // accept button does.
            @Override
            public void onClick(View v) {
                /*
                 * Validation images
                 */
                if (image1.length() == 0 || image2.length() == 0) {
                    MethodHelper.showToast(mActivity, getString(R.string.enter_the_pictures),
                            Toast.LENGTH_SHORT);
                } else {
                    /*
                     * Showing dialog to notify user that he will upload more picture
                     */
                    Dialogs.showDialog(mActivity, getString(R.string.agree_to_upload_previous_pictures),
                            getString(R.string.yes), getString(R.string.no), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        /*
                                         * Upload images
                                         */
                                        uploadImages();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, false).show();

                }
            }
        });
        /*
         * setting font type
         */
        FontHelper.applyTypefaceToAll(rootView, FontHelper.getTypeFace(mActivity));
        return rootView;
    }

    /**
     * Asks only when havePermissions finds none of the three permissions granted. Confirm opens
     * the app's settings page, whose return comes back through onActivityResult for another check;
     * cancel pops this fragment off the back stack.
     */
    private void checkPermission() {
        /*
         * Checking permission required
         */
        if (!havePermissions()) {
            /*
             * Show dialog to navigate user to settings
             */
            Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission),
                    getString(R.string.confirm_verify), getString(R.string.cancel), new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            /*
                             * Navigate back to home screen
                             */
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        }
                    }, false).show();
        }
    }


    private void setVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Initialize all fields
     */
    private void initializeFields(View rootView) {
        // Runs first, so the policy is in place before the camera can be opened with a file URI.
        setVmPolicy();
        mActivity = getActivity();
        mImageViewFile1 = (ImageView) rootView.findViewById(R.id.imageView_file1);
        mImageViewFile2 = (ImageView) rootView.findViewById(R.id.imageView_file2);
        mTextViewFile1Size = (TextView) rootView.findViewById(R.id.text_view_file1);
        mTextViewFile2Size = (TextView) rootView.findViewById(R.id.text_view_file2);
        mTextViewFile1Size.getBackground().clearColorFilter();
        mTextViewFile2Size.getBackground().clearColorFilter();
        mButtonAccept = (Button) rootView.findViewById(R.id.button_accept);
        mLinearImage1 = (LinearLayout) rootView.findViewById(R.id.linearImage1);
        mLinearImage2 = (LinearLayout) rootView.findViewById(R.id.linearImage2);
        mImageViewUploadMore = (ImageView) rootView.findViewById(R.id.image_view_upload_more);
        // Slots start empty; the upload-more handler treats an empty path as a missing picture.
        image1 = new String();
        image2 = new String();
        /*
         * Getting transferred data
         */
        args = getArguments();
        // Pans the window instead of resizing it when the keyboard opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        /*
         * Setting project name to header title text view
         */
        TextView textViewProjectName = (TextView) mActivity.findViewById(R.id.text_view_main_title);
        textViewProjectName.setText(args.getString("projectName"));
        /*
         *verify button will set to gone when fragment changes
         */
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
    }

    /**
     * Returns the source dialog for a slot, which the caller then shows; the gallery action opens
     * the chooser and the camera action the camera, each with the slot-1 request code when fileNum
     * is 1 and the slot-2 code otherwise.
     */
    private AlertDialog uploadFrom(final int fileNum) {
        /*
         * Showing dialog to chose picture from "Camera | Gallery"
         */
        return Dialogs.showDialog(
                mActivity,
                getString(R.string.select_picture_from),
                getString(R.string.gallery),
                getString(R.string.camera),
                new Runnable() {
                    @Override
                    public void run() {
                        openImageChooser(fileNum == 1 ? CHOOSER_INTENT_FILE_1 : CHOOSER_INTENT_FILE_2);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        openCamera(fileNum == 1 ? CAMERA_INTENT_FILE_1 : CAMERA_INTENT_FILE_2);
                    }
                },
                true);
    }

    /**
     * Open mobile settings to navigate user to allow application permissions
     */
    private void openSettingActivity() {
        /*
         * Navigate user to application settings
         */
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        // Keeps the settings screen out of the history and the recents list, so the user comes
        // back to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The return arrives as PERMISSION_REQUSET, where onActivityResult checks the permissions
        // again.
        startActivityForResult(intent, PERMISSION_REQUSET);
    }

    /**
     * Checking permission requierd
     *
     * @return true if any of the required permissions is granted else false
     */
    private boolean havePermissions() {
        boolean ext_storage_read = (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean ext_storage_write = (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean camera_access = (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        if (ext_storage_read || ext_storage_write || camera_access) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Open image chooser
     *
     * @param type of picture
     */
    private void openImageChooser(int type) {
        // Lets the user pick one image; the chosen content URI comes back as the result intent's
        // data.
        Intent chooser = new Intent(Intent.ACTION_PICK);
        chooser.setType("image/*");
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(chooser, type);
    }

    /**
     * Open mobile camera
     *
     * @param requestCode of picture
     */
    private void openCamera(int requestCode) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Null when the folder cannot be created; the camera is then not opened.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) return;
        // The camera app writes the full picture into this file instead of returning it in the
        // result.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(camera, requestCode);
    }

    /**
     * @return base64 content of the first image in the list
     */
    private String getImageData() {
        // Reads the whole file of the list head into memory and Base64-encodes it with line
        // breaks; a read error returns null.
        String imageBase64 = null;
        try {
            imageBase64 = Base64.encodeToString(FileUtils.readFileToByteArray(
                    new File(mImagesList.get(0).getPath())), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageBase64;
    }


    /**
     * upload images
     */
    private void uploadImages() throws JSONException {
    /*
     * Checking if user added one picture
     */
        if (mImagesList.size() > 0) {
            // The loading view stays up across the whole chain of uploads and is hidden only after
            // the last picture is sent or a request is rejected.
            MessageBox.showLoading(mActivity, "", "", true);

            RequestBody data = RequestBody.create(MediaType.parse("application/json"),
                    getImageDetailsAsJson());

            // Always sends the head of mImagesList; the list is the queue, and an entry leaves it
            // only after the server accepts it.
            ApiUtils.getAPIService().uploadImage(data, ValueKeeper.getToken(mActivity)).enqueue(new Callback<Picture>() {
                @Override
                public void onResponse(Call<Picture> call, Response<Picture> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Drops the picture just sent; the size check keeps an already empty
                            // list from throwing.
                            if (mImagesList.size() > 0)
                                mImagesList.remove(0);
                        /*
                         * Are there more pictures to upload?
                         */
                            if (mImagesList.size() > 0) {
                                /*
                                 * Upload next picture
                                 */
                                try {
                                    // Each success starts the request for the next head, so
                                    // pictures go up strictly one after another. With three
                                    // queued, the list shrinks 3, 2, 1, 0, and then the toast
                                    // shows and the fragment closes.
                                    uploadImages();
                                } catch (JSONException e) {
                                    Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
                                }
                            } else {
                                /*
                                 * Hiding loading
                                 */
                                MessageBox.hideLoading(mActivity);
                                /*
                                 * Showing success message
                                 */
                                MethodHelper.showToast(mActivity, mActivity.getString(R.string.pictures_uploaded_successfully),
                                        Toast.LENGTH_LONG);
                                /*
                                 * Close fragment
                                 */
                                ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            /*
                             * Hiding loading
                             */
                            MessageBox.hideLoading(mActivity);
                            // A rejected picture stays at the head, so the yes action retries it
                            // and then the rest of the queue.
                            MessageBox.show(mActivity, mActivity.getString(R.string.error),
                                    mActivity.getString(R.string.error_in_send_data_try_again),
                                    MessageBox.MessageBoxButtons.yesNo,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                uploadImages();
                                            } catch (JSONException e) {
                                                Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
                                            }
                                        }
                                    }, null, null);
                        }
                    } catch (Exception e) {
                        // Any exception inside the handler is only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Picture> call, Throwable t) {
                    // The queue is left unchanged, so the next accept tap starts again from the
                    // same picture.
                    MethodHelper.handleError(mActivity, t);
                }
            });
        }
    }

    /**
     * Builds the body for the list head only: PictureName is its generated name plus extension,
     * PicturePath carries the Base64 file content rather than a path, and then come the project,
     * report date and caption.
     */
    private String getImageDetailsAsJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("PictureName", mImagesList.get(0).getName() + mImagesList.get(0).getImageExtension());
        jsonObject.put("PicturePath", getImageData());
        jsonObject.put("ProjectId", args.getString("projectId"));
        jsonObject.put("ReportDate", args.getString("reportDate"));
        jsonObject.put("Caption", mImagesList.get(0).getCaption());

        return jsonObject.toString();
    }

    /**
     * Rotates by angle degrees with filtering, writes the result as JPEG at quality 90 over the
     * file named by path, and returns the new bitmap; any exception or OutOfMemoryError returns
     * the source unchanged.
     */
    public Bitmap rotateImage(Bitmap source,float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), matrix, true);
                FileOutputStream out = new FileOutputStream(path);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            return rotatedBitmap;

        } catch (OutOfMemoryError | Exception e) {
            return source;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Back from the settings page; if nothing is granted yet, the dialog is shown
                // again.
                case PERMISSION_REQUSET:
                    if (!havePermissions())
                        checkPermission();
                    break;
                case CHOOSER_INTENT_FILE_1:
                    if (resultCode == Activity.RESULT_OK) {
                        /*
                         * Processing picture from mobile storage on first file
                         */
                        processChooserImage(1, data);
                    }
                    // The accept button is enabled after every gallery or camera return, even a
                    // cancelled one.
                    mButtonAccept.setEnabled(true);
                    break;
                case CHOOSER_INTENT_FILE_2:
                    if (resultCode == Activity.RESULT_OK) {
                        /*
                         * Processing picture from mobile storage on second file
                         */
                        processChooserImage(2, data);
                    }
                    mButtonAccept.setEnabled(true);
                    break;
                case CAMERA_INTENT_FILE_1:
                    if (resultCode == Activity.RESULT_OK) {
                        /*
                         * Processing picture from mobile camera on first file
                         */
                        processCameraImage(1);
                    }
                    mButtonAccept.setEnabled(true);
                    break;
                case CAMERA_INTENT_FILE_2:
                    if (resultCode == Activity.RESULT_OK) {
                        /*
                         * Processing picture from mobile camera on second file
                         */
                        processCameraImage(2);
                    }
                    mButtonAccept.setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            // Any exception from handling a result, picture processing included, is only logged
            // here.
            Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
        }
    }

    /**
     * Copies the gallery file into a new file in the app's folder before compressing, so
     * compressBitmap overwrites the copy and never the gallery original. A failed lookup or copy
     * returns before the list or the slot changes.
     */
    private void processChooserImage(int fileNum, Intent data) {
        // Also replaces mImageURI, the same field openCamera uses for the camera target.
        mImageURI = getOutputMediaFileUri();
        File file = new File(mImageURI.getPath());
        try {
            /*
             * Make file copy of transferred uri
             */
            makeCopy(new File(getRealPathFromURI(mActivity, data.getData())), file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return;
        }
        /*
         * Confirm image size and compression option
         */
        file = compressBitmap(file, 2, 80);
        /*
         * Adding picture URL to the list to upload picture
         */
        removeSlotImage(fileNum == 1 ? image1 : image2);
        // The slot's earlier entry was dropped just above, so a new pick replaces it rather than
        // adding a second one. The name is the current time in milliseconds, and the size is the
        // compressed length in whole kilobytes, so 153,600 bytes gives 150.
        mImagesList.add(new Image(file.getPath(), String.valueOf(
                System.currentTimeMillis()), file.length() / 1024));
        // Remembers this path so the next pick for the same slot can find and drop this entry.
        if (fileNum == 1) image1 = file.getPath(); else image2 = file.getPath();
        /*
         * Showing image file on picture frame["mImageFile1 | mImageFile2"]
         */
        Picasso.get().load(file).into(
                fileNum == 1 ? mImageViewFile1 : mImageViewFile2);
    }

    /**
     * The camera wrote the picture into the file behind mImageURI, which onViewStateRestored
     * restores after recreation; from here the steps match the gallery path.
     */
    private void processCameraImage(int fileNum) {
        File file = new File(mImageURI.getPath());
        /*
         * Confirm image size and compression option
         */
        file = compressBitmap(file, 2, 80);
        /*
         * Adding picture URL to the list to upload picture
         */
        removeSlotImage(fileNum == 1 ? image1 : image2);
        mImagesList.add(new Image(file.getPath(), String.valueOf(
                System.currentTimeMillis()), file.length() / 1024));
        if (fileNum == 1) image1 = file.getPath(); else image2 = file.getPath();
        /*
         * Showing image file on picture frame["mImageFile1 | mImageFile2"]
         */
        Picasso.get().load(file).into(
                fileNum == 1 ? mImageViewFile1 : mImageViewFile2);
    }

    /**
     * Asks the content resolver for the DATA column of the picked item and returns the file path
     * in its first row, closing the cursor in finally on success or failure. A null cursor,
     * missing column or empty result throws a RuntimeException, which processChooserImage catches.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param src  file from mobile gallery
     * @param dest destination file of the copy
     * @throws IOException
     */
    public void makeCopy(File src, File dest) throws IOException {
        // Streams in 1 KB chunks until read returns no bytes; the nested finally blocks close the
        // output and then the input, and the input is closed even if opening the output fails.
        InputStream inputStream = new FileInputStream(src);
        try {
            OutputStream outputStream = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * @param fileName file that contain image
     * @param scale    sample size used when decoding the picture
     * @param quality  percentage of quality of picture
     * @return compressed picture
     */
    public File compressBitmap(File fileName, int scale, int quality) {
        try {
            // Files of MAX_FILE_SIZE kilobytes or less are returned untouched.
            if (fileName.length() / 1024 > MAX_FILE_SIZE) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 2 decodes every second pixel in each direction, a quarter of
                // the pixels.
                option.inSampleSize = scale;
                FileInputStream in = new FileInputStream(fileName);
                Bitmap final_bitmap = BitmapFactory.decodeStream(in, null, option);
                in.close();
                // The re-encoded JPEG overwrites the same file, so the returned File is always the
                // argument itself.
                FileOutputStream out = new FileOutputStream(fileName.getPath());
                final_bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                long megaByte = fileName.length() / 1024;

                if (megaByte > MAX_FILE_SIZE) {
                    // Still too large: the same file is shrunk again with a sample size of
                    // kilobytes/512 + 1 and half the quality, so 600 KB gives scale 2 and quality
                    // 40. That pass decodes the already reduced file, so reductions stack, and
                    // each level halves the quality again (80, 40, 20, ...).
                    compressBitmap(fileName, (int) ((megaByte / 512) + 1), quality / 2);
                }
                // Freed only after any further pass has finished.
                final_bitmap.recycle();
            }
        } catch (Exception e) {
            // On failure the error is printed, and the file is returned in whatever state it
            // reached.
            e.printStackTrace();
        }
        return fileName;
    }

    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(this.getClass().getSimpleName(), IMAGE_DIRECTORY_NAME + " directory creation failed");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale
                .getDefault()).format(new Date());
        // Only the name is made here; the copy or the camera app creates the file.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * @param index of picture
     */
    public void removeImage(int index) {
        mImagesList.remove(index);
    }

    /**
     * Removes only the first entry whose path equals oldPath; with no match the list is unchanged.
     */
    private void removeSlotImage(String oldPath) {
        for (int i = 0; i < mImagesList.size(); i++) {
            if (oldPath.equals(mImagesList.get(i).getPath())) {
                mImagesList.remove(i);
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across activity recreation, which can happen while the
        // camera app is in front; onViewStateRestored reads it back.
        if (mImageURI != null)
            outState.putString("photopath", mImageURI.getPath());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores mImageURI from the saved path string before a camera result needs it.
        if (savedInstanceState != null && savedInstanceState.containsKey("photopath")) {
            mImageURI = Uri.parse(savedInstanceState.getString("photopath"));
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
