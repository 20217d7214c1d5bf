/*
 * Static helpers that screens call directly: styled toasts, permission and version checks,
 * Gregorian and Persian (Jalali) date conversion through PersianCalendar, parsing date-time
 * strings into Calendar values, reporting Retrofit failures, choosing layout direction by
 * language, drawing views and list views into bitmaps, saving a bitmap, and starting dialer and
 * PDF intents. The class keeps no mutable state. The ERROR, SUCCESS and MESSAGE codes choose a
 * toast color. ValueKeeper's phone language decides the error text, layout direction and list-item
 * direction. The error handlers and dial report to the user through showToast.
 */
package com.mellavex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellavex.DRP.R;
import com.mellavex.models.Error;
import com.mellavex.tools.RetroFit.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class MethodHelper {

    /**
     * Returns true only when every permission in ValueKeeper.arrPermission is granted, and true
     * for an empty array. The loop does not stop at the first denial.
     */
    public static boolean checkForPermission(Activity activity) {
        boolean flag = true;
        for (int i = 0; i < ValueKeeper.arrPermission.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, ValueKeeper.arrPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Type codes for showToast, each picking a background color. Any other value keeps the plain
     * bg_toast background set before the switch.
     */
    public static final int ERROR = 0, SUCCESS = 1, MESSAGE = 2;

    /**
     * A null context shows nothing.
     */
    public static void showToast(Context context, String text, int type) {
        if (context != null) {
            Toast toast = new Toast(context);
            TextView textView = new TextView(context);
            // Default background, used when type matches none of the three codes.
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_toast));
            GradientDrawable drawable = null;
            switch (type) {
                case ERROR:
                    drawable = ((GradientDrawable) context.getResources().getDrawable(R.drawable.bg_toast));
                    drawable.setColor(context.getResources().getColor(R.color.red));
                    textView.setBackground(drawable);
                    break;
                case SUCCESS:
                    drawable = ((GradientDrawable) context.getResources().getDrawable(R.drawable.bg_toast));
                    drawable.setColor(context.getResources().getColor(R.color.colorPrimary));
                    textView.setBackground(drawable);
                    break;
                case MESSAGE:
                    drawable = ((GradientDrawable) context.getResources().getDrawable(R.drawable.bg_toast));
                    drawable.setColor(context.getResources().getColor(R.color.blue));
                    textView.setBackground(drawable);
                    break;
            }
            textView.setText(text);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            toast.setView(textView);
            textView.setPadding(30, 15, 30, 15);
            textView.setTextSize(14);
            textView.setTypeface(FontHelper.getTypeFace(context));
            try {
                final Toast finalToast = toast;
                // new Handler() binds to the calling thread's Looper and throws on a thread that
                // has none. The catch below logs that case, and no toast appears.
                new Handler().post(finalToast::show);
            } catch (Exception ex) {
                LogHelper.showErrorLog(LogHelper.getTag(), ex.getMessage());
            }
        }
    }

    public static String getAppVersion(Context context) {
        // Fallback returned when the package manager cannot find this app's own package.
        String versionName = "5.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static String getCurrentDateBySqlFormat() {
        // Gives local time as yyyy-MM-dd HH:mm:ss.SSS, then swaps the space for T to make an
        // ISO-style timestamp.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return mdformat.format(new Date()).replace(" ", "T");
    }

    public static String getCurrentDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return mdformat.format(new Date());
    }

    /**
     * month is 1-based and is shifted to the 0-based form before conversion. The result month is
     * shifted back, and month and day are zero-padded, so month 3 prints as 03.
     */
    public static String persianToGregorianDate(int year, int month, int day, String separate) {
        PersianCalendar.YearMonthDate ymd = PersianCalendar.jalaliToGregorian(new PersianCalendar.YearMonthDate(year, month - 1, day));
        return ymd.getYear() + separate + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + separate + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
    }

    /**
     * Unlike persianToGregorianDate, month goes to the converter unchanged, so callers must pass
     * it 0-based. Only the output month gets the +1 shift and padding.
     */
    public static String convertPersianToGregDate(int year, int month, int day, String separate) {
        PersianCalendar.YearMonthDate result = PersianCalendar.jalaliToGregorian(new PersianCalendar.YearMonthDate(year, month, day));
        return result.getYear() + separate + ((result.getMonth() + 1) < 10 ? "0" + (result.getMonth() + 1) : (result.getMonth() + 1)) + separate + (result.getDate() < 10 ? "0" + result.getDate() : result.getDate());
    }

    /**
     * Expects year/month/day with a 1-based month and always joins the result with "-".
     * Non-numeric parts throw NumberFormatException, and fewer than three parts throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String persianToGregorianDate(String sdate) {
        String[] pdate = sdate.split("/");
        PersianCalendar.YearMonthDate ymd = PersianCalendar.jalaliToGregorian(new PersianCalendar.YearMonthDate(Integer.valueOf(pdate[0]), Integer.valueOf(pdate[1]) - 1, Integer.valueOf(pdate[2])));
        return ymd.getYear() + "-" + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + "-" + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
    }

    public static String convertGregDateToPersian(String year, String month, String day) {
        // GregorianCalendar is lenient by default, so an out-of-range day rolls into the next
        // month before conversion, e.g. month 2 day 30 is read as a day in month 3.
        GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
        PersianCalendar.YearMonthDate ymd;
        ymd = PersianCalendar.gregorianToJalali(new PersianCalendar.YearMonthDate(
                calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH),
                calendar.get(GregorianCalendar.DAY_OF_MONTH)
        ));
        return ymd.getYear() + "-" + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + "-" + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
    }

    /**
     * Input is yyyy-MM-dd and output uses "/". Any parse or conversion exception returns an empty
     * string instead of propagating.
     */
    public static String convertGregDateToPersian(String gregdate) {
        try {
            String[] body = gregdate.split("-");
            GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(body[0]), Integer.valueOf(body[1]) - 1, Integer.valueOf(body[2]));
            PersianCalendar.YearMonthDate ymd;
            ymd = PersianCalendar.gregorianToJalali(new PersianCalendar.YearMonthDate(
                    calendar.get(GregorianCalendar.YEAR),
                    calendar.get(GregorianCalendar.MONTH),
                    calendar.get(GregorianCalendar.DAY_OF_MONTH)
            ));
            return ymd.getYear() + "/" + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + "/" + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
        } catch (Exception ex) {
            return "";
        }
    }

    public static String convertIsoDateToPersian(String isoDate) {
        // Keeps only the date before T and drops the time. Unlike the overload above, this method
        // has no catch, so malformed input throws.
        String gregdate = isoDate.split("T")[0];
        String[] body = gregdate.split("-");
        GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(body[0]), Integer.valueOf(body[1]) - 1, Integer.valueOf(body[2]));
        PersianCalendar.YearMonthDate ymd;
        ymd = PersianCalendar.gregorianToJalali(new PersianCalendar.YearMonthDate(
                calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH),
                calendar.get(GregorianCalendar.DAY_OF_MONTH)
        ));
        return ymd.getYear() + "/" + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + "/" + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
    }

    /**
     * Same conversion as the single-argument overload, but with a caller-chosen separator and no
     * exception handling.
     */
    public static String convertGregDateToPersian(String gregdate, String separate) {
        String[] body = gregdate.split("-");
        GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(body[0]), Integer.valueOf(body[1]) - 1, Integer.valueOf(body[2]));
        PersianCalendar.YearMonthDate ymd;
        ymd = PersianCalendar.gregorianToJalali(new PersianCalendar.YearMonthDate(
                calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH),
                calendar.get(GregorianCalendar.DAY_OF_MONTH)
        ));
        return ymd.getYear() + separate + ((ymd.getMonth() + 1) < 10 ? "0" + (ymd.getMonth() + 1) : (ymd.getMonth() + 1)) + separate + ((ymd.getDate()) < 10 ? "0" + ymd.getDate() : ymd.getDate());
    }

    public static Boolean isPastTime(String date_time_sql_format) {
        Calendar c = Calendar.getInstance();
        long timeInMilliseconds = System.currentTimeMillis();
        c.setTimeInMillis(timeInMilliseconds);
        // True when the parsed moment is strictly before now. The input format follows
        // setDateToCalendar, so an unparseable value gives a Calendar set to the time of parsing.
        return setDateToCalendar(date_time_sql_format).getTimeInMillis() < c.getTimeInMillis();
    }

    /**
     * Strictly later than the current instant, so a Date equal to now returns false.
     */
    public static boolean IsFutureDate(Date input) {
        GregorianCalendar inputGregorianCalendar = new GregorianCalendar();
        inputGregorianCalendar.setTime(input);

        Calendar now = Calendar.getInstance();
        return inputGregorianCalendar.getTimeInMillis() > now.getTimeInMillis();
    }

    public static String setDateToGregDateString(Date date) {
        GregorianCalendar greg = new GregorianCalendar();
        greg.setTime(date);
        // Formats as yyyy-MM-dd in the default time zone, zero-padding month and day.
        return greg.get(Calendar.YEAR) + "-" + ((greg.get(GregorianCalendar.MONTH) + 1) < 10 ? "0" + (greg.get(GregorianCalendar.MONTH) + 1) : (greg.get(GregorianCalendar.MONTH) + 1)) + "-" + (greg.get(GregorianCalendar.DAY_OF_MONTH) < 10 ? "0" + greg.get(GregorianCalendar.DAY_OF_MONTH) : greg.get(GregorianCalendar.DAY_OF_MONTH));
    }

    /**
     * Accepts date and time split by T or by whitespace. A string with no time part makes tmp[1]
     * throw ArrayIndexOutOfBoundsException, which is not caught.
     */
    public static Calendar setDateToCalendar(String date_time) {
        Calendar c = Calendar.getInstance();
        String[] tmp;
        if (date_time.contains("T"))
            tmp = date_time.split("T");
        else
            tmp = date_time.split("\\s+");
        try {
            // DateFormat.parse reads from the start and may leave trailing text unused, so a .SSS
            // fraction after the seconds is ignored. On ParseException, c keeps the current time.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tmp[0] + " " + tmp[1]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns midnight of a yyyy-MM-dd date in the default zone. A parse failure is logged, and
     * the current time is returned instead.
     */
    public static long getDateInMillis(String sDate) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(sDate));
        } catch (ParseException e) {
            Log.e("MethodHelper", Log.getStackTraceString(e));
        }
        return c.getTimeInMillis();
    }

    public static String getTime(String dateTime) {
        if (dateTime == null)
            return "";
        // Takes the HH:mm part after T. Input without T, or with fewer than five characters after
        // it, throws.
        return dateTime.split("T")[1].substring(0, 5);
    }

    /**
     * Both t itself and its cause are checked. Anything else falls through to the generic
     * send-data message.
     */
    public static void handleError(Activity activity, Throwable t) {
        // Loading is hidden first so the toast is not shown under the progress indicator.
        MessageBox.hideLoading(activity);
        Log.e(t.getClass().getSimpleName(), Log.getStackTraceString(t));
        String message;
        // The IOException test runs first. java.net.SocketTimeoutException is an IOException, so
        // socket timeouts show the connection message and never reach the Timeout branch.
        if (t instanceof IOException || t.getCause() instanceof IOException)
            MethodHelper.showToast(activity, activity.getResources().getString(R.string.error_connect_to_internet), ERROR);
        else if (t instanceof TimeoutException || t.getCause() instanceof TimeoutException)
            MethodHelper.showToast(activity, "Timeout", MethodHelper.ERROR);
        else {
            message = activity.getResources().getString(R.string.error_send_data);
            MethodHelper.showToast(activity, message, ERROR);
        }
    }

    /**
     * Reports an HTTP error response. The error body is decoded into Error through the app's
     * Retrofit converter, and the Persian-language setting decides which field is shown.
     */
    public static void handleFailed(Activity activity, Response response) {
        MessageBox.hideLoading(activity);
        try {
            // A missing body or a body that does not match Error throws here. The exception is
            // only logged, so the user may see no message at all.
            Converter<ResponseBody, Error> errorConverter = ApiUtils.getRetrofit().responseBodyConverter(Error.class, new Annotation[0]);
            Error error = errorConverter.convert(response.errorBody());
            if (ValueKeeper.getPhoneLanguage(activity).equals("fa"))
                showToast(activity, error.getError(), MethodHelper.ERROR);
            else
                showToast(activity, error.getNativeError() != null ? error.getNativeError() : error.getErrorDescription(), MethodHelper.ERROR);
        } catch (Exception ex) {
            LogHelper.showErrorLog(LogHelper.getTag(), ex.getMessage());
        }
        // A 405 also gets the not-authorized toast, shown after any parsed error toast, so two
        // toasts can queue.
        if (response.code() == 405)
            showToast(activity, activity.getResources().getString(R.string.you_are_not_authorized), MethodHelper.ERROR);
    }

    public static void setLayoutDirection(View view, Activity activity) {
        // View.setLayoutDirection exists only from API 17. Older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= 17) {
            String currentLang = ValueKeeper.getPhoneLanguage(activity, Locale.getDefault().getLanguage());
            if (currentLang.equals("fa"))
                view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Maps a counter-party type id to a relative API path. Several ids share one path, and an
     * unknown id returns "". A null id throws NullPointerException in the string switch.
     */
    public static String getCounterPartyUrl(String counterPartyTypeId) {
        switch (counterPartyTypeId) {
            case "9a71401b-a098-4505-9c54-0d87f4abb321":
                return "api/ExtraCounterParties";
            case "9f7ff485-7b05-47c9-a816-c3f22d78d94a":
            case "bc28d3d3-8f64-4327-8102-caf98b53c332":
            case "1cc4f350-a451-42c7-bbb4-f2ef3d10d498":
                return "api/ContructorNames";
            case "6e88f417-b0a4-473e-8afa-ee65212f9a0f":
                return "api/StaffNames";
            case "2ed84f7e-4609-4480-991c-07df78292b54":
                return "api/DailyWorkerNames";
            default:
                return "";
        }
    }

    public static TextView getReportTitleAsTextView(Activity activity) {
        // findViewById returns null when the activity has no list_titles view.
        TextView listview = activity.findViewById(R.id.list_titles);
        return listview;
    }

    /**
     * Draws the view into a new bitmap, over its background or a light gray fill when it has none.
     */
    public static Bitmap convertViewToBitmap(View view) {

        // Uses the measured size, so the view must already be measured. A zero width or height
        // makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.LTGRAY);

        // The view is drawn after its background so it paints over that layer.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Returns all items of the list view, after the optional header bitmap, drawn into one bitmap.
     * Returns null when the list has no adapter or no items.
     */
    public static Bitmap getListViewAsBitmap(Bitmap header, View view, Context activity) {

        // The view must be a ListView, or the cast throws ClassCastException.
        ListView listView = (ListView) view;
        ListAdapter adapter = listView.getAdapter();

        if (adapter != null) {
            int itemCount = adapter.getCount();
            if (itemCount > 0) {
                int allItemsHeight = 0;
                List<Bitmap> bmps = new ArrayList<>();

                // The header's height is added to allItemsHeight, so the final bitmap holds the
                // header and all items.
                if (header != null && header.getByteCount() > 0) {
                    bmps.add(header);
                    allItemsHeight += header.getHeight();
                }

                for (int i = 0; i < itemCount; i++) {
                    // A fresh view is built for each item (convertView is null), so off-screen
                    // rows are included too.
                    View childView = adapter.getView(i, null, listView);

                    if (ValueKeeper.getPhoneLanguage(activity).equals("fa"))
                        childView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                    // Width is fixed to the list's width and height is unconstrained, so each row
                    // takes its full content height.
                    childView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
                    childView.setDrawingCacheEnabled(true);
                    childView.buildDrawingCache();
                    if (childView.getBackground() == null)
                        childView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    bmps.add(childView.getDrawingCache());
                    allItemsHeight += childView.getMeasuredHeight();
                }

                // Height is the header plus all rows, e.g. a 100 px header and three 50 px rows
                // give 250 px, with tops at 0, 100, 150 and 200.
                Bitmap bigBitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), allItemsHeight, Bitmap.Config.ARGB_8888);
                Canvas bigCanvas = new Canvas(bigBitmap);

                Paint paint = new Paint();
                int iHeight = 0;

                for (int i = 0; i < bmps.size(); i++) {
                    Bitmap bmp = bmps.get(i);
                    bigCanvas.drawBitmap(bmp, 0, iHeight, paint);
                    iHeight += bmp.getHeight();
                    // Each source bitmap, including the caller's header, is recycled once drawn,
                    // so the caller must not use the header afterwards.
                    bmp.recycle();
                }
                return bigBitmap;
            }
        }

        return null;
    }

    public static boolean saveBitmapInStorage(Bitmap finalBitmap, String fileName, String value, Context activity) {
        try {
            // Saves into the DCIM folder of external storage, named by value and the current time
            // in milliseconds.
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
            if (!root.exists()) {
                //create the directory manually
                if (root.mkdirs()) {
                    File sd = new File(root.getPath() + "/" + String.format("%s_%s.jpg",
                            value, System.currentTimeMillis()));
                    sd.createNewFile();
                    //Write file
                    FileOutputStream stream = new FileOutputStream(sd);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] array = bytes.toByteArray();
                    // The bitmap is recycled here, so callers cannot draw or save it again after
                    // this call.
                    finalBitmap.recycle();
                    stream.write(array);

                    //Close stream
                    stream.close();
                    bytes.close();
                }
                return true;
            }
            File sd = new File(root.getPath() + "/" + String.format("%s_%s.jpg",
                    value, System.currentTimeMillis()));
            sd.createNewFile();
            //Write file
            FileOutputStream stream = new FileOutputStream(sd);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] array = bytes.toByteArray();
            finalBitmap.recycle();
            stream.write(array);

            //Close stream
            stream.close();
            bytes.close();
            return true;
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void dial(Activity me, String number) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and needs no call
            // permission. A missing dialer app lands in the catch and shows a fixed error toast.
            me.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (Exception ex) {
            MethodHelper.showToast(me, "در حال حاضر امکان تماس وجود ندارد.", MethodHelper.ERROR);
        }
    }

    public static void openPDF(Context context, File pdfFile) {
        try {
            // Get URI and MIME type of  file
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit under one of its configured paths, or this throws.
            Uri apkURI = FileProvider.getUriForFile(context, "com.mellavex.fileprovider", pdfFile);
            intent.setDataAndType(apkURI, "application/pdf");
            // The read-URI grant lets the external viewer open the content URI. NO_HISTORY keeps
            // the viewer out of the back stack.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
            context.startActivity(intent);
        } catch (Exception ex) {

        }

    }
}
