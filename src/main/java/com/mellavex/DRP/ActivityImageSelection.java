package com.mellavex.DRP;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileUtil;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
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

public class ActivityImageSelection extends BaseActivity {
    private static final String TAG = "ActivityImageSelection";
    /**
     * 2 * 100 = 200 KB; compressBitmap leaves any file at or below this size as it is.
     */
    private static final int MAX_FILE_SIZE = 2 * 100; //Kb
    private static final int CAMERA_INTENT = 1111;
    private static final int CHOOSER_INTENT = 2222;
    private static final int PERMISSION_REQUEST = 3333;
    private static final String IMAGE_DIRECTORY_NAME = "DRP";
    private Activity mActivity;
    private Uri mImageURI;
    private File imageFile;
    private ImageView mImageViewSelectedImage;
    private Button mButtonAddImage;
    private Button mButtonAccept;
    private String imagePath;
    private byte[] imageBytes;
    private TextView mTextViewMessage;
    private ImageButton mImageButtonRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        initializeFields();
        checkPermission();
        mButtonAddImage.setOnClickListener(v -> uploadFrom().show());
        mImageButtonRemove.setOnClickListener(v -> {
            mImageViewSelectedImage.setVisibility(View.INVISIBLE);
            mTextViewMessage.setVisibility(View.VISIBLE);
            mImageButtonRemove.setVisibility(View.INVISIBLE);
        });
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        mActivity = this;
        setVmPolicy();
        mButtonAddImage =  findViewById(R.id.button_add_change_image);
        mButtonAccept =  findViewById(R.id.button_accept);
        mTextViewMessage =  findViewById(R.id.text_view_message);
        mImageViewSelectedImage =  findViewById(R.id.image_view_selected_image);
        mImageButtonRemove = findViewById(R.id.image_button_remove);
        if(getIntent().hasExtra("url")){
            imagePath = getIntent().getStringExtra("url");
            mTextViewMessage.setVisibility(View.INVISIBLE);
            mImageViewSelectedImage.setVisibility(View.VISIBLE);
            mImageButtonRemove.setVisibility(View.VISIBLE);
            // Loads the image given by the "url" extra.
            Picasso.get().load(imagePath).into(mImageViewSelectedImage);
        }
    }

    private void checkPermission() {
        if (!externalStoragePermission()) {
            Dialogs.showDialog(mActivity,
                    getString(R.string.youMustActiveAllPermission),
                    getString(R.string.confirm_verify), getString(R.string.cancel),
                    new Runnable() {
                        @Override
                        public void run() {
                            openSettingActivity();
                        }
                    }
                    , () -> {
                        mActivity.finish();
                    }, false)
                    .show();
        }
    }

    private void setVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void openSettingActivity() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    /**
     * Returns true when either read or write storage permission is granted, not only when both
     * are.
     */
    private boolean externalStoragePermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private AlertDialog uploadFrom(){
        return Dialogs.showDialog(mActivity,
                getString(R.string.select_picture_from),
                getString(R.string.gallery), getString(R.string.camera),
                () -> openChooser(CHOOSER_INTENT),
                () -> openCamera(CAMERA_INTENT),
                true);
    }

    private void openChooser(int request) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, request);
    }

    private void openCamera(int request) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, request);
    }

    private void processChooserImage(Intent intent) {
        // The chosen image is copied into a new file in the app's pictures folder, then compressed
        // there, so the gallery original is never overwritten.
        mImageURI = getOutputMediaFileUri();
        if (mImageURI == null) {
            MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            return;
        }
        File tempFile = new File(mImageURI.getPath());
        try {
            // Resolves the content URI to a file path through the MediaStore DATA column; the
            // cursor is closed in the finally block even if this throws.
            String realPathFromURI = getRealPathFromURI(mActivity, intent.getData());
            if (realPathFromURI == null)
                throw new FileNotFoundException("No path for the chosen image");
            File realFile = new File(realPathFromURI);
            makeCopy(realFile, tempFile);
            imageFile = compressBitmap(tempFile, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // imageBytes stays null if an exception occurred, so it is checked before its length.
            if (imageBytes != null && imageBytes.length > 0)
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            else
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
        }
    }

    private void processCameraImage() {
        File tempFile = new File(mImageURI.getPath());
        try {
            imageFile = compressBitmap(tempFile, 4, 80);
            imageBytes = FileUtil.readBytesFromFile(imageFile);
        } finally {
            if (imageBytes != null && imageBytes.length > 0)
                Picasso.get().load(imageFile).into(mImageViewSelectedImage);
            else {
                MethodHelper.showToast(mActivity, getString(R.string.error_in_loading_image), Toast.LENGTH_SHORT);
            }
        }
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; a URI that matches no row gives null.
            if (!cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void makeCopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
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
     * Rewrites the file in place as JPEG, reducing it with inSampleSize. If it is still over
     * MAX_FILE_SIZE, it recurses with a sample of fileSize/512+1 and half the quality. Example:
     * 900 KB gives a sample of 2 and quality 80→40. Exceptions are swallowed and the same File is
     * returned.
     */
    public File compressBitmap(File imageFile, int inSampleSize, int quality) {
        long fileSize;
        FileInputStream inStream;
        FileOutputStream outStream;
        try {
            fileSize = imageFile.length() / 1024;
            if (fileSize > MAX_FILE_SIZE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                inStream = new FileInputStream(imageFile);
                Bitmap selectedBitmap = BitmapFactory.decodeStream(inStream, null, options);
                inStream.close();
                outStream = new FileOutputStream(imageFile.getPath());
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                outStream.close();
                // get file size after compress
                fileSize = imageFile.length() / 1024;
                if (fileSize > MAX_FILE_SIZE)
                    compressBitmap(imageFile, (int) (fileSize / 512 + 1L), quality / 2);
                // The bitmap is recycled only after any recursive call has finished.
                selectedBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    public Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile != null ? Uri.fromFile(mediaFile) : null;
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(getClass().getSimpleName(), IMAGE_DIRECTORY_NAME + " directory creation failed");
                // Returning null makes getOutputMediaFileUri return null.
                return null;
            }
        }
        // The pattern ends in "SS", which is milliseconds rather than seconds, so the name holds
        // minutes then a millisecond value.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is skipped; resultCode is not checked for a capture, so a cancelled
        // capture is still processed.
        switch (requestCode) {
            case CHOOSER_INTENT:
                if (resultCode == RESULT_OK && data != null)
                    processChooserImage(data);
                break;
            case CAMERA_INTENT:
                processCameraImage();
                break;
            case PERMISSION_REQUEST:
                // Checks again after the user comes back from the settings screen.
                checkPermission();
                break;
        }
    }
}
