/*
 * Shows one reminder, passed in the launching Intent under the key "reminder", inside an
 * AlertDialog hosted by this activity. onCreate fills the project and company, title, statement
 * and report date and time, then keeps the dialog in mDialog. The OK button, the back key and
 * activity teardown all use mDialog to dismiss the dialog and finish the activity together.
 */
package com.mellavex.DRP.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellavex.DRP.R;
import com.mellavex.models.ReminderEntity;
import com.mellavex.tools.BaseActivity;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.ValueKeeper;

public class DialogNotification extends BaseActivity {

    private Activity mActivity;

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);

        @SuppressLint("InflateParams")
        View viewDialog = View.inflate(mActivity, R.layout.notification, null);

        TextView textView = viewDialog.findViewById(R.id.text_view_project_name);
        TextView txtText = viewDialog.findViewById(R.id.textViewText);
        TextView txtTitle = viewDialog.findViewById(R.id.textViewTitle);
        TextView txtDate = viewDialog.findViewById(R.id.textViewDate);
        Button btnOk = viewDialog.findViewById(R.id.buttonOk);

        // The launcher must put a ReminderEntity under "reminder"; every text below is read from
        // it without a null check.
        ReminderEntity reminder = (ReminderEntity) getIntent().getSerializableExtra("reminder");

        textView.setText(String.format("%s - %s", reminder.getProjectName(), reminder.getCompanyName()));
        // The report date is split on "T", giving the date in dateTime[0] and the time in
        // dateTime[1]; a value with no "T" has no dateTime[1], and indexing it throws.
        String[] dateTime = reminder.getReportDate().split("T");

        txtTitle.setText(reminder.getTitle());
        txtText.setText(reminder.getStatetment());
        // For Persian the date part is converted to the Persian calendar. Both branches drop the
        // last three characters of the time, so "14:30:00" shows as "14:30".
        if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa")) {
            txtDate.setText(String.format("%s - %s", MethodHelper.convertGregDateToPersian(dateTime[0]), dateTime[1].substring(0, dateTime[1].length() - 3)));
        } else {
            txtDate.setText(String.format("%s - %s", dateTime[0], dateTime[1].substring(0, dateTime[1].length() - 3)));
        }

        // Dismisses the dialog before finishing the host activity, so both close together.
        btnOk.setOnClickListener(v -> {

            mDialog.dismiss();
            mActivity.finish();
        });


        dialog.setView(viewDialog);

        mDialog = dialog.create();
        // Touches outside the dialog are ignored; the user closes it with OK.
        mDialog.setCanceledOnTouchOutside(false);

        // Runs after every view is filled, so the font reaches all children of the inflated
        // layout.
        FontHelper.applyTypefaceToAll(viewDialog, mActivity);

        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // mDialog is null only if onCreate did not reach create(); the check keeps this path from
        // dereferencing it.
        if (null != mDialog) {
            mDialog.dismiss();
            mActivity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mDialog) {
            mDialog.dismiss();
            mActivity.finish();
        }
    }
}
