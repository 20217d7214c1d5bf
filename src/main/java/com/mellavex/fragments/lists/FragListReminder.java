/*
 * Lists the reminders passed in the fragment's Bundle and shows each one's text in a dialog when
 * tapped, with no server call. initializeView reads the list and the arguments, sets the
 * activity's header title and hides its check button. setData then appends a blank row and binds
 * the adapter. The activity's screenshot button is pointed at this list so the titles and rows can
 * be saved as an image.
 */
package com.mellavex.fragments.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellavex.DRP.R;
import com.mellavex.DRP.base.ActivityMain;
import com.mellavex.adapter.AdpReminderList;
import com.mellavex.models.Reminder;
import com.mellavex.tools.FontHelper;
import com.mellavex.tools.MethodHelper;
import com.mellavex.tools.ValueKeeper;

import java.util.ArrayList;

public class FragListReminder extends Fragment
{

        private Bundle args;
        /**
         * Holds the reminder dialog opened most recently; each tap creates a new one and
         * overwrites this field.
         */
        private AlertDialog dialog;
        private Activity mActivity;
        private ListView mListViewReminder;
        /**
         * Filled from the Bundle; after setData its last element is a blank Reminder, so the list
         * has one more row than there are passed reminders.
         */
        private ArrayList<Reminder> mListReminder;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
                View view = inflater.inflate(R.layout.frag_reminder_list, container, false);
                initializeView(view);
                ((ActivityMain) mActivity).mImageButtonScreenShot.setVisibility(View.VISIBLE);
                ((ActivityMain) mActivity).mImageButtonScreenShot.setOnClickListener(new View.OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                // The header row bitmap is drawn together with the list rows by
                                // getListViewAsBitmap; a null result is reported as no data to
                                // save.
                                Bitmap title = MethodHelper.convertViewToBitmap(view.findViewById(R.id.linear_titles));
                                Bitmap body = MethodHelper.getListViewAsBitmap(title, mListViewReminder, mActivity.getApplicationContext());
                                if (body != null)
                                {
                                        if (MethodHelper.saveBitmapInStorage(body, ValueKeeper.DAILY_REPORTS_PATH, getResources().getString(R.string.reminder), mActivity))
                                        {
                                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.report_has_been_saved), Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_in_saving_report), Toast.LENGTH_SHORT).show();
                                        }
                                }
                                else
                                {
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_data_to_save_report), Toast.LENGTH_SHORT).show();
                                }
                        }
                });
                // Must come after initializeView, which fills mListReminder and mListViewReminder.
                setData();

                mListViewReminder.setOnItemClickListener((adapterView, view1, position, l) ->
                {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        LayoutInflater inflater1 = LayoutInflater.from(mActivity);
                        View v = inflater1.inflate(R.layout.notification, null);
                        TextView textViewProjectName = v.findViewById(R.id.text_view_project_name);
                        TextView textViewStatement = v.findViewById(R.id.textViewText);
                        TextView textViewTitle = v.findViewById(R.id.textViewTitle);
                        Button buttonOk = v.findViewById(R.id.buttonOk);

                        // The reminder's title fills both the project-name field and the title
                        // field of the notification layout.
                        textViewProjectName.setText(mListReminder.get(position).getTitle());
                        textViewTitle.setText(mListReminder.get(position).getTitle());
                        textViewStatement.setText(mListReminder.get(position).getStatetment());
                        // With the OK button hidden, the dialog is closed by touching outside it,
                        // which setCanceledOnTouchOutside allows.
                        buttonOk.setVisibility(View.GONE);

                        builder.setView(v);
                        dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        FontHelper.applyTypefaceToAll(v, mActivity);
                        dialog.show();

                });

                FontHelper.applyTypefaceToAll(view, mActivity);
                return view;
        }

        private void setData()
        {
                mListReminder.add(new Reminder());
                mListViewReminder.setAdapter(new AdpReminderList(mActivity, mListReminder));
        }

        private void initializeView(View view)
        {
                mActivity = getActivity();
                args = getArguments();
                // The caller must store an ArrayList of Reminder under remindersList, since
                // setData adds to this list without a null check.
                mListReminder = (ArrayList<Reminder>) args.getSerializable("remindersList");
                mListViewReminder = view.findViewById(R.id.list_view_reminders);
                mListViewReminder.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

                // Same three-line title as the finance screen: the company, the project, then the
                // reminders label and the date.
                String reportTitle = getString(R.string.company) + " " + args.getString("companyName") + "\n" + getString(R.string.project) + " " + args.getString("projectName") + " \n" + getString(R.string.reminders_report) + " ";

                // When the phone language is "fa", the date goes through convertGregDateToPersian;
                // otherwise the string from args is used as it is.
                if (ValueKeeper.getPhoneLanguage(mActivity).equals("fa"))
                        reportTitle += MethodHelper.convertGregDateToPersian(args.getString("reportDate"));
                else
                        reportTitle += args.getString("reportDate");
                TextView textViewTitle = mActivity.findViewById(R.id.text_view_header_title);
                textViewTitle.setText(reportTitle);

                ImageButton check = mActivity.findViewById(R.id.imageButton_check);
                // There is nothing to confirm on this screen, so the activity-level check button
                // is hidden while it shows.
                check.setVisibility(View.INVISIBLE);
        }

}
