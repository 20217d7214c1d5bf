/*
 * Carries an error response parsed by Gson into three strings: error, nativeError and
 * errorDescription. The last is bound to the snake_case key error_description rather than a
 * camelCase one, and any key absent from the response leaves its field null.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

    public Error() {
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getNativeError() {
        return nativeError;
    }

    public void setNativeError(String nativeError) {
        this.nativeError = nativeError;
    }

    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("nativeError")
    private String nativeError;

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Expose
    @SerializedName("error_description")
    private String errorDescription;
}
