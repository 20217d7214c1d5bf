/*
 * Lets the signed-in user pick one of their companies, look up another user by mobile number, set
 * four permission flags and add that user to the company, while listing the company's current
 * users with edit, delete and account actions. The spinner, mCompanies and entries are offset by
 * one, because spinner position 0 is a placeholder label and company k sits at position k + 1. A
 * successful search stores mSearchedUser, and clearDetails drops it whenever the mobile text
 * changes, so adding uses the result of a search for the text now shown. Server calls are
 * asynchronous Retrofit callbacks that refill shared lists in place and then notify UsersAdapter,
 * which holds the same mCompanyUsers list by reference.
 */
package com.mellavex.DRP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mellavex.DRP.purchase.PurchaseActivity;
import com.mellavex.adapter.AdpSpinner;
import com.mellavex.models.Company;
import com.mellavex.models.CompanyUser;
import com.mellavex.models.FinancialTick;
import com.mellavex.models.User;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAddUsersToCompany extends BaseActivity {

    private Spinner mSpinnerCompanies;
    private EditText mEditTextMobile;
    private Button mButtonSearch;
    /**
     * Companies in server order; the company at index k is shown at spinner position k + 1.
     */
    private List<Company> mCompanies = new ArrayList<>();
    /**
     * Spinner labels: the placeholder at index 0, followed by one name per company in mCompanies
     * order.
     */
    private List<String> entries = new ArrayList<>();
    private LinearLayout mLinearPermissions;
    private Button mButtonAdd;
    private Activity mActivity;
    /**
     * Set by a successful search and reset to null by clearDetails; the add button refuses to send
     * anything while it is null.
     */
    private User mSearchedUser;
    private TextView mTextViewName;
    /**
     * The same list object is handed to mAdapter, so it is refilled with clear and addAll rather
     * than replaced, which would leave the adapter showing the old list.
     */
    private List<CompanyUser> mCompanyUsers = new ArrayList<>();
    private CheckBox mUserManagement;
    private CheckBox mProjectManagement;
    private UsersAdapter mAdapter;
    private CheckBox mViewCompanyMessages;
    private CheckBox mSendMessageToCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_users_to_company);

        // Must run first: the spinner, buttons, edit text and mAdapter used below are all assigned
        // there.
        initializeFields();

        getCompanies();

        mSpinnerCompanies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 is the placeholder entry, so companies are offset by one
                if (i > 0) {
                    // Position i maps to company i - 1, so position 1 is the first company; its
                    // users load asynchronously, and setCompany gives the adapter the company that
                    // its account button checks the user quota against.
                    getCompanyUsers(mCompanies.get(i - 1).getId());
                    mAdapter.setCompany(mCompanies.get(i - 1));
                } else {
                    // Going back to the placeholder empties the shown user list without a server
                    // call.
                    mCompanyUsers.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // The add button is only offered while a real company is selected.
                mButtonAdd.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mButtonSearch.setOnClickListener(view -> {
            // The length check uses the trimmed text, while searchUser receives the text exactly
            // as typed.
            if (mEditTextMobile.getText().toString().trim().length() == 11) {
                searchUser(mEditTextMobile.getText().toString());
            } else {
                MethodHelper.showToast(this, getResources().getString(R.string.enter_mobile_number_correctly), Toast.LENGTH_SHORT);
            }
        });

        mButtonAdd.setOnClickListener(view -> {
            if (mSpinnerCompanies.getSelectedItemPosition() == 0) {
                MethodHelper.showToast(mActivity, getString(R.string.select_company), Toast.LENGTH_SHORT);
                return;
            }
            if (mSearchedUser == null) {
                MethodHelper.showToast(mActivity, getString(R.string.search_the_user_please), Toast.LENGTH_SHORT);
                return;
            }

            // The same position-minus-one mapping; position 0 has already been rejected above, so
            // the index is never -1.
            Company c = mCompanies.get(mSpinnerCompanies.getSelectedItemPosition() - 1);
            // Quota check: with a user count of 5 and 5 active users the purchase dialog opens and
            // nothing is sent; with 4 active users the add goes ahead.
            if (c.getActiveUserCount() >= c.getUserCount()) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.you_have_used_all_your_company_users)
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            // Choosing yes only opens the purchase screen; the user is not added.
                            startActivity(new Intent(mActivity, PurchaseActivity.class));
                        })
                        .setNegativeButton(R.string.no, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        })
                        .show();
            } else {
                addUserToCompany();
            }
        });

        mEditTextMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the number forgets the earlier search and unticks the permissions,
                // so a user found for one number cannot be added after the number is changed.
                clearDetails();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Runs after all views exist, so the app font reaches the whole view tree.
        FontHelper.applyTypefaceToAll(getWindow().getDecorView(), mActivity);
    }

    private void initializeFields() {
        // Assigned before anything else reads mActivity, including the adapter created below.
        mActivity = this;
        mSpinnerCompanies = (Spinner) findViewById(R.id.spinner_companies);
        mEditTextMobile = (EditText) findViewById(R.id.edit_text_mobile);
        mButtonSearch = (Button) findViewById(R.id.button_search);
        ListView listViewUsers = (ListView) findViewById(R.id.list_view_users);
        mLinearPermissions = (LinearLayout) findViewById(R.id.permissions);
        mTextViewName = (TextView) findViewById(R.id.text_view_user_name);
        mButtonAdd = (Button) findViewById(R.id.button_add_user);
        mUserManagement = (CheckBox) findViewById(R.id.user_management);
        mProjectManagement = (CheckBox) findViewById(R.id.project_management);
        // The adapter receives mCompanyUsers itself, not a copy, so later in-place changes to that
        // list show up after notifyDataSetChanged.
        listViewUsers.setAdapter(mAdapter = new UsersAdapter(mActivity, mCompanyUsers));
        mViewCompanyMessages = (CheckBox) findViewById(R.id.check_box_view_company_messages);
        mSendMessageToCompany = (CheckBox) findViewById(R.id.check_box_send_message_to_company);
    }

    private void getCompanies() {
        // A blocking loading dialog is shown here and hidden when a response arrives.
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getCompanies(ValueKeeper.getToken(this)).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                MessageBox.hideLoading(ActivityAddUsersToCompany.this, true);
                if (response.isSuccessful() && response.body() != null) {
                    mCompanies.clear();
                    mCompanies.addAll(response.body());
                    // The placeholder label goes in first, which is why every other lookup
                    // subtracts one from the spinner position.
                    entries.add(getString(R.string.company_name_));
                    for (int i = 0; i < mCompanies.size(); i++) {
                        entries.add(mCompanies.get(i).getName());
                    }
                    mSpinnerCompanies.setAdapter(new AdpSpinner(ActivityAddUsersToCompany.this, entries,
                            getResources().getDrawable(R.drawable.ic_company_name)));
                } else {
                    MethodHelper.handleFailed(ActivityAddUsersToCompany.this, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
                MethodHelper.handleError(ActivityAddUsersToCompany.this, t);
            }
        });
    }

    private void searchUser(String mobile) {
        ApiUtils.getAPIService().checkUserExist(mobile, ValueKeeper.getToken(this)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Any successful response counts as found: it shows the permission panel and the
                // user's full name. Both a non-success response and a network failure show the
                // same not-found message.
                if (response.isSuccessful()) {
                    mSearchedUser = response.body();
                    mLinearPermissions.setVisibility(View.VISIBLE);
                    mTextViewName.setText(String.format("%s %s %s", getResources().getString(R.string.user_name_), mSearchedUser.getFirstName(), mSearchedUser.getLastName()));
                } else {
                    MethodHelper.showToast(ActivityAddUsersToCompany.this, getString(R.string.user_not_found), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                MethodHelper.showToast(ActivityAddUsersToCompany.this, getString(R.string.user_not_found), Toast.LENGTH_SHORT);
            }
        });
    }

    private void addUserToCompany() {
        Company company = mCompanies.get(mSpinnerCompanies.getSelectedItemPosition() - 1);
        // The body is built from the current spinner selection, mSearchedUser and the four
        // checkboxes, through getUserDetailsAsJson.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                getUserDetailsAsJson());
        ApiUtils.getAPIService().addUserToCampany(body, ValueKeeper.getToken(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, getString(R.string.user_added_successfully), Toast.LENGTH_LONG);
                    // clearDetails resets the permission panel. Setting the text to null then
                    // fires the text watcher, which calls clearDetails a second time.
                    clearDetails();
                    mEditTextMobile.setText(null);
                    // The company selected when the request was sent is used, whatever the
                    // spinner shows when the response arrives.
                    int count = company.getActiveUserCount();
                    // The local active count is raised by one, for example from 3 to 4, so that
                    // the add button's quota check and the adapter's account check see the new
                    // user without reloading the companies.
                    company.setActiveUserCount(++count);
                    // Reloads the list so the newly added user appears.
                    getCompanyUsers(company.getId());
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
     * Returns the search area to its empty state: all four permission boxes unticked, no searched
     * user, the panel hidden and the name blank.
     */
    private void clearDetails() {
        mUserManagement.setChecked(false);
        mProjectManagement.setChecked(false);
        mSendMessageToCompany.setChecked(false);
        mViewCompanyMessages.setChecked(false);
        mSearchedUser = null;
        mLinearPermissions.setVisibility(View.GONE);
        mTextViewName.setText(null);
    }

    /**
     * Builds the add request from the selected company id, the searched user's id and the four
     * checkbox states. The caller must have a company selected and a searched user set. If a
     * JSONException occurs it is logged, and the keys already put are still returned.
     */
    public String getUserDetailsAsJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("CompanyId", mCompanies.get(mSpinnerCompanies.getSelectedItemPosition() - 1).getId());
            object.put("ApplicationUserId", mSearchedUser.getId());
            object.put("UserManagement", mUserManagement.isChecked());
            object.put("ProjectManagement", mProjectManagement.isChecked());
            object.put("ReadMessageAccess", mViewCompanyMessages.isChecked());
            object.put("WriteMessageAccess", mSendMessageToCompany.isChecked());
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return object.toString();
    }

    /**
     * Adapter for the company's users. Each row shows one CompanyUser with four permission
     * checkboxes, and ticking one writes straight into that object. The row's buttons send edit,
     * delete or account requests for that user. setCompany must be called before the account
     * button is used, because getFinancialTick reads mCompany.
     */
    private class UsersAdapter extends BaseAdapter {

        private Activity mContext;
        private List<CompanyUser> mUsers;
        private Company mCompany;

        UsersAdapter(Activity context, List<CompanyUser> users) {
            mContext = context;
            mUsers = users;
        }

        /**
         * Called from the spinner listener each time a real company is chosen.
         */
        public void setCompany(Company company) {
            mCompany = company;
        }

        @Override
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return mUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position itself serves as the id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the passed-in view is replaced, so listeners
            // are always attached to fresh checkboxes.
            ViewHolder holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.company_user_row, null);
            holder.delete = (Button) view.findViewById(R.id.delete);
            holder.edit = (Button) view.findViewById(R.id.edit);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.userManagement = (CheckBox) view.findViewById(R.id.user_management);
            holder.projectManagement = (CheckBox) view.findViewById(R.id.project_management);
            holder.writeMessage = (CheckBox) view.findViewById(R.id.check_box_send_message_to_company);
            holder.readMessage = (CheckBox) view.findViewById(R.id.check_box_view_company_messages);
            holder.addAccount = (Button) view.findViewById(R.id.add_account);

            CompanyUser user = mUsers.get(position);

            holder.name.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
            // Checked states are set before any listener is attached, so filling the row does not
            // write back into the model.
            holder.projectManagement.setChecked(user.getProjectManagement());
            holder.userManagement.setChecked(user.getUserManagement());
            holder.readMessage.setChecked(user.getReadMessageAccess());
            holder.writeMessage.setChecked(user.getWriteMessageAccess());

            // Toggling only changes the in-memory CompanyUser. Nothing reaches the server until
            // the edit button is confirmed, and editUser then sends the current flags.
            holder.userManagement.setOnCheckedChangeListener((compoundButton, b) -> {
                mUsers.get(position).setUserManagement(b);
            });

            holder.readMessage.setOnCheckedChangeListener((compoundButton, b) -> {
                mUsers.get(position).setReadMessageAccess(b);
            });

            holder.writeMessage.setOnCheckedChangeListener((compoundButton, b) -> {
                mUsers.get(position).setWriteMessageAccess(b);
            });

            holder.projectManagement.setOnCheckedChangeListener((compoundButton, b) -> {
                mUsers.get(position).setProjectManagement(b);
            });

            holder.delete.setOnClickListener(view1 -> {
                // Deletion runs only after the user confirms in the yes/no dialog.
                MessageBox.show(mContext, "", getString(R.string.are_you_sure_to_delete_user), MessageBox.MessageBoxButtons.yesNo, () -> {
                    deleteUser(user);
                }, null, null);
            });

            holder.edit.setOnClickListener(view1 -> {
                MessageBox.show(mContext, "", getString(R.string.are_you_sure_to_edit_user), MessageBox.MessageBoxButtons.yesNo, () -> {
                    editUser(user);
                }, null, null);
            });

            holder.addAccount.setOnClickListener(view1 -> {
                // Uses the ids stored on the row's CompanyUser, not the activity's spinner
                // selection.
                getFinancialTick(user.getCompanyId(), user.getApplicationUserId());
            });

            FontHelper.applyTypefaceToAll(view, mActivity);
            return view;
        }

        private void editUser(CompanyUser user) {
            // Sends a new CompanyUser built from the user id, company id and the four flags as
            // they are now, serialized with default Gson settings.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    new Gson().toJson(new CompanyUser(user.getApplicationUserId(),
                            user.getCompanyId(),
                            user.getProjectManagement(),
                            user.getUserManagement(),
                            user.getReadMessageAccess(),
                            user.getWriteMessageAccess())));
            ApiUtils.getAPIService().editCompanyUser(user.getApplicationUserId(),
                    body, ValueKeeper.getToken(mContext)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, getString(R.string.selected_user_has_been_edited), Toast.LENGTH_LONG);
                    } else {
                        MethodHelper.handleFailed(mContext, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    MethodHelper.handleError(mContext, t);
                }
            });
        }

        private void deleteUser(CompanyUser user) {
            ApiUtils.getAPIService().removeUserFromCompany(user.getApplicationUserId(), user.getCompanyId(),
                    ValueKeeper.getToken(mContext)).enqueue(new Callback<CompanyUser>() {
                @Override
                public void onResponse(Call<CompanyUser> call, Response<CompanyUser> response) {
                    if (response.isSuccessful()) {
                        MethodHelper.showToast(mActivity, getString(R.string.user_has_been_deleted_successfully_from_company), Toast.LENGTH_LONG);
                        // Removes the object from the list it shares with the activity, then
                        // redraws the rows.
                        mUsers.remove(user);
                        notifyDataSetChanged();
                    } else {
                        MethodHelper.handleFailed(mContext, response);
                    }
                }

                @Override
                public void onFailure(Call<CompanyUser> call, Throwable t) {
                    MethodHelper.handleError(mContext, t);
                }
            });
        }

        /**
         * Fetches the financial record for this user and company, then passes it on only if the
         * company has a free slot. For example, a user count of 5 with 4 active leaves 1 and
         * proceeds, while 5 active shows the limit message.
         */
        private void getFinancialTick(String companyId, String appUserId) {
            MessageBox.showLoading(mActivity, "", "", true);
            ApiUtils.getAPIService().getFinancialTick(companyId, appUserId, ValueKeeper.getToken(mContext)).enqueue(new Callback<FinancialTick>() {
                @Override
                public void onResponse(Call<FinancialTick> call, Response<FinancialTick> response) {
                    MessageBox.hideLoading(mActivity);
                    if (response.isSuccessful() && response.body() != null) {
                        if (mCompany.getUserCount() - mCompany.getActiveUserCount() > 0) {
                            addFinancialTick(response.body());
                        } else {
                            MethodHelper.showToast(mContext, getString(R.string.users_count_reached), Toast.LENGTH_SHORT);
                        }
                    } else {
                        MethodHelper.handleFailed(mContext, response);
                    }
                }

                @Override
                public void onFailure(Call<FinancialTick> call, Throwable t) {
                    MethodHelper.handleError(mContext, t);
                }
            });
        }

        private void addFinancialTick(FinancialTick financialTick) {
            MessageBox.showLoading(mContext, "", "", true);
            // Copies the company's id, start and end dates, payment id and sale plan id onto the
            // fetched record before sending it back.
            financialTick.setComapnyId(mCompany.getId());
            financialTick.setStartDate(mCompany.getStartDate());
            financialTick.setEndDate(mCompany.getEndDate());
            financialTick.setPaymentId(mCompany.getPaymentId());
            financialTick.setSalePlanId(mCompany.getSalePlanId());
            // Only fields marked with @Expose are written, and null fields appear as JSON null
            // instead of being left out.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            String json = gson.toJson(financialTick);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            // The record's own id is passed alongside the body.
            ApiUtils.getAPIService().addFinancialTick(financialTick.getId(), body, ValueKeeper.getToken(mContext))
                    .enqueue(new Callback<FinancialTick>() {
                        @Override
                        public void onResponse(Call<FinancialTick> call, Response<FinancialTick> response) {
                            MessageBox.hideLoading(mContext);
                            if (response.isSuccessful()) {
                                MethodHelper.showToast(mContext, getString(R.string.account_has_been_added), Toast.LENGTH_LONG);
                            } else {
                                MethodHelper.handleFailed(mContext, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<FinancialTick> call, Throwable t) {
                            MethodHelper.handleError(mContext, t);
                        }
                    });
        }

        /**
         * Only groups the view lookups within one getView call; it is not attached to the row.
         */
        private class ViewHolder {
            private TextView name;
            private CheckBox projectManagement;
            private CheckBox userManagement;
            private CheckBox readMessage;
            private CheckBox writeMessage;
            private Button edit;
            private Button delete;
            private Button addAccount;
        }
    }

    /**
     * Replaces the shared list's contents with the server's users for companyId and refreshes the
     * adapter. A failed call leaves the current list as it is.
     */
    private void getCompanyUsers(String companyId) {
        ApiUtils.getAPIService().getCompanyUsers(companyId, ValueKeeper.getToken(mActivity)).enqueue(new Callback<List<CompanyUser>>() {
            @Override
            public void onResponse(Call<List<CompanyUser>> call, Response<List<CompanyUser>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mCompanyUsers.clear();
                    mCompanyUsers.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                } else {
                    MethodHelper.handleFailed(mActivity, response);
                }
            }

            @Override
            public void onFailure(Call<List<CompanyUser>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
