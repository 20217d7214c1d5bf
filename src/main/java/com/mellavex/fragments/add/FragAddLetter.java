/*
 * Builds a form that either creates a new letter for a project or edits an existing one, depending
 * on the editMode argument. onCreateView fills the form (from the passed Letter when editing),
 * loads the project's sender/receivers for autocomplete and wires the buttons. Submitting
 * validates the fields and then runs a chain of asynchronous requests: an optional image upload
 * (addImage), an optional new sender/receiver (addSenderReceiver), then editLetter or postLetter.
 * Each step starts the next from its callback, so shared fields such as imagePath and
 * senderReceiverId carry results along the chain. Gallery or camera images arrive through
 * onActivityResult and are recompressed toward MAX_FILE_SIZE kilobytes before upload.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.Letter;
import com.mellavex.models.SenderReceiver;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class FragAddLetter extends Fragment {
    private EditText mEditTextSubject, mEditTextDescription, mEditTextNumber;
    private AutoCompleteTextView mTextViewSenderReceiverRecommend;
    /**
     * Form values captured on the Add click and read later by the JSON builders. date holds a
     * Gregorian date string taken from the report date, the edited letter or the date picker.
     */
    private String subject, number, senderReceiverName, date, description, senderReceiverId;
    /**
     * True when the enter radio button is checked; it is sent as the letter's enterExit flag.
     */
    private boolean enterExit = true;

    private Button mButtonAdd;
    private RadioButton mRadioButtonExit, mRadioButtonEnter;

    /**
     * Set from the "editMode" argument in initializeFields. It is unboxed in onCreateView, so
     * initializeFields must run before it is read.
     */
    private Boolean editMode;
    /**
     * Letter JSON fetched by getLetterById. It stays null until that request succeeds, and
     * editLetter will not send an edit without it.
     */
    private JSONObject object;

    /**
     * Both lists are rebuilt together in getSenderReceivers (and extended together in
     * addSenderReceiver), so a name's index is also its record's index.
     */
    private List<SenderReceiver> mSenderReceivers = new ArrayList<>();
    private List<String> mSenderReceiverNames = new ArrayList<>();

    private Button mButtonDate;
    private Activity mActivity;
    /**
     * Arguments bundle. It is expected to hold projectId, projectName, reportDate and editMode,
     * plus a serialized "letter" in edit mode.
     */
    private Bundle args;

    /**
     * Server url of the letter picture, sent as pictureUrl. In edit mode it starts as the existing
     * url; addImage replaces it with the uploaded file's url.
     */
    private String imagePath;
    /**
     * Bytes of the processed image. The picture handlers use them only to test whether processing
     * produced a non-empty file.
     */
    private byte[] imageBytes;
    private ImageView mImageViewSelectedImage;
    private Button mButtonDeleteImage;
    private ImageButton mButtonAddImage;
    /**
     * file: uri of the camera output or of the gallery copy target in the pictures folder.
     */
    private Uri mImageURI;
    /**
     * Local processed image. While it is non-null, a submit uploads it before the letter is saved.
     */
    private File imageFile;
    /**
     * Request codes that onActivityResult uses to tell the settings screen, the gallery pick and
     * the camera capture apart.
     */
    private static final int PERMISSION_REQUEST = 3333;
    private static final int CHOOSER_INTENT = 2222;
    private static final int CAMERA_INTENT = 1111;
    /**
     * Limit in kilobytes; compressBitmap compares file.length() / 1024 against it.
     */
    private static final int MAX_FILE_SIZE = 200;
    /**
     * Sub-folder of the public Pictures directory where captured and copied images are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "DRP";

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
        // Saves the pending camera target so onCreate can restore it after recreation; without it
        // processCameraImage would have no file path to read.
        outState.putParcelable("imageUri", mImageURI);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_letter, container, false);
        // Must run first: it sets args, editMode, mActivity and every view used below.
        initializeFields(view);
        if (editMode) {
            Letter letter = (Letter) getArguments().getSerializable("letter");
            mEditTextSubject.setText(letter.getSubject());
            mEditTextDescription.setText(letter.getDescription());
            mEditTextNumber.setText(letter.getNumber());
            // On Persian-language phones the date is shown in the Persian calendar. Only the part
            // before "T" of the server timestamp is converted.
            if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                mButtonDate.setText(getString(R.string.letter_date_) + "\n" + MethodHelper.convertGregDateToPersian(letter.getDate().split("T")[0], "/"));
            } else {
                mButtonDate.setText(getString(R.string.letter_date_) + "\n" + letter.getDate());
            }
            // Overrides the report date set by initializeFields with the letter's own date,
            // keeping only the part before "T".
            date = letter.getDate().split("T")[0];

            if (letter.getEnterExit()) {
                mRadioButtonEnter.setChecked(true);
            } else {
                mRadioButtonExit.setChecked(true);
            }
            // An existing picture is shown through Picasso and its url is kept in imagePath, so an
            // edit that leaves the image alone resends the same url.
            if (letter.getPictureUrl() != null && letter.getPictureUrl().length() > 0) {
                Picasso.get().load(letter.getPictureUrl()).into(mImageViewSelectedImage);
                imagePath = letter.getPictureUrl();
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
            }
            // Fetches the full letter JSON that editLetter later uses as the base of the request
            // body.
            getLetterById(letter.getId());
        }
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    subject = mEditTextSubject.getText().toString().trim();
                    description = mEditTextDescription.getText().toString().trim();
                    number = mEditTextNumber.getText().toString().trim();
                    // Exactly one radio button is expected to be checked, so "enter" unchecked
                    // means an exit letter (false).
                    enterExit = mRadioButtonEnter.isChecked();
                    // Checks run in order (subject, number, date, sender/receiver); the first
                    // empty value shows a toast and stops the submit.
                    if (subject.length() == 0) {
                        MethodHelper.showToast(mActivity, "ورود موضوع نامه الزامیست", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (number.length() == 0) {
                        MethodHelper.showToast(mActivity, "ورود شماره نامه الزامیست", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (date == null || date.length() == 0) {
                        MethodHelper.showToast(mActivity, "انتخاب تاریخ نامه الزامیست", Toast.LENGTH_SHORT);
                        return;
                    }
                    senderReceiverName = mTextViewSenderReceiverRecommend.getText().toString().trim();
                    if (senderReceiverName.length() == 0) {
                        MethodHelper.showToast(mActivity, "انتخاب فرستنده/گیرنده الزامیست", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Names and records share indexes because both lists are filled together in
                    // getSenderReceivers; on duplicate names the last match wins. The id from an
                    // earlier click is dropped first, so a name that no longer matches gets a new
                    // sender/receiver.
                    senderReceiverId = null;
                    for (int i = 0; i < mSenderReceiverNames.size(); i++) {
                        if (mSenderReceiverNames.get(i).equals(senderReceiverName)) {
                            senderReceiverId = mSenderReceivers.get(i).getId();
                        }
                    }
                    // Chain order: the image upload goes first, then a new sender/receiver if the
                    // typed name matched none, then the edit or post. Later steps start from the
                    // earlier step's success callback.
                    if (imageFile != null) {
                        addImage();
                    } else {
                        if (senderReceiverId == null) {
                            addSenderReceiver();
                        } else {
                            if (editMode) {
                                editLetter(((Letter) args.getSerializable("letter")).getId());
                            } else {
                                postLetter();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including a JSONException while building a body, is only
                    // logged and the form stays open.
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
            }
        });

        mButtonAddImage.setOnClickListener((v) -> {
            // Offers gallery or camera; the chosen picture comes back through onActivityResult.
            uploadFrom().show();
        });

        // Clears the local image and the previous picture url, so an edit sends no picture.
        mButtonDeleteImage.setOnClickListener((v) -> {
            imageFile = null;
            imageBytes = null;
            imagePath = null;
            mButtonDeleteImage.setVisibility(View.GONE);
            mImageViewSelectedImage.setVisibility(View.GONE);
        });

        mButtonDate.setOnClickListener(v -> {
            // The picked date is handled in the callback below, after the dialog closes.
            DateSelectorDialog dialog = DateSelectorDialog.newInstance(null, null, null);
            dialog.show(getFragmentManager(), "");
            dialog.setOnDatePicked(date1 -> {
                // Future dates are refused with a toast. Other dates are stored as a Gregorian
                // string and shown again on the button.
                if (!MethodHelper.IsFutureDate(date1)) {
                    date = MethodHelper.setDateToGregDateString(date1);
                    mButtonDate.setText("");
                    if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
                        mButtonDate.setText(getString(R.string.start_date) + "\n" + MethodHelper.convertGregDateToPersian(date, "/"));
                    } else {
                        mButtonDate.setText(getString(R.string.start_date) + "\n" + date);
                    }
                } else {
                    MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);
                }
            });
        });

        // Runs on every view creation, so the autocomplete list is reloaded each time the form is
        // shown.
        getSenderReceivers();
        // Applied after all views are set up so every text view in the tree gets the app typeface.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Loads the project's sender/receivers, rebuilds the parallel name list and attaches it as the
     * autocomplete source. In edit mode it then fills in the letter's current sender/receiver
     * name.
     */
    private void getSenderReceivers() {
        ApiUtils.getAPIService().getSenderReceiversByProjectId(args.getString("projectId"), ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ArrayList<SenderReceiver>>() {
                    @Override
                    public void onResponse(Call<ArrayList<SenderReceiver>> call, Response<ArrayList<SenderReceiver>> response) {
                        MessageBox.hideLoading(mActivity, true);
                        if (response.isSuccessful()) {
                            // Both lists are cleared before refilling, so repeated loads add no
                            // duplicates and indexes stay aligned.
                            mSenderReceivers.clear();
                            mSenderReceivers.addAll(response.body());
                            mSenderReceiverNames.clear();
                            for (int i = 0; i < mSenderReceivers.size(); i++) {
                                mSenderReceiverNames.add(mSenderReceivers.get(i).getName());
                            }
                            mTextViewSenderReceiverRecommend.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, mSenderReceiverNames));
                            // The name is written only after the list arrives, so it matches an
                            // entry and the click handler can find its id.
                            if (editMode) {
                                Letter letter = (Letter) getArguments().getSerializable("letter");
                                mTextViewSenderReceiverRecommend.setText(letter.getSenderReceiverName());
                            }
                        } else {
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<SenderReceiver>> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Creates a sender/receiver from the typed name and project id, then continues with editLetter
     * or postLetter. The loading dialog shown here is hidden by the letter request's callback.
     */
    private void addSenderReceiver() throws JSONException {
        MessageBox.showLoading(mActivity, "", "", false);
        // The body comes from getSenderReceiverDetailsAsJson, which reads senderReceiverName as
        // captured on the last Add click.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getSenderReceiverDetailsAsJson());

        ApiUtils.getAPIService().addSenderReceiver(body, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<SenderReceiver>() {
                    @Override
                    public void onResponse(Call<SenderReceiver> call, Response<SenderReceiver> response) {
                        if (response.isSuccessful()) {
                            // The new record joins the loaded lists, so a repeated click finds
                            // it and does not create the same sender/receiver again.
                            senderReceiverId = response.body().getId();
                            mSenderReceivers.add(response.body());
                            mSenderReceiverNames.add(senderReceiverName);
                            try {
                                if (editMode) {
                                    editLetter(((Letter) args.getSerializable("letter")).getId());
                                } else
                                    postLetter();
                            } catch (JSONException e) {
                                // A failure to build the letter body is only logged, and the new
                                // sender/receiver stays in the lists.
                                Log.e(getClass().getSimpleName(), e.getMessage());
                            }
                        } else
                            MethodHelper.handleFailed(mActivity, response);
                    }

                    @Override
                    public void onFailure(Call<SenderReceiver> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Caches the activity and views, reads the arguments and sets the form defaults. onCreateView
     * depends on it running before editMode or any view is used.
     */
    private void initializeFields(View view) {
        // Kept in a field because the network callbacks use it for toasts, dialogs and the
        // fragment manager.
        mActivity = getActivity();
        mEditTextSubject = view.findViewById(R.id.edit_text_subject);
        mEditTextDescription = view.findViewById(R.id.edit_text_description);
        mEditTextNumber = view.findViewById(R.id.edit_text_number);
        mTextViewSenderReceiverRecommend = view.findViewById(R.id.sender_receiver);
        mRadioButtonEnter = view.findViewById(R.id.radioButton_enter);
        mRadioButtonExit = view.findViewById(R.id.radioButton_exit);
        mRadioButtonEnter.setTypeface(FontHelper.getTypeFace(mActivity));
        mRadioButtonExit.setTypeface(FontHelper.getTypeFace(mActivity));
        // New letters default to "enter", so enterExit is true unless the user picks exit.
        mRadioButtonEnter.setChecked(true);
        mButtonAdd = view.findViewById(R.id.button_add_material);
        mButtonDate = view.findViewById(R.id.button_date);
        args = getArguments();
        // Bundle.getBoolean returns false when the key is absent, so a missing argument means
        // create mode.
        editMode = args.getBoolean("editMode");
        // The project-name label lives in the activity layout, so it is looked up on the activity
        // rather than the fragment view.
        TextView projectName = mActivity.findViewById(R.id.text_view_project_name);
        projectName.setText(args.getString("projectName"));
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        mImageViewSelectedImage = view.findViewById(R.id.image_view_selected_image);
        mButtonAddImage = view.findViewById(R.id.imageButton_add_image);
        mButtonDeleteImage = view.findViewById(R.id.button_delete_image);
        // Letter date starts as the report date (a letter being edited then takes its own date), so
        // the date check in the click handler passes unless no report date was given.
        date = args.getString("reportDate");
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            // The button first shows the report date, converted to the Persian calendar on
            // Persian-language phones.
            mButtonDate.setText(getString(R.string.letter_date_) + "\n" + MethodHelper.convertGregDateToPersian(args.getString("reportDate"), "/"));
        } else {
            mButtonDate.setText(getString(R.string.letter_date_) + "\n" + args.getString("reportDate"));
        }
    }


    /**
     * Shows a loading dialog, fetches the letter as raw JSON and stores it in object. A parse or
     * read error is only printed and leaves object unchanged.
     */
    private void getLetterById(String letterId) {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService()
                .getLetterById(letterId, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ResponseBody>() {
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

    private void editLetter(String letterId) throws JSONException {
        // Without the fetched JSON no edit is sent; the letter is fetched again and the user must
        // press Add once more after it arrives.
        if (object == null) {
            MessageBox.hideLoading(mActivity, true);
            getLetterById(letterId);
            return;
        }
        // In edit mode the fetched letter JSON from getLetterById is reused so fields not set here
        // keep their server values; if that request failed or has not finished, it is made again.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getLetterDetailsAsJson(object));

        // On success a toast is shown and the back stack is popped to close the form.
        ApiUtils.getAPIService()
                .editLetter(body, letterId, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        MessageBox.hideLoading(mActivity, true);
                        if (response.isSuccessful()) {
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.letter_edited_successfully), Toast.LENGTH_LONG);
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
     * Starts from an empty JSON object, so a new letter carries only the keys written by
     * getLetterDetailsAsJson.
     */
    private void postLetter() throws JSONException {
        JSONObject object = new JSONObject();
        MessageBox.showLoading(mActivity, "", "", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getLetterDetailsAsJson(object));
        ApiUtils.getAPIService()
                .addLetter(body, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Letter>() {
                    @Override
                    public void onResponse(Call<Letter> call, Response<Letter> response) {
                        MessageBox.hideLoading(mActivity, true);
                        // A fragment no longer added has no context for getString, so the result is
                        // dropped.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.letter_successfully_added), Toast.LENGTH_LONG);
                            ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack();
                        } else {

                            try {
                                // The raw error body is logged before the shared failure handler
                                // shows its message.
                                Log.e("TAG", response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MethodHelper.handleFailed(mActivity, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<Letter> call, Throwable t) {
                        MethodHelper.handleError(mActivity, t);
                    }
                });
    }

    /**
     * Writes the form values into the given object and returns it as a string. For edits,
     * same-named keys in the fetched JSON are overwritten and all other keys keep their server
     * values.
     */
    private String getLetterDetailsAsJson(JSONObject object) throws JSONException {
        object.put("subject", subject);
        object.put("description", description);
        object.put("number", number);
        object.put("date", date);
        object.put("enterExit", enterExit);
        object.put("senderReceiverId", senderReceiverId);
        object.put("projectId", args.getString("projectId"));
        object.put("reportDate", args.getString("reportDate"));
        // imagePath holds either the existing url from the letter being edited or the url returned
        // by addImage; it becomes null when the image is deleted.
        object.put("pictureUrl", imagePath != null ? imagePath : JSONObject.NULL);

        // Only new letters get lastUserLevel 1; an edit keeps whatever value the fetched JSON
        // holds.
        if (!editMode)
            object.put("lastUserLevel", 1);
        return object.toString();

    }

    /**
     * Builds the body for creating a sender/receiver; note these keys are capitalized, unlike the
     * letter keys.
     */
    private String getSenderReceiverDetailsAsJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Name", senderReceiverName);
        object.put("ProjectId", args.getString("projectId"));
        return object.toString();
    }

    /**
     * Uploads imageFile as the multipart part "upload" with the token, company id and project id.
     * On success it stores the returned "url" in imagePath and then takes the same sender/receiver
     * or letter branch as the click handler.
     */
    private void addImage() {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload",
                imageFile.getName(), requestFile);
        ApiUtils.getAPIService()
                .uploadLetterImage(
                        body
                        , ValueKeeper.getToken(mActivity)
                        , ValueKeeper.getCompanyId(mActivity)
                        , ValueKeeper.getProjectId(mActivity))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(response.body().string());
                                // Read before the next step runs, because getLetterDetailsAsJson
                                // sends imagePath as pictureUrl.
                                imagePath = object.getString("url");
                                try {
                                    if (senderReceiverId == null) {
                                        addSenderReceiver();
                                    } else {
                                        if (editMode) {
                                            editLetter(((Letter) args.getSerializable("letter")).getId());
                                        } else
                                            postLetter();
                                    }
                                } catch (JSONException e) {
                                    Log.e(getClass().getSimpleName(), e.getMessage());
                                }
                            } catch (IOException e) {
                                // If the response cannot be read or has no "url", the error is
                                // only printed and the chain stops there.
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
     * Runs on return from the app settings screen. If neither storage permission is granted, a
     * dialog offers to reopen settings or to close the form by popping the back stack.
     */
    private void checkPermission() {
        if (!externalStoragePermission()) {
            Dialogs.showDialog(mActivity, getString(R.string.youMustActiveAllPermission), getString(R.string.confirm_verify),
                    getString(R.string.cancel), new Runnable() {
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


    private void openSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    private boolean externalStoragePermission() {
        // Either the read or the write storage permission is enough for this check to pass.
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private AlertDialog uploadFrom() {

        // The gallery is the first button and the camera the second; each starts its own activity
        // for a result.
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

    private void openChooser(int requestCode) {
        // ACTION_PICK over images; the picked uri comes back in onActivityResult under
        // CHOOSER_INTENT.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    private void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A VM policy without penalties, as the other picture forms set, lets the file URI go to the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The capture target is made before launch; if the folder cannot be created
        // getOutputMediaFile returns null and the camera is not opened.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes the photo to mImageURI and returns no data, so processCameraImage
        // reads the file directly.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves the picked image to a file path, copies it to a new file in the pictures folder and
     * compresses that copy. The original file is left untouched.
     */
    private void processChooserImage(Intent data) {
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        // A file: uri path is the plain filesystem path of the new target file.
        File finalFile = new File(mImageURI.getPath());
        try {
            // Looks up the MediaStore DATA column for the content uri to get a filesystem path for
            // the picked image.
            String absolutePath = getRealPathFromURI(mActivity, data.getData());
            File file = new File(absolutePath);
            makeCopy(file, finalFile);
            imageFile = compressBitmap(finalFile, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Success is judged only by non-empty imageBytes; on success the preview and delete
            // button appear, otherwise an error toast is shown.
            if (imageBytes != null && imageBytes.length > 0) {
                mImageViewSelectedImage.setVisibility(View.VISIBLE);
                mButtonDeleteImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            } else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Reads the photo the camera wrote to mImageURI (which onCreate restores after recreation),
     * compresses it in place and loads it into the preview.
     */
    private void processCameraImage() {
        File finalFile = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(finalFile, 4, 80);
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

    /**
     * Queries only the DATA column and reads it from the first row. The finally block closes the
     * cursor whenever it was opened, even if reading fails.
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
     * Copies src into dst in chunks of 1024 bytes. The nested finally blocks close the output and
     * then the input even when a read or write fails.
     */
    public void makeCopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Recompresses the file in place and returns the same File. Files at or under MAX_FILE_SIZE
     * kilobytes are left alone. Otherwise the image is decoded with inSampleSize (4 keeps every
     * fourth pixel per side, about one sixteenth of the pixels) and rewritten as JPEG at the given
     * quality. Exceptions are printed and the file is returned as it stands.
     */
    public File compressBitmap(File file, int sampleSize, int quality) {
        Bitmap compressedBitmap;
        try {
            long size = file.length() / 1024;
            if (size > MAX_FILE_SIZE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                FileInputStream inputStream = new FileInputStream(file);
                compressedBitmap
                        = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                FileOutputStream outputStream
                        = new FileOutputStream(file.getPath());
                compressedBitmap
                        .compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.close();
                size = file.length() / 1024;
                if (size > MAX_FILE_SIZE) {
                    // If the file is still too large, it is retried with a larger sample and half
                    // the quality: a 1200 KB result gives 1200 / 512 + 1 = 3, and quality 80
                    // becomes 40.
                    sampleSize = (int) ((size / 512) + 1);
                    quality /= 2;
                    compressBitmap(file, sampleSize, quality);
                }
                // The decoded bitmap is no longer needed once it has been written to the file.
                compressedBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Returns a file: uri for a new image file, or null when the pictures folder cannot be
     * created.
     */
    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Returns a new uniquely named image file in the public pictures directory.
     */
    private File getOutputMediaFile() {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the folder still cannot be made; callers then get null and
            // show an error toast.
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), IMAGE_DIRECTORY_NAME
                        + " directory creation failed");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS",
                Locale.getDefault()).format(new Date());
        File mediaFile;

        // A random UUID makes each file name unique, so earlier captures are not overwritten.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + UUID.randomUUID().toString() + ".jpg");

        return mediaFile;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Routes results by request code. Each result is handled only when its code matches one of
        // the three constants.
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // Runs whatever the result code is, because the settings screen is opened only to
                // let the user grant permissions.
                checkPermission();
                break;
            case CHOOSER_INTENT:
                // A cancelled pick or capture leaves the current image and fields unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    processChooserImage(data);
                }
                break;
            case CAMERA_INTENT:
                if (resultCode == Activity.RESULT_OK) {
                    processCameraImage();
                }
                break;
            default:
                break;
        }
    }
}
