/*
 * Holds app-wide constants (names, storage paths, image settings, a permission list, table names)
 * and the signed-in user's session values. Each session value sits in a static field. When the
 * setter's serializable flag is true, it is also stored through Preferences under a fixed key.
 * Getters return the field when it is non-empty and otherwise fall back to the stored preference,
 * so a value survives a process restart only if it was persisted. userLogOut blanks the fields and
 * keys together.
 */
package com.mellavex.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class ValueKeeper {

    /**
     * Folder name used under external storage by ApkDirectory, IMAGE_PATH, DOC_PATH and DOWN_PATH.
     */
    public static final String ApkName = "DRP";

    public static final String APP_NAME = "DRP";
    public static final String BASE_URL = "http://10.0.2.2:5201/"; // EMULATOR
    public static final String dataBaseName = "DRPDB";
    public static final int IMAGE_QUALITY_PERCENT = 70;
    public static final int IMAGE_SIZE_PERCENT = 50;

    /**
     * All paths are built once, at class load, from the external storage root. ApkDirectory and
     * GALLERY_IMAGE_PATH concatenate the File's string form, and the others use getAbsolutePath.
     */
    public static final String ApkDirectory = Environment.getExternalStorageDirectory() + "/" + ApkName;
    public static final String GALLERY_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/GalleryShot.jpg";
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ApkName
            + "/Images";

    /**
     * Spells out "DRP" instead of using ApkName, so changing ApkName will not move this folder.
     * Unlike the other folders, it ends with a slash.
     */
    public static final String DAILY_REPORTS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DRP/DailyRports/";
    public static final String DOC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + ApkName + "/Documents";
    public static final String DOWN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + ApkName + "/Downloads";
    /**
     * Not final, so it can be reassigned at run time.
     */
    public static String dataBasePath = Environment.getExternalStorageDirectory() + "/data/data/com.mellavex.DRP";


    /**
     * In-memory copies where "" means unset, which sends the getter to the stored preference.
     */
    private static String strCompanyId = "", strCompanyName = "", strProjectId = "", strProjectName = "",
            auth_token = "";

    /**
     * Reads only the stored "companyId", so an id set with serializable false still reports no
     * company selected.
     */
    public static boolean isCompanySelected(Context activity) {
        return Preferences.getStringPref(activity, "companyId", "").length() > 0;
    }

    public static String getCompanyId(Activity activity) {
        // Example: after a restart strCompanyId is "", so the stored "companyId" is returned, or
        // "" if none was saved.
        return "".equals(strCompanyId) ? Preferences.getStringPref(activity, "companyId", "") : strCompanyId;
    }

    /**
     * With serializable false the id lives only in memory and is lost when the process ends.
     */
    public static void setCompanyId(String strCompanyId, boolean serializable, Context context) {
        ValueKeeper.strCompanyId = strCompanyId;
        if (serializable)
            Preferences.setStringPref(context, "companyId", strCompanyId);
    }

    public static void setAllowedToAddProject(boolean permission, Context context) {
        Preferences.setBooleanPref(context, "allowedToAddProject", permission);
    }

    /**
     * Kept only in preferences, with no in-memory copy.
     */
    public static boolean isAllowedToAddProject(Context context) {
        return Preferences.getBooleanPref(context, "allowedToAddProject");
    }

    public static String getCompanyName(Context activity) {
        return "".equals(strCompanyName) ? Preferences.getStringPref(activity, "companyName", "") : strCompanyName;
    }

    public static void setCompanyName(String strCompanyName, boolean serializable, Context context) {
        ValueKeeper.strCompanyName = strCompanyName;
        if (serializable)
            Preferences.setStringPref(context, "companyName", strCompanyName);
    }

    public static String getProjectId(Activity activity) {
        return "".equals(strProjectId) ? Preferences.getStringPref(activity, "projectId", "") : strProjectId;
    }

    public static void setProjectId(String strProjectId, boolean serializable, Context context) {
        ValueKeeper.strProjectId = strProjectId;
        if (serializable)
            Preferences.setStringPref(context, "projectId", strProjectId);
    }

    public static String getProjectName(Context activity) {
        return "".equals(strProjectName) ? Preferences.getStringPref(activity, "projectName", "") : strProjectName;
    }

    public static void setProjectName(String strProjectName, boolean serializable, Context context) {
        ValueKeeper.strProjectName = strProjectName;
        if (serializable) {
            Preferences.setStringPref(context, "projectName", strProjectName);
        }
    }

    /**
     * In memory only, so it resets to false with each new process.
     */
    private static boolean updateDilaogShown = false;

    public static boolean isUpdateDilaogShown() {
        return updateDilaogShown;
    }

    public static void setUpdateDilaogShown(boolean updateDilaogShown) {
        ValueKeeper.updateDilaogShown = updateDilaogShown;
    }

    public static boolean isLanguageSelected(Context context) {
        return Preferences.getBooleanPref(context, "langSet", false);
    }

    /**
     * The restart argument is what gets stored as the "langSet" flag.
     */
    public static void setLangSet(Context context, boolean restart) {
        Preferences.setBooleanPref(context, "langSet", restart);
    }

    private static String phoneLanguage = "";

    /**
     * Never reads preferences, so it returns "" until setPhoneLanguage runs in this process.
     */
    public static String getPhoneLanguage(Context activity) {
        return phoneLanguage;
    }

    public static String getPhoneLanguage(Context activity, String defaultValue) {
        // Falls back to the stored "phoneLanguage", using the caller's default when nothing is
        // stored.
        return !phoneLanguage.equals("") ? phoneLanguage
                : Preferences.getStringPref(activity, "phoneLanguage", defaultValue);
    }

    public static void setPhoneLanguage(Context activity, String phoneLanguage, boolean serializable) {
        ValueKeeper.phoneLanguage = phoneLanguage;
        if (serializable) {
            Preferences.setStringPref(activity, "phoneLanguage", phoneLanguage);
        }
    }

    /**
     * Public, so code can assign them directly. That changes only memory, and the getters still
     * treat "" as unset.
     */
    public static String strUserName = "",
            struUserId = "",
            strName = "",
            strFamily = "",
            strPassword = "",
            strEmail = "",
            strMobile = "",
            strJobTitle = "",
            strToken = "";

    public static String getFamily(Activity activity) {
        return "".equals(strFamily) ? Preferences.getStringPref(activity, "family", "") : strFamily;
    }

    public static void setFamily(String strFamily, boolean serializable, Context context) {
        ValueKeeper.strFamily = strFamily;
        if (serializable)
            Preferences.setStringPref(context, "family", strFamily);
    }

    public static String strCeremonyDate = "";

    public static String getCeremonyDate(Activity activity) {
        return "".equals(strCeremonyDate) ? Preferences.getStringPref(activity, "ceremonyDate", "") : strCeremonyDate;
    }

    public static void setCeremonyDate(String strCeremonyDate, boolean serializable, Activity activity) {
        ValueKeeper.strCeremonyDate = strCeremonyDate;
        if (serializable)
            Preferences.setStringPref(activity, "ceremonyDate", strCeremonyDate);
    }

    public static String getName(Activity activity) {
        return "".equals(strName) ? Preferences.getStringPref(activity, "Name", "") : strName;
    }

    /**
     * Takes the context before the flag, unlike most setters here.
     */
    public static void setName(String strName, Context activity, boolean serializable) {
        ValueKeeper.strName = strName;
        if (serializable)
            Preferences.setStringPref(activity, "Name", strName);
    }

    public static String getUserName(Context activity) {
        return "".equals(strUserName) ? Preferences.getStringPref(activity, "UserName", "") : strUserName;
    }

    public static void setUserName(String strUserName, boolean serializable, Context context) {
        ValueKeeper.strUserName = strUserName;
        if (serializable)
            Preferences.setStringPref(context, "UserName", strUserName);
    }

    public static String getEmail(Context activity) {
        return "".equals(strEmail) ? Preferences.getStringPref(activity, "email", "") : strEmail;
    }

    public static void setEmail(String strEmail, boolean serializable, Context context) {
        ValueKeeper.strEmail = strEmail;
        if (serializable)
            Preferences.setStringPref(context, "email", strEmail);
    }

    public static String getJobTitle(Context activity) {
        return "".equals(strJobTitle) ? Preferences.getStringPref(activity, "jobTitle", "") : strJobTitle;
    }

    public static void setJobTitle(String strJobTitle, boolean serializable, Context context) {
        ValueKeeper.strJobTitle = strJobTitle;
        if (serializable)
            Preferences.setStringPref(context, "jobTitle", strJobTitle);
    }

    public static String getMobile(Context activity) {
        return "".equals(strMobile) ? Preferences.getStringPref(activity, "mobile", "") : strMobile;
    }

    public static void setStrMobile(String strMobile, boolean serializable, Context context) {
        ValueKeeper.strMobile = strMobile;
        if (serializable)
            Preferences.setStringPref(context, "mobile", strMobile);

    }

    public static String getToken(Context activity) {
        // A stored token already carries the "Bearer " prefix added by setToken.
        return "".equals(strToken) ? Preferences.getStringPref(activity, "token", "") : strToken;
    }

    public static String getPassword(Context activity) {
        return "".equals(strPassword) ? Preferences.getStringPref(activity, "password", "") : strPassword;
    }

    public static void setPassword(String strPassword, Context activity, boolean serializable) {
        ValueKeeper.strPassword = strPassword;
        if (serializable)
            Preferences.setStringPref(activity, "password", strPassword);
    }

    public static void setToken(String strToken, boolean serializable, Activity activity) {
        // Adds the prefix to both the field and the stored copy. Example: "abc" becomes "Bearer
        // abc", and a value already starting with "Bearer " gets the prefix twice.
        ValueKeeper.strToken = "Bearer " + strToken;
        if (serializable)
            Preferences.setStringPref(activity, "token", "Bearer " + strToken);
    }

    /**
     * INTERNET is a normal permission granted at install. The others are runtime permissions on
     * newer Android versions.
     */
    public static String[] arrPermission = new String[]{
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.GET_ACCOUNTS
    };

    public static boolean savePassword = false;

    public static boolean isSavePassword(Context activity) {
        // A true field short-circuits. A false field falls back to the stored flag, default false,
        // so setting false without persisting does not hide a stored true.
        return savePassword ? savePassword : Preferences.getBooleanPref(activity, "savePassword", savePassword);
    }

    public static void setSavePassword(boolean savePassword, Context activity, boolean serializable) {
        ValueKeeper.savePassword = savePassword;
        if (serializable) {
            Preferences.setBooleanPref(activity, "savePassword", savePassword);
        }
    }

    public static String getStrUserName(Context activity) {
        // Same lookup as getUserName, written with the test reversed.
        return !"".equals(strUserName) ? strUserName : Preferences.getStringPref(activity, "UserName", "");
    }

    public static String getStrPassword(Context activity) {
        return !"".equals(strPassword) ? strPassword : Preferences.getStringPref(activity, "password", "");
    }

    /**
     * Separate from the public struUserId field. Only this one is read by getStrUserId and set by
     * setStrUserId.
     */
    private static String strUserId = "";

    public static void setStrUserId(Context context, String strUserId, boolean serializable) {
        ValueKeeper.strUserId = strUserId;
        if (serializable)
            Preferences.setStringPref(context, "userId", strUserId);
    }

    public static String getStrUserId(Activity activity) {
        return !strUserId.equals("") ? strUserId : Preferences.getStringPref(activity, "userId", "");
    }

    public static void setAuth_token(Activity activity, String auth_token, boolean serializable) {
        ValueKeeper.auth_token = auth_token;
        if (serializable) {
            Preferences.setStringPref(activity, "auth_token", auth_token);
        }
    }

    public static String getAuth_token(Activity activity) {
        // Falls back through the two-argument getStringPref, with no default given here.
        return !auth_token.equals("") ? auth_token : Preferences.getStringPref(activity, "auth_token");
    }

    public static final int YOUR_CAMERA_IMG_WIDTH_SIZE = 500, YOUR_CAMERA_IMG_HEIGHT_SIZE = 600;



    /**
     * Blanks every user, company and project value, both in memory and in preferences. Language,
     * "langSet", "allowedToAddProject", ceremony date and the update-dialog flag are left as they
     * are.
     */
    public static void userLogOut(Context activity) {
        setStrUserId(activity, "", true);
        setSavePassword(false, activity, true);
        setStrMobile("", true, activity);
        setPassword("", activity, true);
        setProjectId("", true, activity);
        setCompanyId("", true, activity);
        setCompanyName("", true, activity);
        setProjectName("", true, activity);
        setUserName("", true, activity);
        setJobTitle("", true, activity);
        setName("", activity, true);
        setFamily("", true, activity);
        setEmail("", true, activity);
        // Both tokens are cleared directly because setToken would store "Bearer " instead of an
        // empty value.
        strToken = "";
        auth_token = "";
        Preferences.setStringPref(activity, "token", "");
        Preferences.setStringPref(activity, "auth_token", "");
        setName("", activity, true);


    }

    /**
     * Builds a new list on every call in this fixed order, so callers can change it without
     * affecting each other.
     */
    public static List<String> getTables() {
        List<String> tables = new ArrayList<>();
        tables.add("WEATHER");
        tables.add("CONTRACTOR");
        tables.add("DAILY_WORKER");
        tables.add("STAFF");
        tables.add("TOOLS");
        tables.add("MATERIAL");
        tables.add("FUNDS_PAYMENT");
        tables.add("FINANCE_INFO");
        tables.add("SESSIONS");
        tables.add("PROBLEMS");
        tables.add("REMINDERS");


        return tables;
    }


}
