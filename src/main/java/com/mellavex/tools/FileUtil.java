/*
 * Opens a stored file in an external viewer app and reads whole files into byte arrays. openFile
 * checks that the file exists and asks getIntent for an ACTION_VIEW intent whose MIME type comes
 * from the file name. It then confirms that some activity can handle the intent and that the path
 * is a regular file before starting it. Every failure ends in a Toast or a log line; nothing is
 * thrown back to the caller.
 */
package com.mellavex.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * The missing-file case gets a short Toast, and the no-handler case gets a long one.
     */
    public static void openFile(final Context mContext, final String directory, final String fileName) {
        File mFile = new File(directory, fileName);
        if (mFile.exists()) {
            Intent intent = getIntent(fileName, Uri.fromFile(mFile));
            if (intent == null)
                Toast.makeText(mContext, "برنامه پیش فرض جهت نمایش فایل پیدا نشد. لطفاً فایل را بصورت دستی مشاهده نمائید", Toast.LENGTH_LONG).show();
            else {
                // Starting an activity from a context that is not an Activity, such as the
                // application context, requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // MATCH_DEFAULT_ONLY counts only activities that accept the default category,
                    // which is what startActivity resolves against. The isFile test rejects a
                    // directory that passed exists().
                    if (mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0 && mFile.isFile()) {
                        mContext.startActivity(intent);
                    } else
                        Toast.makeText(mContext, "برنامه پیش فرض جهت نمایش فایل پیدا نشد. لطفاً فایل را بصورت دستی مشاهده نمائید", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any exception from resolving or launching is only logged under the DRP tag,
                    // and the user sees no message.
                    Log.e("DRP", e.getMessage());
                }
            }
        } else
            Toast.makeText(mContext, "فایل قابل دسترسی نمی باشد!", Toast.LENGTH_SHORT).show();
    }

    private static Intent getIntent(String fileName, Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (fileName.contains(".doc") || fileName.contains(".docx")) {   // Word document
                intent.setDataAndType(file, "application/msword");
            } else if (fileName.contains(".pdf")) {   // PDF file
                intent.setDataAndType(file, "application/pdf");
            } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {   // Powerpoint file
                intent.setDataAndType(file, "application/vnd.ms-powerpoint");
            } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {   // Excel file
                intent.setDataAndType(file, "application/vnd.ms-excel");
            } else if (fileName.contains(".zip") || fileName.contains(".rar")) {   // ZIP or RAR archive
                // The same test is repeated to pick the type: "x.zip" gives application/zip and
                // "x.rar" gives the RAR type.
                intent.setDataAndType(file, fileName.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (fileName.contains(".rtf")) {   // RTF file
                intent.setDataAndType(file, "application/rtf");
            } else if (fileName.contains(".wav") || fileName.contains(".mp3")) {   // Audio file
                intent.setDataAndType(file, "audio/x-wav");
            } else if (fileName.contains(".gif")) {   // GIF file
                intent.setDataAndType(file, "image/gif");
            } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {   // JPG or PNG file
                intent.setDataAndType(file, "image/jpeg");
            } else if (fileName.contains(".txt")) {   // Text file
                intent.setDataAndType(file, "text/plain");
            } else if (fileName.contains(".3gp") || fileName.contains(".mpg") || fileName.contains(".mpeg") || fileName.contains(".mpe") || fileName.contains(".mp4") || fileName.contains(".avi")) {   // Video files
                // The wildcard subtype lets any app that accepts video match, whatever the
                // container.
                intent.setDataAndType(file, "video/*");
            } else {
                intent.setDataAndType(file, "*/*");
            }
        } catch (Exception ex) {
            // If setting the data fails, the error is logged and the intent is still returned,
            // possibly without data.
            android.util.Log.e("Intent Error ", ex.getMessage());
        }
        return intent;
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with one read call. On a
     * missing file or an I/O error, the exception is logged and the array is still returned. A
     * file that does not exist has length 0, so it yields an empty array.
     */
    public static byte[] readBytesFromFile(File file) {
        byte[] bytes = new byte[(int) file.length()];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return bytes;
    }
}
