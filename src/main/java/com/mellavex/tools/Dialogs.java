/*
 * Static helpers that build Android AlertDialogs: a read-only detail view for each project record
 * type, where an unverified record gets a check button that runs a caller callback and closes the
 * dialog. There is also a yes/no prompt, a date-range picker that opens the total-costs chart, an
 * account-expired prompt and a profile form posted through the Retrofit API service. Every builder
 * except accountExpiredDialog writes the shared static builder and dialog fields, and click
 * listeners dismiss through dialog. showDetail and showUserDetail show their dialog at once;
 * showDialog, getDate and accountExpiredDialog return it unshown. fromDate and toDate keep picked
 * dates across getDate calls.
 */
package com.mellavex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavex.DRP.ActivityTotalCostsChart;
import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityLoading;
import com.mellavex.DRP.base.ActivitySalePlans;
import com.mellavex.dialogs.DateSelectorDialog;
import com.mellavex.models.AccessLevel;
import com.mellavex.models.Contructor;
import com.mellavex.models.DailyWorker;
import com.mellavex.models.EffectiveAction;
import com.mellavex.models.FinanceInfo;
import com.mellavex.models.FundsPayment;
import com.mellavex.models.Letter;
import com.mellavex.models.Material;
import com.mellavex.models.OperationLicense;
import com.mellavex.models.Problem;
import com.mellavex.models.Progress;
import com.mellavex.models.Seasion;
import com.mellavex.models.Staff;
import com.mellavex.models.Tool;
import com.mellavex.models.UserDetail;
import com.mellavex.tools.RetroFit.ApiUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance members; every method is static, so the fields below are shared by all calls
 * that build a dialog.
 */
public class Dialogs {



   /**
    * Reassigned at the start of each dialog-building method that uses it and read only until that
    * method calls create(), so a value left from an earlier call is never reused.
    */
   private static AlertDialog.Builder builder;
   /**
    * Holds the dialog most recently created by any method here except accountExpiredDialog, which
    * keeps its own local. Every check, yes, no and accept listener calls dismiss() on this field
    * at click time rather than on a captured reference, so a click closes whichever dialog was
    * assigned last.
    */
   private static AlertDialog dialog;
    /**
     * Formats amounts with grouping in threes and no fraction digits, using the default locale's
     * symbols and DecimalFormat's default half-even rounding. For example, the string "2500000"
     * parsed by Double.valueOf prints as 2,500,000, and 1234567.5 prints as 1,234,568 in an
     * English locale.
     */
    private static DecimalFormat formatter = new DecimalFormat("###,###,###,###");
    /**
     * Gregorian date string chosen with the from-date button in getDate; the empty string means
     * nothing has been picked. It is reset only after a valid range is accepted, so a date picked
     * in a dialog that was closed another way is still set the next time getDate runs.
     */
    private static  String fromDate = "";
    /**
     * End of the range, set by the to-date button in getDate and kept and reset under the same
     * rules as fromDate.
     */
    private static  String toDate = "";

    /**
     * Shows a contractor record by copying each field into the inflated dlg_contractor_detail
     * layout and formatting the cost with the toman suffix. The check button appears only when
     * isVerified is false, and clicking it runs acceptRunnable and then closes the dialog.
     */
    public static void showDetail(final Contructor contructor, final Activity activity, boolean isVerified, final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_contractor_detail, null);

        // Each findViewById result is cast and used without a null check, so the layout must
        // contain every id looked up here.
        final TextView textViewName = (TextView) dialogLayout.findViewById(R.id.text_view_name);
        final TextView textViewActivityType = (TextView) dialogLayout.findViewById(R.id.text_view_activity_type);
        final TextView textViewWorkMan = (TextView) dialogLayout.findViewById(R.id.text_view_work_man);
        final TextView textViewExpert = (TextView) dialogLayout.findViewById(R.id.text_view_expert);
        final TextView textViewTechnicalWorker = (TextView) dialogLayout.findViewById(R.id.text_view_technical_worker);
        final TextView textViewSimpleWorker = (TextView) dialogLayout.findViewById(R.id.text_view_simple_worker);
        final TextView textViewOperationDescription = (TextView) dialogLayout.findViewById(R.id.text_view_operation_description);
        final TextView textViewLocation = (TextView) dialogLayout.findViewById(R.id.text_view_location);
        final TextView textViewUnit = (TextView) dialogLayout.findViewById(R.id.text_view_unit);
        final TextView textViewAmount = (TextView) dialogLayout.findViewById(R.id.text_view_amount);
        final TextView textViewCost = (TextView) dialogLayout.findViewById(R.id.text_view_cost);
        final TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        final TextView textViewActivityCode = (TextView) dialogLayout.findViewById(R.id.text_view_activity_code);
        // Looks up text_view_expert, the same id as textViewExpert, so both variables refer to one
        // view; the expert quantity written through this one is what that view shows.
        final TextView textViewActivityType2 = (TextView) dialogLayout.findViewById(R.id.text_view_expert);


        // Text values are passed through unchanged; a null from a getter sets empty text on the
        // TextView.
        textViewName.setText(contructor.getContructorName());
        textViewActivityType.setText(contructor.getActivityTypeName());
        textViewActivityType2.setText(String.valueOf(contructor.getExpertQty()));
        textViewWorkMan.setText(String.valueOf(contructor.getWorkManQty()));
        textViewTechnicalWorker.setText(String.valueOf(contructor.getTechnicalWorkerQty()));
        textViewSimpleWorker.setText(String.valueOf(contructor.getSimpleWorkerQty()));
        textViewOperationDescription.setText(contructor.getOperationDescription());
        textViewLocation.setText(contructor.getLocation());
        textViewUnit.setText(contructor.getUnit());
        textViewAmount.setText(contructor.getAmount());
        // Only a non-null cost is written; otherwise the view keeps its layout text.
        // Double.valueOf throws NumberFormatException for non-numeric text, so the cost must be a
        // plain number such as "1500000", which shows as 1,500,000 followed by the toman string.
        if (contructor.getCost() != null) {
            textViewCost.setText(formatter.format(Double.valueOf(contructor.getCost())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(contructor.getDescription());
        textViewActivityCode.setText(contructor.getActivityCode());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Only unverified records get a visible check button; for verified ones the button keeps
        // whatever visibility the layout declares.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        // The listener is attached whether or not the button was made visible.
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null acceptRunnable the click does nothing, not even closing the dialog;
                // otherwise the callback runs first and the dialog closes after it returns.
                if (acceptRunnable!=null){
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        // create() runs only after every view is filled, and its result replaces the shared dialog
        // field that the click listener reads.
        builder.setView(dialogLayout);
        dialog = builder.create();
        // Touching outside the card closes it without running acceptRunnable.
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        // Shown immediately and nothing is returned, so the shared dialog field is the only handle
        // to it.
        dialog.show();
    }

    /**
     * Shows the plan and actual progress values, with the same check-button behaviour as the
     * contractor overload.
     */
    public static void showDetail(Progress progress, final Activity activity, boolean isVerified, final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_progress_detail, null);

        final TextView textViewActual = (TextView) dialogLayout.findViewById(R.id.text_view_actual);
        final TextView textViewPlan = (TextView) dialogLayout.findViewById(R.id.text_view_plan);


        // Both values go straight to setText with no formatting or null check.
        textViewActual.setText(progress.getActual());
        textViewPlan.setText(progress.getPlan());


        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Visible only for unverified progress entries.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback leaves the dialog open on click; otherwise the callback runs
                // before dismissal.
                if (acceptRunnable!=null){
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });
        builder.setView(dialogLayout);
        // The new dialog becomes the shared field's value before it is shown.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

    /**
     * Shows a material entry with an optional receipt image, an enter or exit direction label, the
     * formatted wage and the shared verify behaviour.
     */
    public static void  showDetail(Material material,Activity activity,boolean isVerified, final Runnable acceptRunnable) {
          builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_material_details, null);

        TextView textViewName = (TextView) dialogLayout.findViewById(R.id.text_view_name);
        TextView textViewAmount = (TextView) dialogLayout.findViewById(R.id.text_view_amount);
        TextView textViewUnit = (TextView) dialogLayout.findViewById(R.id.text_view_unit);
        TextView textViewServingLocation = (TextView) dialogLayout.findViewById(R.id.text_view_serving_location);
        TextView textViewCounterParty = (TextView) dialogLayout.findViewById(R.id.text_view_counter_party);
        TextView textViewWage = (TextView) dialogLayout.findViewById(R.id.text_view_wage);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        TextView textViewActivityType = (TextView) dialogLayout.findViewById(R.id.text_view_activity_type);
        TextView textViewEnterExit = (TextView) dialogLayout.findViewById(R.id.text_view_enter_exit);
        final ImageView imageViewReceipt = (ImageView) dialogLayout.findViewById(R.id.imageView_receipt);

        // The receipt view is made visible and loaded only for a non-null, non-empty URL; Picasso
        // fetches the image asynchronously, so the dialog can appear before the picture does.
        if (material.getPictureUrl() != null && material.getPictureUrl().length() > 0) {
            imageViewReceipt.setVisibility(View.VISIBLE);
            Picasso.get().load(material.getPictureUrl()).into(imageViewReceipt);
        }
        textViewName.setText(material.getMaterialsName());
        textViewAmount.setText(material.getAmount());
        textViewUnit.setText(material.getUnit());
        textViewServingLocation.setText(material.getServingLocationName());
        textViewCounterParty.setText(material.getContructorName());
        // A true flag shows the enter label and false shows the exit label.
        if (material.getExitAndEnter()) {
            textViewEnterExit.setText(activity.getResources().getString(R.string.enter));
        } else {
            textViewEnterExit.setText(activity.getResources().getString(R.string.exit));
        }
        // Skipped when null; otherwise parsed and grouped like other amounts, so "75000" becomes
        // 75,000 plus the toman string.
        if (material.getWage() != null) {
            textViewWage.setText(formatter.format(Double.valueOf(material.getWage()))+ " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(material.getDescription());
        // The activity-type view receives the activity code, not a type name.
        textViewActivityType.setText(material.getActivityCode());

        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified materials.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the other overloads: callback first, then dismiss, and nothing at
                // all for a null callback.
                if (acceptRunnable!=null){
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Replaces the shared dialog field that the check listener reads at click time.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

   /**
    * Shows a daily worker's name, enter and exit times, activity, location, wage and code, with
    * the shared verify behaviour.
    */
   public static void showDetail(DailyWorker dailyWorker,Activity activity,boolean isVerified,final Runnable acceptRunnable) {
        // Initialize the builder
         builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_daily_worker_detail, null);

        TextView textViewName = (TextView) dialogLayout.findViewById(R.id.text_view_name);
        TextView textViewEnterTime = (TextView) dialogLayout.findViewById(R.id.text_view_enter_time);
        TextView textViewExitTime = (TextView) dialogLayout.findViewById(R.id.text_view_exit_time);
        TextView textViewActivityType = (TextView) dialogLayout.findViewById(R.id.text_view_activity_type);
        TextView textViewServingLocation = (TextView) dialogLayout.findViewById(R.id.text_view_serving_location);
        TextView textViewWage = (TextView) dialogLayout.findViewById(R.id.text_view_wage);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        TextView textViewActivityCode = (TextView) dialogLayout.findViewById(R.id.text_view_activity_code);

        textViewName.setText(dailyWorker.getDailyWorkerName());
        // getPersianTime returns an empty string for null or for text without a T, so no null
        // check is needed before these two calls.
        textViewEnterTime.setText(getPersianTime(dailyWorker.getEnterTime()));
        textViewExitTime.setText(getPersianTime(dailyWorker.getExitTime()));
        textViewActivityType.setText(dailyWorker.getActivityType());
        textViewServingLocation.setText(dailyWorker.getServingLocation());
        // Wage is shown only when non-null and must parse as a number for Double.valueOf.
        if (dailyWorker.getWage() != null) {
            textViewWage.setText(formatter.format(Double.valueOf(dailyWorker.getWage())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(dailyWorker.getDescription());
        textViewActivityCode.setText(dailyWorker.getActivityCode());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified entries.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback runs before the shared dialog is dismissed; a null callback makes the
                // click a no-op.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // The shared field now points at this dialog until another builder here runs.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout, activity);
        dialog.show();

    }

    /**
     * Shows a staff member's attendance, in which a numeric presentation status picks one of four
     * localized labels, along with times, wage, description and activity code.
     */
    public static void showDetail(Staff staff, Activity activity, boolean isVerified, final Runnable acceptRunnable) {

        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_staff_detail, null);

        TextView textViewName = (TextView) dialogLayout.findViewById(R.id.text_view_name);
        TextView textViewPresentationStatus = (TextView) dialogLayout.findViewById(R.id.text_view_presentation_status);
        TextView textViewEnterTime = (TextView) dialogLayout.findViewById(R.id.text_view_enter_time);
        TextView textViewExitTime = (TextView) dialogLayout.findViewById(R.id.text_view_exit_time);
        TextView textViewServingLocation = (TextView) dialogLayout.findViewById(R.id.text_view_serving_location);
        TextView textViewWage = (TextView) dialogLayout.findViewById(R.id.text_view_wage);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        TextView textViewActivityCode = (TextView) dialogLayout.findViewById(R.id.text_view_activity_code);

        textViewServingLocation.setText(staff.getServingLocationName());
        textViewName.setText(staff.getStaffName());

        // Codes 1 to 4 map to present, absent, mission and leave; any other value matches no case
        // and leaves the layout's text in place.
        switch (staff.getPresentationStatus()) {
            case 1:
                textViewPresentationStatus.setText(activity.getString(R.string.present));
                break;
            case 2:
                textViewPresentationStatus.setText(activity.getString(R.string.absent));
                break;
            case 3:
                textViewPresentationStatus.setText(activity.getString(R.string.mission));
                break;
            case 4:
                textViewPresentationStatus.setText(activity.getString(R.string.leave));
                break;
        }

        // Null times are skipped, so the view keeps its layout text instead of being cleared to
        // the empty string getPersianTime would return for null.
        if (staff.getEnterTime() != null) {
            textViewEnterTime.setText(getPersianTime(staff.getEnterTime()));
        }
        if (staff.getExitTime() != null) {
            textViewExitTime.setText(getPersianTime(staff.getExitTime()));
        }
        // Wage is formatted only when present.
        if (staff.getWage() != null) {
            textViewWage.setText(formatter.format(Double.valueOf(staff.getWage())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(staff.getDescription());
        textViewActivityCode.setText(staff.getActivityCode());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only when the staff entry is unverified.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null callback means the click does nothing; otherwise the callback runs before
                // dismissal.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Assigned to the shared field read by the check listener.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout, activity);
        dialog.show();
    }

    /**
     * Shows a tool usage record with enter and exit times, count, working status, counterparty,
     * activity type, location and cost.
     */
    public static void showDetail(Tool tool,Activity activity,boolean isVerified,final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_tools_detail, null);


        final TextView textViewName = (TextView) dialogLayout.findViewById(R.id.text_view_name);
        final TextView textViewStartTime = (TextView) dialogLayout.findViewById(R.id.text_view_start_time);
        final TextView textViewEndTime = (TextView) dialogLayout.findViewById(R.id.text_view_end_time);
        final TextView textViewWorkingStatus = (TextView) dialogLayout.findViewById(R.id.text_view_working_status);
        final TextView textViewActivityType = (TextView) dialogLayout.findViewById(R.id.text_view_activity_type);
        final TextView textViewServingLocation = (TextView) dialogLayout.findViewById(R.id.text_view_serving_location);
        final TextView textViewCost = (TextView) dialogLayout.findViewById(R.id.text_view_cost);
        final TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        final TextView textViewActivityCode_ = (TextView) dialogLayout.findViewById(R.id.text_view_activity_code);
        final TextView textViewCounterParty = (TextView) dialogLayout.findViewById(R.id.text_view_counter_party);
        final TextView textViewCount = (TextView) dialogLayout.findViewById(R.id.text_view_count);

        textViewName.setText(tool.getToolsName());
        // Start and end views show only the time portion after the T of the enter and exit
        // timestamps.
        textViewStartTime.setText(getPersianTime(tool.getEnterTime()));
        textViewEndTime.setText(getPersianTime(tool.getExitTime()));
        // String.format with %s turns the count into text whatever its type; a null count prints
        // as the word null.
        textViewCount.setText(String.format("%s", tool.getCount()));
        textViewCounterParty.setText(tool.getContructorName());

        // Status 0 shows stopped; every other value, including negatives, shows working.
        if (tool.getWorkingStatus() == 0) {
            textViewWorkingStatus.setText(activity.getString(R.string.stopped));
        } else {
            textViewWorkingStatus.setText(activity.getString(R.string.working));
        }

        textViewActivityType.setText(tool.getActivityTypeName());
        textViewServingLocation.setText(tool.getServingLocation());

        // The wage fills the cost view, formatted like the other amounts.
        if (tool.getWage() != null) {
            textViewCost.setText(formatter.format(Double.valueOf(tool.getWage())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(tool.getDescription());
        textViewActivityCode_.setText(tool.getActivityCode());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified tool records.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback runs before dismissal; null callback means no action.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Stored in the shared field before being shown.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout, activity);
        dialog.show();
    }

    /**
     * Shows a project finance entry with an optional receipt image and start and end dates in the
     * calendar that matches the stored phone language.
     */
    public static void showDetail(FinanceInfo financeInfo,Activity activity,boolean isVerified,final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_finance_info_detail, null);

        TextView textViewStatement = (TextView) dialogLayout.findViewById(R.id.text_view_statement);
        TextView textViewStartDate = (TextView) dialogLayout.findViewById(R.id.text_view_start_date);
        TextView textViewEndDate = (TextView) dialogLayout.findViewById(R.id.text_view_end_date);
        TextView textViewCostType = (TextView) dialogLayout.findViewById(R.id.text_view_cost_type);
        TextView textViewCounterParty = (TextView) dialogLayout.findViewById(R.id.text_view_counter_party);
        TextView textViewCost = (TextView) dialogLayout.findViewById(R.id.text_view_cost);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        final ImageView imageViewReceipt = (ImageView) dialogLayout.findViewById(R.id.imageView_receipt);

        // Receipt loaded only for a non-null, non-empty URL.
        if (financeInfo.getPictureUrl() != null && financeInfo.getPictureUrl().length() > 0) {
            imageViewReceipt.setVisibility(View.VISIBLE);
            Picasso.get().load(financeInfo.getPictureUrl()).into(imageViewReceipt);
        }
        textViewStatement.setText(financeInfo.getProjectsFinanceInfoesStatement());
        // A stored phone language of fa converts both dates through getPersianDateTime, and any
        // other value shows the plain date part. Both helpers split without a null check, so start
        // and end dates must be non-null strings shaped like yyyy-MM-ddTHH:mm:ss.
        if (ValueKeeper.getPhoneLanguage(activity).equals("fa")){
            textViewStartDate.setText(getPersianDateTime(financeInfo.getStartDate()));
            textViewEndDate.setText(getPersianDateTime(financeInfo.getEndDate()));
        }else {
            textViewStartDate.setText(getGregorianDateTime(financeInfo.getStartDate()));
            textViewEndDate.setText(getGregorianDateTime(financeInfo.getEndDate()));
        }

        textViewCostType.setText(financeInfo.getCostTypeName());
        textViewCounterParty.setText(financeInfo.getCounterPartyName());
        // Cost formatted with grouping and the toman suffix only when non-null.
        if (financeInfo.getCost() != null) {
            textViewCost.setText(formatter.format(Double.valueOf(financeInfo.getCost())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(financeInfo.getDescription());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified finance entries.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback runs before dismissal; a null callback leaves the dialog open.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Assigned to the shared field that the check listener reads.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout, activity);
        dialog.show();
    }

    /**
     * Shows a funds payment with statement, payer, counterparty, cost type, formatted cost,
     * activity code and an optional receipt.
     */
    public static void showDetail(FundsPayment fundsPayment,Activity activity,boolean isVerified,final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_funds_payment_detail, null);

        TextView textViewStatement = (TextView) dialogLayout.findViewById(R.id.text_view_statement);
        TextView textViewPayer = (TextView) dialogLayout.findViewById(R.id.text_view_payer);
        TextView textViewCounterParty = (TextView) dialogLayout.findViewById(R.id.text_view_counter_party);
        TextView textViewCostType = (TextView) dialogLayout.findViewById(R.id.text_view_cost_type);
        TextView textViewCost = (TextView) dialogLayout.findViewById(R.id.text_view_cost);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        TextView textViewActivityCode = (TextView) dialogLayout.findViewById(R.id.text_view_activity_code);
        final ImageView imageViewReceipt = (ImageView) dialogLayout.findViewById(R.id.imageView_receipt);

        // Receipt view shown and loaded only for a non-null, non-empty URL.
        if ((fundsPayment.getPictureUrl() != null) && (fundsPayment.getPictureUrl().length() > 0)) {
            imageViewReceipt.setVisibility(View.VISIBLE);
            Picasso.get().load(fundsPayment.getPictureUrl()).into(imageViewReceipt);
        }
        textViewStatement.setText(fundsPayment.getStatement());
        textViewPayer.setText(fundsPayment.getPayerName());
        textViewCounterParty.setText(fundsPayment.getCounterPartyName());
        textViewCostType.setText(fundsPayment.getCostTypeName());
        // Cost must parse as a number when present.
        if (fundsPayment.getCost() != null) {
            textViewCost.setText(formatter.format(Double.valueOf(fundsPayment.getCost())) + " " + activity.getString(R.string.toman));
        }
        textViewDescription.setText(fundsPayment.getDescription());
        textViewActivityCode.setText(fundsPayment.getActivityCode());
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified payments.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback runs before dismissal; null means the click does nothing.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Becomes the shared dialog field's value.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

       /**
        * Shows a meeting session by name under the session-info title, with an optional picture,
        * in the layout it shares with the Problem overload.
        */
       public static void  showDetail(final Seasion seasion, final Activity activity, boolean isVerified, final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_meeting_detail, null);

        TextView textViewSubject = (TextView) dialogLayout.findViewById(R.id.text_view_statement);
        TextView textViewTitle = (TextView) dialogLayout.findViewById(R.id.text_view_title);
        final ImageView imageViewReceipt = (ImageView) dialogLayout.findViewById(R.id.imageView_receipt);

        // Picture loaded only for a non-null, non-empty URL.
        if (seasion.getPictureUrl() != null && seasion.getPictureUrl().length() > 0) {
            imageViewReceipt.setVisibility(View.VISIBLE);
            Picasso.get().load(seasion.getPictureUrl()).into(imageViewReceipt);
        }
        // The statement view holds the session name while the title comes from resources, which is
        // what distinguishes sessions from problems in the shared layout.
        textViewSubject.setText(seasion.getName());
        textViewTitle.setText(activity.getString(R.string.session_info));
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callback runs before dismissal; null means no action.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Stored in the shared field read by the check listener.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

    /**
     * Shows a problem's name in the meeting layout with the problems title; unlike the session
     * overload it loads no picture, so the image view keeps its layout visibility.
     */
    public static void  showDetail(Problem problem,final Activity activity,boolean isVerified,final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_meeting_detail, null);

        TextView textViewSubject = (TextView) dialogLayout.findViewById(R.id.text_view_statement);
        TextView textViewTitle = (TextView) dialogLayout.findViewById(R.id.text_view_title);
        textViewSubject.setText(problem.getName());
        textViewTitle.setText(activity.getString(R.string.problems));
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same verify rule: callback first, then dismiss, nothing for null.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Assigned to the shared dialog field.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

  /**
   * Shows a user's name, type and the list of features their access level grants; it has no check
   * button and takes no callback.
   */
  public static void showDetail(AccessLevel user, Activity activity) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_user_detail, null);


        TextView textViewUserName = (TextView) dialogLayout.findViewById(R.id.text_view_user_name);
        TextView textViewUserType = (TextView) dialogLayout.findViewById(R.id.text_view_user_type);
        TextView textViewAccess = (TextView) dialogLayout.findViewById(R.id.text_view_access);


        textViewUserName.setText(user.getFullName());
        // getUserType() is rendered through toString(), so whatever that type prints is shown
        // as-is.
        textViewUserType.setText(user.getUserType().toString());
        // Each granted permission appends its label and a newline to the view's current text, in a
        // fixed order from weather to users, starting from whatever text the layout gives the
        // view. With weather and tools granted, the result is the weather label, a newline, the
        // new-tool label and a trailing newline.
        if (user.getWeatherAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.weather) + "\n");
        }
        if (user.getContructorAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.add_contractor) + "\n");
        }
        if (user.getDailyWorkerAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.daily_worker) + "\n");
        }
        if (user.getStaffAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + (activity.getString(R.string.add_staff) + "\n"));
        }
        if (user.getToolAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.add_new_tool) + "\n");
        }
        if (user.getMaterialAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.add_material) + "\n");
        }
        if (user.getFundPaymentAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.funds_pay) + "\n");
        }
        if (user.getProjectsFinanceInfoAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.addFinanceInfo) + "\n");
        }
        if (user.getPictureAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.pictures) + "\n");
        }
        if (user.getSessionAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.meeting) + "\n");
        }
        if (user.getProblemAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.problems) + "\n");
        }
        if (user.getReminderAccess()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.reminder) + "\n");
        }
        if (user.getAllowToAddUser()) {
            textViewAccess.setText(textViewAccess.getText().toString() + activity.getString(R.string.users) + "\n");
        }
        // With no buttons wired, this dialog closes only by touching outside or by the back key.
        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();


    }

  /**
   * Shows the profile editor prefilled from user. On save it checks the three required names,
   * posts them as JSON with the stored token, and on success stores the new name and starts the
   * loading screen.
   */
  public static void showUserDetail(final Activity activity, UserDetail user){
      builder = new AlertDialog.Builder(activity);

      // Inflate the custom layout/view
      View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_profile, null);

      final EditText editTextName = (EditText) dialogLayout.findViewById(R.id.editText_name);
      final EditText editTextLastName = (EditText) dialogLayout.findViewById(R.id.editText_last_name);
      final EditText editTextJobTitle = (EditText) dialogLayout.findViewById(R.id.editText_job_title);
      // Email and phone are displayed but never read back, so edits to them are not sent.
      EditText editTextEmail = (EditText) dialogLayout.findViewById(R.id.editText_email);
      EditText editTextPhoneNumber = (EditText) dialogLayout.findViewById(R.id.textView_phone_number);
      final ImageButton imageButton_Save = (ImageButton) dialogLayout.findViewById(R.id.imageButton_save);

      editTextName.setText(user.getFirstName());
      editTextLastName.setText(user.getLastName());
      editTextJobTitle.setText(user.getJobTitle());
      editTextEmail.setText(user.getEmail());
      editTextPhoneNumber.setText(user.getPhoneNumber());

      builder.setView(dialogLayout);
      dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      // Finally, show it :-)
      FontHelper.applyTypefaceToAll(dialogLayout,activity);
      // Shown before the save listener is attached; both happen within this call, so the listener
      // is in place before any click is handled.
      dialog.show();

      imageButton_Save.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // Checks run in the order first name, last name, job title; the first field that is
              // blank after trimming shows its toast and stops the save, so a name of only spaces
              // counts as blank.
              if (editTextName.getText().toString().trim().length() == 0) {
                  MethodHelper.showToast(activity, activity.getResources().getString(R.string.enter_your_first_name), Toast.LENGTH_SHORT);
              } else if (editTextLastName.getText().toString().trim().length() == 0) {
                  MethodHelper.showToast(activity, activity.getResources().getString(R.string.enter_your_last_name), Toast.LENGTH_SHORT);
              } else if (editTextJobTitle.getText().toString().trim().length() == 0) {
                  MethodHelper.showToast(activity, activity.getResources().getString(R.string.enter_your_job_title), Toast.LENGTH_SHORT);
              } else {
                  // Untrimmed values are sent, so surrounding spaces on a field that passed the
                  // trimmed check reach the server.
                  JSONObject jsonObject = new JSONObject();
                  String requestParam = "";
                  try {
                      jsonObject.put("FirstName", editTextName.getText().toString());
                      jsonObject.put("LastName", editTextLastName.getText().toString());
                      jsonObject.put("JobTitle", editTextJobTitle.getText().toString());
                      requestParam = jsonObject.toString();

                  } catch (JSONException e) {
                      // If put throws, requestParam stays the empty string and the request below
                      // is still sent with that body.
                      e.printStackTrace();
                  }
                      // A loading indicator is shown before the network call and hidden first
                      // thing in onResponse.
                      MessageBox.showLoading(activity, "", "", false);
                      RequestBody jsonRequestParam = RequestBody.create(MediaType.parse("application/json"), requestParam);
                      // editUser receives the stored token alongside the JSON body; enqueue runs
                      // the request in the background and Retrofit delivers the callback on the
                      // Android main thread.
                      ApiUtils.getAPIService().editUser(jsonRequestParam, ValueKeeper.getToken(activity)).enqueue(new Callback<ResponseBody>() {
                          @Override
                          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                              MessageBox.hideLoading(activity, true);
                              // isSuccessful is true for HTTP codes 200 to 299; anything else goes
                              // to MethodHelper.handleFailed.
                              if (response.isSuccessful()) {
                                  MethodHelper.showToast(activity, activity.getResources().getString(R.string.edit_user_profile_successfully), Toast.LENGTH_LONG);
                                  // The stored full name joins first and last name with one space,
                                  // so first name A and last name B give "A B", while the family
                                  // value stores the last name alone.
                                  ValueKeeper.setName(editTextName.getText().toString() + " " + editTextLastName.getText().toString(), activity, true);
                                  ValueKeeper.setFamily(editTextLastName.getText().toString(), true, activity);
                                  // Started without flags, so the current activity stays on the
                                  // back stack beneath ActivityLoading.
                                  activity.startActivity(new Intent(activity, ActivityLoading.class));
                              } else {
                                  try {
                                      // Any exception thrown while handling the failed response is
                                      // logged rather than propagating out of the callback.
                                      MethodHelper.handleFailed(activity, response);
                                  } catch (Exception ex) {
                                      LogHelper.showErrorLog(LogHelper.getTag(), ex.getMessage());
                                  }
                              }
                          }

                          @Override
                          public void onFailure(Call<ResponseBody> call, Throwable t) {
                              // Network and conversion failures arrive here with the throwable,
                              // which is passed to MethodHelper.handleError.
                              MethodHelper.handleError(activity, t);
                          }
                      });
              }
          }
      });

  }

     /**
      * Returns the part of a timestamp after the first T, so a value ending in T08:30:00 gives
      * 08:30:00; null or text with no T gives an empty string.
      */
     public static String getPersianTime(String date) {
        if (date != null && date.contains("T")) {
            // split drops trailing empty strings, so an input ending in T yields a one-element
            // array and index 1 throws ArrayIndexOutOfBoundsException; a second T would cut the
            // result at that point.
            String[] splitDate = date.split("T");
            return splitDate[1];
        } else {
            return "";
        }
    }

    /**
     * Takes the date part before the first T, breaks it at hyphens into year, month and day
     * strings and returns MethodHelper.convertGregDateToPersian's result for them. Null input
     * throws NullPointerException, and a date part with fewer than three hyphen-separated pieces
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getPersianDateTime(String date) {
        String[] splitDateTime = date.split("T");
        String[] splitDate = splitDateTime[0].split("-");
        return MethodHelper.convertGregDateToPersian(splitDate[0], splitDate[1], splitDate[2]);
    }

    /**
     * Returns the text before the first T, or the whole string when there is none, so
     * yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd; null input throws NullPointerException.
     */
    public static String getGregorianDateTime(String date) {
        String[] splitDateTime = date.split("T");
        return splitDateTime[0];
    }

    /**
     * Builds a message dialog with two labelled buttons and returns it unshown, so the caller must
     * call show(). cancellable controls both outside-touch and back-key cancelling, and a cancel
     * runs neither runnable.
     */
    public static AlertDialog showDialog(final Activity activity, String message, String yesLabel, String noLabel, final Runnable yesRunnable, final Runnable noRunnable,boolean cancellable) {
         String messageBody = message;

        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_dialog, null);
        Button yesButton = (Button) dialogLayout.findViewById(R.id.button_positive);
        Button noButton = (Button) dialogLayout.findViewById(R.id.button_negative);
        TextView textViewMessage = (TextView) dialogLayout.findViewById(R.id.textViewMessage);
        builder = new AlertDialog.Builder(activity);
        textViewMessage.setText(messageBody);
        yesButton.setText(yesLabel);
        noButton.setText(noLabel);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback matters because dismiss goes through the shared
                // field: if the callback built a new dialog here first, a later dismiss would
                // close that new one instead.
                dialog.dismiss();
                if (noRunnable != null) {
                    noRunnable.run();

                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the no button: dismiss first, then the optional yes callback.
                dialog.dismiss();
                if (yesRunnable != null) {
                    yesRunnable.run();

                }
            }
        });
        builder.setView(dialogLayout);
        dialog = builder.create();
        // Both calls take the same flag, so a non-cancellable dialog closes only through its two
        // buttons.
        dialog.setCanceledOnTouchOutside(cancellable);
        dialog.setCancelable(cancellable);
          FontHelper.applyTypefaceToAll(dialogLayout,activity);
        // The returned dialog is also stored in the shared field, which any later builder here
        // overwrites.
        return  dialog;
    }

   /**
    * Builds, without showing, a dialog for picking start and end dates. Accepting a valid range
    * opens ActivityTotalCostsChart for the current project with both dates as Gregorian strings.
    */
   public static AlertDialog getDate(final Activity activity) {

        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        final View dialogLayout = View.inflate(activity, R.layout.date_selection_dialog, null);
        builder.setView(dialogLayout);
        Button buttonAccept = (Button) dialogLayout.findViewById(R.id.button_accept);
        final Button buttonFromDate = (Button) dialogLayout.findViewById(R.id.button_fromDate);
        final Button buttonBeforeDate = (Button) dialogLayout.findViewById(R.id.button_toDate);

       dialog = builder.create();


        buttonFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v_d) {

                // The picker is created with all three arguments null and shown through the
                // activity's support fragment manager, so activity must be an AppCompatActivity or
                // the cast throws ClassCastException.
                DateSelectorDialog dateDialog = DateSelectorDialog.newInstance(null, null, null);
                dateDialog.setOnDatePicked(new DateSelectorDialog.OnDatePicked() {
                    @Override
                    public void onDatePicked(Date date) {
                        // fromDate keeps the Gregorian string used by the accept check, while the
                        // button shows a Persian conversion when getPhoneLanguage, given the
                        // device locale's language as its second argument, returns fa.
                        fromDate = MethodHelper.setDateToGregDateString(date);
                        buttonFromDate.setText(ValueKeeper.getPhoneLanguage(activity,Locale.getDefault().getLanguage()).equals("fa")?MethodHelper.convertGregDateToPersian(fromDate):fromDate);

                    }
                });

                dateDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
            }
        });

        buttonBeforeDate.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v_d) {

                DateSelectorDialog dateDialog = DateSelectorDialog.newInstance(null, null, null);
                dateDialog.setOnDatePicked(new DateSelectorDialog.OnDatePicked() {
                    @Override
                    public void onDatePicked(Date date) {
                        // Mirrors the from-date handler but writes toDate and the end button.
                        toDate = MethodHelper.setDateToGregDateString(date);
                        buttonBeforeDate.setText(ValueKeeper.getPhoneLanguage(activity,Locale.getDefault().getLanguage()).equals("fa")?MethodHelper.convertGregDateToPersian(toDate):toDate);
                    }
                });

                dateDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "");


            }
        });
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both dates are required; if either is still empty a toast asks for them and the
                // dialog stays open.
                if (fromDate.equals("")|| toDate.equals("")){
                    MethodHelper.showToast(activity,activity.getResources().getString(R.string.enter_start_and_end_date_is_nessesary),0);
                }else {
                    // Compares the dates as millisecond values from MethodHelper.getDateInMillis;
                    // a start after the end shows an error toast, while equal dates pass, so a
                    // one-day range is accepted.
                    if (MethodHelper.getDateInMillis(fromDate) > MethodHelper.getDateInMillis(toDate)) {
                        MethodHelper.showToast(activity, activity.getResources().getString(R.string.end_date_must_be_greater_than_start_time), MethodHelper.ERROR);
                    } else {

                        // On a valid range the dialog closes, the chart opens with projectId,
                        // startDate and endDate extras, and both fields reset to empty so the next
                        // getDate call starts with nothing picked.
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity,ActivityTotalCostsChart.class).putExtra("projectId",ValueKeeper.getProjectId(activity))
                                .putExtra("startDate",fromDate)
                                .putExtra("endDate",toDate));
                        fromDate = "";
                        toDate = "";

                    }
                }
            }
        });

        // Fonts are applied and the dialog is returned for the caller to show.
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        return  dialog;

    }

    /**
     * Builds, without showing, a prompt that the account has expired. It cannot be cancelled by
     * the back key or an outside touch, so the user must choose a button.
     */
    public static AlertDialog accountExpiredDialog(final Activity mActivity) {
         AlertDialog alertDialog = null;


        // Uses its own builder and a local dialog, leaving the shared builder and dialog fields
        // untouched.
        alertDialog = new AlertDialog.Builder(mActivity)
                .setMessage(mActivity.getResources().getString(R.string.your_account_is_expired))
                .setCancelable(false)
                .setPositiveButton(mActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Yes opens the sale plans screen; as with any AlertDialog button set
                        // through the builder, the dialog closes after the click.
                        mActivity.startActivity(new Intent(mActivity, ActivitySalePlans.class));
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // No logs the user out through ValueKeeper and then ends the whole process
                        // with System.exit(0), so the logout call runs before the process stops.
                        ValueKeeper.userLogOut(mActivity);
                        System.exit(0);
                    }
                }).create();

        // setCancelable(false) on the builder already blocks cancelling; this also sets the
        // outside-touch case explicitly.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    /**
     * Shows a letter's subject, number, date, description and direction, with an optional picture
     * and the shared verify behaviour.
     */
    public static void  showDetail(Letter letter,final Activity activity,boolean isVerified,final Runnable verifyRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_letter_details, null);

        TextView textViewSubject = (TextView) dialogLayout.findViewById(R.id.text_view_subject);
        TextView textViewNumber = (TextView) dialogLayout.findViewById(R.id.text_view_number);
        TextView textViewDate = (TextView) dialogLayout.findViewById(R.id.text_view_date);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        TextView textViewEnterExit = (TextView) dialogLayout.findViewById(R.id.text_view_enter_exit);
        final ImageView imageViewPicture = (ImageView) dialogLayout.findViewById(R.id.image_view_picture);

        // Picture shown and loaded only for a non-null, non-empty URL.
        if (letter.getPictureUrl() != null && letter.getPictureUrl().length() > 0) {
            imageViewPicture.setVisibility(View.VISIBLE);
            Picasso.get().load(letter.getPictureUrl()).into(imageViewPicture);
        }
        textViewSubject.setText(letter.getSubject());
        textViewNumber.setText(letter.getNumber());
        // The date always appears in the Persian calendar whatever the phone language: the part
        // before T goes to the single-argument convertGregDateToPersian, and a null date throws
        // NullPointerException here.
        textViewDate.setText(MethodHelper.convertGregDateToPersian(letter.getDate().split("T")[0]));
        textViewDescription.setText(letter.getDescription());
        // A true flag shows enter and false shows exit, as in the material overload.
        if (letter.getEnterExit()) {
            textViewEnterExit.setText(activity.getResources().getString(R.string.enter));
        } else {
            textViewEnterExit.setText(activity.getResources().getString(R.string.exit));
        }

        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback runs before dismissal; a null callback leaves the dialog open.
                if (verifyRunnable != null) {
                    verifyRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        // Stored in the shared field read by the check listener.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

    /**
     * Shows an operation license with subject, number, amount, location, unit, verifier,
     * description and an optional picture.
     */
    public static void  showDetail(OperationLicense license,final Activity activity,boolean isVerified,final Runnable verifyRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_license_details, null);

        TextView textViewSubject = (TextView) dialogLayout.findViewById(R.id.text_view_subject);
        TextView textViewNumber = (TextView) dialogLayout.findViewById(R.id.text_view_number);
        TextView textViewLocation = (TextView) dialogLayout.findViewById(R.id.text_view_location);
        TextView textViewUnit = (TextView) dialogLayout.findViewById(R.id.text_view_unit);
        TextView textViewAmount = (TextView) dialogLayout.findViewById(R.id.text_view_amount);
        TextView textViewVerifier = (TextView) dialogLayout.findViewById(R.id.text_view_verifier);
        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_description);
        final ImageView imageViewPicture = (ImageView) dialogLayout.findViewById(R.id.image_view_picture);

        // Picture loaded only for a non-null, non-empty URL.
        if (license.getPictureUrl() != null && license.getPictureUrl().length() > 0) {
            imageViewPicture.setVisibility(View.VISIBLE);
            Picasso.get().load(license.getPictureUrl()).into(imageViewPicture);
        }
        textViewSubject.setText(license.getSubject());
        textViewNumber.setText(license.getNumber());
        // Amount is shown as given, without the grouping applied to costs.
        textViewAmount.setText(license.getAmount());
        textViewLocation.setText(license.getLocation());
        textViewUnit.setText(license.getUnit());
        textViewVerifier.setText(license.getVerifier());
        textViewDescription.setText(license.getDescription());

        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only for unverified licenses.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callback first, then dismiss; nothing for a null callback.
                if (verifyRunnable != null) {
                    verifyRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        dialog.show();
    }

   /**
    * Shows an effective action's text under the fixed effective-actions title in its own layout,
    * with the shared verify behaviour.
    */
   public static void showDetail(final EffectiveAction action, final Activity activity, boolean isVerified, final Runnable acceptRunnable) {
        // Initialize the builder
        builder = new AlertDialog.Builder(activity);

        // Inflate the custom layout/view
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_effective_action_text, null);

        TextView textViewDescription = (TextView) dialogLayout.findViewById(R.id.text_view_action);
        TextView textViewTitle = (TextView) dialogLayout.findViewById(R.id.text_view_title);
        textViewDescription.setText(action.getText());
        textViewTitle.setText(activity.getString(R.string.effective_actions));
        ImageButton imageButton_Check = (ImageButton) dialogLayout.findViewById(R.id.imageButton_check);
        // Check button shown only when the action is unverified.
        if (!isVerified) {
            imageButton_Check.setVisibility(View.VISIBLE);
        }
        imageButton_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As in every overload, a null callback leaves the dialog open on click.
                if (acceptRunnable != null) {
                    acceptRunnable.run();
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Finally, show it :-)
        FontHelper.applyTypefaceToAll(dialogLayout,activity);
        // Shown at once; the shared dialog field points here until another method in this class
        // builds a dialog.
        dialog.show();
    }

}
