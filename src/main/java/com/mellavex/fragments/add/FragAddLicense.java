/*
 * Lets a user create a new operation license for a project and report date, or edit an existing
 * one, with an optional picture. onCreateView fills the form from the "license" argument in edit
 * mode and fetches the full server record into object. The save button either uploads a newly
 * picked or captured image first, whose returned url lands in imagePath, or goes straight to
 * postLicense or editLicense. A picture comes from a gallery-or-camera dialog: onActivityResult
 * copies or reads it into a file under the public Pictures directory, shrinks it with
 * compressBitmap and shows a preview. The form values, imageFile, imagePath and object are shared
 * fields, all read by getLicenseDetailsAsJson when the request body is built.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.models.OperationLicense;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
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
import java.text.NumberFormat;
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

public class FragAddLicense extends Fragment {
    /**
     * Folder under the public Pictures directory where camera shots and copied gallery images are
     * written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    /**
     * Request codes that onActivityResult switches on; the three must stay distinct from each
     * other.
     */
    private static final int CHOOSER_INTENT = 2222;
    private static final int CAMERA_INTENT = 1111;
    private static final int PERMISSION_REQUEST = 3333;
    /**
     * Threshold in kilobytes, measured as length / 1024, that compressBitmap compares with a
     * strict greater-than: a 250 KB file is re-encoded, while a file of exactly 200 KB is left
     * alone.
     */
    private static final int MAX_FILE_SIZE = 200;
    private Activity mActivity;
    private EditText mEditTextSubject;
    private EditText mEditTextDescription;
    private EditText mEditTextNumber;
    private EditText mEditTextAmount;
    private EditText mEditTextUnit;
    private EditText mEditTextVerifier;
    private EditText mEditTextLocation;
    private Button mButtonAdd;
    /**
     * Server JSON for the license, filled by getLicenseById. It stays null until that response
     * parses, and editLicense writes the edited keys into it.
     */
    private JSONObject object;
    /**
     * Trimmed form values, captured when save is pressed and read later by
     * getLicenseDetailsAsJson, possibly from inside an upload callback.
     */
    private String subject;
    private String description;
    private String number;
    private String amount;
    private String unit;
    private String verifier;
    private String location;
    private String date;
    private ImageButton mButtonAddImage;
    private ImageView mImageViewSelectedImage;
    private Bundle args;
    private Button mButtonDeleteImage;
    /**
     * Checked only for being non-empty, to decide whether a picked or captured image loaded.
     */
    private byte[] imageBytes;
    /**
     * Non-null means a new local picture is waiting to be uploaded, so the next save goes through
     * addImage first.
     */
    private File imageFile;
    /**
     * file: URI of the target file in the picture folder; the camera writes the shot here, and
     * processCameraImage reads it back.
     */
    private Uri mImageURI;
    /**
     * Remote picture URL sent as pictureUrl. It is either the URL of the license being edited or
     * the URL returned by the latest upload.
     */
    private String imagePath;
    /**
     * Read from the "editMode" argument in initializeFields; Bundle.getBoolean gives false when
     * the key is absent.
     */
    private Boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera writes to mImageURI; it is kept in case the screen is made again meanwhile.
        if (savedInstanceState != null) {
            mImageURI = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that processCameraImage can still find the camera's output file after the
        // fragment is recreated.
        outState.putParcelable("imageUri", mImageURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_license, container, false);
        // Sets args, editMode and the views, so it must run before the edit-mode check and before
        // the listeners below are attached.
        initializeFields(view);
        if (editMode) {
            OperationLicense license = (OperationLicense) getArguments().getSerializable("license");
            mEditTextSubject.setText(license.getSubject());
            mEditTextDescription.setText(license.getDescription());
            mEditTextNumber.setText(license.getNumber());

            // The amount is stored as a digit string and shown with US grouping, so "1500000"
            // appears as "1,500,000"; the save handler strips the commas again. An empty or
            // non-integer amount makes Long.parseLong throw here.
            mEditTextAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(license.getAmount())));
            mEditTextUnit.setText(license.getUnit());
            mEditTextLocation.setText(license.getLocation());
            mEditTextVerifier.setText(license.getVerifier());
            // Only a non-empty URL is shown. Storing it in imagePath means a save without a new
            // picture sends the existing URL back.
            if (license.getPictureUrl() != null) {
                if (license.getPictureUrl().length() > 0) {
                    Picasso.get().load(license.getPictureUrl()).into(mImageViewSelectedImage);
                    imagePath = license.getPictureUrl();
                    mButtonDeleteImage.setVisibility(View.VISIBLE);
                    mImageViewSelectedImage.setVisibility(View.VISIBLE);
                }
            }
            // Fetches the full record into object ahead of the save, because editLicense builds
            // its body from it.
            getLicenseById(license.getId());
        }

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from reading the form or starting a request is only logged, with
                // no message to the user.
                try {
                    subject = mEditTextSubject.getText().toString().trim();
                    description = mEditTextDescription.getText().toString().trim();
                    number = mEditTextNumber.getText().toString().trim();
                    // The thousands separators that an edit shows are taken out.
                    amount = mEditTextAmount.getText().toString().trim().replace(",", "");
                    // An empty amount is sent as "0" rather than as an empty string.
                    if (amount.isEmpty()) {
                        amount = "0";
                    }
                    unit = mEditTextUnit.getText().toString().trim();
                    verifier = mEditTextVerifier.getText().toString().trim();
                    location = mEditTextLocation.getText().toString().trim();
                    // The subject is the only required field; a toast is shown and nothing is
                    // sent.
                    if (subject.length() == 0) {
                        MethodHelper.showToast(mActivity, "ورود موضوع مجوز الزامیست", Toast.LENGTH_SHORT);
                        return;
                    }
                    // A new local image takes precedence: it is uploaded first, and addImage's
                    // callback continues to the edit or post.
                    if (imageFile != null) {
                        addImage();
                    } else {
                        if (editMode) {
                            OperationLicense license = (OperationLicense) args.getSerializable("license");
                            String id = license.getId();
                            editLicense(id);
                        } else
                            postLicense();
                    }
                } catch (Exception exception) {
                    Log.e(this.getClass().getSimpleName(), exception.getMessage());
                }
            }
        });
        // Opens the dialog that offers the gallery or the camera as the picture source.
        mButtonAddImage.setOnClickListener(view1 -> uploadFrom().show());
        // Clears the pending local image and the previous picture url and hides the preview, so
        // the next save skips the upload and sends no picture.
        mButtonDeleteImage.setOnClickListener(vv -> {
            imageFile = null;
            imageBytes = null;
            imagePath = null;
            mButtonDeleteImage.setVisibility(View.GONE);
            mImageViewSelectedImage.setVisibility(View.GONE);
        });
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Finds the form views, reads the arguments, and changes the host activity's toolbar: it
     * writes the project name there and hides two of its buttons. It casts the host to
     * ActivityMain and needs non-null arguments.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mEditTextSubject = view.findViewById(R.id.edit_text_subject);
        mEditTextDescription = view.findViewById(R.id.edit_text_description);
        mEditTextNumber = view.findViewById(R.id.edit_text_number);
        mEditTextAmount = view.findViewById(R.id.edit_text_amount);
        mEditTextUnit = view.findViewById(R.id.edit_text_unit);
        mEditTextLocation = view.findViewById(R.id.edit_text_location);
        mEditTextVerifier = view.findViewById(R.id.edit_text_verifier);
        mButtonAdd = view.findViewById(R.id.button_add_license);
        args = getArguments();
        editMode = args.getBoolean("editMode");
        TextView mTextViewProjectName = mActivity.findViewById(R.id.textView_project_name);
        mTextViewProjectName.setText(args.getString("projectName"));
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        mImageViewSelectedImage = view.findViewById(R.id.image_view_selected_image);
        mButtonAddImage = view.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = view.findViewById(R.id.button_delete_image);
        date = args.getString("reportDate");
    }

    /**
     * Shows the loading dialog and fetches the license asynchronously. On success, the body is
     * parsed into object; a parse or read error only prints a stack trace and leaves object as it
     * was. A non-success status is passed to MethodHelper.handleFailed.
     */
    private void getLicenseById(String id) {
        MessageBox.showLoading(mActivity, "", "", false);
        Call<ResponseBody> call =
                ApiUtils.getAPIService().getOperationLicenseById(id, ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    try {
                        object = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    private void editLicense(String id) throws JSONException {
        // When the record is not available, the method returns without sending anything. The edit
        // goes out on a later save press, once the new fetch has stored object.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getLicenseById(id);
            return;
        }
        // This reuses the JSON object fetched by getLicenseById. Server fields this form never
        // sets are sent back unchanged, with only the edited keys overwritten. If that fetch failed
        // or has not finished, it is made again first.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getLicenseDetailsAsJson(object));
        Call<ResponseBody> call =
                ApiUtils.getAPIService().editOperationLicense(body, id, ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    // On success, a toast is shown and the back stack is popped, returning to the
                    // previous screen.
                    MethodHelper.showToast(mActivity, mActivity.getString(R.string.license_edited_successfully),
                            Toast.LENGTH_LONG);
                    ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * A fresh JSONObject is used here, so a new license carries only the form keys, the argument
     * keys and lastUserLevel. The response is converted to OperationLicense by the API service.
     */
    private void postLicense() throws JSONException {
        JSONObject object = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getLicenseDetailsAsJson(object));
        Call<OperationLicense> call = ApiUtils.getAPIService().addOperationLicense
                (body, ValueKeeper.getToken(mActivity));
        call.enqueue(new Callback<OperationLicense>() {
            @Override
            public void onResponse(Call<OperationLicense> call, Response<OperationLicense> response) {
                MessageBox.hideLoading(mActivity, true);
                // The callback can arrive after the user has left the screen. This skips the
                // toast, which calls getString, and the back-stack pop when the fragment is
                // no longer added.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.license_successfully_added),
                                Toast.LENGTH_LONG);
                        ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                    } else {
                        try {
                            // The error body is logged before the failure is handed to
                            // handleFailed.
                            Log.e("TAG", response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MethodHelper.handleFailed(mActivity, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<OperationLicense> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Writes the form values into the given object and returns its text. put replaces any existing
     * key, which is how an edit keeps server fields the form does not touch. The amount goes as a
     * string, and projectId and reportDate come from the fragment arguments.
     */
    private String getLicenseDetailsAsJson(JSONObject object) throws JSONException {
        object.put("subject", subject);
        object.put("Number", number);
        object.put("Description", description);
        object.put("Amount", amount);
        object.put("Unit", unit);
        object.put("Verifier", verifier);
        object.put("Location", location);
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        // imagePath is either the existing URL from edit mode or the URL just returned by
        // addImage. When neither is set, it is sent as null.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);
        // lastUserLevel is set to 1 only for new licenses; an edit sends whatever value the
        // fetched record already held.
        if (!editMode) object.put("lastUserLevel", 1);
        return object.toString();
    }

    /**
     * Uploads imageFile as a multipart part named "upload", with the token, company id and project
     * id read from ValueKeeper. The returned url is stored in imagePath before the edit or post
     * runs, so the JSON carries the new picture.
     */
    private void addImage() {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", imageFile.getName(), requestFile);
        Call<ResponseBody> call =
                ApiUtils.getAPIService().uploadLicenseImage(body, ValueKeeper.getToken(mActivity),
                        ValueKeeper.getCompanyId(mActivity), ValueKeeper.getProjectId(mActivity));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // A response without a "url" key makes getString throw, which the outer
                        // catch only prints, so the license is not saved.
                        imagePath = object.getString("url");
                        try {
                            if (editMode) {
                                OperationLicense license = (OperationLicense) args.getSerializable("license");
                                String id = license.getId();
                                editLicense(id);
                            } else {
                                postLicense();
                            }
                        } catch (JSONException exception) {
                            Log.e(this.getClass().getSimpleName(), exception.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Runs on return from the settings screen. If storage permission is still missing, it shows a
     * dialog again: confirm reopens the settings, and cancel pops this screen off the back stack.
     */
    private void checkPermission() {
        if (!externalStoragePermission()) {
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

    /**
     * Opens this app's details page in system settings. The result comes back as
     * PERMISSION_REQUEST, so the check and prompt repeat until permission is granted or the user
     * cancels.
     */
    private void openSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    /**
     * Either the read or the write storage permission is enough for this to return true.
     */
    private boolean externalStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The gallery label and its runnable come first, the camera label and its runnable second.
     */
    private AlertDialog uploadFrom() {
        return Dialogs.showDialog(mActivity, getString(R.string.select_picture_from), getString(R.string.gallery), getString(R.string.camera), new Runnable() {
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

    /**
     * The picked image's content URI comes back in data.getData() and is handled by
     * processChooserImage.
     */
    private void openChooser(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, code);
    }

    /**
     * The target file is created before the camera starts. A null URI means the picture folder
     * could not be created, and the camera is not opened.
     */
    private void openCamera(int code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A VM policy without penalties, as the other picture forms set, lets the file URI go to the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, code);
    }

    /**
     * Resolves the picked content URI to a file path and copies that file into a new file in the
     * picture folder. Compression then overwrites the copy instead of the user's original. The
     * finally block shows the preview when bytes were read and a toast otherwise.
     */
    private void processChooserImage(Intent data) {
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        File mediaFile = new File(mImageURI.getPath());
        try {
            // If getRealPathFromURI returns null, new File(null) throws NullPointerException,
            // which the RuntimeException catch takes.
            File file = new File(getRealPathFromURI(mActivity, data.getData()));
            makeCopy(file, mediaFile);
            imageFile = compressBitmap(mediaFile, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Compresses the camera's output in place at the path kept in mImageURI, then shows the
     * preview or an error toast.
     */
    private void processCameraImage() {
        File mediaFile = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(mediaFile, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's path. An empty
     * result makes getString throw, and the cursor is closed in every case.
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
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Overwrites dest with a byte copy of source, using a 1 KB buffer. The nested finally blocks
     * close the input stream even when opening the output fails.
     */
    public void makeCopy(File source, File dest) throws IOException {
        InputStream is = new FileInputStream(source);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Re-encodes the file in place as JPEG when it exceeds MAX_FILE_SIZE, then checks the size
     * again. Example: the first pass uses inSampleSize 4 and quality 80. If the file still
     * measures 900 KB, the next call gets inSampleSize 900 / 512 + 1 = 2 and quality 40. The
     * recursion stops once the file is 200 KB or less. Exceptions are only printed, and the same
     * File object is always returned.
     */
    public File compressBitmap(File image, int inSampleSize, int quality) {
        try {
            long szFileInKB = image.length() / 1024;
            if (szFileInKB > MAX_FILE_SIZE) {
                BitmapFactory.Options options_pre = new BitmapFactory.Options();
                options_pre.inSampleSize = inSampleSize;
                FileInputStream fileInputStream = new FileInputStream(image);
                Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options_pre);
                fileInputStream.close();
                FileOutputStream fos = new FileOutputStream(image.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.close();
                szFileInKB = image.length() / 1024;
                if (szFileInKB > MAX_FILE_SIZE) {
                    inSampleSize = (int) (szFileInKB / 512 + 1);
                    quality /= 2;
                    compressBitmap(image, inSampleSize, quality);
                }
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns a file: URI for a new target file, or null when the folder cannot be made.
     */
    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private File getOutputMediaFile() {
        final File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), IMAGE_DIRECTORY_NAME + " directory creation failed");
                return null;
            }
        }
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        // The name uses a random UUID, so every call yields a new, distinct file.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * For the camera and the gallery, a result other than RESULT_OK is ignored and any earlier
     * image state is kept. Unknown request codes fall to the default branch and do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;
            case PERMISSION_REQUEST:
                checkPermission();
                break;
            case CAMERA_INTENT:
                if (resultCode != Activity.RESULT_OK) return;
                processCameraImage();
                break;
            case CHOOSER_INTENT:
                if (resultCode != Activity.RESULT_OK) return;
                processChooserImage(data);
                break;
        }
    }
}
