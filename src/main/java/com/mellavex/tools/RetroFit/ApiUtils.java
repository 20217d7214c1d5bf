package com.mellavex.tools.RetroFit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.mellavex.DRP.R;
import com.mellavex.models.Error;
import com.mellavex.tools.ValueKeeper;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    private static Retrofit retrofit;
    private static APIService apiService;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null)
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("drp.baseUrl", ValueKeeper.BASE_URL))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .build();
        return retrofit;
    }

    public static synchronized APIService getAPIService() {
        if (apiService == null)
            apiService = getRetrofit().create(APIService.class);
        return apiService;
    }

    public static String getError(Context context, Response<?> response) {
        try {
            Error error = getRetrofit().<Error>responseBodyConverter(Error.class, new Annotation[0]).convert(response.errorBody());
            String message = ValueKeeper.getPhoneLanguage(context).equals("fa") ? error.getError()
                    : error.getNativeError() != null ? error.getNativeError() : error.getErrorDescription();
            if (message != null)
                return message;
        } catch (Exception ignored) {
        }
        return context.getString(R.string.error_occurred_retry);
    }

    public static String getError(Context context, Throwable t) {
        if (t instanceof SocketTimeoutException || t instanceof TimeoutException || t.getCause() instanceof TimeoutException)
            return "Timeout";
        if (t instanceof IOException || t.getCause() instanceof IOException)
            return context.getString(R.string.error_connect_to_internet);
        return context.getString(R.string.error_send_data);
    }

    public static void retry(Context context, String message, Runnable onRetry, Runnable onCancel) {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    dialog.dismiss();
                    if (onRetry != null)
                        onRetry.run();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (onCancel != null)
                        onCancel.run();
                })
                .show();
    }

    public static String getPostParams(Map<String, Object> params) {
        return new JSONObject(params).toString();
    }
}
