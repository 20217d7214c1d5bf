/*
 * Shows a project's information menu: a two-column grid of sections, each present only when the
 * user's access level grants it and labelled with a count from the server's badge data for the
 * chosen report date. On creation it reads the project, date and optional access level from the
 * fragment arguments. If no access level was passed, it fetches one and then the badges; otherwise
 * it fetches the badges directly. Only a successful badge response builds the grid. Picking a new
 * date, copying reports over a date range, or retrying after an error fetches the badges again and
 * rebuilds the list. Tapping a cell writes the current project, access level and date back into
 * the arguments bundle and asks the hosting main activity to open the matching screen.
 */
package com.mellavex.fragments.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.fragments.add.FragAddWeather;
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
import com.mellavex.fragments.lists.FragListStaff;
import com.mellavex.fragments.lists.FragListTools;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Badge;
import com.mellavex.models.MenuItem;
import com.mellavex.tools.DateRangeSelectionDialog;
import com.mellavex.tools.Downloader;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.ItemType;
import com.mellavex.tools.MessageBox;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.RecyclerViewItemClick;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.mellavex.tools.Utils;
import com.mellavex.tools.ValueKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment behind the information menu; its hosting activity must be ActivityMain, because several
 * methods cast the activity to that class.
 */
public class FragMenuInformation extends Fragment {

    /**
     * Set in initializeFields and used for every resource, toast and dialog, so initializeFields
     * must run before anything else touches it.
     */
    private Activity mActivity;
    private RecyclerView mRecyclerViewMenu;
    private TextView mTextViewProjectName;
    private Button mButtonDate;
    private ImageButton mButtonReportPDF;
    /**
     * The fragment's own arguments bundle. Values are read from it at start-up, getAccessLevel and
     * selectItem write back into it, and selectItem hands it on to the next screen.
     */
    private Bundle args;
    /**
     * Gregorian date string for the reports being viewed. It starts from the arguments and is
     * replaced by setDate. Badge, PDF and copy refreshes read the field at call time, so they
     * always use the latest pick.
     */
    private String reportDate;
    /**
     * Rebuilt by fillMenu and shared with the adapter, so a clicked adapter position indexes
     * straight into this list in selectItem.
     */
    private ArrayList<MenuItem> mMenuItemsList = new ArrayList<>();
    private Adapter mRecyclerAdapter;
    /**
     * Last successful badge response; getMenuTitlesList reads one count per section from it, and
     * it is assigned just before fillMenu runs.
     */
    private Badge mBadge;
    /**
     * Per-section permissions; while null, the menu list comes out empty and onCreateView fetches
     * it from the server.
     */
    private AccessLevel mAccessLevel;
    /**
     * Copied from the arguments in initializeFields and written back by selectItem, so each opened
     * screen gets the values this menu started with.
     */
    private String companyId, projectId, projectName;
    /**
     * Installer location downloaded by downloadPDFReader.
     */
    private static final String PDF_APP_URL = "https://downloads.example/pdf.apk";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_information_menu2, container, false);
        // Must come first: it sets mActivity, args, reportDate and mAccessLevel, which every
        // following line depends on.
        initializeFields(view);
        ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.GONE);
        // Without an access level there is nothing to build the menu from, so getAccessLevel
        // fetches it and then requests the badges itself; otherwise the badges are requested right
        // away.
        if (mAccessLevel == null) {
            getAccessLevel();
        } else {
            getBadges(reportDate);
            // Reads the level back from the arguments, the same object initializeFields stored in
            // mAccessLevel; only user type 1 keeps the PDF report button.
            int type = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();
            if (type != 1)
                mButtonReportPDF.setVisibility(View.GONE);
            else
                mButtonReportPDF.setVisibility(View.VISIBLE);
        }

        mButtonDate.setOnClickListener(v -> setDate());
        // The lambda reads reportDate when clicked, so the PDF is requested for the date currently
        // shown on the date button.
        mButtonReportPDF.setOnClickListener(v -> getPdfReports(reportDate));

        view.findViewById(R.id.imageButton_copy).setOnClickListener(v -> showDateRangeSelectionDialog());

        // Applies the app typeface to the whole inflated tree; cells added later by the adapter
        // get it separately in the view holder.
        FontHelper.applyTypefaceToAll(view, FontHelper.getTypeFace(mActivity));
        return view;
    }

    /**
     * Lets the user pick a range and sends it as a JSON object with FromDate and ToDate keys to
     * the copy request.
     */
    private void showDateRangeSelectionDialog() {
        DateRangeSelectionDialog.init(mActivity,
                (fromDate, toDate) -> {
                    try {
                        doCopyReportsFromDateToDate(new JSONObject()
                                .put("FromDate", fromDate)
                                .put("ToDate", toDate)
                                .toString()
                        );
                    } catch (Exception e) {
                        // If building the JSON throws, the error is only logged and no copy
                        // request is sent.
                        e.printStackTrace();
                    }
                })
                .show();
    }

    /**
     * Posts the raw JSON body for the project id kept in ValueKeeper, with the user token.
     */
    private void doCopyReportsFromDateToDate(String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        ApiUtils.getAPIService().copyReportFromDateToDate(ValueKeeper.getProjectId(mActivity), requestBody,
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    MethodHelper.showToast(mActivity, "کپی گزارش با موفقیت انجام شد", Toast.LENGTH_LONG);
                    // Re-fetches badges for the current date so the counts include the copied
                    // reports.
                    getBadges(reportDate);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Downloads the given address with Downloader and hands the resulting local path to the PDF
     * opener.
     */
    private void downloadFile(String url) {
        Downloader.init(mActivity, url, new Downloader.OnDownloadComplete() {
            @Override
            public void onComplete(String result) {
                Utils.openPDFFile(mActivity, result);
            }

            @Override
            public void onFailed(Throwable e) {
                // Wrapped in runOnUiThread so the toast is shown on the main thread whichever
                // thread reports the failure.
                mActivity.runOnUiThread(() -> MethodHelper.showToast(mActivity, getString(R.string.error_in_download_file), Toast.LENGTH_SHORT));
            }

            @Override
            public void onCanceled() {

            }
        }).start();
    }

    /**
     * Offers to download a PDF reader. The dialog cannot be dismissed by tapping outside it, so
     * the user must answer yes or no.
     */
    private void showPDFReaderDownloadDialog() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.your_device_cannot_view_pdf_files)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    downloadPDFReader();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Downloads the installer from PDF_APP_URL, reports the outcome with a toast, and on success
     * installs the package from the downloaded path.
     */
    private void downloadPDFReader() {
        Downloader.init(mActivity, PDF_APP_URL, new Downloader.OnDownloadComplete() {

            @Override
            public void onComplete(String result) {
                Utils.showToast(mActivity, Utils.Type.SUCCESS, Utils.Duration.SHORT, R.string.download_completed);
                Utils.installAPK(mActivity, result);
            }

            @Override
            public void onFailed(Throwable e) {
                Utils.showToast(mActivity, Utils.Type.ERROR, Utils.Duration.SHORT, R.string.error_in_download_file);
            }

            @Override
            public void onCanceled() {
                Utils.showToast(mActivity, Utils.Type.INFO, Utils.Duration.SHORT, R.string.download_canceled);

            }
        }).start();
    }

    /**
     * Rebuilds the grid from scratch: the list is refilled, and a new adapter is created so its
     * funds and finance flags are recomputed for the new list.
     */
    private void fillMenu() {
        mMenuItemsList.clear();
        mMenuItemsList.addAll(getMenuTitlesList());
        mRecyclerAdapter = new Adapter(mMenuItemsList, true);
        // The adapter reports a position, and selectItem looks it up in mMenuItemsList, the same
        // list the adapter shows.
        mRecyclerAdapter.setItemClick(this::selectItem);

        // The grid has two spans per row. The lookup below turns view type 0 into a full-row cell
        // (2 spans) and any other type into a half-row cell (1 span).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mRecyclerAdapter.getItemViewType(position);
                return viewType != 0 ? 1 : 2;
            }
        });

        mRecyclerViewMenu.setLayoutManager(gridLayoutManager);
        mRecyclerViewMenu.setAdapter(mRecyclerAdapter);
    }

    /**
     * Fetches the user's permissions for the project id in the arguments, behind a loading dialog.
     * On success the level is stored in both the field and the arguments, so screens opened later
     * receive it.
     */
    private void getAccessLevel() {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getAccessLevelByProjectIdAndTokenUserId(
                args.getString("projectId"),
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<AccessLevel>() {
            @Override
            public void onResponse(Call<AccessLevel> call, Response<AccessLevel> response) {
                MessageBox.hideLoading(mActivity, true);
                if (response.isSuccessful()) {
                    mAccessLevel = response.body();
                    args.putSerializable("accessLevel", mAccessLevel);
                    // Repeats the PDF button rule from onCreateView: only user type 1 sees it.
                    int type = ((AccessLevel) args.getSerializable("accessLevel")).getUserType();
                    if (type != 1)
                        mButtonReportPDF.setVisibility(View.GONE);
                    else
                        mButtonReportPDF.setVisibility(View.VISIBLE);
                    // Badges are requested only after the access level is known, because the menu
                    // list is built from both.
                    getBadges(reportDate);
                } else {
                    // A 404 is not reported as a failure; instead fullAccess is recorded as true
                    // in the arguments, and no badge request follows from here.
                    if (response.code() != 404)
                        MethodHelper.handleFailed(mActivity, response);
                    else
                        args.putBoolean("fullAccess", true);
                }
            }

            @Override
            public void onFailure(Call<AccessLevel> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Builds one MenuItem per granted section, in a fixed order. Each carries its title, an icon
     * from info_menu_icons, the fragment class to open, the section's count from mBadge, and the
     * ItemType that selectItem switches on.
     */
    private ArrayList<MenuItem> getMenuTitlesList() {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        // Icon indexes are fixed per section rather than taken from list position. For example, if
        // staff is not granted, the tools item still uses index 4.
        TypedArray drawables = mActivity.getResources().obtainTypedArray(R.array.info_menu_icons);

        // With no access level the list stays empty, and the grid shows no cells.
        if (mAccessLevel != null) {
            if (mAccessLevel.getWeatherAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.weather), true,
                        FragAddWeather.class, drawables.getResourceId(0, 0), mBadge.getWeather(), ItemType.WEATHER));
            if (mAccessLevel.getContructorAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.contructor), true,
                        FragListContructor.class, drawables.getResourceId(1, 0), mBadge.getContructors(),ItemType.CONTRACTOR));
            if (mAccessLevel.getDailyWorkerAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.daily_worker), true,
                        FragListDailyWorker.class, drawables.getResourceId(2, 0), mBadge.getDailyWorker(),ItemType.DAILY_WORKER));
            if (mAccessLevel.getStaffAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.staff), true,
                        FragListStaff.class, drawables.getResourceId(3, 0), mBadge.getStaffs(),ItemType.STAFF));
            if (mAccessLevel.getToolAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.tool), true,
                        FragListTools.class, drawables.getResourceId(4, 0), mBadge.getTools(),ItemType.TOOLS));
            if (mAccessLevel.getMaterialAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.material), true,
                        FragListMaterials.class, drawables.getResourceId(5, 0), mBadge.getMaterials(),ItemType.MATERIAL));
            if (mAccessLevel.getPictureAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.images), true,
                        FragListImage.class, drawables.getResourceId(6, 0), mBadge.getPictures(),ItemType.PICTURES));
            if (mAccessLevel.getSessionAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.meeting), true,
                        FragListMeetings.class, drawables.getResourceId(7, 0), mBadge.getSeassion(),ItemType.SESSIONS));
            if (mAccessLevel.getProblemAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.problems), true,
                        FragListProblems.class, drawables.getResourceId(8, 0), mBadge.getProblems(),ItemType.PROBLEMS));
            if (mAccessLevel.getProgressAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.progress), true,
                        FragListProgress.class, drawables.getResourceId(10, 0), mBadge.getProgress(),ItemType.PROGRESS));
            if (mAccessLevel.getLetterAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.letters), true,
                        FragListLetters.class, drawables.getResourceId(13, 0), mBadge.getLetters(),ItemType.LETTERS));
            if (mAccessLevel.getEffectiveActionAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.effective_actions), true,
                        FragListEffectiveActions.class, drawables.getResourceId(11, 0), mBadge.getEffectiveActions(),ItemType.EFFECTIVE_ACTIONS));
            if (mAccessLevel.getFundPaymentAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.funds_payment_title), true,
                        FragListFundsPayment.class, drawables.getResourceId(9, 0), mBadge.getFundsPayments(),ItemType.FUNDS_PAYMENT));
            if (mAccessLevel.getProjectsFinanceInfoAccess())
                menuItems.add(new MenuItem(mActivity.getString(R.string.finance_info), true,
                        FragListProjectFinanceInfo.class, drawables.getResourceId(10, 0), mBadge.getProjectsfinanceInfo(),ItemType.FINANCE_INFO));
            if(mAccessLevel.getOperationLicense()){
                menuItems.add(new MenuItem(mActivity.getString(R.string.license), true,
                    FragListLicenses.class, drawables.getResourceId(14, 0), mBadge.getOperationLicense(),ItemType.LICENSE));
            }
        }

        return menuItems;
    }

    /**
     * Collects views and starting values from the arguments. The date button shows a Persian
     * conversion of reportDate when the phone language is fa, and the raw Gregorian string
     * otherwise.
     */
    private void initializeFields(View view) {
        mActivity = getActivity();
        mRecyclerViewMenu = view.findViewById(R.id.recycler_view_menu);
        mTextViewProjectName = view.findViewById(R.id.text_view_project_name_title);
        mButtonDate = view.findViewById(R.id.button_date);
        mButtonReportPDF = view.findViewById(R.id.imageButton_pdf);
        args = getArguments();
        reportDate = args.getString("reportDate");
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
            mButtonDate.setText(MethodHelper.convertGregDateToPersian(reportDate));
        else
            mButtonDate.setText(reportDate);
        ((TextView) mActivity.findViewById(R.id.base_textView_title)).setText(mActivity.getString(R.string.info_menu));
        mTextViewProjectName.setText(args.getString("projectName"));
        companyId = getArguments().getString("companyId");
        projectId = getArguments().getString("projectId");
        projectName = getArguments().getString("projectName");
        // May be null when the caller passed no access level; onCreateView treats that as the
        // signal to fetch it.
        mAccessLevel = (AccessLevel) getArguments().getSerializable("accessLevel");
        ((ActivityMain) mActivity).mImageButtonVerify.setVisibility(View.GONE);
        // Starts with an empty list; the grid is only filled once a badge response arrives.
        mMenuItemsList = new ArrayList<>();
    }

    /**
     * Opens a date picker. Future dates are rejected with a toast and leave reportDate unchanged.
     */
    private void setDate() {
        DateSelectorDialog dateSelectorDialog = DateSelectorDialog.newInstance(null, null, null);
        dateSelectorDialog.show(getFragmentManager(), "");
        dateSelectorDialog.setOnDatePicked(date -> {
            if (!MethodHelper.IsFutureDate(date)) {
                // Converts the picked date to the Gregorian string form that the requests and the
                // next screens expect.
                reportDate = MethodHelper.setDateToGregDateString(date);
                mButtonDate.setText("");
                if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                    mButtonDate.setText(MethodHelper.convertGregDateToPersian(reportDate, "/"));
                else
                    mButtonDate.setText(reportDate);

                // Counts depend on the date, so the badges are fetched again and the grid is
                // rebuilt.
                getBadges(reportDate);
            } else
                MethodHelper.showToast(mActivity, mActivity.getResources().getString(R.string.not_access_to_set_report_for_future), Toast.LENGTH_SHORT);

        });

    }

    /**
     * Requests per-section counts for the stored project and the given date, behind a loading
     * dialog. A successful response stores mBadge and rebuilds the menu. Any other response or
     * failure offers retry or cancel: retry repeats the request with the current reportDate, and
     * cancel pops the back stack to leave this screen.
     */
    private void getBadges(String date) {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getBadges(
                ValueKeeper.getProjectId(mActivity),
                date,
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<Badge>() {
            @Override
            public void onResponse(Call<Badge> call, Response<Badge> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    mBadge = response.body();
                    fillMenu();
                } else {
                    // The error box is skipped when the activity is finishing, since there is no
                    // screen left to show it on.
                    if (!mActivity.isFinishing())
                        MessageBox.show(mActivity,
                                mActivity.getResources().getString(R.string.error),
                                mActivity.getResources().getString(R.string.error_in_getting_data),
                                MessageBox.MessageBoxButtons.retryCancel,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getBadges(reportDate);
                                    }
                                },
                                () -> ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack(),
                                null);
                }
            }

            @Override
            public void onFailure(Call<Badge> call, Throwable t) {
                MessageBox.hideLoading(mActivity);
                // On a transport failure the guard is whether this fragment is still attached,
                // rather than whether the activity is finishing.
                if (isAdded())
                    MessageBox.show(mActivity,
                            mActivity.getResources().getString(R.string.error),
                            mActivity.getResources().getString(R.string.error_in_getting_data),
                            MessageBox.MessageBoxButtons.retryCancel,
                            new Runnable() {
                                @Override
                                public void run() {
                                    getBadges(reportDate);

                                }
                            },
                            () -> ((ActivityMain) mActivity).getSupportFragmentManager().popBackStack(),
                            null);
            }
        });
    }

    /**
     * Writes the current values into the shared arguments bundle and opens the clicked section
     * through ActivityMain.createFragment, passing the numeric code for that section.
     */
    private void selectItem(int position) {
        args.putString("companyId", companyId);
        args.putString("projectId", projectId);
        args.putString("projectName", projectName);
        args.putSerializable("accessLevel", mAccessLevel);
        // Passes the date picked on this menu, not the one the fragment was opened with, so the
        // opened list shows the same day.
        args.putString("reportDate", reportDate);

        // The screen code follows the item, as entries the user has no access to are left out.
        switch (mMenuItemsList.get(position).getItem()) {
            case WEATHER:
                ((ActivityMain) mActivity).createFragment(13, mMenuItemsList.get(position).getFragment(), args);
                break;
            case CONTRACTOR:
                ((ActivityMain) mActivity).createFragment(4, mMenuItemsList.get(position).getFragment(), args);
                break;

            case DAILY_WORKER:
                ((ActivityMain) mActivity).createFragment(5, mMenuItemsList.get(position).getFragment(), args);
                break;
            case STAFF:
                ((ActivityMain) mActivity).createFragment(11, mMenuItemsList.get(position).getFragment(), args);
                break;

            case TOOLS:
                ((ActivityMain) mActivity).createFragment(12, mMenuItemsList.get(position).getFragment(), args);
                break;
            case MATERIAL:
                ((ActivityMain) mActivity).createFragment(9, mMenuItemsList.get(position).getFragment(), args);
                break;

            case PICTURES:
                ((ActivityMain) mActivity).createFragment(19, mMenuItemsList.get(position).getFragment(), args);
                break;
            case SESSIONS:
                ((ActivityMain) mActivity).createFragment(18, mMenuItemsList.get(position).getFragment(), args);
                break;

            case PROBLEMS:
                ((ActivityMain) mActivity).createFragment(29, mMenuItemsList.get(position).getFragment(), args);
                break;
            case FUNDS_PAYMENT:
                ((ActivityMain) mActivity).createFragment(7, mMenuItemsList.get(position).getFragment(), args);
                break;
            case FINANCE_INFO:
                ((ActivityMain) mActivity).createFragment(10, mMenuItemsList.get(position).getFragment(), args);
                break;
            case PROGRESS:
                ((ActivityMain) mActivity).createFragment(32, mMenuItemsList.get(position).getFragment(), args);
                break;
            case LETTERS:
                ((ActivityMain) mActivity).createFragment(33, mMenuItemsList.get(position).getFragment(), args);
                break;
            case EFFECTIVE_ACTIONS:
                ((ActivityMain) mActivity).createFragment(36, mMenuItemsList.get(position).getFragment(), args);
                break;
            case LICENSE:
                ((ActivityMain) mActivity).createFragment(39, mMenuItemsList.get(position).getFragment(), args);
                break;
        }

    }

    /**
     * Asks the server for the PDF report of the given date, then downloads and opens the file it
     * points to.
     */
    private void getPdfReports(String date) {
        MessageBox.showLoading(mActivity, "", "", true);
        ApiUtils.getAPIService().getPdfReport(ValueKeeper.getProjectId(mActivity), date,
                ValueKeeper.getToken(mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MessageBox.hideLoading(mActivity);
                if (response.isSuccessful()) {
                    String pdfFilePath = null;
                    try {
                        // The body is read as text with every double quote removed. For example, a
                        // JSON string body "files/r.pdf" becomes files/r.pdf before it is used as
                        // the download address.
                        pdfFilePath = response.body().string().replaceAll("\"", "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    downloadFile(pdfFilePath);
                } else
                    MethodHelper.handleFailed(mActivity, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MethodHelper.handleError(mActivity, t);
            }
        });
    }

    /**
     * Binds MenuItems to grid cells. It shows each cell's count, draws a divider on the funds
     * payment and finance cells, and decides per position whether a cell spans the whole row.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<MenuItem> mItems;
        private boolean showBadge;
        private RecyclerViewItemClick itemClick;
        private boolean hasFundsPayment, hasFinanceInfo;

        Adapter(List<MenuItem> items, boolean showBadge) {
            mItems = items;
            this.showBadge = showBadge;
            // Computed once from the list given to the constructor; fillMenu builds a new adapter
            // on every rebuild, so the flags match the list in use.
            hasFundsPayment = hasItem(ItemType.FUNDS_PAYMENT);
            hasFinanceInfo = hasItem(ItemType.FINANCE_INFO);
        }

        @NonNull
        @Override
        public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(parent.getContext(), R.layout.info_menu_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull Adapter.ViewHolder holder, int position) {
            holder.title.setText(mItems.get(holder.getAdapterPosition()).getName());
            holder.icon.setImageResource(mItems.get(holder.getAdapterPosition()).getIcon());
            // When showBadge is false, the count view keeps whatever visibility the layout gives
            // it; fillMenu always passes true.
            if (showBadge) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(String.valueOf(mItems.get(holder.getAdapterPosition()).getUnverifiedCount()));
            }

            MenuItem item = mItems.get(holder.getAdapterPosition());

            // Only the funds payment and finance info cells turn their divider on.
            if (item.getItem() == ItemType.FINANCE_INFO || item.getItem() == ItemType.FUNDS_PAYMENT)
                holder.divider.setVisibility(View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so an adapter without items draws nothing.
            return mItems == null ? 0 : mItems.size();
        }

        // 0 makes the item span the whole row, 1 puts it in one of two columns
        @Override
        public int getItemViewType(int position) {
            int size = mItems.size();
            int lastPosition = size - 1;
            int oneBeforLastPosition = lastPosition - 1;
            int twoBeforLastPosition = lastPosition - 2;
            int viewType = 1;

            if (mItems != null) {
                // With both finance sections present, those two cells stay half width and share a
                // row, and only the cell at size-3 spans the whole row, and only when size is odd.
                // For example, with 7 items whose last two are funds and finance, positions 0 to 3
                // fill two rows, position 4 takes a full row, and positions 5 and 6 share the last
                // row.
                if (hasFundsPayment && hasFinanceInfo) {
                    if (mItems.get(position).getItem() == ItemType.FINANCE_INFO || mItems.get(position).getItem() == ItemType.FUNDS_PAYMENT)
                        viewType = 1;
                    else {

                        if (position == twoBeforLastPosition) {
                            if (size % 2 == 0)
                                viewType = 1;
                            else
                                viewType = 0;
                        } else {
                            viewType = 1;
                        }
                    }
                } else if (hasFundsPayment || hasFinanceInfo) {
                    if (mItems.get(position).getItem() == ItemType.FINANCE_INFO || mItems.get(position).getItem() == ItemType.FUNDS_PAYMENT)
                        viewType = 0;
                    else {
                        if (position == oneBeforLastPosition) {
                            if (size % 2 == 0)
                                viewType = 0;
                            else
                                viewType = 1;
                        } else {
                            viewType = 1;
                        }
                    }
                }
            }

            return viewType;
        }

        /**
         * The listener is read at click time, so it can be set after construction; fillMenu sets
         * it immediately after creating the adapter.
         */
        void setItemClick(RecyclerViewItemClick itemClick) {
            this.itemClick = itemClick;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView badge;
            private ImageView icon;
            private View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text_view_title);
                badge = itemView.findViewById(R.id.text_view_count);
                icon = itemView.findViewById(R.id.image_view_icon);
                divider = itemView.findViewById(R.id.divider);
                // Reports the holder's current adapter position. If no listener has been set, the
                // click is ignored.
                itemView.setOnClickListener(v -> {
                    if (itemClick != null) {
                        itemClick.onClick(getAdapterPosition());
                    }
                });

                // Each cell is inflated on its own, outside the fragment's tree styled in
                // onCreateView, so the typeface has to be applied here too.
                FontHelper.applyTypefaceToAll(itemView, mActivity);
            }
        }

        /**
         * Linear scan that stops at the first item of the given type; an empty list gives false.
         */
        private boolean hasItem(ItemType itemType) {
            for (MenuItem item : mItems) {
                if (item.getItem() == itemType) {
                    return true;
                }
            }
            return false;
        }
    }

}
