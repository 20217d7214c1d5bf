/*
 * A dialog that lets the user pick a start date and an end date and hands both to a callback.
 * Clicking a date button opens a DateSelectorDialog; the picked date is stored as the string from
 * MethodHelper.setDateToGregDateString and shown on the button, converted to Persian when the
 * phone language is "fa". Accept checks both strings and, if they pass, calls the listener and
 * closes; otherwise a toast is shown and the dialog stays open. The context must be an
 * AppCompatActivity because the picker is shown through its fragment manager.
 */
package com.mellavex.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavex.DRP.R;
import com.mellavex.dialogs.DateSelectorDialog;

import java.util.Date;
import java.util.Locale;

public class DateRangeSelectionDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * These hold the stored, unconverted date strings; they stay empty until picked, which isValid
     * treats as missing.
     */
    private String fromDate = "";
    private String toDate = "";
    private Button mFrom;
    private Button mTo;

    private OnDateRangeSelected mListener;

    /**
     * Private, so instances come only from init.
     */
    private DateRangeSelectionDialog(Context context, OnDateRangeSelected onDateRangeSelected) {
        super(context);
        this.mContext = context;
        this.mListener = onDateRangeSelected;
    }

    public static DateRangeSelectionDialog init(Context context, OnDateRangeSelected onDateRangeSelected){
        return new DateRangeSelectionDialog(context, onDateRangeSelected);
    }

    /**
     * Views exist only after setContentView, so initializeField must follow it; the typeface is
     * applied to the whole window view tree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_selection_dialog);
        initializeField();
        Window window = getWindow();
        if(window != null)
            FontHelper.applyTypefaceToAll(window.getDecorView(), mContext);
    }

    private void initializeField() {
        mFrom = findViewById(R.id.button_fromDate);
        mFrom.setOnClickListener(this);
        mTo = findViewById(R.id.button_toDate);
        mTo.setText(R.string.to_date_);
        mTo.setOnClickListener(this);
        findViewById(R.id.button_accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button_fromDate:{
                showPicker(Type.FROM);
                break;
            }
            case R.id.button_toDate:{
                showPicker(Type.TO);
                break;
            }
            case R.id.button_accept:{
                validateDatesAndReturn(fromDate, toDate);
                break;
            }
        }
    }

    /**
     * The final type tells the callback which field and button to update.
     */
    private void showPicker(final Type type){
        DateSelectorDialog dialog = DateSelectorDialog.newInstance(null, null, null);
        dialog.setOnDatePicked(new DateSelectorDialog.OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                String differentDataStandard =  MethodHelper.setDateToGregDateString(date);
                // Only the button text is converted; the stored value stays in the unconverted
                // format, so validation and the listener see one format.
                String displayableDate = ValueKeeper.getPhoneLanguage(mContext, Locale.getDefault().getLanguage()).equals("fa")?
                        MethodHelper.convertGregDateToPersian(differentDataStandard) : differentDataStandard;
                switch (type){
                    case FROM:{
                        fromDate = differentDataStandard;
                        mFrom.setText(displayableDate);
                        break;
                    }
                    case TO:{
                        toDate = differentDataStandard;
                        mTo.setText(displayableDate);
                        break;
                    }
                    default:
                }

            }
        });
        // The cast requires mContext to be an AppCompatActivity.
        dialog.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "");
    }

    /**
     * Dismisses only after the listener has received both dates; on failure the dialog stays open
     * and the picks are kept.
     */
    private void validateDatesAndReturn(String start, String end){
        if(isValid(start,end)){
            mListener.onSelected(start, end);
            super.dismiss();
        }
    }

    /**
     * Rejects blank dates, a start later than the end, and equal dates, each with a toast;
     * comparison uses MethodHelper.getDateInMillis on the stored strings.
     */
    private boolean isValid(String startDate, String endDate){
        if(startDate.trim().length() == 0 || endDate.trim().length() == 0){
            MethodHelper.showToast(mContext, "تاریخ شروع و پایان را انتخاب نمایید", Toast.LENGTH_SHORT);
            return false;
        }
        else if(MethodHelper.getDateInMillis(startDate) > MethodHelper.getDateInMillis(endDate)){
            MethodHelper.showToast(mContext, "تاریخ پایان نمی تواند بزرگتر از تاریخ شروع باشد", Toast.LENGTH_SHORT);
            return false;
        }
        else if(MethodHelper.getDateInMillis(startDate) == MethodHelper.getDateInMillis(endDate)){
            MethodHelper.showToast(mContext, "تاریخ شروع و پایان نمی توانند برابر باشند", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Which end of the range a picker call fills.
     */
    enum Type{
        FROM,
        TO
    }
    /**
     * Receives the stored start and end strings once they pass validation.
     */
    public interface OnDateRangeSelected{
        void onSelected(String startDate, String endDate);
    }
}
