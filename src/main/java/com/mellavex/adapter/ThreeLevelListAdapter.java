/*
 * Runs a side drawer menu as a three-level expandable list. Each header string becomes a top-level
 * row whose icon and click action depend on its position. Position 0 expands into a single child,
 * which is itself a nested expandable list of companies and their projects. Row clicks open
 * ActivityMain fragments, other activities, dialogs or a language switch, fetch user details over
 * the network, or sign out. Several of these cast the host Activity to ActivityMain, so it must be
 * one. The companies list and the company-to-projects map are shared between the top level and the
 * nested list, which pairs them by index.
 */
package com.mellavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.mellavex.DRP.ActivityAddUsersToCompany;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.DRP.base.ActivitySplash;
import com.mellavex.DRP.drawer.ActivityAboutUs;
import com.mellavex.DRP.drawer.ActivityHelp;
import com.mellavex.models.Company;
import com.mellavex.models.CompanyStatus;
import com.mellavex.models.UserDetail;
import com.mellavex.database.Database;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.FileHelper;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.LocaleHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.OnItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThreeLevelListAdapter extends BaseExpandableListAdapter {

    private ArrayList<Company> oneTypeOfCompaniesList = new ArrayList<>();
    /**
     * The top-level list this adapter fills; the companies row expands and collapses it by hand
     * through this reference.
     */
    private ExpandableListView mListView;
    /**
     * Drawer titles. Their count is the group count, and each title's position chooses its icon
     * and action in getGroupView, so their order must match those switches.
     */
    private List<String> mHeaders;
    /**
     * Companies shown in the nested list. Entry i must match the i-th project list in mProjects'
     * iteration order, because getChildView pairs them only by position.
     */
    private ArrayList<Company> mCompanies;
    /**
     * An insertion-ordered map. Only the order of its values reaches the nested adapter; the keys
     * are never compared with mCompanies.
     */
    private LinkedHashMap<Company, List<Company.Project>> mProjects;
    private Activity mActivity;
    /**
     * Called with a company whose purchase is not usable, when its owner answers yes to the credit
     * dialog.
     */
    private OnItemClick<Company> mOnItemClick;
    ViewHolder holder;
    /**
     * The last user detail fetched by getUserDetail.
     */
    private UserDetail userDetail;

    /**
     * Stores the passed collections by reference, so changes the caller makes to them are read
     * whenever views are rebuilt.
     */
    public ThreeLevelListAdapter(Activity act,
                                 List<String> listHeaders,
                                 ArrayList<Company> companies,
                                 LinkedHashMap<Company, List<Company.Project>> projects,
                                 ExpandableListView listView,
                                 OnItemClick<Company> onItemClick) {
        super();
        mActivity = act;
        mHeaders = listHeaders;
        mCompanies = companies;
        mProjects = projects;
        mListView = listView;
        mOnItemClick = onItemClick;
        holder = new ViewHolder();
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // every time there would be only 1 child at the second level
        return 1;
    }

    /**
     * Positions serve as the group and child objects and as their ids. With hasStableIds true,
     * this depends on each header keeping a fixed position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored, which is why the
     * ViewHolder lint check is suppressed. Each row therefore gets its own holder and a click
     * listener bound to this groupPosition and isExpanded.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        convertView = View.inflate(mActivity, R.layout.item_drawer, null);

        holder.textViewTitle = convertView.findViewById(R.id.itemTitle);
        holder.imageViewIcon = convertView.findViewById(R.id.ItemIcon);
        holder.imageViewArrow = convertView.findViewById(R.id.ItemArrow);
        // Default icon. Cases 1 to 9 replace it, so it stays only for position 0 and any position
        // above 9.
        holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.mycompany));

        holder.textViewTitle.setText(mHeaders.get(groupPosition));
        switch (groupPosition) {
            case 0:
                // The arrow appears on the companies row only when at least one company exists;
                // other rows keep its space but hide it.
                holder.imageViewArrow.setVisibility(mCompanies.size() > 0 ? View.VISIBLE : View.GONE);
                break;
            case 1:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.newcompany));
                break;
            case 2:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.newproject));
                break;
            case 3:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.newusertocompany));
                break;
            case 4:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_share_symbol));
                break;
            case 5:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.changelanguache));
                break;
            case 6:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.spec));
                break;
            case 7:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_help));
                break;
            case 8:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_exit_menu));
                break;
            case 9:
                holder.imageViewArrow.setVisibility(View.INVISIBLE);
                holder.imageViewIcon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_sun));
                break;
        }

        // isExpanded is fixed when the row is built, so both the arrow and the toggle in the click
        // listener below reflect the state at build time.
        if (isExpanded)
            holder.imageViewArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
        else
            holder.imageViewArrow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));

        // Clicks are handled on the row view itself, and each position maps to one action,
        // mirroring the icon switch above.
        convertView.setOnClickListener(v -> {
            switch (groupPosition) {
                case 0: { // companies
                    int index = groupPosition;
                    if (mCompanies.size() > 0) {
                        // On collapse, the title turns red unless the purchase of the company at
                        // index 0 exists, is valid and has days left.
                        if (isExpanded) {
                            mListView.collapseGroup(groupPosition);
                            try {
                                CompanyStatus purchase = mCompanies.get(index).getPurchase();
                                if (purchase != null && purchase.isValid() && purchase.getRemindedDays() > 0) {
                                } else {
                                    holder.textViewTitle.setTextColor(mActivity.getResources().getColor(R.color.red));

                                }

                            } catch (Exception e) {
                                // incomplete purchase data leaves the title unchanged
                            }
                        } else {
                            mListView.expandGroup(groupPosition);
                        }
                    } else {
                        // no company is inserted yet
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.insert_a_new_company), Toast.LENGTH_SHORT);

                    }

                }
                break;
                case 1: // add company
                    ((ActivityMain) mActivity).createFragment(0, null);
                    break;
                case 2: // add project

                    // A project first needs an existing company, then permission from
                    // ValueKeeper.isAllowedToAddProject; each failing check shows its own toast.
                    if (mCompanies.size() > 0) {
                        if (ValueKeeper.isAllowedToAddProject(mActivity))
                            ((ActivityMain) mActivity).createFragment(2, null);
                        else
                            MethodHelper.showToast(mActivity, mActivity.getString(R.string.you_cant_add_new_projects), Toast.LENGTH_SHORT);

                    } else
                        MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.first_add_a_company), Toast.LENGTH_SHORT);

                    break;
                case 3: // add user to company
                    mActivity.startActivity(new Intent(mActivity, ActivityAddUsersToCompany.class));
                    break;
                case 4: // share app
                    // The share dialog is shown and then the drawer is closed, both within the
                    // same click.
                    showShareSelectionDialog();
                    closeDrawer();
                    break;

                case 5:
                    closeDrawer();
                    // The first action of the language dialog picks Persian and the second picks
                    // English. Each does nothing if that language code is already stored.
                    Dialogs.showDialog(mActivity, mActivity.getResources().getString(R.string.select_your_default_language),
                            mActivity.getResources().getString(R.string.persian),
                            mActivity.getResources().getString(R.string.english),
                            () -> {
                                String userPrefLang = ValueKeeper.getPhoneLanguage(mActivity);
                                if (!userPrefLang.equals("fa")) {
                                    // Stores the choice first, then updates layout direction and
                                    // locale. It then restarts at ActivityLoading with the task
                                    // cleared, so the existing screens are finished and rebuilt in
                                    // the new language.
                                    ValueKeeper.setPhoneLanguage(mActivity, "fa", true);
                                    MethodHelper.setLayoutDirection(mActivity.getWindow().getDecorView(), mActivity);
                                    LocaleHelper.setLocale(mActivity, "fa");
                                    mActivity.startActivity(new Intent(mActivity, ActivityLoading.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }

                            },
                            () -> {
                                String userPrefLang = ValueKeeper.getPhoneLanguage(mActivity);
                                if (!userPrefLang.equals("en")) {
                                    ValueKeeper.setPhoneLanguage(mActivity, "en", true);
                                    MethodHelper.setLayoutDirection(mActivity.getWindow().getDecorView(), mActivity);
                                    LocaleHelper.setLocale(mActivity, "en");
                                    mActivity.startActivity(new Intent(mActivity, ActivityLoading.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            }, true).show();
                    break;
                case 6:
                    closeDrawer();
                    // Shows a loading box and fetches user details; the details dialog appears
                    // later, from the network callback.
                    getUserDetail();
                    break;
                case 7: // help
                    mActivity.startActivity(new Intent(mActivity, ActivityHelp.class));
                    break;
                case 8:
                    // The sign-out steps run only on yes. They call ValueKeeper.userLogOut, delete
                    // every local table, then start ActivitySplash in a new task with the old task
                    // cleared.
                    MessageBox.show(mActivity, mActivity.getString(R.string.exit_), mActivity.getString(R.string.sure_to_sign_out), MessageBox.MessageBoxButtons.yesNo, () -> {
                        ValueKeeper.userLogOut(mActivity);
                        cleanDataBase();
                        mActivity.startActivity(new Intent(mActivity, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }, null, null);
                    break;
                case 9: // about us
                    mActivity.startActivity(new Intent(mActivity, ActivityAboutUs.class));
                    break;
            }
        });

        // As the last step, the app typeface is applied across the whole inflated row.
        FontHelper.applyTypefaceToAll(convertView, mActivity);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group 0's click is the only path in this class that calls expandGroup. This method builds a
     * new nested list each time, with every company as a group and that company's project list as
     * its content.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SecondLevelExpandableListView secondLevelELV = new SecondLevelExpandableListView(mActivity);
        secondLevelELV.setDividerHeight(0);
        secondLevelELV.setClickable(true);
        secondLevelELV.setFocusable(true);

        // Project lists are collected in the map's insertion order. SecondLevelAdapter and the
        // expand listener read them with the same index as mCompanies, so both collections must be
        // built in the same order.
        ArrayList<List<Company.Project>> oneTypeOfCompaniesProjectsList = new ArrayList<>();

        if (mProjects.size() > 0) {
            for (Company key : mProjects.keySet()) {
                oneTypeOfCompaniesProjectsList.add(mProjects.get(key));
            }
        }

        secondLevelELV.setAdapter(new SecondLevelAdapter(mActivity, mCompanies, oneTypeOfCompaniesProjectsList));
        secondLevelELV.setGroupIndicator(null);
        // Checks each company as it is expanded and decides whether it may stay open.
        secondLevelELV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Remembers the last company that was opened with projects, so opening another one
            // collapses it and only one stays open.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                Company company = mCompanies.get(groupPosition);
                CompanyStatus compStatus = company.getPurchase();

                // A company stays open only if its purchase exists, is valid and has days left.
                // Otherwise the expansion is undone at once.
                if (compStatus != null && compStatus.isValid() && compStatus.getRemindedDays() > 0) {

                    List<Company.Project> projects = oneTypeOfCompaniesProjectsList.get(groupPosition);

                    // With a missing or empty project list the group remains expanded, and a toast
                    // says no project has been added. previousGroup is not updated in that case.
                    if (projects != null && projects.size() > 0) {

                        if (groupPosition != previousGroup) {
                            secondLevelELV.collapseGroup(previousGroup);

                        }
                        previousGroup = groupPosition;
                    } else {
                        MethodHelper.showToast(mActivity, mActivity.getString(R.string.no_project_added), Toast.LENGTH_SHORT);

                    }


                } else {
                    secondLevelELV.collapseGroup(groupPosition);
                    // Owners get a yes/no dialog, and yes hands the company to mOnItemClick.
                    // Non-owners only get a toast whose text is hard-coded rather than a string
                    // resource.
                    if (company.isOwner()) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.your_company_has_not_credit_)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mOnItemClick.onClick(company);
                                    }
                                })
                                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                .show();

                    } else {
                        MethodHelper.showToast(mActivity, "شرکت مورد نظر اعتبار ندارد. لطفاً با مدیر شرکت تماس بگیرید.", Toast.LENGTH_SHORT);
                    }
                }

            }
        });

        return secondLevelELV;
    }

    /**
     * Bundles the title, icon and arrow views of one drawer row.
     */
    public class ViewHolder {
        private TextView textViewTitle;
        private AppCompatImageView imageViewIcon, imageViewArrow;
    }

    /**
     * Closes the start-side drawer only if it is open. It casts mActivity, so the host must be
     * ActivityMain.
     */
    private void closeDrawer() {
        if (((ActivityMain) mActivity).mDrawerLayout.isDrawerOpen(Gravity.START))
            ((ActivityMain) mActivity).mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Offers two ways to share the app: a text message through the system chooser, or the APK file
     * through FileHelper.shareApk. The last argument is passed to Dialogs.showDialog unchanged, as
     * in the language dialog.
     */
    private void showShareSelectionDialog() {
        Dialogs.showDialog(mActivity, mActivity.getResources().getString(R.string.share_application),
                mActivity.getResources().getString(R.string.link),
                mActivity.getResources().getString(R.string.file),
                () -> {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.please_install_the_app));
                    mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getString(R.string.send_link_with)));
                },
                () -> {
                    FileHelper.shareApk(mActivity);
                }, true).show();
    }

    /**
     * Reads the table names once, then deletes each table by name. It is used on sign-out, before
     * returning to the splash screen.
     */
    private void cleanDataBase() {
        List<String> list = Database.getInstance(mActivity).getTablesNames();
        for (int i = 0; i < list.size(); i++) {
            Database.getInstance(mActivity).deleteTable(list.get(i));
        }
    }

    /**
     * Requests the current user's details with the stored token. On a successful response with a
     * body, the first element is kept in userDetail and shown in a dialog; network failures go to
     * MethodHelper.handleError.
     */
    private void getUserDetail() {
        MessageBox.showLoading(mActivity, "", "", false);
        ApiUtils.getAPIService().getUserDetail(ValueKeeper.getToken(mActivity)).enqueue(new Callback<List<UserDetail>>() {
            @Override
            public void onResponse(Call<List<UserDetail>> call, Response<List<UserDetail>> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        userDetail = response.body().get(0);
                        Dialogs.showUserDetail(mActivity, userDetail);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<UserDetail>> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }
}
