/*
 * Runs the sign-in screen. It wires the views, checks a fixed set of local report tables to decide
 * whether a reports shortcut is shown, and restores stored credentials to sign in automatically. A
 * sign-in posts the username and password as JSON to the login endpoint. On success the token and
 * credentials go into ValueKeeper, and a second request then looks the user up with that token.
 * Only when that lookup succeeds is the display name stored and the loading screen opened on a
 * cleared task, each request being started from the previous one's success callback.
 */
package com.mellavex.DRP.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.reports.ActivityReportMenu;
import com.mellavex.database.Database;
import com.mellavex.models.Login;
import com.mellavex.models.User;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.DataBase.Select;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LogHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLogin extends BaseActivity {

    private Activity mActivity;

    private EditText mEditTextUsername, mEditTextPassword;
    /**
     * Set by isValid and read later by the async callbacks, so they hold the values from the most
     * recent validation.
     */
    private String username, password;
    /**
     * Taken from a successful login response just before saveUserDetails persists it.
     */
    private String token;
    private Button mButtonLogin, mButtonReports, mButtonForgotPassword;
    private TextView mTextViewRegister;
    private CheckBox mCheckBoxSavePassword;

    /**
     * Maps each report table name to whether it could be queried; it is also passed to the report
     * menu as the "tables" extra.
     */
    private HashMap<String, Boolean> mTablesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Must run first, because everything below uses the fields it sets, including mTablesMap.
        initializeFields();

        // The reports button appears only if at least one table answered a query and both project
        // and company ids are non-empty.
        if (existReportTables()) {
            if (ValueKeeper.getProjectId(mActivity).length() > 0 && ValueKeeper.getCompanyId(mActivity).length() > 0)
                mButtonReports.setVisibility(View.VISIBLE);
        }

        if (Database.getInstance(this).getUserDetails() != null) {
            findViewById(R.id.button_activation).setVisibility(View.VISIBLE);
        }

        mButtonReports.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, ActivityReportMenu.class);
            intent.putExtra("tables", mTablesMap);
            startActivity(intent);
        });

        // The listener is registered before the saved state is restored, so if the box starts
        // unchecked, setChecked(true) below also calls setSavePassword(true, ...).
        mCheckBoxSavePassword.setOnCheckedChangeListener((buttonView, isChecked) -> ValueKeeper.setSavePassword(isChecked, mActivity, true));

        if (ValueKeeper.isSavePassword(mActivity)) {
            mCheckBoxSavePassword.setChecked(true);
            mEditTextUsername.setText(ValueKeeper.getUserName(mActivity));
            mEditTextPassword.setText(ValueKeeper.getPassword(mActivity));
            // Auto sign-in goes through the same validation, so empty stored values only produce
            // the input toast.
            doLogin();
        }

        mTextViewRegister.setOnClickListener(v -> startActivity(new Intent(mActivity, ActivityRegister.class)));

        mButtonLogin.setOnClickListener(v -> doLogin());
        mButtonForgotPassword.setOnClickListener(v -> startActivity(new Intent(mActivity, com.mellavex.DRP.base.ActivityForgetPassword.class)));
        findViewById(R.id.button_activation).setOnClickListener(view -> startActivity(new Intent(mActivity, ActivityAccountActivation.class)));
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    /**
     * The first loop tries a query on each table and flips its entry to false on any exception;
     * the second returns true at the first entry still true. If only WEATHER fails the result is
     * true; if all eleven fail it is false.
     */
    private boolean existReportTables() {
        boolean bExists = false;
        Boolean b = false;

        for (int i = 0; i < mTablesMap.size(); i++) {
            try {
                // The key array is rebuilt on each pass; putting a value under an existing key
                // changes neither size nor key order, so index i still names the same table.
                Select.from(mActivity, (String) mTablesMap.keySet().toArray()[i], null, b, b).query();
            } catch (Exception ex) {
                mTablesMap.put((String) mTablesMap.keySet().toArray()[i], b);
            }
        }

        for (int i = 0; i < mTablesMap.size(); i++) {
            b = mTablesMap.get(mTablesMap.keySet().toArray()[i]);
            if (b) {
                bExists = true;
                break;
            }
        }

        return bExists;

    }

    private void initializeFields() {
        mActivity = this;

        mEditTextUsername = findViewById(R.id.edittext_username);
        mEditTextPassword = findViewById(R.id.edittext_password);

        mButtonLogin = findViewById(R.id.button_login);

        mTextViewRegister = findViewById(R.id.textView_register);

        mCheckBoxSavePassword = findViewById(R.id.checkbox_save_password);

        mButtonReports = findViewById(R.id.buttonReports);
        mButtonForgotPassword = findViewById(R.id.button_forgot_password);

        // Every entry starts true; existReportTables can only set entries to false.
        mTablesMap = new HashMap<>();
        mTablesMap.put("WEATHER", true);
        mTablesMap.put("CONTRACTOR", true);
        mTablesMap.put("DAILY_WORKER", true);
        mTablesMap.put("STAFF", true);
        mTablesMap.put("TOOLS", true);
        mTablesMap.put("MATERIAL", true);
        mTablesMap.put("FUNDS_PAYMENT", true);
        mTablesMap.put("FINANCE_INFO", true);
        mTablesMap.put("SESSIONS", true);
        mTablesMap.put("PROBLEMS", true);
        mTablesMap.put("REMINDERS", true);
    }

    private boolean isValid() {

        username = mEditTextUsername.getText().toString();
        password = mEditTextPassword.getText().toString();

        // Whitespace-only input is rejected, but the untrimmed strings are what get sent.
        if (username.trim().length() == 0 || password.trim().length() == 0) {
            Toast.makeText(mActivity, R.string.please_check_your_input_data, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public void doLogin() {

        if (isValid()) {
            try {
                // Only exceptions raised while building or enqueuing the request land here;
                // network errors arrive in the callbacks.
                sendPostRequest();
            } catch (Exception e) {
                LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
            }
        }
    }

    private void sendPostRequest() {

        MessageBox.showLoading(mActivity, "", "", false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("userName", username);
        params.put("password", password);

        // ApiUtils.getPostParams turns the map into the JSON text of the body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), ApiUtils.getPostParams(params));

        ApiUtils.getAPIService().loginUser(body).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {

                MessageBox.hideLoading(mActivity, true);

                // A success reads the token, a 5xx code shows the update toast, and any other code
                // such as 401 goes to handleFailed.
                if (response.isSuccessful()) {

                    token = response.body().getAccessToken();

                    saveUserDetails(response.body());

                } else if (response.code() >= 500) {
                    MethodHelper.showToast(mActivity, getString(R.string.system_update_in_progress), Toast.LENGTH_SHORT);
                } else {

                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    private void saveUserDetails(Login body) {

        // These are stored before searchUser runs, because it reads the mobile value and token
        // back from ValueKeeper.
        ValueKeeper.setToken(token, true, mActivity);
        ValueKeeper.setStrMobile(username, true, mActivity);
        ValueKeeper.setUserName(username, true, mActivity);
        ValueKeeper.setPassword(password, mActivity, true);
        ValueKeeper.setStrUserId(mActivity, body.getUserId(), true);

        searchUser();

    }

    private void searchUser() {

        // The mobile value sent here is the username saved by saveUserDetails.
        ApiUtils.getAPIService().checkUserExist(ValueKeeper.getMobile(mActivity), ValueKeeper.getToken(mActivity)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // A non-success response ends here without storing a name or leaving the screen.
                if (response.isSuccessful()) {

                    ValueKeeper.setName(response.body().getFirstName() + " " + response.body().getLastName(), mActivity, true);

                    startMain();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });

    }

    private void startMain() {
        // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so pressing back after
        // sign-in does not return here.
        startActivity(new Intent(mActivity, ActivityLoading.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
