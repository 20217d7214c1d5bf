/*
 * Wraps android.util.Log behind a shared default tag. showErrorLog writes through Log.e and falls
 * back to the DRP tag when given a null tag. showDebugLog does nothing, and both query methods
 * return false whatever the blnshowLog flag holds.
 */
package com.mellavex.tools;

import android.util.Log;

public class LogHelper {
    private static boolean blnshowLog = true;
    private static String tag = "DRP";

    public static String getTag() {
        return tag;
    }

    public static void setBlnshowLog(boolean blnshowLog) {
        LogHelper.blnshowLog = blnshowLog;
    }

    public static void showErrorLog(String tagItem, String message) {
        Log.e(tagItem == null ? tag : tagItem, message);
    }

    public static void showDebugLog(String tagItem, String message) {
    }

    public static boolean isBlnshowLog() {
        return false;
    }

    public static boolean isShowLog() {
        return false;
    }
}
