/*
 * Hosts the app's main screen. It reads the user's companies, projects and access levels from the
 * launching intent, fills a navigation drawer with an expandable company list, and swaps screens
 * in R.id.container by index into the fragments array. One Bundle, mArgs, is filled from
 * ValueKeeper at startup, and the access-level request may update it before the main menu fragment
 * is created with it. Network work goes through Retrofit callbacks on the shared API service: the
 * company logo upload and lookup, the access level for the saved project, the monthly price, the
 * payment status and payment link, and a version check that can show an update dialog. The monthly
 * price stored by getMonthlyPrice is what getCompanyDetails(Company) passes to the purchase
 * screen.
 */
package com.mellavex.DRP.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ronash.pushe.Pushe;

import com.mellavex.DRP.R;
import com.mellavex.DRP.purchase.FragmentCompanies;
import com.mellavex.DRP.purchase.FragmentPurchase;
import com.mellavex.adapter.AdpNavigation;
import com.mellavex.adapter.ThreeLevelListAdapter;
import com.mellavex.fragments.add.FragAddCompany;
import com.mellavex.fragments.add.FragAddContructor;
import com.mellavex.fragments.add.FragAddDailyWorker;
import com.mellavex.fragments.add.FragAddEffectiveAction;
import com.mellavex.fragments.add.FragAddFundsPayment;
import com.mellavex.fragments.add.FragAddImage;
import com.mellavex.fragments.add.FragAddLetter;
import com.mellavex.fragments.add.FragAddLicense;
import com.mellavex.fragments.add.FragAddMaterial;
import com.mellavex.fragments.add.FragAddMeeting;
import com.mellavex.fragments.add.FragAddProblems;
import com.mellavex.fragments.add.FragAddProgress;
import com.mellavex.fragments.add.FragAddProject;
import com.mellavex.fragments.add.FragAddProjectFinanceInfo;
import com.mellavex.fragments.add.FragAddReminder;
import com.mellavex.fragments.add.FragAddTools;
import com.mellavex.fragments.add.FragAddUser;
import com.mellavex.fragments.add.FragAddUserOpinion;
import com.mellavex.fragments.add.FragAddWeather;
import com.mellavex.fragments.add.FragAddWorker;
import com.mellavex.fragments.lists.FragListContructor;
import com.mellavex.fragments.lists.FragListDailyWorker;
import com.mellavex.fragments.lists.FragListEffectiveActions;
import com.mellavex.fragments.lists.FragListFundsPayment;
import com.mellavex.fragments.lists.FragListImage;
import com.mellavex.fragments.lists.FragListLetters;
import com.mellavex.fragments.lists.FragListLicenses;
import com.mellavex.fragments.lists.FragListMaterials;
import com.mellavex.fragments.lists.FragListMeetings;
import com.mellavex.fragments.lists.FragListProblems;
import com.mellavex.fragments.lists.FragListProgress;
import com.mellavex.fragments.lists.FragListProjectFinanceInfo;
import com.mellavex.fragments.lists.FragListReminder;
import com.mellavex.fragments.lists.FragListStaff;
import com.mellavex.fragments.lists.FragListTools;
import com.mellavex.fragments.lists.FragListUsers;
import com.mellavex.fragments.menus.FragMenuInformation;
import com.mellavex.fragments.menus.FragMenuMain;
import com.mellavex.fragments.menus.FragMenuReport;
import com.mellavex.fragments.menus.FragMenuSummaryReport;
import com.mellavex.fragments.other.FragMonth;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Company;
import com.mellavex.models.CompanyStatus;
import com.mellavex.models.Logo;
import com.mellavex.models.Price;
import com.mellavex.models.Project;
import com.mellavex.models.Version;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.CircleTransform;
import com.mellavex.tools.Dialogs;
import com.mellavex.tools.DownloadAPK;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.OnItemClick;
import com.mellavex.tools.PersianCalendar;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnItemClick<Company> and passes itself to both drawer adapters it constructs; the int
 * constants below are the positions that createFragment accepts.
 */
public class ActivityMain extends BaseActivity implements OnItemClick<Company> {
    // @formatter:off
    public static final int ADD_COMPANY = 0;
    public static final int ADD_CONTRACTOR = 1;
    public static final int ADD_PROJECT= 2;
    public static final int ADD_TOOLS = 3;
    public static final int CONTRACTOR_LIST = 4;
    public static final int DAILY_WORKER_LIST = 5;
    public static final int ADD_DAILY_WORKER = 6;
    public static final int FUNDS_PAYMENT = 7;
    public static final int INFORMATION_MENU = 8;
    public static final int MATERIALS_LIST = 9;
    public static final int FINANCE_INFO_LIST = 10;
    public static final int STAFF_LIST = 11;
    public static final int TOOLS_LIST = 12;
    public static final int ADD_WEATHER = 13;
    public static final int ADD_WORKER = 14;
    public static final int ADD_MATERIAL = 15;
    public static final int ADD_FUNDS_PAYMENT = 16;
    public static final int ADD_PROJECT_FINANCE_INFO = 17;
    public static final int MEETINGS_LIST = 18;
    public static final int IMAGES_LIST = 19;
    public static final int UPLOAD_IMAGE = 20;
    public static final int ADD_MEETING = 21;
    public static final int ADD_REMINDER = 22;
    public static final int ADD_USER = 23;
    public static final int USERS_LIST = 24;
    public static final int MONTH = 25;
    public static final int REMINDERS_LIST = 26;
    public static final int MAIN_MENU = 27;
    public static final int ADD_PROBLEMS =28;
    public static final int PROBLEMS_LIST = 29;
    public static final int REPORT_MENU = 30;
    public static final int ADD_USER_OPINIONS = 31;
    public static final int PROGRESS_LIST = 32;
    public static final int LETTERS_LIST = 33;
    public static final int ADD_PROGRESS = 34;
    public static final int ADD_LETTER = 35;
    public static final int EFFECTIVE_ACTION_LIST = 36;
    public static final int ADD_EFFECTIVE_ACTION = 37;
    public static final int SUMMERY_REPORT_MENU = 38;
    public static final int LICENSE_LIST = 39;
    public static final int ADD_LICENSE = 40;


    // @formatter:on
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    public PersianCalendar mPersianCalendar;
    /**
     * Arguments for the main menu fragment, shared by onCreate and getAccessLevelByProjectId.
     * initializeFields fills it, and the access-level response changes accessLevel and fullAccess
     * before the same bundle is handed to createFragment.
     */
    private Bundle mArgs;
    public FragmentTransaction mFT;
    private ArrayList<Company> mMyCompaniesList;
    private ArrayList<Company> mCooperationCompaniesList;
    private ArrayList<Project> mCooperationProjectsList;
    private HashMap<Company, List<Company.Project>> mBothTypeCompaniesProjectsList = new LinkedHashMap<>();
    private ArrayList<Company> mBothTypeCompaniesList = new ArrayList<>();
    private ArrayList<AccessLevel> mAccessLevelsList ;
    private ProgressDialog mProgressDialog;
    private AdpNavigation mDrawerAdapter;
    private TextView mTextViewTitle, mTextViewSubTitle;
    private Activity mActivity;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout mDrawerLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Time in milliseconds of the last back press on the main menu, 0 until the first press. It is
     * static, so it outlives a recreated activity within the same process.
     */
    private static long back_pressed;
    private AccessLevel accessLevel;
    private Price mPrice;
    private Version apkVersion ;
    public ImageButton mImageButtonVerify,mImageButtonScreenShot;
    private int mDaysLeft;
    private ArrayList<Project> mAllProjects;
    private Toolbar mToolbar;
    private List<String> mListHeader;
    private ExpandableListView mExpandedListView;
    private ImageView mImageViewCompanyLogo;
    /**
     * Boxed and null until getMonthlyPrice succeeds; getCompanyDetails(Company) unboxes it into
     * the purchase screen's arguments.
     */
    private Double monthlyPrice;

    private FragmentCompanies fragmentCompanies = new FragmentCompanies();
    private RecyclerView mNavigationMenu;
    /**
     * Indexed by the int constants above, so each class must sit at the position of its constant:
     * MAIN_MENU (27) picks FragMenuMain and ADD_LICENSE (40) picks FragAddLicense. A new screen
     * needs its class appended here and a constant equal to its new index; reordering entries
     * changes what every caller opens.
     */
    public final Class<?>[] fragments = {
            FragAddCompany.class,
            FragAddContructor.class,
            FragAddProject.class,
            FragAddTools.class,
            FragListContructor.class,
            FragListDailyWorker.class,
            FragAddDailyWorker.class,
            FragListFundsPayment.class,
            FragMenuInformation.class,
            FragListMaterials.class,
            FragListProjectFinanceInfo.class,
            FragListStaff.class,
            FragListTools.class,
            FragAddWeather.class,
            FragAddWorker.class,
            FragAddMaterial.class,
            FragAddFundsPayment.class,
            FragAddProjectFinanceInfo.class,
            FragListMeetings.class,
            FragListImage.class,
            FragAddImage.class,
            FragAddMeeting.class,
            FragAddReminder.class,
            FragAddUser.class,
            FragListUsers.class,
            FragMonth.class,
            FragListReminder.class,
            FragMenuMain.class,
            FragAddProblems.class,
            FragListProblems.class,
            FragMenuReport.class,
            FragAddUserOpinion.class,
            FragListProgress.class,
            FragListLetters.class,
            FragAddProgress.class,
            FragAddLetter.class,
            FragListEffectiveActions.class,
            FragAddEffectiveAction.class,
            FragMenuSummaryReport.class,
            FragListLicenses.class,
            FragAddLicense.class,
    };
    /**
     * Setup order matters. The theme is applied before super.onCreate so the inflated views use
     * it. initializeFields must run before the toolbar and drawer steps, because it finds the
     * views they use. setDataToDrawer reads the company list that initializeFields took from the
     * intent.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_main);

        initializeFields();
        // Each screen writes its own titles into the toolbar: those of the screen that leaves
        // (forward or back) are emptied before the next screen writes its own
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentPaused(FragmentManager fm, Fragment f) {
                if (f.getId() == R.id.container && f.isRemoving()) clearPageTitles();
            }
        }, false);

        initializeToolbar();
        initializeDrawer();
        setDataToDrawer();
        getMonthlyPrice();
        Pushe.initialize(this,true);
        // The logo is fetched only when a company was saved as selected; otherwise nothing is
        // loaded into the logo view here.
        if (ValueKeeper.isCompanySelected(this))
            getCompanyDetails();

        // Runs only on a fresh start: after recreation the fragment manager restores the screen
        // that was showing, and creating the main menu again would replace it.
        if (savedInstanceState == null) {
            // With no saved project, the main menu opens at once, and placeholder names overwrite
            // the ones from ValueKeeper. With a project, it opens only after the access-level
            // request answers.
            if (ValueKeeper.getProjectId(mActivity).equals("")){
                mArgs.putString("companyName", getString(R.string.no_company_is_selected));
                mArgs.putString("projectName", getString(R.string.no_project_is_selected));
                createFragment(MAIN_MENU, mArgs);
            }else{
                getAccessLevelByProjectId(ValueKeeper.getProjectId(mActivity));
            }
        }

        // Keep only one company group expanded at a time
        mExpandedListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, so the first expansion has no real group to collapse. For example,
            // expanding group 2 and then group 0 collapses 2, while expanding 0 again after
            // collapsing it leaves nothing to collapse.
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    mExpandedListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        mImageViewCompanyLogo.setOnClickListener(view -> Utils.openImageSelectionChooser(mActivity));

        FontHelper.applyTypefaceToAll(getWindow().getDecorView(),mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9137 is handled; any other code falls through untouched. A cancelled
        // pick, a missing Uri, or a Uri that cannot be turned into a file path each show the same
        // error toast, and no upload starts.
        switch (requestCode) {
            case 9137:
                if (resultCode == Activity.RESULT_OK
                        && data != null && data.getData() != null) {
                    String path = Utils.getRealPathFromURI(mActivity,
                            data.getData());
                    if (path == null) {
                        MethodHelper.showToast(mActivity, getString(R.string.error_in_select_image), Toast.LENGTH_SHORT);
                        break;
                    }
                    File file = new File(path);
                    try {
                        // Uploads for the company id saved in ValueKeeper, not one taken from the
                        // result.
                        changeCompanyLogo(file, ValueKeeper.getCompanyId(mActivity));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodHelper.showToast(mActivity,
                            getString(R.string.error_in_select_image), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Sends a multipart request with the company id as a text/plain part and the image under the
     * form field "upload", using the file's name as the part's filename. The loading indicator
     * shown first is hidden in the success branch, and the returned logo URL is then drawn cropped
     * to a circle.
     */
    private void changeCompanyLogo(File file, String companyId) throws JSONException {
        MessageBox.showLoading(mActivity,"","",true);
        RequestBody companyIdBody = RequestBody.create(MediaType.parse("text/plain"), companyId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part imgArray = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);
        ApiUtils.getAPIService().changeCompanyLogo(companyIdBody, imgArray, ValueKeeper.getToken(mActivity))
                .enqueue(new Callback<Logo>() {
            @Override
            public void onResponse(Call<Logo> call, Response<Logo> response) {
                if(response.isSuccessful()){
                    MessageBox.hideLoading(mActivity);
                    MethodHelper.showToast(mActivity,getString(R.string.logo_has_been_changed), Toast.LENGTH_LONG);
                    Picasso.get().load(response.body().getUrl().replace("www.","")).transform(new CircleTransform())
                            .into(mImageViewCompanyLogo);
                }else
                    MethodHelper.handleFailed(mActivity,response);

            }

            @Override
            public void onFailure(Call<Logo> call, Throwable t) {
                MethodHelper.handleError(mActivity,t);
            }
        });
    }


    /**
     * Looks up the saved company and shows its logo. If the logo field is null or blank, the
     * no_image drawable is shown as a circle instead; the server logo itself is drawn without the
     * circle transform. Unsuccessful responses change nothing, and failures are only logged.
     */
    private void getCompanyDetails() {
        ApiUtils.getAPIService().getCompanyDetailsByCompanyId(ValueKeeper.getCompanyId(mActivity),ValueKeeper.getToken(mActivity)).enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                if(response.isSuccessful()){
                    if (response.body()!= null && response.body().getLogo() != null && response.body().getLogo().trim().length() > 0){
                        Picasso.get().load(response.body().getLogo().replace("www.","")).into(mImageViewCompanyLogo);
                    }else
                        Picasso.get().load(R.drawable.no_image).transform(new CircleTransform()).into(mImageViewCompanyLogo);
                }
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                Log.e(getClass().getSimpleName(),Log.getStackTraceString(t));
            }
        });
    }

    /**
     * Finds the views, creates the adapters and reads the intent extras. The empty lists created
     * first are replaced by the serialized extras, and getSerializableExtra returns null for a
     * missing key. So the companiesList extra must be present for setDataToDrawer to iterate it.
     */
    private void initializeFields() {
        mActivity = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextViewTitle = (TextView) findViewById(R.id.lblPageTitle);
        mTextViewSubTitle = (TextView) findViewById(R.id.lblPageSubTitle);
        mNavigationMenu = (RecyclerView) findViewById(R.id.navigation_view);
        mImageButtonVerify = (ImageButton) findViewById(R.id.imageButton_check);
        mImageButtonScreenShot = (ImageButton) findViewById(R.id.imageButton_takeScreenShot);
        mImageViewCompanyLogo = (ImageView) findViewById(R.id.company_logo);

        mLayoutManager = new LinearLayoutManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerAdapter = new AdpNavigation(this, this);
        mPersianCalendar = new PersianCalendar();
        mMyCompaniesList = new ArrayList<>();
        mCooperationCompaniesList = new ArrayList<>();
        mCooperationProjectsList = new ArrayList<>();
        mAccessLevelsList = new ArrayList<>();
        mExpandedListView = (ExpandableListView) findViewById(R.id.expandedListViewHeader);
        // The cast selects ExpandableListView's own setAdapter overload; the real adapter is set
        // later in setDataToDrawer.
        mExpandedListView.setAdapter((ExpandableListAdapter) null);
        mExpandedListView.setGroupIndicator(null);
        mExpandedListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE_MODAL);
        mExpandedListView.setDividerHeight(0);

        mListHeader = Arrays.asList(mActivity.getResources().getStringArray(R.array.drawer_titles));
        mMyCompaniesList = (ArrayList<Company>) getIntent().getSerializableExtra("companiesList");
        mCooperationCompaniesList = (ArrayList<Company>) getIntent().getSerializableExtra("cooperationCompaniesList");
        mCooperationProjectsList = (ArrayList<Project>) getIntent().getSerializableExtra("cooperationProjectsList");
        mAllProjects = (ArrayList<Project>) getIntent().getSerializableExtra("allProjects");
        mAccessLevelsList = (ArrayList<AccessLevel>) getIntent().getSerializableExtra("accessLevelsList");
        mDaysLeft = getIntent().getIntExtra("daysLeft",0);
        // Starting arguments for the main menu: ids and names from ValueKeeper, no access level
        // yet, fullAccess true, and daysLeft from the intent (0 when absent). The no-project
        // branch of onCreate or the access-level response may change them before use.
        mArgs = new Bundle();
        mArgs.putString("companyId", ValueKeeper.getCompanyId(mActivity));
        mArgs.putString("companyName", ValueKeeper.getCompanyName(mActivity));
        mArgs.putString("projectId", ValueKeeper.getProjectId(mActivity));
        mArgs.putString("projectName", ValueKeeper.getProjectName(mActivity));
        mArgs.putSerializable("accessLevel",null);
        mArgs.putBoolean("fullAccess",true);
        mArgs.putInt("daysLeft",mDaysLeft);
    }

    /**
     * Attaches the navigation adapter, wires the drawer toggle to the toolbar, shows the app
     * version and then starts the update check.
     */
    private void initializeDrawer() {
        mNavigationMenu.setHasFixedSize(true);
        mNavigationMenu.setAdapter(mDrawerAdapter);
        mNavigationMenu.setLayoutManager(mLayoutManager);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                slidingAnimation(drawerView);
            }

            // Raising the drawer above its siblings and laying out again on each slide step keeps
            // it drawn over the content while it moves.
            private void slidingAnimation(View drawerView) {
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };

        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toggle's icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        // set version of app
        ((TextView) findViewById(R.id.version)).setText(MethodHelper.getAppVersion(mActivity));

        // The toolbar's navigation button opens the drawer when it is shut and closes it when it
        // is open.
        mToolbar.setNavigationOnClickListener(view -> {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        //code for update application
        String version = getCurrentVersionOfApp();
        // The check runs on every creation of the activity; if the package info cannot be read,
        // the version is null and the check is skipped.
        if(version != null) {
            checkForceUpdate(version);
        }
    }

    private void initializeToolbar() {
        setSupportActionBar(mToolbar);
        // From Lollipop on, the status bar is made translucent. Earlier versions push the toolbar
        // content down by 25 instead, and setPadding takes that value in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            mToolbar.setPadding(0, 25, 0, 0);
        }
    }

    /**
     * An open drawer takes the first back press. Otherwise the main menu needs a second press
     * within two seconds to leave, and every other screen pops the back stack.
     */
    @Override public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            Fragment frag = null;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // The last fragment in the manager's list is taken as the current screen. With no
            // fragments, frag stays null, the instanceof test fails and the back stack is popped.
            if (fragments.size() > 0) frag = fragments.get(fragments.size() - 1);
            // On the main menu a second back press within two seconds leaves the app
            if (frag instanceof FragMenuMain && frag.isVisible()) {
                // Example: a press at 10000 ms only shows the toast and records 10000. A press at
                // 11500 ms passes 10000 + 2000 > 11500 and leaves. A press at 12500 ms instead
                // would toast again. The time is recorded after every press, so each press
                // restarts the window.
                if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
                else
                    MethodHelper.showToast(mActivity,mActivity.getResources().getString(R.string.press_back_again), MethodHelper.MESSAGE);
                back_pressed = System.currentTimeMillis();
            } else getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the fragment for position from the fragments array, applies the bundle as its
     * arguments, and replaces the container content under a tag equal to the class's simple name.
     * The transaction is posted to the main-thread handler, so it runs after the current callback
     * returns, while the drawer is closed at once. commitAllowingStateLoss keeps the call from
     * throwing after the activity has saved its state, though such a transaction is not kept in
     * that saved state. A position outside 0 to 40 throws inside the posted task.
     */
    public void createFragment(final int position, final Bundle bundle) {
        final Runnable task = new Runnable() {
            @Override public void run() {

                Fragment fragment = null;
                try {
                    fragment = (Fragment) fragments[position].newInstance();
                    if (bundle != null) fragment.setArguments(bundle);
                } catch (InstantiationException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
                mFT = getSupportFragmentManager().beginTransaction();
                mFT.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                mFT.replace(R.id.container, fragment, (fragments[position].getSimpleName()));
                // The main menu is not added to the back stack
                if (position != 27) mFT.addToBackStack(null);
                mFT.commitAllowingStateLoss();
            }
        };
        // Run the task
        sHandler.post(task);

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Same flow as the other overload, but the fragment is created from frag. position still
     * chooses the tag from the fragments array and decides whether the transaction goes on the
     * back stack, so callers pass both.
     */
    public void createFragment(final int position, final Class frag, final Bundle bundle) {
        final Runnable task = new Runnable() {
            @Override public void run() {

                Fragment fragment = null;
                try {
                    fragment = (Fragment) frag.newInstance();
                    if (bundle != null) fragment.setArguments(bundle);
                } catch (InstantiationException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
                mFT = getSupportFragmentManager().beginTransaction();
                mFT.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                mFT.replace(R.id.container, fragment, (fragments[position].getSimpleName()));
                // The main menu is not added to the back stack
                if (position != 27) mFT.addToBackStack(null);
                mFT.commitAllowingStateLoss();
            }
        };
        // Run the task
        sHandler.post(task);

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Ignores the clicked company: it opens a fixed web address in the browser, then closes the
     * drawer if it is open.
     */
    @Override
    public void onClick(Company object) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.example"));
        startActivity(browserIntent);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Maps each of the user's own companies to its projects. LinkedHashMap keeps insertion order,
     * so the drawer's groups follow the order of mMyCompaniesList.
     */
    private void setDataToDrawer() {
        LinkedHashMap<Company, List<Company.Project>> companies = new LinkedHashMap<>();
        for (int i = 0; i < mMyCompaniesList.size(); i++) {
            companies.put(mMyCompaniesList.get(i), mMyCompaniesList.get(i).getProjects());
        }

        mExpandedListView.setAdapter(new ThreeLevelListAdapter(mActivity,mListHeader,mMyCompaniesList,companies,mExpandedListView,this));
    }

    /**
     * Asks the server for the user's access level in projectId and opens the main menu from the
     * response. On success the body becomes the accessLevel argument and fullAccess is set to
     * false. Unsuccessful responses other than 404 show the code-100 dialog when the body is null,
     * or otherwise go to MethodHelper.handleFailed. Network failures go to handleError and open no
     * screen.
     */
    public AccessLevel getAccessLevelByProjectId(String projectId){
        accessLevel = new AccessLevel();
        ApiUtils.getAPIService().getAccessLevelByProjectIdAndTokenUserId(projectId,ValueKeeper.getToken(mActivity)).enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(Call<AccessLevel> call, Response<AccessLevel> response) {
                if(response.isSuccessful()){
                    accessLevel = response.body();
                    mArgs.putSerializable("accessLevel",accessLevel);
                    mArgs.putBoolean("fullAccess",false);
                    createFragment(MAIN_MENU, mArgs);
                }else if(response.code() != 404 && response.body() == null){
                    new AlertDialog.Builder(mActivity)
                            .setMessage(getString(R.string.error_with_code_,"100"))
                            .setPositiveButton(R.string.ok,(dialog, which) -> {
                                // OK ends the whole process through System.exit; the other button
                                // dials a fixed number.
                                System.exit(0);
                            })
                            .setNegativeButton(R.string.call,(dialog, which) -> {
                                MethodHelper.dial(mActivity,"03100000000");
                            })
                            .show();
                }else if(response.code() != 404 ){
                    MethodHelper.handleFailed(mActivity,response);

                }else {
                    // A 404 opens the main menu with fullAccess true, and the accessLevel argument
                    // stays as initializeFields set it.
                    mArgs.putBoolean("fullAccess",true);
                    createFragment(MAIN_MENU, mArgs);
                }
            }

            @Override
            public void onFailure(Call<AccessLevel> call, Throwable t) {
                MethodHelper.handleError(mActivity,t);
            }
        });
        // Returns the new empty AccessLevel assigned at the start, because the response arrives
        // later. The server result reaches the rest of the app only through mArgs and the main
        // menu fragment.
        return accessLevel;
    }

    /**
     * Pairs each title in items with the icon at the same index of the drawerIcons array, so the
     * two must line up. getResourceId gives 0 where the array has no entry at that position.
     */
    private class FixDrawerItemsAdapter extends BaseAdapter {

        private TypedArray icons;
        private List<String> items;
        private Context mContext;

        public FixDrawerItemsAdapter(List<String> items, Context context) {
            this.items = items;
            this.mContext = context;
            icons = mContext.getResources().obtainTypedArray(R.array.drawerIcons);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created on every call, but for a recycled row it is replaced by the one
            // stored in the row's tag. So the child views are looked up only once per inflated
            // row.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_drawer, null);
                viewHolder.mImageViewIcon = (ImageView) convertView.findViewById(R.id.ItemIcon);
                viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.itemTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTextViewTitle.setText(items.get(position));
            viewHolder.mImageViewIcon.setImageResource(icons.getResourceId(position, 0));
            FontHelper.applyTypefaceToAll(convertView, FontHelper.getTypeFace(mContext));
            return convertView;
        }

        private class ViewHolder {
            private ImageView mImageViewIcon;
            private TextView mTextViewTitle;
        }
    }
    // 101 requests the yearly payment, 100 the monthly one
    public void showPaymentSelectionDialog(){
        Dialogs.showDialog(mActivity, mActivity.getResources().getString(R.string.select_paying_type),
                mActivity.getResources().getString(R.string.yearly),mActivity.getResources().getString(R.string.monthly),() -> getPaymentAddress(101),
                () -> getPaymentAddress(100),true).show();
    }
    /**
     * Fetches the company's payment status and opens FragmentPurchase with the status, the company
     * id, its user count and monthlyPrice, with main set to 1. This transaction uses commit, so
     * unlike createFragment it throws if the activity's state has already been saved. On an
     * unsuccessful response or a failure, it hands ApiUtils.retry a Runnable that calls this
     * method again for the same company.
     */
    public void getCompanyDetails(final Company company) {
        ApiUtils.getAPIService().getCompanyPaymentStatus(company.getId(),ValueKeeper.getToken(this)).enqueue(new Callback<CompanyStatus>() {
            @Override
            public void onResponse(Call<CompanyStatus> call, Response<CompanyStatus> response) {
                if (response.isSuccessful()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentPurchase fragmentPurchase = new FragmentPurchase();
                    Bundle bundle = new Bundle();
                    bundle.putInt("main",1);
                    bundle.putSerializable("companyStatus",response.body());
                    bundle.putString("companyId",company.getId());
                    bundle.putInt("countUserCompany",company.getUserCount());
                    bundle.putDouble("price",monthlyPrice);
                    fragmentPurchase.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container,fragmentPurchase)
                            .addToBackStack(null)
                            .commit();
                } else {
                    String error = ApiUtils.getError(ActivityMain.this, response);
                    ApiUtils.retry(ActivityMain.this, error, new Runnable() {
                        @Override
                        public void run() {
                            getCompanyDetails(company);
                        }
                    }, null);
                }
            }

            @Override
            public void onFailure(Call<CompanyStatus> call, Throwable t) {
                String error = ApiUtils.getError(ActivityMain.this, t);
                ApiUtils.retry(ActivityMain.this, error, new Runnable() {
                    @Override
                    public void run() {
                        getCompanyDetails(company);
                    }
                }, null);
            }
        });
    }


    /**
     * Posts the JSON from getPaymentDetailsAsJson and, on success, opens ActivityPayment with the
     * response body as its address extra. If building the JSON fails, the error is logged and no
     * request is sent.
     */
    private void getPaymentAddress(int duration) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), getPaymentDetailsAsJson(duration));

            ApiUtils.getAPIService().getPaymentLink(requestBody,ValueKeeper.getToken(mActivity)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        mActivity.startActivity(new Intent(mActivity, ActivityPayment.class).putExtra("address", response.body()));
                    } else
                        MethodHelper.handleFailed(mActivity, response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    MethodHelper.handleError(mActivity, t);
                }
            });
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * duration 100 sends Cost 2500; any other value, 101 included, sends 20000. Email is a fixed
     * literal, and Mobile carries the saved user name.
     */
    private String getPaymentDetailsAsJson(int duration) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if(duration ==  100)
            jsonObject.put("Cost", 2500);
        else
            jsonObject.put("Cost", 20000);
        jsonObject.put("Email", "a.b@c.com");
        jsonObject.put("Mobile", ValueKeeper.getUserName(mActivity));
        return jsonObject.toString();
    }

    /**
     * Sends the installed version code and keeps the returned Version for the dialog. The loading
     * indicator is hidden as soon as any response arrives.
     */
    private void checkForceUpdate(String version) {
        MessageBox.showLoading(mActivity,"","",true);
        ApiUtils.getAPIService().getLastVersion(version).enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    apkVersion = response.body();
                        // The dialog shows when a Version came back and either no update prompt
                        // has been shown yet or the update is forced. For example, once the flag
                        // is set, a non-forced version shows nothing, while a forced one shows the
                        // dialog on every check.
                        if (apkVersion != null && (!ValueKeeper.isUpdateDilaogShown() || apkVersion.getIsForce()))
                            showDialogForceUpdate();
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    //get versionCode of the installed package
    private String getCurrentVersionOfApp() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //show update dialog; it cannot be dismissed when the update is forced
    private void showDialogForceUpdate() {
        // The positive title is empty and its callback null, so the download runs from the
        // negative button, which is labelled update.
        showDialog(mActivity,
                apkVersion.getIsForce() ? getString(R.string.new_version_exist_force_update) : getString(R.string.new_version_exist_please_update),"",
                mActivity.getResources().getString(R.string.update), null,
                () -> {
                    new DownloadAPK(mActivity).downloadFile(apkVersion.getUrl());
                },
                apkVersion.getIsForce()).show();
        // Set after every showing, forced or not; this flag is what later suppresses non-forced
        // prompts.
        ValueKeeper.setUpdateDilaogShown(true);
    }

    /**
     * Builds the dialog from the dlg_dialog layout but does not show it. The buttons only run
     * their callbacks, a null callback doing nothing, and neither button dismisses the dialog.
     * When isForce is true, back presses and outside taps cannot close it either.
     */
    private AlertDialog showDialog(Activity activity, String message, String positiveTitle, String negativeTitle,
                                   Runnable positiveCallBack, Runnable negativeCallBack, boolean isForce) {
        View view = View.inflate(activity, R.layout.dlg_dialog, null);
        Button buttonPositive = (Button) view.findViewById(R.id.button_positive),
                buttonNegative = (Button) view.findViewById(R.id.button_negative);
        TextView txtvMessage = (TextView) view.findViewById(R.id.textViewMessage);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        txtvMessage.setText(message);
        buttonPositive.setText(positiveTitle);
        buttonNegative.setText(negativeTitle);
        buttonNegative.setOnClickListener(view1 -> {
            if (negativeCallBack != null) negativeCallBack.run();
        });
        buttonPositive.setOnClickListener(view1 -> {
            if (positiveCallBack != null) positiveCallBack.run();
        });
        alertDialog.setView(view);
        AlertDialog dlg = alertDialog.create();
        dlg.setCanceledOnTouchOutside(!isForce);
        dlg.setCancelable(!isForce);
        FontHelper.applyTypefaceToAll(view,activity);
        return dlg;
    }

    /**
     * Sets only the first title row; clearPageTitles empties both rows when a screen leaves.
     */
    public void setPageTitle(String title) {
        mTextViewTitle.setText(title);
    }

    // The toolbar's two rows of page titles (activity_main.xml)
    private void clearPageTitles() {
        // Every child of each row's parent is cast to TextView, so a child of any other view type
        // there throws ClassCastException.
        for (int row : new int[]{R.id.lblPageTitle, R.id.text_view_title}) {
            ViewGroup titles = (ViewGroup) findViewById(row).getParent();
            for (int i = 0; i < titles.getChildCount(); i++)
                ((TextView) titles.getChildAt(i)).setText("");
        }
    }

    /**
     * Shows a loading indicator and stores the price on success. On an unsuccessful or empty
     * response, or a failure, it hides the indicator and asks ApiUtils.retry, whose Runnable runs
     * this whole method again, indicator included.
     */
    private void getMonthlyPrice() {
        MessageBox.showLoading(this,"","",true);
        ApiUtils.getAPIService().getMonthlyPrice(ValueKeeper.getToken(this)).enqueue(new Callback<Price>() {
            @Override
            public void onResponse(Call<Price> call, Response<Price> response) {
                MessageBox.hideLoading(ActivityMain.this);
                if(response.isSuccessful() && response.body() != null) {
                    mPrice = response.body();
                    // Passes through intValue() before widening, so the stored monthly price is
                    // always a whole number.
                    monthlyPrice = (double) mPrice.amount.intValue();
                } else {
                    String error = ApiUtils.getError(ActivityMain.this, response);
                    ApiUtils.retry(ActivityMain.this, error, new Runnable() {
                        @Override
                        public void run() {
                            getMonthlyPrice();
                        }
                    }, null);
                }
            }

            @Override
            public void onFailure(Call<Price> call, Throwable t) {
                MessageBox.hideLoading(ActivityMain.this);
                String error = ApiUtils.getError(ActivityMain.this, t);
                ApiUtils.retry(ActivityMain.this, error, new Runnable() {
                    @Override
                    public void run() {
                        getMonthlyPrice();
                    }
                }, null);
            }
        });
    }
}
